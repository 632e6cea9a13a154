/*
 * Runs a client, a proxy and a server node in one JVM and drives Credit-Control requests through
 * the proxy, checking how a ProxySessionManager subclass creates, routes, answers, times out and
 * drops sessions. startNodes builds the three nodes before each test, makes the server the proxy's
 * destination peer and the proxy the client's persistent peer, then waits until both links are
 * ready; stopNodes stops them in the reverse order. Proxy.createSession registers a Session for
 * each id it allows, and that Session forwards requests to the server and answers back to the
 * client while recording what it sees in its _events queue. Tests send through exchange, then read
 * the queues that Server, Client and Session fill on the nodes' own threads, using bounded polls
 * so a lost message fails the test instead of hanging it.
 */
package com.hp.ocs.diameter.proxy;

import com.hp.ocs.diameter.DiameterUtils;
import com.hp.ocs.diameter.message.AVP;
import com.hp.ocs.diameter.message.AVP_FailedAVP;
import com.hp.ocs.diameter.message.AVP_Grouped;
import com.hp.ocs.diameter.message.AVP_UTF8String;
import com.hp.ocs.diameter.message.AVP_Unsigned32;
import com.hp.ocs.diameter.message.InvalidAVPLengthException;
import com.hp.ocs.diameter.message.Message;
import com.hp.ocs.diameter.node.Capability;
import com.hp.ocs.diameter.node.MessageDispatcher;
import com.hp.ocs.diameter.node.NodeManager;
import com.hp.ocs.diameter.node.NodeSettings;
import com.hp.ocs.diameter.node.Peer;
import com.hp.ocs.diameter.node.PeerFactory;

import java.net.ServerSocket;
import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * A client, a proxy and a server node on 127.0.0.1. The client knows the proxy
 * by its URI, since the peers of all three nodes share one PeerFactory.
 */
public class ProxySessionManagerTest {
    /**
     * Makes host ids and session ids unique across nodes and tests; it is static, so its values
     * keep growing across every test in the JVM.
     */
    static final AtomicInteger _ids = new AtomicInteger();

    /** Answers Credit-Control requests with 2001, or holds them. */
    static class Server extends NodeManager {
        /**
         * Every request the server sees, held or not, in arrival order; tests poll it to inspect
         * what the proxy forwarded.
         */
        final BlockingQueue<Message> _requests = new LinkedBlockingQueue<Message>();
        /**
         * Written by the test thread and read on the node's thread, hence volatile; when true the
         * request is queued but never answered, so the proxy's forwarded request stays pending.
         */
        volatile boolean _hold;

        Server(NodeSettings settings) {
            super(settings);
        }

        @Override
        protected void handleRequest(Message request, Peer peer) {
            _requests.add(request);
            if (_hold) {
                return;
            }
            Message a = new Message();
            a.prepareResponse(request);
            // Echoes the Session-Id (263) so the answer belongs to the same session; the
            // Result-Code (268) of 2001 follows.
            a.add(request.find(263));
            a.add(new AVP_Unsigned32(268, 2001));
            addOurHostAndRealm(a);
            // The client is expected to see none of this Proxy-Info by default and one entry once
            // setReserveLocalProxyInfo(true) is set, as forwardsRequestsAndAnswersOfASession
            // checks.
            DiameterUtils.copyProxyInfo(request, a);
            try {
                answer(a, peer);
            } catch (Exception e) {
                // Wraps the checked failure of answer, which handleRequest cannot declare.
                throw new IllegalStateException(e);
            }
        }
    }

    static class Client extends NodeManager {
        /**
         * Answers arrive on the node's own thread; exchange polls this queue to hand them to the
         * test thread.
         */
        final BlockingQueue<Message> _answers = new LinkedBlockingQueue<Message>();

        Client(NodeSettings settings) {
            super(settings);
        }

        @Override
        protected void handleAnswer(Message answer, Peer peer, Message request) {
            _answers.add(answer);
        }
    }

    /** Supports CCR only; refuses sessions whose id holds "deny"; CC-Request-Type 99 is invalid. */
    static class Proxy extends ProxySessionManager {
        /**
         * Set by startNodes before any request is sent; Session.handleRequest forwards every
         * request to it.
         */
        Peer _server;

        Proxy(NodeSettings settings) {
            super(settings);
        }

        @Override
        protected boolean isSupported(Message m, Peer from) {
            // Only command code 272 is accepted; errorAnswers sends 271 and expects Result-Code
            // 3001 with the error bit set.
            return m.header().commandCode() == 272;
        }

