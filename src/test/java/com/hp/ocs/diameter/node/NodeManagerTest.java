/*
 * Drives NodeManager end to end over loopback sockets, either between a server TestNode and a
 * client TestNode joined with connect, or by writing hand-built messages to a server through a
 * plain Socket. Each test acts on the nodes and then asserts on the queues that the TestNode
 * callbacks fill. Every wait goes through poll or waitFor, so a missing event fails the test after
 * eight seconds instead of hanging it. Nodes started through the support helpers are stopped after
 * each test, clients before servers.
 */
package com.hp.ocs.diameter.node;

import com.hp.ocs.diameter.message.AVP_UTF8String;
import com.hp.ocs.diameter.message.AVP_Unsigned32;
import com.hp.ocs.diameter.message.Message;

import java.io.File;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;

import static org.junit.Assert.*;

/** What the node manager does, each case through real nodes on 127.0.0.1. */
public class NodeManagerTest extends NodeTestSupport {

    @Test
    public void capabilitiesExchangeMakesBothSidesReady() throws Exception {
        TestNode server = server(4);
        TestNode client = client(4);
        Peer peer = connect(client, server);
        assertTrue(client.getActivePeers().contains(peer));
        // The ready callback hands back the very Peer object the client registered, so an identity
        // check is enough.
        assertSame(peer, poll(client._ready));
        // The server keeps its own Peer for the inbound connection, separate from the client's
        // Peer; onlyPeer waits until it is the single active one.
        Peer back = onlyPeer(server);
        // The server knows the client by the client's configured host id, learned during the
        // capabilities exchange.
        assertEquals(client.settings().hostId(), back.hostID());
        assertSame(back, poll(server._ready));
        assertTrue(server.isPeerReady(back));
        // Application 4, the one both nodes were started with, is among the allowed auth
        // applications on the server side.
        assertTrue(back.capabilities().isAllowedAuthApp(4));
    }

    @Test
    public void rejectedCapabilitiesAreAnsweredAndClosed() throws Exception {
        TestNode server = server(4);
        int port = server.settings().port();
        // Each CER has one defect: application 5 that the server lacks, a realm other than
        // example.net, or, in an otherwise valid CER, an added AVP 299.
        Message noCommonApp = cer(hostId("raw"), "example.net", 5);
        Message badRealm = cer(hostId("raw"), "other.net", 4);
        Message inband = cer(hostId("raw"), "example.net", 4);
        inband.add(new AVP_Unsigned32(299, 1));
        // The result codes match the CER list below by index, so noCommonApp expects 5010,
        // badRealm 5004 and inband 5017.
        int[] expected = { 5010, 5004, 5017 };
        List<Message> cers = Arrays.asList(noCommonApp, badRealm, inband);
        for (int i = 0; i < 3; i++) {
            // A new socket is needed for each CER because the server closes the connection after a
            // rejecting answer.
            Socket s = open(port);
            write(s, cers.get(i));
            Message cea = read(s);
            assertEquals(257, cea.header().commandCode());
            assertEquals(expected[i], resultCode(cea));
            // read returns null at end of stream, which shows the server closed the connection
            // after sending the rejecting CEA.
            assertNull("closed by the server", read(s));
        }
        assertTrue(server.getActivePeers().isEmpty());

        // a client node that shares no application is disconnected
        TestNode client = client(5);
        // The client advertises only application 5 and the server only 4, so the exchange fails
        // and the client sees a close rather than a ready event.
        Peer peer = peerOf(server);
        client.addPersistentPeer(peer);
        assertSame(peer, poll(client._closed));
        assertFalse(client.isPeerReady(peer));
        // Removal on the server runs on its own threads, so the test waits for it instead of
        // checking once.
        waitFor(() -> server.getActivePeers().isEmpty());
    }

