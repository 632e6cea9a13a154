/*
 * Checks node rules that need either a raw peer or direct access to node internals. Raw peers are
 * plain sockets that send and receive single encoded messages through the NodeTestSupport helpers,
 * either to a server TestNode or, through acceptCER, as the server that a client node connects to.
 * The busy-rejection test uses a TestNode subclass that vetoes rejection, so it is started and
 * registered for stopping by hand. The buffering test calls the private Node.handleReadable by
 * reflection and feeds it a ChunkedChannel, with no network behind it.
 */
package com.hp.ocs.diameter.node;

import com.hp.ocs.diameter.message.AVP;
import com.hp.ocs.diameter.message.AVP_Address;
import com.hp.ocs.diameter.message.AVP_UTF8String;
import com.hp.ocs.diameter.message.AVP_Unsigned32;
import com.hp.ocs.diameter.message.Message;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.SocketOption;
import java.net.URI;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.channels.spi.SelectorProvider;
import java.util.Set;

import org.junit.Test;

import static org.junit.Assert.*;

/** Node rules: election, application check, busy rejection, the no-CER timer, resets and input buffering. */
public class NodeRulesTest extends NodeTestSupport {

    @Test
    public void electionKeepsOneConnectionPerPeer() throws Exception {
        TestNode server = server(4); // "server.." is greater than "aa.." and less than "zz.."
        int port = server.settings().port();
        for (String prefix : new String[] { "aa", "zz" }) {
            String host = hostId(prefix);
            Socket first = open(port);
            write(first, cer(host, "example.net", 4));
            assertEquals(2001, resultCode(read(first)));
            // A second connection with the same Origin-Host causes an election, and the comparison
            // in the comment above decides which connection survives.
            Socket second = open(port);
            write(second, cer(host, "example.net", 4));
            if (prefix.equals("aa")) {
                // won: the existing connection is closed, the new one accepted
                assertEquals(2001, resultCode(read(second)));
                assertNull(read(first));
            } else {
                // Lost election: the new connection gets 4003 and is closed, and the first one
                // stays open.
                assertEquals(4003, resultCode(read(second)));
                assertNull(read(second));
            }
        }
    }

    @Test
    public void requestOfAnApplicationThePeerDoesNotShareIsRejected() throws Exception {
        TestNode server = server(4);
        TestNode client = client(4, 5);
        Peer peer = connect(client, server);
        // The client supports application 5 but the server does not, so the answer is an error
        // with 3007.
        client.sendRequest(ccr(client, 5), peer, null);
        Message a = poll(client._answers)[0];
        assertEquals(3007, resultCode(a));
        assertTrue(a.header().isError());
        // The request never reaches the server's handleRequest.
        assertTrue(server._requests.isEmpty());
    }

    @Test
    public void busyRejectionOnlyForRequestsTheManagerAllows() throws Exception {
        // canRejectOnBusy returning false vetoes busy rejection, so even at 100 percent the
        // request is handled and answered with 2001.
        TestNode server = new TestNode(settings(hostId("server"), freePort(), 4)) {
            @Override
            public boolean canRejectOnBusy(Message message, Peer peer) {
                return false;
            }
        };
        server.start();
        // Built without start(), so the node is added to _started here to be stopped after the
        // test.
        _started.add(server);
        TestNode client = client(4);
        Peer peer = connect(client, server);
        server.useThreadPool(1, 1, 60, 10);
        server.setRejectPercent(100);
        client.sendRequest(ccr(client, 4), peer, null);
        assertEquals(2001, resultCode(poll(client._answers)[0]));
    }

    @Test
    public void inboundSocketWithoutCERIsClosedAfterTheWatchdogTime() throws Exception {
        TestNode server = server(4);
        // A socket that connects but never sends a CER is closed by the server; read returns null
        // well before four seconds have passed.
        server.setConnectionTimeout(3, 1, 0);
        Socket s = open(server.settings().port());
        long start = System.currentTimeMillis();
        assertNull(read(s));
        assertTrue(System.currentTimeMillis() - start < 4000);
    }

    @Test
    public void outstandingRequestSurvivesAConnectionReset() throws Exception {
        // A plain ServerSocket plays the server peer, and the client reaches it as a persistent
        // peer.
        ServerSocket raw = new ServerSocket(0);
        String host = hostId("rawserver");
        TestNode client = client(4);
        client.setReconnectRetryTime(1);
        Peer peer = PeerFactory.getInstance().getPeerServer(host, "example.net",
                new URI("aaa://127.0.0.1:" + raw.getLocalPort()));
        client.addPersistentPeer(peer);
        Socket s = acceptCER(raw, host);
        waitFor(() -> client.isPeerReady(peer));
        client.setRetransmitParameter(peer, 1, 1100);
        client.sendRequest(ccr(client, 4), peer, null);
        assertFalse(read(s).header().isRetransmit());
        // A linger time of zero makes close reset the connection instead of ending it normally.
        s.setSoLinger(true, 0);
        s.close(); // reset
        // After the reset the client reconnects within its one-second retry time and sends the
        // outstanding request again with the retransmit flag.
        s = acceptCER(raw, host);
        assertTrue(read(s).header().isRetransmit());
        raw.close();
    }