        @Override
        protected int createSession(String sessionID, Message request, Peer from) {
            // Checked before register, so a denied id leaves no session behind; errorAnswers
            // expects 5002 and a session count of 0.
            if (sessionID.contains("deny")) {
                return CREATE_SESSION_NOT_ALLOWED;
            }
            // Registering is what getSessionCount and getSessions report; a second request with
            // the same id is expected to reach this session, since the count stays at 1.
            register(new Session(this, sessionID));
            return 2001;
        }

        @Override
        protected int validatingRequest(Message request, Peer peer) {
            try {
                // CC-Request-Type 99 gives 5004 and any other value 2001; a payload the Unsigned32
                // view rejects is answered with 5014.
                return new AVP_Unsigned32(request.find(416)).queryValue() == 99 ? 5004 : 2001;
            } catch (InvalidAVPLengthException e) {
                return 5014;
            }
        }
    }

    /** Forwards each request to the server and each answer back to the client. */
    static class Session implements ProxySession {
        final Proxy _proxy;
        final String _id;
        /**
         * Everything the session sees, in order: the request itself, the forwarding state on an
         * answer, "timeout", or the hop-by-hop id of a failed send.
         */
        final BlockingQueue<Object> _events = new LinkedBlockingQueue<Object>();
        /**
         * Long.MAX_VALUE keeps the session alive until a test sets a past time and calls
         * updateTimeouts; volatile since the test thread writes it while the manager reads it
         * through calcNextTimeout.
         */
        volatile long _timeout = Long.MAX_VALUE;
        /**
         * The peer the last request came from; handleAnswer sends the answer back to it.
         */
        Peer _client;

        Session(Proxy proxy, String id) {
            _proxy = proxy;
            _id = id;
        }

        public String sessionId() {
            return _id;
        }

        public int handleRequest(Message request, Peer peer) {
            // Kept before forwarding, because handleAnswer later gets only the server as its peer.
            _client = peer;
            _events.add(request);
            // The server then sees exactly one Proxy-Info (284), as the first test asserts.
            _proxy.addProxyInfo(request, "state");
            try {
                // "forwarded" is the state later passed to handleAnswer, which is why the test
                // expects it as the second event.
                _proxy.forwardRequest(request, _proxy._server, this, "forwarded");
            } catch (Exception e) {
                // Once the server's peer is gone, forwarding throws and 3002 becomes the
                // Result-Code the client receives, as sendFailures checks.
                return 3002;
            }
            // No answer is sent now; handleAnswer sends it later through forwardAnswer.
            return ProxySessionManager.MANUAL_ANSWER;
        }

