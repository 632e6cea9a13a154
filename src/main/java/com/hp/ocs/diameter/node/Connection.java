package com.hp.ocs.diameter.node;

import com.hp.ocs.diameter.message.Message;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.Queue;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A connection to a peer. Node opens, accepts and closes the socket and moves
 * the state; the connection holds its buffers, timers, send queue and
 * retransmit queue. The same object is reused when a persistent peer
 * reconnects.
 */
public class Connection {

    /** Life cycle of a connection, set by Node. */
    public static enum State {
        connecting, connected_in, connected_out, ready, closed
    }

    /**
     * Defaults copied into new connections; NodeManager.setRetransmitParameter
     * and setSenderQueueSize change them.
     */
    static int DEFAULT_RETRANSMIT_COUNTER = 1;
    static long DEFAULT_RETRANSMIT_DELAY_NS = 10 * 1000 * 1000000L;
    static int DEFAULT_SEND_QUEUE_SIZE = 10000;

    /**
     * Invalid messages accepted before receiveConnectionInvalidMessage asks for
     * a close.
     */
    static int MAX_INVALID_MESSAGES = 10;

    /** null on an accepted connection until its CER has been handled. */
    public Peer _peer;
    volatile State _state = State.closed;
    final ConnectionBuffers _buffers = new ConnectionBuffers();
    final ConnectionTimers _timers = new ConnectionTimers(
            Node._default_max_watchdog, Node._default_watchdog_timer,
            Node._default_idle_close_timer);
    /** true when this node opened the connection. */
    boolean _initiatedConnection;
    SocketChannel _channel;
    /** Remote address. */
    InetSocketAddress _address;
    /** Local address to bind outgoing sockets to, null for any. */
    InetSocketAddress _localaddress;

    int _maxRetransmittingCounter = DEFAULT_RETRANSMIT_COUNTER;
    long _retransmittingDelayNanaTime = DEFAULT_RETRANSMIT_DELAY_NS;
    int _sendQueueSizeMax = DEFAULT_SEND_QUEUE_SIZE;
    int _sendQueueLargest;
    /** Messages written by the sender thread in one pass. */
    int _maxMessageCountInOneCall = 64;

    /**
     * Requests waiting to be sent again; kept across closes so they go out
     * once the peer is back.
     */
    private final Queue<Message> _retransmitQueue = new ConcurrentLinkedQueue<Message>();
    private final AtomicInteger _invalidMessages = new AtomicInteger();
    private final AtomicInteger _hopByHopIdentifier = new AtomicInteger(new Random().nextInt());

    Connection(InetSocketAddress address) {
        _address = address;
    }

    ConnectionTimers getTimers() {
        return _timers;
    }

    InetSocketAddress getAddress() {
        return _address;
    }

    int getSendQueueSizeMax() {
        return _sendQueueSizeMax;
    }

    /**
     * Queues a message for the sender thread.
     * 
     * @return false if the send queue is full.
     */
    boolean send(Message msg) {
        Queue<Message> queue = _buffers._sendMessageQueue;
        int size = queue.size();
        if (size >= _sendQueueSizeMax) {
            return false;
        }
        // A message sent again keeps its encoded buffer, which must be written from its start.
        ByteBuffer buf = msg.getEncodedByteBuffer();
        if (buf != null) {
            buf.rewind();
        }
        queue.add(msg);
        if (size + 1 > _sendQueueLargest) {
            _sendQueueLargest = size + 1;
        }
        return true;
    }

    /**
     * Writes what the socket takes of the buffer.
     * 
     * @return the octets written, 0 for none, -1 when there is no open channel.
     */
    int sendOctets(ByteBuffer buf, Message msg) throws IOException {
        if (buf == null) {
            return 0;
        }
        SocketChannel channel = _channel;
        if (channel == null || !channel.isOpen()) {
            return -1;
        }
        int n = channel.write(buf);
        if (_peer != null && n > 0) {
            _peer._stat.octetsSent(n);
        }
        if (!buf.hasRemaining()) {
            if (_peer != null) {
                _peer._stat.messageSent(msg);
            }
            msg.sendEnd();
        }
        return n;
    }

    /** @return true while octets are waiting to be written. */
    boolean hasNetOutput() {
        ByteBuffer sending = _buffers._sendingMessageBuffer;
        return (sending != null && sending.hasRemaining())
                || !_buffers._sendMessageQueue.isEmpty();
    }

    /**
     * Queues a request to be sent again by the node manager.
     * 
     * @return false if it is already queued.
     */
    boolean retransmit(Message msg) {
        synchronized (_retransmitQueue) {
            if (_retransmitQueue.contains(msg)) {
                return false;
            }
            return _retransmitQueue.add(msg);
        }
    }

    Queue<Message> getRetransmitPendingRequestQueue() {
        return _retransmitQueue;
    }

    void makeSpaceInNetInBuffer() {
        _buffers.makeSpaceInNetInBuffer();
    }

    void processNetInBuffer() {
        _buffers.processNetInBuffer();
    }

    void consumeAppInBuffer(int consumed) {
        _buffers.consumeAppInBuffer(consumed);
    }

    /**
     * Counts an invalid message received.
     * 
     * @return true when there have been too many.
     */
    boolean receiveConnectionInvalidMessage() {
        return _invalidMessages.incrementAndGet() > MAX_INVALID_MESSAGES;
    }

    int nextHopByHopIdentifier() {
        return _hopByHopIdentifier.incrementAndGet();
    }

    /** Resets the connection statistics. */
    void reset() {
        _sendQueueLargest = 0;
        _invalidMessages.set(0);
    }

    @Override
    public String toString() {
        return "Connection[" + (_peer == null ? "" : _peer.hostID() + "@")
                + _address + "," + _state + "]";
    }
}