    @Test
    public void requestReachesServerAndAnswerReachesClient() throws Exception {
        TestNode server = server(4);
        TestNode client = client(4);
        Peer peer = connect(client, server);
        Message ccr = ccr(client, 4);
        // sendRequest returns true once the request is accepted for sending; the state object
        // travels with it and comes back through getStateObject in handleAnswer.
        assertTrue(client.sendRequest(ccr, peer, "state-1"));
        Message received = poll(server._requests);
        assertEquals(272, received.header().commandCode());
        // The AVP 263 string built by ccr reaches the server unchanged.
        assertEquals(new AVP_UTF8String(ccr.find(263)).queryValue(),
                new AVP_UTF8String(received.find(263)).queryValue());
        assertEquals(client.settings().hostId(), received.getSourcePeer().hostID());
        // TestNode queues each answer together with its request; assertSame shows that the answer
        // was matched to the exact request object that was sent.
        Message[] answerAndRequest = poll(client._answers);
        assertSame(ccr, answerAndRequest[1]);
        assertEquals("state-1", poll(client._states));
        assertEquals(2001, resultCode(answerAndRequest[0]));

        // a server that does not override handleRequest answers 3002 with the E flag
        server._defaultHandler = true;
        // A null state is recorded as "none" in _states; only the answer is checked here.
        client.sendRequest(ccr(client, 4), peer, null);
        Message a = poll(client._answers)[0];
        assertEquals(3002, resultCode(a));
        assertTrue(a.header().isError());
    }

    @Test
    public void requestToPeerListSkipsPeersWithoutTheApplication() throws Exception {
        // only4 serves application 4, also5 serves 4 and 5, and the client supports both.
        TestNode only4 = server(4);
        TestNode also5 = server(4, 5);
        TestNode client = client(4, 5);
        List<Peer> peers = new ArrayList<Peer>();
        peers.add(connect(client, only4));
        peers.add(connect(client, also5));
        // For a list of peers, a peer that did not advertise the request's application is passed
        // over, so an application 5 request must land on also5.
        client.sendRequest(ccr(client, 5), peers, "s");
        assertEquals(5, poll(also5._requests).header().applicationID());
        assertEquals("s", poll(client._states));
        // only4 never receives the request, even though it comes first in the list.
        assertTrue(only4._requests.isEmpty());
        try {
            // No peer in the list supports application 6; the failure is thrown as
            // NotRoutableException and not returned as false.
            client.sendRequest(ccr(client, 6), peers, "s");
            fail();
        } catch (NotRoutableException e) {
            // none left
        }
    }

    @Test
    public void watchdogKeepsConnectionUpThenDropsSilentPeerAndReconnects() throws Exception {
        TestNode server = server(4);
        TestNode client = client(4);
        // Timeouts are shortened so several watchdog rounds fit into the 2.5 second sleep below.
        client.setConnectionTimeout(1, 1, 0);
        // A one-second retry lets the persistent peer reconnect well within waitFor's eight
        // seconds.
        client.setReconnectRetryTime(1);
        Peer peer = connect(client, server);
        Peer back = onlyPeer(server);
        Thread.sleep(2500);
        assertTrue("DWR/DWA keep it up", client.isPeerReady(peer) && server.isPeerReady(back));
        // No application request is sent in this test, so the two or more requests the server has
        // counted by now are watchdog requests.
        assertTrue("DWRs were received", back._stat.get_requestRecieved() >= 2);

        // the server stops answering; its own watchdog is slower than the client's
        server.setDebugDisbaleReplyWacthdog(true);
        back.setConnectionWatchdog(1, 30);
        assertSame(peer, poll(client._closed));
        // Replies are switched back on before waiting, so the watchdog on the new connection is
        // answered and the reconnected peer can become ready.
        server.setDebugDisbaleReplyWacthdog(false);
        waitFor(() -> client.isPeerReady(peer));
    }

    @Test
    public void idleConnectionIsClosedWithDPR() throws Exception {
        TestNode server = server(4);
        TestNode client = client(4);
        Peer peer = connect(client, server);
        Peer back = onlyPeer(server);
        // Counters are read before the idle close, so the deltas below count only the DPR and its
        // DPA.
        long before = back._stat.get_requestRecieved();
        long answers = peer._stat._answerReceived;
        // With a one-second idle timeout and no traffic, the client side closes the connection by
        // sending a DPR.
        peer.setConnectionIdleCloseTimeout(1);
        assertSame(peer, poll(client._closed));
        assertSame(back, poll(server._closed));
        assertEquals("the DPR reached the server", before + 1, back._stat.get_requestRecieved());
        assertEquals("the DPA came back", answers + 1, peer._stat._answerReceived);
    }