        public void handleAnswer(Message answer, Object state, Peer peer) {
            _events.add(state);
            try {
                _proxy.forwardAnswer(answer, _client);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        public void handleNonAnswer(Message answer, Object state, Peer peer) {
        }

        public long calcNextTimeout() {
            return _timeout;
        }

        public void handleTimeout() {
            _events.add("timeout");
            // Dropping the session brings getSessionCount to 0, which newSessionTimesOut waits
            // for.
            _proxy.unregister(this);
        }

        public AVP_FailedAVP getFailedAVP() {
            return null;
        }

        public void notifySendFailed(Message msg, Peer peer, MessageDispatcher.SendFailedReason reason) {
            // sendFailures expects the client's original hop-by-hop id here, not the id the server
            // saw.
            _events.add(msg.header().hopByHopID());
        }
    }

    Server _server;
    Proxy _proxy;
    Client _client;
    Peer _toProxy;

    static NodeSettings settings(String role, int port) {
        Capability c = new Capability();
        c.addAuthApp(4);
        // Each call gives a fresh host id, such as server1.example.net, so no two nodes share an
        // identity; all nodes advertise auth application 4 in realm example.net.
        return new NodeSettings(role + _ids.incrementAndGet() + ".example.net", "example.net", 0, c,
                "127.0.0.1", port, "test", 1);
    }

    static int freePort() throws Exception {
        // Port 0 lets the OS pick an unused port, which is released so the node can bind it.
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        return port;
    }

    static void waitReady(NodeManager node, Peer peer) throws Exception {
        // Up to 400 tries of 20 ms, about 8 s, before the assertion fails.
        for (int i = 0; i < 400 && !node.isPeerReady(peer); i++) {
            Thread.sleep(20);
        }
        assertTrue(node.isPeerReady(peer));
    }

    @Before
    public void startNodes() throws Exception {
        _server = new Server(settings("server", freePort()));
        _server.start();
        int proxyPort = freePort();
        _proxy = new Proxy(settings("proxy", proxyPort));
        _proxy.start();
        _client = new Client(settings("client", 0));
        _client.start();
        _proxy._server = PeerFactory.getInstance().getPeerServer(_server.settings().hostId(), "example.net",
                new URI("aaa://127.0.0.1:" + _server.settings().port()));
        // Registers the server as a peer the proxy connects to; waitReady below checks that link.
        _proxy.addDestinationPeer(_proxy._server);
        String uri = "aaa://127.0.0.1:" + proxyPort;
        _toProxy = PeerFactory.getInstance().getPeerServer(uri, "example.net", new URI(uri));
        // a busy machine may start the reconnect threads after start()'s wake-up call; 1 s bounds the wait then
        _proxy.setReconnectRetryTime(1);
        _client.setReconnectRetryTime(1);
        // Every request that exchange sends goes through this peer.
        _client.addPersistentPeer(_toProxy);
        // Tests start only once both hops are ready.
        waitReady(_proxy, _proxy._server);
        waitReady(_client, _toProxy);
    }

    @After
    public void stopNodes() {
        _client.stop();
        _proxy.stop();
        _server.stop();
    }

    /**
     * Builds a request with command 272, application 4 and the R and P bits, plus
     * Destination-Realm (283), Auth-Application-Id (258), CC-Request-Type (416) and
     * CC-Request-Number (415) 0; a null sessionId omits Session-Id, which errorAnswers uses to get
     * 5005.
     */
    Message ccr(String sessionId, int requestType) {
        Message m = new Message();
        m.header().setRequest(true);
        m.header().setProxiable(true);
        m.header().setCommandCode(272);
        m.header().setApplicationID(4);
        if (sessionId != null) {
            m.add(new AVP_UTF8String(263, sessionId));
        }
        _client.addOurHostAndRealm(m);
        m.add(new AVP_UTF8String(283, "example.net"));
        m.add(new AVP_Unsigned32(258, 4));
        m.add(new AVP_Unsigned32(416, requestType));
        m.add(new AVP_Unsigned32(415, 0));
        return m;
    }

    String newSessionId() {
        // Ids look like the client's host id, then ";1;", then a counter value; the deny rule only
        // looks for the substring "deny".
        return _client.settings().hostId() + ";1;" + _ids.incrementAndGet();
    }

    /** Sends a request from the client and returns the answer it gets. */
    Message exchange(Message request) throws Exception {
        _client.sendRequest(request, _toProxy, null);
        // Client.handleAnswer queues the answer on the node's thread, and this waits up to 8 s for
        // it.
        Message answer = _client._answers.poll(8, TimeUnit.SECONDS);
        assertNotNull("no answer", answer);
        // The client must get its own hop-by-hop id back even though the proxy forwarded under a
        // different one.
        assertEquals(request.header().hopByHopID(), answer.header().hopByHopID());
        return answer;
    }

    static int resultCode(Message answer) throws Exception {
        // Result-Code (268) read as an Unsigned32.
        return new AVP_Unsigned32(answer.find(268)).queryValue();
    }

    static Object poll(BlockingQueue<Object> q) throws InterruptedException {
        // Returns null after 8 s, so callers assert on it instead of blocking.
        return q.poll(8, TimeUnit.SECONDS);
    }

    @Test
    public void forwardsRequestsAndAnswersOfASession() throws Exception {
        String id = newSessionId();
        Message request = ccr(id, 1);
        Message answer = exchange(request);
        assertEquals(2001, resultCode(answer));
        // No Proxy-Info (284) reaches the client by default.
        assertEquals(0, answer.count(284));

        Message atServer = _server._requests.poll(8, TimeUnit.SECONDS);
        // The proxy forwards under a new hop-by-hop id.
        assertNotEquals(request.header().hopByHopID(), atServer.header().hopByHopID());
        // Route-Record (282) at the server names the client's host id.
        assertEquals(_client.settings().hostId(), new AVP_UTF8String(atServer.find(282)).queryValue());
        assertEquals(1, atServer.count(284));

        assertEquals(1, _proxy.getSessionCount());
        Session session = (Session) _proxy.getSessions().iterator().next();
        assertEquals(id, session.sessionId());
        // The first event is the request; only its arrival is checked.
        assertNotNull(poll(session._events));
        assertEquals("forwarded", poll(session._events));

        // the same session again, now keeping the proxy's Proxy-Info in the answer
        _proxy.setReserveLocalProxyInfo(true);
        // The same session handles the second request, so the count stays at 1.
        assertEquals(1, exchange(ccr(id, 2)).count(284));
        assertNotNull(poll(session._events));
        assertEquals(1, _proxy.getSessionCount());

        // A different Session-Id creates a second session, and unregister then removes only the
        // first.
        exchange(ccr(newSessionId(), 1));
        assertEquals(2, _proxy.getSessionCount());
        _proxy.unregister(session);
        assertEquals(1, _proxy.getSessionCount());
    }

    @Test
    public void errorAnswers() throws Exception {
        // Turned on before the 5005 case, which expects a Failed-AVP (279).
        _proxy.setEnableFailedAVP(true);
        Message unsupported = ccr(newSessionId(), 1);
        unsupported.header().setCommandCode(271);
        Message answer = exchange(unsupported);
        assertEquals(3001, resultCode(answer));
        assertTrue(answer.header().isError());

        // With no Session-Id the answer is 5005, and the first AVP inside Failed-AVP is Session-Id
        // (263).
        answer = exchange(ccr(null, 1));
        assertEquals(5005, resultCode(answer));
        AVP failed = answer.find(279);
        assertEquals(263, new AVP_Grouped(failed).queryAVPs()[0].code());

        Message two = ccr(newSessionId(), 1);
        // A second Session-Id AVP gives 5009.
        two.add(new AVP_UTF8String(263, newSessionId()));
        assertEquals(5009, resultCode(exchange(two)));

        assertEquals(5002, resultCode(exchange(ccr(newSessionId() + "deny", 1))));
        assertEquals(5004, resultCode(exchange(ccr(newSessionId(), 99))));
        // No error case created a session or reached the server.
        assertEquals(0, _proxy.getSessionCount());
        assertEquals(0, _server._requests.size());
    }

    /** Sends a request of a new session, makes the session time out and waits until it is gone. */
    void newSessionTimesOut() throws Exception {
        exchange(ccr(newSessionId(), 1));
        // This is the only session, because each test starts with new nodes and the earlier
        // timed-out session is gone.
        Session session = (Session) _proxy.getSessions().iterator().next();
        // A time already in the past, handed to the manager through updateTimeouts so the session
        // expires without a real wait.
        session._timeout = System.currentTimeMillis() - 1;
        _proxy.updateTimeouts(session);
        Object event;
        // Skips the request and "forwarded" events until "timeout" arrives or 8 s pass with
        // nothing.
        do {
            event = poll(session._events);
        } while (event != null && !"timeout".equals(event));
        assertEquals("timeout", event);
        // Removal is seen from the test thread, so the count is polled for up to 2 s (100 × 20
        // ms).
        for (int i = 0; i < 100 && _proxy.getSessionCount() > 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(0, _proxy.getSessionCount());
    }

    @Test
    public void timeoutAndStop() throws Exception {
        newSessionTimesOut();
        _proxy.stop();
        // After stop, no thread named "SessionManager timer thread" may remain.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            assertNotEquals("SessionManager timer thread", t.getName());
        }

        // restarted, the proxy times sessions out again
        _proxy.start();
        // Both links must come up again before the second round.
        waitReady(_proxy, _proxy._server);
        waitReady(_client, _toProxy);
        newSessionTimesOut();
    }

    @Test
    public void sendFailures() throws Exception {
        // a forwarded request still unanswered when the server goes away
        _proxy.setRetransmitParameter(_proxy._server, 0, -1);
        // The server queues but does not answer, so the forwarded request stays outstanding.
        _server._hold = true;
        Message request = ccr(newSessionId(), 1);
        // Sent directly rather than through exchange, since no answer is expected.
        _client.sendRequest(request, _toProxy, null);
        assertNotNull(_server._requests.poll(8, TimeUnit.SECONDS));
        Session session = (Session) _proxy.getSessions().iterator().next();
        assertNotNull(poll(session._events));
        _server.stop();
        // Stopping the server fails the pending request, and the session hears of it with the
        // client's hop-by-hop id.
        assertEquals(request.header().hopByHopID(), poll(session._events));

        // a request that cannot be forwarded is answered by the session's code
        for (int i = 0; i < 100 && _proxy.isPeerReady(_proxy._server); i++) {
            Thread.sleep(20);
        }
        assertEquals(3002, resultCode(exchange(ccr(newSessionId(), 1))));
    }
}
