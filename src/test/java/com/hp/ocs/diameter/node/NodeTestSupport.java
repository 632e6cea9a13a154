/*
 * Shared fixture for the node tests: it builds settings with unique host ids and free ports,
 * starts TestNode instances, and hands out raw sockets, and it records nodes and sockets so that
 * stopNodes can close the sockets and then stop the nodes. TestNode turns each NodeManager
 * callback into an entry on a blocking queue, and tests read those queues through poll, which
 * gives up after eight seconds and returns null. The static helpers build CCR, answer and CER
 * messages by hand, and they write and read single encoded messages over a blocking socket by
 * reading the length from the message header.
 */
package com.hp.ocs.diameter.node;

import com.hp.ocs.diameter.DiameterUtils;
import com.hp.ocs.diameter.message.AVP_Address;
import com.hp.ocs.diameter.message.AVP_UTF8String;
import com.hp.ocs.diameter.message.AVP_Unsigned32;
import com.hp.ocs.diameter.message.Message;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;

import static org.junit.Assert.assertTrue;

/**
 * Nodes on 127.0.0.1 and free ports for the node tests; every node started is
 * stopped after the test and the shared node defaults are put back.
 */
public abstract class NodeTestSupport {
    /**
     * One counter shared by every test in the JVM, so host ids and session strings never repeat.
     */
    static final AtomicInteger _ids = new AtomicInteger();
    /**
     * Nodes in the order they were started; stopNodes walks this list backwards.
     */
    final List<NodeManager> _started = new ArrayList<NodeManager>();
    /**
     * Raw sockets, closed before any node is stopped.
     */
    final List<Socket> _sockets = new ArrayList<Socket>();

    /** A node that records what reaches it and answers requests with 2001. */
    static class TestNode extends NodeManager {
        final BlockingQueue<Message> _requests = new LinkedBlockingQueue<Message>();
        final BlockingQueue<Message[]> _answers = new LinkedBlockingQueue<Message[]>();
        final BlockingQueue<Object> _states = new LinkedBlockingQueue<Object>();
        final BlockingQueue<Peer> _ready = new LinkedBlockingQueue<Peer>();
        /**
         * Holds Object because a closed event with a null peer is recorded as the string
         * "inbound".
         */
        final BlockingQueue<Object> _closed = new LinkedBlockingQueue<Object>();
        final BlockingQueue<MessageDispatcher.SendFailedReason> _failed = new LinkedBlockingQueue<MessageDispatcher.SendFailedReason>();
        /**
         * Volatile because the test thread sets these flags while node threads read them.
         */
        volatile boolean _answer = true;
        /**
         * When set, requests go to NodeManager's own handleRequest; NodeManagerTest shows that it
         * answers 3002 with the E flag.
         */
        volatile boolean _defaultHandler;
        /**
         * Name of the thread that handled the most recent request, checked against the pool's
         * thread names.
         */
        volatile String _requestThread;

        TestNode(NodeSettings settings) {
            super(settings);
        }

        @Override
        protected void handleRequest(Message request, Peer peer) {
            if (_defaultHandler) {
                super.handleRequest(request, peer);
                return;
            }
            _requestThread = Thread.currentThread().getName();
            // Reading the flag first means that once the test has polled this request, changing
            // _answer affects only later requests.
            boolean answer = _answer; // read before the test sees the request
            _requests.add(request);
            if (answer) {
                try {
                    answer(NodeTestSupport.answer(this, request, 2001), peer);
                } catch (NotAnAnswerException e) {
                    throw new IllegalStateException(e);
                }
            }
        }

        @Override
        protected void handleAnswer(Message answer, Peer peer, Message request) {
            _answers.add(new Message[] { answer, request });
            Object state = request.getStateObject();
            // Null states become "none" because LinkedBlockingQueue rejects null elements.
            _states.add(state == null ? "none" : state);
        }

        @Override
        public void onConnectionReady(Peer peer) {
            _ready.add(peer);
        }

        @Override
        public void onConnectionClosed(Peer peer) {
            // The base handling runs first, so the node's own bookkeeping is done before the test
            // sees the event.
            super.onConnectionClosed(peer);
            _closed.add(peer == null ? "inbound" : peer);
        }

        @Override
        public boolean notifySendFailed(Message message, Peer peer, SendFailedReason reason) {
            _failed.add(reason);
            // The base class still decides the return value; the queue only records the reason.
            return super.notifySendFailed(message, peer, reason);
        }
    }

    @After
    public void stopNodes() throws Exception {
        for (Socket s : _sockets) {
            s.close();
        }
        // clients (started later) first, so their DPR is answered by a running server
        for (int i = _started.size() - 1; i >= 0; i--) {
            _started.get(i).stop();
        }
        // These static defaults are shared by every node in the JVM, so they are put back after
        // each test to keep tests independent.
        Node._default_max_watchdog = 3;
        Node._default_watchdog_timer = 6;
        Node._default_idle_close_timer = 10 * 3600;
        Connection.DEFAULT_RETRANSMIT_COUNTER = 1;
        Connection.DEFAULT_RETRANSMIT_DELAY_NS = 10 * 1000 * 1000000L;
    }

    static int freePort() throws IOException {
        // Binding to port 0 lets the operating system pick a free port, which is then released for
        // a node to bind.
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        return port;
    }

    static String hostId(String role) {
        // For example, with the counter at 6, hostId("server") returns "server7.example.net".
        return role + _ids.incrementAndGet() + ".example.net";
    }