    @Test
    public void closePeerSendsDPRAndBothSidesClose() throws Exception {
        TestNode server = server(4);
        TestNode client = client(4);
        Peer peer = connect(client, server);
        Peer back = onlyPeer(server);
        // closePeer returns true for an active peer; the DPR/DPA exchange then closes both ends.
        assertTrue(client.closePeer(peer));
        assertSame(peer, poll(client._closed));
        assertSame(back, poll(server._closed));
        assertFalse(client.isPeerReady(peer));
        assertTrue(server.getActivePeers().isEmpty());
        // A second close of a peer that is already closed returns false.
        assertFalse(client.closePeer(peer));
    }

    @Test
    public void outstandingRequestIsRetransmittedAfterReconnectThenGivenUp() throws Exception {
        TestNode server = server(4);
        TestNode client = client(4);
        client.setReconnectRetryTime(1);
        Peer peer = connect(client, server);
        // Allows one retransmission of an unanswered request before it is reported as failed.
        client.setRetransmitParameter(peer, 1, 1100);
        // The server records requests without answering them, so this request stays outstanding.
        server._answer = false;
        Message ccr = ccr(client, 4);
        client.sendRequest(ccr, peer, "kept");
        // The first transmission does not carry the retransmit flag.
        assertFalse(poll(server._requests).header().isRetransmit());

        // the connection drops while the request is outstanding
        server._answer = true;
        // The server drops the connection; the client reconnects its persistent peer and sends the
        // outstanding request again with the retransmit flag set.
        server.closePeer(onlyPeer(server));
        assertSame(peer, poll(client._closed));
        Message again = poll(server._requests);
        assertTrue(again.header().isRetransmit());
        // The answer to the retransmitted copy is delivered against the original request object
        // and its "kept" state.
        assertSame(ccr, poll(client._answers)[1]);
        assertEquals("kept", poll(client._states));

        // unanswered, a request is sent again once, then reported as timed out
        server._answer = false;
        // Unanswered, this request reaches the server twice, first plain and then flagged as
        // retransmitted, and is then reported through notifySendFailed with reason timeout.
        client.sendRequest(ccr(client, 4), peer, null);
        assertFalse(poll(server._requests).header().isRetransmit());
        assertTrue(poll(server._requests).header().isRetransmit());
        assertEquals(MessageDispatcher.SendFailedReason.timeout, poll(client._failed));
        // Nothing else arrives after the failure, so the request is not sent a third time.
        assertTrue(server._requests.isEmpty());
    }

    @Test
    public void busyServerRejectsAndThreadPoolHandlesRequests() throws Exception {
        TestNode server = server(4);
        TestNode client = client(4);
        Peer peer = connect(client, server);
        // From now on requests run on pool threads; the assertions below rely on their names
        // starting with "PooledThread".
        server.useThreadPool(2, 4, 60, 10);
        client.sendRequest(ccr(client, 4), peer, null);
        assertEquals(2001, resultCode(poll(client._answers)[0]));
        assertTrue(server._requestThread.startsWith("PooledThread"));
        // This is the first request handled since the pool was installed, so the started-task
        // count is one.
        assertEquals(1, server.getThreadPoolTaskStarted());

        // At 100 percent every request is rejected with 3004 and the E flag.
        server.setRejectPercent(100);
        client.sendRequest(ccr(client, 4), peer, null);
        Message a = poll(client._answers)[0];
        assertEquals(3004, resultCode(a));
        assertTrue(a.header().isError());
        // The rejected request never reached handleRequest, so only the first request is recorded.
        assertEquals(1, server._requests.size());

        // restarted, the server answers the CER and requests through a new pool
        server.setRejectPercent(0);
        // The client's persistent peer reconnects after the restart, and the restarted server
        // handles requests through a new pool.
        server.stop();
        server.start();
        waitFor(() -> client.isPeerReady(peer));
        client.sendRequest(ccr(client, 4), peer, null);
        assertEquals(2001, resultCode(poll(client._answers)[0]));
        assertTrue(server._requestThread.startsWith("PooledThread"));
    }

