/*
 * Runs a Credit-Control round trip between two local nodes. main picks a free port, starts a
 * server node listening on it and a client node, makes the server a persistent peer of the client,
 * and polls until that peer is ready. It then sends a request with command code 272 and
 * application 4. The server's handleRequest replies with Result-Code 2001 and copies of the
 * request's Session-Id and three more AVPs. The client's handleAnswer prints the reply and
 * releases a latch that main waits on before it stops both nodes.
 */
package com.hp.ocs.diameter.example;

import com.hp.ocs.diameter.DiameterUtils;
import com.hp.ocs.diameter.message.AVP_UTF8String;
import com.hp.ocs.diameter.message.AVP_Unsigned32;
import com.hp.ocs.diameter.message.Message;
import com.hp.ocs.diameter.node.Capability;
import com.hp.ocs.diameter.node.NodeManager;
import com.hp.ocs.diameter.node.NodeSettings;
import com.hp.ocs.diameter.node.Peer;
import com.hp.ocs.diameter.node.PeerFactory;

import java.net.ServerSocket;
import java.net.URI;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A server and a client node on 127.0.0.1: the client connects, sends one
 * Credit-Control request, prints the answer and both stop.
 */
public class CreditControlExample {

    /**
     * The two nodes differ only by host id and port. Advertising auth application 4 is what
     * matches the application id set on the request in main.
     */
    static NodeSettings settings(String hostId, int port) {
        Capability capability = new Capability();
        capability.addAuthApp(4); // Diameter Credit-Control
        return new NodeSettings(hostId, "example.net", 0, capability,
                "127.0.0.1", port, "Example", 1);
    }

    /** Answers every Credit-Control request with 2001. */
    static class Server extends NodeManager {
        Server(NodeSettings settings) {
            super(settings);
        }

        @Override
        protected void handleRequest(Message request, Peer peer) {
            Message answer = new Message();
            answer.prepareResponse(request);
            answer.add(request.find(263)); // Session-Id
            answer.add(new AVP_Unsigned32(268, 2001)); // Result-Code
            addOurHostAndRealm(answer);
            // Copies Auth-Application-Id, CC-Request-Type and CC-Request-Number from the request,
            // the same codes the client adds in main.
            for (int code : new int[] { 258, 416, 415 }) {
                answer.add(request.find(code));
            }
            // A failure here is only printed, so the client gets no answer and main exits with
            // status 1 after its 5-second wait.
            try {
                answer(answer, peer);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** Prints the answer it receives. */
    static class Client extends NodeManager {
        /**
         * Counted down once, by the first answer, and awaited by main.
         */
        final CountDownLatch _answered = new CountDownLatch(1);

        Client(NodeSettings settings) {
            super(settings);
        }

        @Override
        protected void handleAnswer(Message answer, Peer peer, Message request) {
            // getStateObject gives back the object passed to sendRequest, here "CCR 1".
            System.out.println("Answer from " + peer.hostID() + " for "
                    + request.getStateObject() + ":\n" + answer.getDictionary());
            _answered.countDown();
        }
    }

    public static void main(String[] args) throws Exception {
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();

        Server server = new Server(settings("server.example.net", port));
        Client client = new Client(settings("client.example.net", 0));
        server.start();
        client.start();
        Peer peer = PeerFactory.getInstance().getPeerServer("server.example.net",
                "example.net", new URI("aaa://127.0.0.1:" + port));
        client.addPersistentPeer(peer);
        // Polls at most 100 times 50 ms, about 5 seconds, and carries on even if the peer never
        // becomes ready.
        for (int i = 0; i < 100 && !client.isPeerReady(peer); i++) {
            Thread.sleep(50);
        }

        Message ccr = new Message();
        ccr.header().setRequest(true);
        ccr.header().setProxiable(true);
        ccr.header().setCommandCode(272);
        ccr.header().setApplicationID(4);
        ccr.add(new AVP_UTF8String(263, DiameterUtils.makeSessionID("client.example.net")));
        client.addOurHostAndRealm(ccr);
        ccr.add(new AVP_UTF8String(283, "example.net")); // Destination-Realm
        ccr.add(new AVP_Unsigned32(258, 4)); // Auth-Application-Id
        ccr.add(new AVP_Unsigned32(416, 4)); // CC-Request-Type EVENT_REQUEST
        ccr.add(new AVP_Unsigned32(415, 0)); // CC-Request-Number
        client.sendRequest(ccr, peer, "CCR 1");

        // Is false when no answer came within 5 seconds. Both nodes are stopped either way before
        // the exit status is chosen.
        boolean answered = client._answered.await(5, TimeUnit.SECONDS);
        client.stop();
        server.stop();
        if (!answered) {
            System.out.println("No answer");
            System.exit(1);
        }
    }
}