    static NodeSettings settings(String hostId, int port, int... authApps) {
        Capability c = new Capability();
        for (int app : authApps) {
            c.addAuthApp(app);
        }
        return new NodeSettings(hostId, "example.net", 0, c, "127.0.0.1", port, "test", 1);
    }

    TestNode start(NodeSettings s) throws IOException {
        TestNode n = new TestNode(s);
        n.start();
        _started.add(n);
        return n;
    }

    TestNode server(int... authApps) throws IOException {
        return start(settings(hostId("server"), freePort(), authApps));
    }

    TestNode client(int... authApps) throws IOException {
        // Clients are created with port 0, unlike servers, which get a free port.
        return start(settings(hostId("client"), 0, authApps));
    }

    /** Adds the server as a persistent peer of the client and waits until it is ready. */
    static Peer connect(NodeManager client, NodeManager server) throws Exception {
        Peer peer = peerOf(server);
        // a busy machine may start the reconnect thread after start()'s wake-up call; 1 s bounds the wait then
        client.setReconnectRetryTime(1);
        client.addPersistentPeer(peer);
        waitFor(() -> client.isPeerReady(peer));
        return peer;
    }

    static Peer peerOf(NodeManager server) throws Exception {
        return PeerFactory.getInstance().getPeerServer(server.settings().hostId(), "example.net",
                new URI("aaa://127.0.0.1:" + server.settings().port()));
    }

    static Peer onlyPeer(NodeManager node) throws Exception {
        // Waits until the node has exactly one active peer, then returns that peer; with more than
        // one the wait times out.
        waitFor(() -> node.getActivePeers().size() == 1);
        return node.getActivePeers().iterator().next();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(condition, 8000);
    }

    static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // The condition is checked before each pause, so a condition that already holds returns at
        // once; otherwise it is checked every 20 ms until the deadline, when the assertion fails
        // with "timed out".
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    static <T> T poll(BlockingQueue<T> q) throws InterruptedException {
        // Returns null on timeout, so the caller's assertion fails instead of blocking.
        return q.poll(8, TimeUnit.SECONDS);
    }

    /** A Credit-Control request of the given application. */
    static Message ccr(NodeManager from, int app) {
        Message m = new Message();
        m.header().setRequest(true);
        m.header().setProxiable(true);
        m.header().setCommandCode(272);
        m.header().setApplicationID(app);
        // The session string has the form "<host id>;1;<n>", with n taken from the shared counter.
        m.add(new AVP_UTF8String(263, from.settings().hostId() + ";1;" + _ids.incrementAndGet()));
        from.addOurHostAndRealm(m);
        m.add(new AVP_UTF8String(283, "example.net"));
        m.add(new AVP_Unsigned32(258, app));
        m.add(new AVP_Unsigned32(416, 4));
        m.add(new AVP_Unsigned32(415, 0));
        return m;
    }

    static Message answer(NodeManager from, Message request, int resultCode) {
        Message a = new Message();
        a.prepareResponse(request);
        // The answer reuses the request's AVP 263, so it carries the same session string.
        a.add(request.find(263));
        a.add(new AVP_Unsigned32(268, resultCode));
        from.addOurHostAndRealm(a);
        return a;
    }

    /** A CER as a peer written by hand would send it. */
    static Message cer(String originHost, String originRealm, int authApp) throws Exception {
        Message m = new Message();
        m.header().setRequest(true);
        m.header().setCommandCode(257);
        // Fixed identifiers are enough because each raw socket carries only one CER.
        m.header().setHopByHopIdentifier(1);
        m.header().setEndToEndIdentifier(1);
        m.add(new AVP_UTF8String(264, originHost));
        m.add(new AVP_UTF8String(296, originRealm));
        m.add(new AVP_Address(257, InetAddress.getByName("127.0.0.1")));
        m.add(new AVP_Unsigned32(266, 0));
        m.add(new AVP_UTF8String(269, "raw"));
        m.add(new AVP_Unsigned32(258, authApp));
        DiameterUtils.setMandatory_RFC3588(m);
        return m;
    }

    Socket open(int port) throws IOException {
        Socket s = new Socket("127.0.0.1", port);
        // An eight-second read timeout makes a silent peer end in an exception instead of a
        // blocked test.
        s.setSoTimeout(8000);
        _sockets.add(s);
        return s;
    }

    static void write(Socket s, Message m) throws IOException {
        byte[] b = new byte[m.encodeSize()];
        m.encode(b);
        s.getOutputStream().write(b);
    }

    /** Reads one message; null when the other side has closed. */
    static Message read(Socket s) throws IOException {
        DataInputStream in = new DataInputStream(s.getInputStream());
        // The first four octets of a message's header hold its total length, which decodeSize
        // extracts.
        byte[] head = new byte[4];
        try {
            in.readFully(head);
        } catch (java.io.EOFException e) {
            return null;
        }
        int length = Message.decodeSize(head, 0);
        byte[] b = new byte[length];
        System.arraycopy(head, 0, b, 0, 4);
        // Reads the rest of the body, for example 116 more octets when the header gives a length
        // of 120.
        in.readFully(b, 4, length - 4);
        Message m = new Message();
        m.decode(b, 0, length);
        m.tryDecodeAVPs();
        return m;
    }

    static int resultCode(Message m) throws Exception {
        return new AVP_Unsigned32(m.find(268)).queryValue();
    }
}