    @Test
    public void fullSendQueueDropsTheMessage() throws Exception {
        TestNode server = server(4);
        TestNode client = client(4);
        Peer peer = connect(client, server);
        client.setRetransmitParameter(peer, 0, -1);
        // A send queue of size 0 has no room, so sendRequest returns false and the failure is
        // reported with reason dropped.
        client.setSenderQueueSize(peer, 0);
        assertFalse(client.sendRequest(ccr(client, 4), peer, null));
        assertEquals(MessageDispatcher.SendFailedReason.dropped, poll(client._failed));
        client.setSenderQueueSize(peer, 10);
        assertTrue(client.sendRequest(ccr(client, 4), peer, null));
        assertNotNull(poll(client._answers));
        // The largest queue length recorded is one, from the single request queued after the
        // resize.
        assertEquals(1, client.getSenderQueueLargest(peer));
    }

    @Test
    public void packetsTraceAndStatistics() throws Exception {
        TestNode server = server(4);
        TestNode client = client(4);
        Peer peer = connect(client, server);
        Peer back = onlyPeer(server);
        final List<String> log = new ArrayList<String>();
        // Collects log message texts; the list is locked because node threads publish while the
        // test thread reads.
        Handler h = new Handler() {
            public void publish(LogRecord r) {
                synchronized (log) {
                    log.add(r.getMessage());
                }
            }
            public void flush() {
            }
            public void close() {
            }
        };
        // Attaching the handler to the package logger also catches records from the loggers below
        // it in the com.hp.ocs.diameter hierarchy.
        Logger.getLogger("com.hp.ocs.diameter").addHandler(h);
        File dir = new File("packets");
        try {
            server.setLogPackets(true);
            server.setTracePeer(back);
            client.sendRequest(ccr(client, 4), peer, null);
            poll(client._answers);
            String[] files = dir.list();
            // Packet dumps are named after address, port, command and direction: the server's
            // received CCR ends in "-R" and its sent CCA in "-S".
            assertTrue(Arrays.asList(files).toString(), Arrays.asList(files).contains(
                    "PAK-127.0.0.1-" + back.port() + "-CCR-R.bin"));
            assertTrue(Arrays.asList(files).contains("PAK-127.0.0.1-" + back.port() + "-CCA-S.bin"));
            synchronized (log) {
                // Tracing the server's peer logs both directions, with "<=" and "=>" markers.
                assertTrue(log.toString().contains("===TRACE <="));
                assertTrue(log.toString().contains("===TRACE =>"));
            }
        } finally {
            // The finally block turns dumps off, detaches the handler and deletes the dump files
            // even when an assertion fails.
            server.setLogPackets(false);
            Logger.getLogger("com.hp.ocs.diameter").removeHandler(h);
            for (File f : dir.listFiles()) {
                f.delete();
            }
            dir.delete();
        }
        assertEquals(2, back._stat.get_requestRecieved());
        assertTrue(server.toString().contains("Diameter ID " + server.settings().hostId()
                + " on 127.0.0.1:" + server.settings().port()));
        // resetStat sets the per-peer counters back to zero.
        server.resetStat();
        assertEquals(0, back._stat.get_requestRecieved());
    }