    /** Accepts a connection and answers its CER as a peer supporting application 4. */
    Socket acceptCER(ServerSocket raw, String host) throws Exception {
        // Both timeouts turn a client that never connects or never sends into a test failure
        // instead of a hang.
        raw.setSoTimeout(8000);
        Socket s = raw.accept();
        s.setSoTimeout(8000);
        _sockets.add(s);
        Message cea = new Message();
        cea.prepareResponse(read(s));
        cea.add(new AVP_Unsigned32(268, 2001));
        cea.add(new AVP_UTF8String(264, host));
        cea.add(new AVP_UTF8String(296, "example.net"));
        cea.add(new AVP_Address(257, InetAddress.getByName("127.0.0.1")));
        cea.add(new AVP_Unsigned32(266, 0));
        cea.add(new AVP_UTF8String(269, "raw"));
        // Advertises application 4, so a client created with client(4) finds a common application.
        cea.add(new AVP_Unsigned32(258, 4));
        write(s, cea);
        return s;
    }

    /** Hands out the octets of a message in the chunks given, then nothing. */
    static class ChunkedChannel extends SocketChannel {
        /**
         * The whole encoded message; its position moves forward by each chunk delivered.
         */
        final ByteBuffer _data;
        /**
         * Sizes of the successive reads, in order.
         */
        final int[] _chunks;
        /**
         * Index of the next chunk to deliver.
         */
        int _read;

        ChunkedChannel(byte[] data, int... chunks) {
            super(SelectorProvider.provider());
            _data = ByteBuffer.wrap(data);
            _chunks = chunks;
        }

        public int read(ByteBuffer dst) {
            // Once every chunk is used up, read reports 0 octets, which means no data yet rather
            // than end of stream (-1).
            if (_read == _chunks.length) {
                return 0;
            }
            // A chunk is cut to the destination's free space; the part cut off is not delivered
            // later, because the index still moves on.
            int n = Math.min(dst.remaining(), _chunks[_read++]);
            // The slice starts at _data's current position, and its limit restricts the copy to n
            // octets; the position is then advanced by hand, because put moves only the slice.
            ByteBuffer part = _data.slice();
            part.limit(n);
            dst.put(part);
            _data.position(_data.position() + n);
            return n;
        }

        /**
         * The other methods are inert stubs that make the abstract channel concrete.
         */
        public SocketChannel bind(SocketAddress local) { return this; }
        public <T> SocketChannel setOption(SocketOption<T> name, T value) { return this; }
        public <T> T getOption(SocketOption<T> name) { return null; }
        public Set<SocketOption<?>> supportedOptions() { return null; }
        public SocketChannel shutdownInput() { return this; }
        public SocketChannel shutdownOutput() { return this; }
        public Socket socket() { return null; }
        public boolean isConnected() { return true; }
        public boolean isConnectionPending() { return false; }
        public boolean connect(SocketAddress remote) { return true; }
        public boolean finishConnect() { return true; }
        public SocketAddress getRemoteAddress() { return null; }
        public long read(ByteBuffer[] dsts, int offset, int length) { return 0; }
        public int write(ByteBuffer src) { return 0; }
        public long write(ByteBuffer[] srcs, int offset, int length) { return 0; }
        public SocketAddress getLocalAddress() { return null; }
        protected void implCloseSelectableChannel() { }
        protected void implConfigureBlocking(boolean block) { }
    }

    @Test
    public void octetsReadAfterTheInputBufferGrewAreKept() throws Exception {
        // The node is never started; handleReadable runs on the test thread.
        TestNode node = new TestNode(settings(hostId("server"), 0, 4));
        node._answer = false;
        // A connection in the ready state, so incoming octets are handled as ordinary messages,
        // not as a capabilities exchange.
        Connection conn = new Connection(new InetSocketAddress("127.0.0.1", 1));
        conn._state = Connection.State.ready;
        PeerFactory.getInstance().getPeerClient(hostId("raw"), null, conn);
        Message request = new Message();
        request.header().setRequest(true);
        request.header().setCommandCode(272);
        // A 600 KiB payload is larger than the 512 KiB input buffer, so the message cannot fit
        // until the buffer grows.
        request.add(new AVP(2000, 0, new byte[600 * 1024]));
        byte[] octets = new byte[request.encodeSize()];
        request.encode(octets);
        // the first read leaves less than 4096 octets free in the 512K buffer, which then grows
        int first = 512 * 1024 - 1000;
        Method handleReadable = Node.class.getDeclaredMethod("handleReadable",
                SocketChannel.class, Connection.class);
        handleReadable.setAccessible(true);
        handleReadable.invoke(node.node(), new ChunkedChannel(octets, first, octets.length - first), conn);
        // A plain poll without waiting: the request must already be queued when invoke returns.
        Message received = node._requests.poll();
        assertNotNull(received);
        // The full 600 KiB payload arrives, so octets read before the buffer grew were not lost.
        assertEquals(600 * 1024, received.find(2000).queryPayloadSize());
    }
}