    @Test
    public void dummyOriginHostAndFormatCheckOfCER() throws Exception {
        TestNode server = server(4);
        // The CEA carries the dummy name as AVP 264 instead of the server's own host id.
        server.setDummyOriginHost("dummy.example.net");
        Socket s = open(server.settings().port());
        write(s, cer(hostId("raw"), "example.net", 4));
        Message cea = read(s);
        assertEquals(2001, resultCode(cea));
        assertEquals("dummy.example.net", new AVP_UTF8String(cea.find(264)).queryValue());

        // With the format check and Failed-AVP on, a CER without AVP 266 is answered with 5005 and
        // a Failed-AVP, and the connection is then closed.
        server.setCheckMessageFormat(true);
        server.setEnableFailedAVP(true);
        Message noVendor = cer(hostId("raw"), "example.net", 4);
        noVendor.getAvpList().remove(noVendor.find(266));
        s = open(server.settings().port());
        write(s, noVendor);
        cea = read(s);
        assertEquals(5005, resultCode(cea));
        assertNotNull("Failed-AVP", cea.find(279));
        assertNull(read(s));

        // with the format check off, a missing Origin-Host is still answered
        server.setCheckMessageFormat(false);
        Message noHost = cer(hostId("raw"), "example.net", 4);
        noHost.getAvpList().remove(noHost.find(264));
        s = open(server.settings().port());
        write(s, noHost);
        cea = read(s);
        assertEquals(5004, resultCode(cea));
        assertNotNull("Failed-AVP", cea.find(279));
        assertNull(read(s));
        // A valid CER on a new socket succeeds, and the hand-written DWR that follows on the same
        // connection is checked too.
        s = open(server.settings().port());
        write(s, cer(hostId("raw"), "example.net", 4));
        assertEquals(2001, resultCode(read(s)));
        // The DWR carries only AVP 296 and lacks AVP 264, so the DWA has result 5004 and a
        // Failed-AVP, the same as the CER without a host.
        Message dwr = new Message();
        dwr.header().setRequest(true);
        dwr.header().setCommandCode(280);
        dwr.header().setHopByHopIdentifier(2);
        dwr.add(new AVP_UTF8String(296, "example.net"));
        write(s, dwr);
        Message dwa = read(s);
        assertEquals(280, dwa.header().commandCode());
        assertEquals(5004, resultCode(dwa));
        assertNotNull("Failed-AVP", dwa.find(279));
    }

    @Test
    public void answerAtOrAboveTheLastLatencyBoundIsInTheStatMap() throws Exception {
        // A PeerStat used on its own, with no node or connection behind it.
        PeerStat stat = new PeerStat(null);
        Message request = new Message();
        request.header().setRequest(true);
        request.header().setHopByHopIdentifier(7);
        Message answer = new Message();
        answer.prepareResponse(request);
        answer.add(new AVP_Unsigned32(268, 2001));
        // The request is recorded as sent now, and its answer as received with a timestamp 6000 ms
        // later, which gives a latency of about six seconds.
        stat.messageSent(request);
        stat.messageReceived(answer, System.nanoTime() + 6000 * 1000000L);
        // That latency falls into the bucket keyed by Integer.MAX_VALUE, which holds a count of
        // exactly one.
        assertEquals(Long.valueOf(1), stat.getAnswerStatMap().get(3).get(Integer.MAX_VALUE));
    }

    @Test
    public void rttLogQueuesNoMessageAfterStop() throws Exception {
        // NodeStatUtils is a singleton, so the logging started here is stopped in the same test.
        NodeStatUtils utils = NodeStatUtils.getInstance();
        File file = File.createTempFile("rtt", ".csv");
        file.deleteOnExit();
        utils.startLogRtt(file.getPath());
        utils.stop();
        Field thread = NodeStatUtils.class.getDeclaredField("_threadLogRtt");
        thread.setAccessible(true);
        ((Thread) thread.get(utils)).join(8000);
        Field queue = NodeStatUtils.class.getDeclaredField("_messageQueue");
        queue.setAccessible(true);
        Collection<?> queued = (Collection<?>) queue.get(utils);
        int before = queued.size();
        // After stop, stat must not add to the message queue; otherwise the queue would keep
        // growing with nothing left to drain it.
        utils.stat(new Message());
        assertEquals(before, queued.size());
    }

    @Test
    public void reconfigureTakesNewSettingsOnTheSameAddress() throws Exception {
        TestNode server = server(4);
        TestNode client = client(4);
        Peer peer = connect(client, server);
        NodeSettings old = server.settings();
        NodeSettings moved = settings(old.hostId(), old.port() + 1, 4);
        // Settings on a different port are refused, and the node keeps its old settings.
        assertFalse(server.reconfigure(moved));
        // The same host id, host and port with a new realm are accepted.
        NodeSettings renamed = new NodeSettings(old.hostId(), "new.example.net", 0,
                old.capabilities(), old.host(), old.port(), "test", 2);
        assertTrue(server.reconfigure(renamed));
        assertSame(renamed, server.settings());
        client.sendRequest(ccr(client, 4), peer, null);
        Message a = poll(client._answers)[0];
        // The next answer carries the new realm in AVP 296 without a reconnect, so outgoing
        // messages use the reconfigured settings at once.
        assertEquals("new.example.net", new AVP_UTF8String(a.find(296)).queryValue());
    }
}
