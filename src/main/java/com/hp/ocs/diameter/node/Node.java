/*
 * Runs a Diameter peer node over non-blocking NIO. It accepts and opens TCP connections, runs the
 * capability exchange (CER/CEA), watchdog (DWR/DWA) and disconnect (DPR/DPA) handshakes itself,
 * and passes every other decoded message to the NodeManager. start() launches three daemon threads
 * that share the connection set. The select thread accepts sockets, reads and decodes input and
 * runs per-connection timers. The sender thread writes each connection's queued messages, and the
 * reconnect thread periodically retries persistent peers. Outbound messages are only queued by
 * sendMessage, and registrations from other threads are deferred to the select thread; stop()
 * sends DPRs, waits up to three seconds, then joins the threads.
 */
package com.hp.ocs.diameter.node;

import com.hp.ocs.diameter.DiameterUtils;
import com.hp.ocs.diameter.message.AVP;
import com.hp.ocs.diameter.message.AVP_Address;
import com.hp.ocs.diameter.message.AVP_FailedAVP;
import com.hp.ocs.diameter.message.AVP_Grouped;
import com.hp.ocs.diameter.message.AVP_OctetString;
import com.hp.ocs.diameter.message.AVP_UTF8String;
import com.hp.ocs.diameter.message.AVP_Unsigned32;
import com.hp.ocs.diameter.message.DictionaryManager;
import com.hp.ocs.diameter.message.InvalidAVPLengthException;
import com.hp.ocs.diameter.message.Message;
import com.hp.ocs.diameter.message.MessageDictionary;
import com.hp.ocs.diameter.message.PackUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The Node class implements a communication node and does all the low level
 * connection work to set up and manages connections to peers.
 * 
 * Note that a Node operates using only a set of "core" objects in the base
 * framework.
 */
public class Node {
    /**
     * Nano time at which a channel last became readable
     */
    private long _timeReadable;

    /**
     * Holds every connection from accept or initiateConnection until closeConnection removes it.
     * The sender and timer loops iterate copies of it, so a connection may be closed in the middle
     * of a pass. Single add and remove calls go through the synchronized wrapper and need no extra
     * lock.
     */
    private Set<Connection> _connections = Collections
            .synchronizedSet(new HashSet<Connection>());

    /**
     * Lowest next-timeout value computed by runTimers over all connections. The value -1 means
     * none has been recorded yet, so the first computed value always replaces it.
     */
    private long _selectMinNextTimeout = -1;
    /**
     * High-water mark of the thread pool queue length. isThreadPoolBusy raises it each time it is
     * consulted.
     */
    int _threadPoolLargestQueueSize;
    /**
     * Bounded work queue of the thread pool. createThreadPool creates it, isThreadPoolBusy reads
     * its size and remaining capacity, and start() reads its capacity to rebuild a pool that was
     * shut down.
     */
    TaskQueue _threadPoolTaskQueue;

    /**
     * Receives application messages and send failures and supplies the pending-request list of a
     * peer. It also decides whether a request may be rejected when the node is busy.
     */
    private NodeManager _nodeManager;
    /**
     * Callback for socket connect, capability exchange, ready, exception and close events. Its
     * connected callback and its capability callback can each veto a connection.
     */
    private ConnectionListener _connectionListener;
    /**
     * Supplies host id, realm, listen address, capabilities and product data. reconfigure replaces
     * it at runtime, so code reads it through the field each time instead of caching values.
     */
    NodeSettings _settings;

    /*
     * ***** CORE OBJECTS *****
     */
    private NodeState _nodeState;

    /**
     * _taskStarted counts pool tasks that passed connection-level handling and reached the node
     * manager. _taskFinished counts those that returned without throwing, so the difference is the
     * number still running plus those that failed.
     */
    final AtomicLong _taskStarted = new AtomicLong();
    final AtomicLong _taskFinished = new AtomicLong();

    /*
     * ***** THREAD OBJECTS *****
     */
    private Thread _nodeThread;
    /**
     * Thread that retries persistent peers. stop() joins it and then sets the field to null.
     */
    Thread _reconnectThread;
    /**
     * Sender thread. sendMessage notifies on this object to end its 300 ms idle wait early, and
     * stop() interrupts and joins it.
     */
    private ThreadSender _threadSender;
    /**
     * Loop condition of all three threads. stop() sets it only after the DPR exchange has finished
     * or its three-second wait has run out.
     */
    private boolean _pleaseStop;
    /**
     * Set first by stop(). It suppresses I/O error logging during shutdown and makes
     * initiateConnection refuse new connects.
     */
    private boolean _stopping;

    /*
     * ***** NIO SERVER OBJECTS *****
     */
    private Selector _selector;
    /**
     * Listening channel. prepare() only opens it when the configured port is not 0, so null means
     * the node runs as a client only.
     */
    private ServerSocketChannel _serverChannel;

    /*
     * ***** Connection information *****
     */
    final Set<Peer> _activePeers = new HashSet<Peer>();
    /**
     * Per-thread scratch list. The select thread copies _activePeers into it under the lock and
     * then closes each connection without holding that lock. Each thread sets its own list at the
     * start of run.
     */
    private ThreadLocal<List<Peer>> _activePeersTL = new ThreadLocal<List<Peer>>();
    /**
     * Peers the reconnect thread keeps retrying. The set is also the monitor that thread waits on,
     * so notifyAll on it wakes the thread early; every access is synchronized on it.
     */
    final Set<Peer> _persistentPeers = new HashSet<Peer>();

    /**
     * Shared static logger. Most detailed log calls are guarded by isLoggable so their message
     * strings are only built when needed.
     */
    private static Logger _logger = Logger.getLogger("com.hp.ocs.diameter");

    /**
     * Pool that runs received application messages. While it is null, handleMessage processes
     * messages on the select thread. The constructor leaves it null, and start() only recreates it
     * when it has been shut down.
     */
    ThreadPoolExecutor _threadPool;

    /**
     * Prebuilt Origin-Host AVP added by addOurHostAndRealm to every message the node builds. The
     * constructor and reconfigure create it from the host id.
     */
    private AVP_UTF8String _avpOriginHost;
    /**
     * Prebuilt Origin-Realm AVP, added together with the Origin-Host. reconfigure replaces it when
     * the settings change.
     */
    private AVP_UTF8String _avpOriginRealm;
    /**
     * Alternative Origin-Host used on connections the peer initiated, but only while it is not
     * null. The constructor sets it to null, so the real host id is used until it is assigned.
     */
    AVP_UTF8String _avpOriginHostDummy;

    /**
     * Pending channel registrations, applied by the selector thread
     */
    private final List<SelectorRegisterEvent> _listSelectorRegisterEvent = new ArrayList<SelectorRegisterEvent>();

    /**
     * When set, incoming DWRs are not answered
     */
    boolean _debugDisableReplyWatchdog;

    /**
     * When set, dumpPacket writes every received and sent packet to a file.
     */
    boolean _isLogPackets;
    /**
     * Our configurable reconnect retry time(in seconds)
     */
    int _reconnectRetryTime = 30;

    /**
     * Values below 1 are rejected with a warning, and an unchanged value is ignored. Otherwise
     * notifyAll wakes the reconnect thread at once; it makes a pass and then waits with the new
     * period. Example: changing 30 to 10 triggers an immediate reconnect pass, then one every 10
     * seconds.
     */
    void setReconnectRetryTime(int retryTime) {
        if (retryTime < 1) {
            _logger.warning("Invalid reconnect retry time " + retryTime
                    + " seconds.");
            return;
        }
        if (retryTime == _reconnectRetryTime)
            return;
        _reconnectRetryTime = retryTime;
        // send a notify to stop the wait
        synchronized (_persistentPeers) {
            _persistentPeers.notifyAll();
        }
        _logger.info("Node reconnect retry time has been set to "
                + _reconnectRetryTime + " seconds.");
    }

    /**
     * When set, error answers include a Failed-AVP that carries the offending or missing AVP.
     */
    boolean _isEnableFailedAVP;
    /**
     * When set, CER, DWR and DPR are checked with the dictionary's checkFormat. A result other
     * than 2001 is sent back as the Result-Code of an error answer.
     */
    boolean _isCheckMessageFormat;
    /**
     * When set, handleCEA rejects a CEA whose Origin-Host differs from the configured host id of
     * the peer.
     */
    boolean _isCheckCEAOriginHost;
    /**
     * Socket buffer sizes applied to each accepted or opened channel. setDefaultTcpBuffer changes
     * them, and they are read only when a channel is set up, so existing sockets keep their sizes.
     */
    static int _defaultTcpSendBuffer = 1024 * 1024;
    static int _defaultTcpReceiveBuffer = 1024 * 1024;
    /**
     * Timer defaults that initiateConnection applies to each peer before connecting. The idle
     * close value is 10 * 3600 = 36000.
     */
    static long _default_watchdog_timer = 6;
    static int _default_max_watchdog = 3;
    static long _default_idle_close_timer = 10 * 3600;

    /**
     * Warning latency time for peer statistics
     */
    static int _defaultWarningLatencyTime = 30000;// in ms

    /**
     * Sets the default TCP buffer sizes used for new connections. Sizes below
     * 8192 fall back to the current values.
     */
    static void setDefaultTcpBuffer(int sendBuffer, int recvBuffer) {
        // A size below 8192 is replaced with the current default, so one valid and one invalid
        // argument change only the valid one. Example: (4096, 65536) keeps the send size and sets
        // the receive size to 65536.
        if (sendBuffer < 8192) {
            _logger.warning("Invalid default tcp send buffer size: "
                    + sendBuffer + ",use default " + _defaultTcpSendBuffer);
            sendBuffer = _defaultTcpSendBuffer;
        }
        if (recvBuffer < 8192) {
            _logger.warning("Invalid default tcp receive buffer size: "
                    + recvBuffer + ",use default " + _defaultTcpReceiveBuffer);
            recvBuffer = _defaultTcpReceiveBuffer;
        }
        _defaultTcpSendBuffer = sendBuffer;
        _defaultTcpReceiveBuffer = recvBuffer;
        _logger
                .info("Default TCP send buffer is setted to "
                        + _defaultTcpSendBuffer
                        + ",receive buffer is setted to "
                        + _defaultTcpReceiveBuffer
                        + ".This parameters will be used in new connection.");
    }

    /**
     * Debug & Trace
     */
    Peer _tracedPeer;

    /**
     * True only when a traced peer is set and the connection belongs to that same peer object; the
     * test compares references with ==, not equals. A true result turns on TRACE logging of the
     * connection's messages in both directions.
     */
    private boolean isTrace(Connection conn) {
        if (conn == null)
            return false;
        if (_tracedPeer == null)
            return false;
        return conn._peer == _tracedPeer;
    }

    /**
     * Deferred channel registration. register() queues one so that only the select thread calls
     * SelectableChannel.register on its selector, since register blocks while another thread sits
     * in select. runRegisterEvent applies the queued events.
     */
    private class SelectorRegisterEvent {
        Selector selector;
        SocketChannel channel;
        int ops;
        Object attachment;
    }

    /**
     * The ThreadSender.
     */
    private class ThreadSender extends Thread {
        /**
         * Reused scratch copy of _connections, so a pass can close connections without changing
         * the set it walks.
         */
        private List<Connection> _connList = new ArrayList<Connection>();

        public ThreadSender() {
            super("Node-Sender-" + _settings.hostId());
        }

        /**
         * Loops until _pleaseStop. Each pass gives every open connection one sendImpl call. When
         * no connection has output left, the thread waits up to 300 ms or until sendMessage
         * notifies it. A Throwable from a pass is logged and the loop goes on.
         */
        public void run() {
            if (_logger.isLoggable(Level.FINE)) {
                _logger.fine("Node.ThreadSender started...");
            }
            // Gives this thread its own scratch list in _activePeersTL before the loop starts.
            _activePeersTL.set(new ArrayList<Peer>());
            // As long as no one told us to quit, forever do the following...
            while (!_pleaseStop) {
                boolean isOutput = false;
                try {
                    isOutput = processSend();
                } catch (Throwable t) {
                    _logger.log(Level.SEVERE, "ERROR", t);
                }
                // A pass that left output pending skips the wait and tries again at once, so a
                // partly written buffer is pushed again promptly.
                if (!isOutput) {
                    synchronized (this) {
                        try {
                            // The wait is on this thread object, which is the monitor sendMessage
                            // notifies. stop() also interrupts the thread, which ends the wait so
                            // the loop can see _pleaseStop.
                            this.wait(300);
                        } catch (InterruptedException e) {
                        }
                    }
                }
            }
            if (_logger.isLoggable(Level.FINE)) {
                _logger.fine("Node.ThreadSender stopped.");
            }
        }

        /**
         * Returns true when any connection still has unsent output after its turn. Closed
         * connections are skipped. A negative sendImpl result closes the connection. An I/O
         * exception first notifies the listener with source writing and then closes it.
         */
        private boolean processSend() {
            boolean isOutput = false;
            _connList.clear();
            _connList.addAll(_connections);
            for (Connection conn : _connList) {
                if (conn._state == Connection.State.closed)
                    continue;
                try {
                    // Send all outgoing data
                    int nSent = sendImpl(conn);
                    // A negative count means sendOctets reported a failed write, so the connection
                    // is closed.
                    if (nSent < 0) {
                        _logger.severe("sendImpl failed to " + conn.toString()
                                + ", close it!");
                        closeConnection(conn);
                    }

                    if (nSent > 0 && _logger.isLoggable(Level.FINEST))
                        _logger.finest("Sent " + nSent + " bytes to "
                                + conn.toString());
                } catch (ClosedChannelException cce) {
                    // If the channel got closed on us, we don't want to keep
                    // the connection in our list.
                    if (!_stopping) {
                        _logger.log(Level.SEVERE, "ThreadSender exception:"
                                + cce.getMessage(), cce);
                    }
                    /**
                     * Notify listerner
                     */
                    _connectionListener.onConnectionException(conn,
                            ConnectionListener.ConnectionExceptionSource.writing, cce);
                    // Closing reports the pending, partly sent and queued messages of the
                    // connection through sendFailed.
                    closeConnection(conn);
                } catch (IOException ioe) {
                    if (!_stopping)
                        _logger.log(Level.SEVERE, "ThreadSender exception:"
                                + ioe.getMessage(), ioe);
                    /**
                     * Notify listerner
                     */
                    _connectionListener.onConnectionException(conn,
                            ConnectionListener.ConnectionExceptionSource.writing, ioe);
                    closeConnection(conn);
                    /*
                     * Can NOT throw an exception while sending !
                     */
                }
                // Any connection with output left keeps the sender from sleeping before its next
                // pass.
                isOutput |= conn.hasNetOutput();
            }
            return isOutput;
        }
    }

    /**
     * The SelectThread.
     */
    private class SelectThread extends Thread {
        public SelectThread() {
            super("Node-" + _settings.hostId());
        }

        /**
         * Runs the selector loop and then closes the listening channel. An IOException from setup
         * or shutdown ends the thread without logging.
         */
        public void run() {
            if (_logger.isLoggable(Level.FINE)) {
                _logger
                        .log(Level.FINE, "Start selector thread " + this + "");
            }
            // run_ reads _activePeersTL.get() on this thread when stopping, so it must be set
            // first.
            _activePeersTL.set(new ArrayList<Peer>());
            try {
                run_();
                // Closes the listening socket once the loop has ended, so no new inbound
                // connections are accepted.
                if (_serverChannel != null) {
                    _serverChannel.close();
                }
            } catch (IOException e) {
            }
            if (_logger.isLoggable(Level.FINE)) {
                _logger
                        .log(Level.FINE, "Selector thread " + this
                                + " stopped!");
            }
        }

        /**
         * Registers the listening channel for accepts and repeats runLoop until _pleaseStop. A
         * Throwable from one iteration is logged unless the node is stopping, and the loop
         * continues. On exit it closes the connection of every active peer and then the selector.
         */
        private void run_() throws IOException {
            if (_serverChannel != null) {
                // A channel must be non-blocking before it is registered with a selector; NIO
                // throws IllegalBlockingModeException otherwise.
                _serverChannel.configureBlocking(false);
                _serverChannel.register(_selector, SelectionKey.OP_ACCEPT);
            }
            while (!_pleaseStop) {
                try {
                    runLoop();
                } catch (Throwable t) {
                    if (!_pleaseStop)
                        _logger.log(Level.WARNING, this + " Exception:"
                                + t.getMessage(), t);
                }
            }
            // stoping
            _activePeersTL.get().clear();
            // The copy is taken under the lock because closeConnection removes peers from
            // _activePeers while the loop runs.
            synchronized (_activePeers) {
                _activePeersTL.get().addAll(_activePeers);
            }
            for (Peer peer : _activePeersTL.get()) {
                closeConnection(peer._connection);
            }

            // Closing the selector cancels all keys that are still registered.
            _selector.close();
        }

        /**
         * Handles one iteration: apply queued registrations, wait up to 300 ms, then dispatch each
         * selected key as an accept, a connect completion or a read, and run the timers.
         * Registrations are applied before select, so the wakeup from register() makes a new
         * channel take effect on the next iteration.
         */
        private void runLoop() throws IOException {
            runRegisterEvent(_selector);

            // Wait for an event. Time out after 300 ms so the timers
            // (CER timeout, DW*, idle close) get checked regularly.
            _selector.select(300);

            // Get list of selected keys.
            Set<SelectionKey> selectedKeys = _selector.selectedKeys();
            // Each key is removed once handled; a key left in the selected set would be reported
            // again without new readiness.
            for (Iterator<SelectionKey> i = selectedKeys.iterator(); i.hasNext();) {
                SelectionKey key = i.next();

                // If the key is acceptable, create a new connection.
                if (key.isAcceptable()) {
                    if (_logger.isLoggable(Level.FINE)) {
                        _logger
                                .log(Level.FINE,
                                        "Got an inbound connection (key is acceptable)");
                    }
                    // Accept the inbound socket channel.
                    ServerSocketChannel ssc = (ServerSocketChannel) key
                            .channel();
                    // accept on a non-blocking server channel returns null when no connection is
                    // pending. The null check below covers that case.
                    SocketChannel socketChannel = ssc.accept();

                    if (socketChannel != null
                            && socketChannel.socket() != null) {
                        // The current defaults apply; a later setDefaultTcpBuffer call does not
                        // change this socket.
                        socketChannel.socket().setSendBufferSize(
                                _defaultTcpSendBuffer);
                        socketChannel.socket().setReceiveBufferSize(
                                _defaultTcpReceiveBuffer);
                        if (_logger.isLoggable(Level.INFO)) {
                            InetSocketAddress addr = (InetSocketAddress) socketChannel
                                    .socket().getRemoteSocketAddress();
                            _logger.log(Level.INFO,
                                    "Got an inbound connection from " + addr);
                        }

                        // The new connection has no peer yet. handleCER attaches one once the
                        // connection's CER passes its checks.
                        Connection conn = new Connection(
                                (InetSocketAddress) socketChannel.socket()
                                        .getRemoteSocketAddress());
                        // Notify listener go ahead ?
                        if (!_connectionListener.onConnectionSocketConncted(
                                conn, true)) {
                            InetSocketAddress addr = (InetSocketAddress) socketChannel
                                    .socket().getRemoteSocketAddress();
                            _logger.log(Level.WARNING,
                                    "Invalid inbound connection from " + addr
                                            + ",Closed!");
                            // A vetoed socket is closed before it is added to _connections or
                            // registered, so no timers or reads ever run for it.
                            socketChannel.close();
                            _connectionListener
                                    .onConnectionException(
                                            conn,
                                            ConnectionListener.ConnectionExceptionSource.connecting,
                                            null);
                        } else {
                            // State connected_in means only a CER is accepted next. runTimers
                            // closes the connection if none arrives in time.
                            _connections.add(conn);
                            conn._state = Connection.State.connected_in;

                            // Get the socket channel, set to non-blocking
                            // and register with the selector. Attach the
                            // connection to the socket.
                            //
                            conn._channel = socketChannel;
                            // The channel goes non-blocking before register queues its
                            // registration; the select thread applies that registration on its
                            // next iteration.
                            socketChannel.configureBlocking(false);
                            register(socketChannel, _selector,
                                    SelectionKey.OP_READ, conn);
                        }
                    }
                } else if (key.isConnectable()) {
                    /*
                     * If the key is Connectable, finish the connection and
                     * retrieve the response. Only needs to be done once.
                     */
                    if (_logger.isLoggable(Level.FINE)) {
                        _logger
                                .log(Level.FINE,
                                        "An outbound connection is ready (key is connectable)");
                    }
                    SocketChannel socketChannel = (SocketChannel) key.channel();
                    // The attachment is the Connection given when the channel was registered.
                    Connection conn = (Connection) key.attachment();

                    try {
                        // finishConnect returns false while the connect is still in progress.
                        // Nothing is done then, and the key is reported again later.
                        if (socketChannel.finishConnect()) {
                            socketChannel.socket().setSendBufferSize(
                                    _defaultTcpSendBuffer);
                            socketChannel.socket().setReceiveBufferSize(
                                    _defaultTcpReceiveBuffer);
                            if (_logger.isLoggable(Level.FINE)) {
                                _logger.log(Level.FINEST, "Connected!");
                            }
                            InetSocketAddress addr = (InetSocketAddress) socketChannel
                                    .socket().getRemoteSocketAddress();
                            // Notify listener go ahead ?
                            if (!_connectionListener.onConnectionSocketConncted(
                                    conn, false)) {
                                _logger.log(Level.WARNING,
                                        "Invalid outbound connection to " + addr
                                                + ",Closed!");
                                // Cancel socket
                                socketChannel.register(_selector, 0);
                                socketChannel.close();
                                _connectionListener
                                        .onConnectionException(
                                                conn,
                                                ConnectionListener.ConnectionExceptionSource.connecting,
                                                null);
                            } else {
                                // Do something with the connection. Should
                                // start receiving and sending data...
                                conn._state = Connection.State.connected_out;
                                // Stop monitoring connect ops
                                socketChannel.register(_selector,
                                        SelectionKey.OP_READ, conn);

                                // ALTHOUGH: It could take a really long
                                // time for the OS to put our message on
                                // the wire.
                                sendCER(socketChannel, conn);
                            }
                        }
                    } catch (IOException ioe) {
                        // On a failed connect the error is logged, the listener is notified with
                        // source connecting, and the socket's interest is cleared before it is
                        // closed. Errors while closing are ignored.
                        _logger.log(Level.WARNING, "Connection to '" + conn.toString() + "' failed", ioe);
                        /**
                         * Notify listerner
                         */
                        _connectionListener.onConnectionException(conn,
                                ConnectionListener.ConnectionExceptionSource.connecting, ioe);
                        // Cancel socket
                        try {
                            socketChannel.register(_selector, 0);
                            socketChannel.close();
                        } catch (IOException ioe2) {
                        }
                    }

                } else if (key.isReadable()) {
                    // Shared with processInBuffer, which stamps each decoded message with this
                    // time. It is a single field written and read only on the select thread.
                    _timeReadable = System.nanoTime();
                    // The connection was readable. Read the incoming
                    // data...
                    SocketChannel socketChannel = (SocketChannel) key.channel();
                    Connection conn = (Connection) key.attachment();
                    if (conn != null) {
                        // handleReadable may close the connection on an error, end of stream or a
                        // bad message, hence the state check that follows.
                        handleReadable(socketChannel, conn);
                        // Only re-register channels of connections still open
                        if (conn._state != Connection.State.closed) {
                            // Then try to read again
                            socketChannel.register(_selector,
                                    SelectionKey.OP_READ, conn);
                        } else {
                            // Only an open channel can be registered again; closeConnection has
                            // usually closed it already.
                            if (socketChannel.isOpen()) {
                                // Cancel
                                socketChannel.register(_selector, 0);
                            }
                        }
                    } else {
                        _logger.warning("Connection for channel "
                                + socketChannel + " is null!");
                    }
                }
                // Remove the current key
                i.remove();
            }
            // Timers run on every iteration, whether or not any key fired, so checks are roughly
            // 300 ms apart plus processing time.
            runTimers();
        }
    }

    /**
     * Checks the connection timers and closes timed-out connections.
     */
    private void runTimers() {
        // Every open connection is checked, so one that never sends a CER, or whose CER was
        // rejected with a delayed close, is closed too. The copy is taken under the set's lock,
        // since closeConnection removes connections.
        for (Connection conn : new ArrayList<Connection>(_connections)) {
            // The blocking connect of initiateConnection is still in progress.
            if (conn._state == Connection.State.connecting)
                continue;
            // A connection counts as ready only after capability exchange. calcNextTimeout and
            // calcAction apply different rules before and after that point.
            boolean isReady = (conn._state == Connection.State.ready);
            long nextTimeout = conn._timers
                    .calcNextTimeout(isReady);
            // Keeps the minimum next timeout across connections; the -1 start value is always
            // replaced by the first one computed.
            if (_selectMinNextTimeout == -1
                    || nextTimeout < _selectMinNextTimeout)
                _selectMinNextTimeout = nextTimeout;
            ConnectionTimers timers = conn._timers;
            // calcAction picks at most one action per connection per pass. Values not listed fall
            // to default and do nothing.
            switch (timers.calcAction(isReady)) {
            case disconnect_no_cer:
                _logger.log(Level.WARNING, "Disconnecting "
                        + conn.toString()
                        + "due to no CER/CEA, status:"
                        + conn._state);
                // Closes at once: a connection that is not ready has exceeded the allowed time for
                // the CER/CEA exchange.
                closeConnection(conn);
                break;
            case disconnect_idle:
                _logger
                        .log(Level.WARNING, "Disconnecting "
                                + conn.toString()
                                + "due to idle in "
                                + timers.getConfigIdleCloseTimeout()
                                + "ms,last active at " + new Date(
                                timers.getLastTimeReceivedRealMessage()));
                // Queues a DPR with cause 2 before the delayed close below.
                sendDPR(conn, 2);
                // The close waits 100 ms so the queued DPR is written first (the DPA closes it
                // sooner); the idle timer is stopped so the next passes send no further DPR.
                timers.setIdleCloseTimeout(0);
                closeConnection(conn, 100);
                break;
            case disconnect_no_dw:
                _logger.log(Level.WARNING, "Disconnecting "
                        + conn.toString()
                        + "due to no DWA in "
                        + timers.getConfigWatchdogTimer()
                        + "ms,last sent DWR at "
                        + new Date(timers.getLastTimeReceivedMessage()));
                // Closes at once, without a DPR, when the timers report a missing watchdog answer.
                closeConnection(conn);
                break;
            // A DWR is due. sendDWR queues it and records it in the timers, which is how later
            // passes detect a missing DWA.
            case dwr:
                // Time to send DWR
                sendDWR(conn);
                break;

            // Fires when a delayed close requested through closeConnection(conn, delay) is due.
            // Every delayed close is completed here.
            case disconnect_time_arrived:
                _logger.log(Level.WARNING, "Disconnecting "
                        + conn.toString()
                        + "due to disconnect_time_arrived");
                closeConnection(conn);
                break;

            default:
                break;
            }
        }
    }

    /**
     * When the channel is readable, you can to read 1 or more octets.
     */
    private void handleReadable(SocketChannel channel, Connection conn) {

        // Makes room in the network input buffer before the first read. The buffer may be replaced
        // by a larger one, so netInBuffer() is fetched afterwards.
        conn.makeSpaceInNetInBuffer();
        ConnectionBuffers connection_buffers = conn._buffers;

        // total of bytes read from the SocketChannel
        int total = 0;
        // result of the last read
        int count = 0;
        try {
            ByteBuffer readbuf = connection_buffers.netInBuffer();
            // The "use count" is to throttle the number of nested read
            // iterations to limit starvation situations.
            int use_count = 0;
            // At most three reads enter the loop body. A fourth successful read still stores its
            // bytes before use_count stops the loop, but its count is not added to total. Example:
            // four reads of 100 bytes leave 400 bytes buffered and total at 300.
            while ((count = channel.read(readbuf)) > 0 && use_count++ < 3) {
                if (_logger.isLoggable(Level.FINE)) {
                    _logger
                            .log(
                                    Level.FINEST,
                                    "readloop: connection_buffers.netInBuffer().position="
                                            + connection_buffers
                                                    .netInBuffer().position()
                                            + " from connection " + conn);
                }

                conn.makeSpaceInNetInBuffer();
                // makeSpaceInNetInBuffer may have replaced the buffer with a larger copy, so the
                // next read must go into the new one.
                readbuf = connection_buffers.netInBuffer();
                total += count;
            }
            // Byte statistics exist only once the connection has a peer; an inbound connection
            // gets one when its CER is accepted.
            if (conn._peer != null) {
                conn._peer._stat.octetsReceived(total);
            }
        } catch (IOException ioe) {
            // Errors during shutdown are not logged. A reset by the peer is logged as a warning
            // without a stack trace, and other errors are logged as severe with the exception.
            if (!_stopping) {
                if (ioe.getMessage() != null
                        && ioe.getMessage().indexOf("Connection reset by peer") >= 0) {
                    _logger.log(Level.WARNING, conn
                            + " handleReadable():" + ioe.getMessage()
                            + " from connection " + conn.toString());
                } else {
                    _logger.log(Level.SEVERE, conn + " handleReadable() exception:"
                            + ioe.getMessage() + " from connection " + conn.toString(), ioe);
                }
            }
            /**
             * Notify listerner
             */
            _connectionListener
                    .onConnectionException(conn,
                            ConnectionListener.ConnectionExceptionSource.reading, ioe);
            closeConnection(conn);
            return;
            /*
             * Can NOT throw an exception while reading !
             */
        }
        // Runs before processInBuffer, which decodes from the connection's application input
        // buffer.
        conn.processNetInBuffer();
        processInBuffer(channel, conn);

        // If the stream died, close the channel and declare the
        // connection closed. Returning a value of -1 from a read()
        // operation is the only positive indication that the connection
        // is closed.
        if (count < 0 && conn._state != Connection.State.closed) {
            if (_logger.isLoggable(Level.FINE)) {
                _logger.log(Level.FINE, "count<0:" + count + " from connection " + conn.toString());
            }
            closeConnection(conn);
        }
    }

    /**
     * Logs a hex dump of the given bytes, preceded by the given text.
     */
    void hexDump(Level level, String msg, byte[] bytes, int off, int len) {
        // Capacity estimate: the message, a newline, three characters per byte, plus 15 for each
        // started row of 16 bytes. Example: len 40 gives 1 + 120 + 3 * 15 = 166 characters beyond
        // the message.
        StringBuilder strb = new StringBuilder(msg.length() + 1 + len * 3
                + (len / 16 + 1) * 15);
        strb.append(msg).append('\n');
        // The dump is built by PackUtils.hexDump and logged as a single record at the given level.
        strb = PackUtils.hexDump(strb, bytes, off, len);
        _logger.log(level, strb.toString());
    }

    /**
     * Process inbound data on the given channel and connection.
     */
    private void processInBuffer(SocketChannel channel, Connection conn) {
        // Decodes every complete message in the application input buffer and hands each to
        // handleMessage. Only the decoded bytes are consumed, so a partial message stays buffered
        // until the next read completes it.
        ByteBuffer inBuffer = conn._buffers.appInBuffer();
        // copy newly received bytes
        byte[] buffer;
        int bufferLen;
        // The bytes are copied under the buffer's lock and its position is restored, so the buffer
        // keeps all bytes until consumeAppInBuffer runs. The position is the fill level: bytes 0
        // to position minus one hold data.
        synchronized (inBuffer) {
            bufferLen = inBuffer.position();
            buffer = new byte[bufferLen];
            inBuffer.position(0);
            inBuffer.get(buffer);
            inBuffer.position(bufferLen);
        }

        // Offset of the next undecoded message in the copied array. At the end it is also the
        // number of bytes consumed.
        int positionOfCurrentMessage = 0;
        // Status of the previous decode in this call
        Message.DecodeStatus lastStatus = Message.DecodeStatus.decoded;
        // Start time for the partial-message check in the not_enough case. It is reset whenever a
        // not_enough status follows a different status.
        long lastTryMillis = System.currentTimeMillis();
        int nDecodedMsgs = 0;

        // Now that we have received a complete message in the input
        // buffer of the SocketChannel, process it and trigger
        // the callback in the application layer.
        //
        while (positionOfCurrentMessage < buffer.length) {
            int remaining = buffer.length - positionOfCurrentMessage;
            // The message length lies within the first four bytes of a Diameter header, so fewer
            // than four bytes cannot be sized yet.
            if (remaining < 4) {
                // Bad luck, not even enough remaining to read the length.
                // reset the buffer so it is ready to read from the network
                break;
            }
            int msgSize = Message.decodeSize(buffer,
                    positionOfCurrentMessage);

            // The message is incomplete, so the loop stops to wait for more data. Example: with
            // 100 bytes left and decodeSize reporting 140, the loop ends with the offset
            // unchanged.
            if (remaining < msgSize) {
                break;
            }

            // Decode the message
            Message msg = new Message(conn);
            // decode works on exactly msgSize bytes starting at the current offset of the copy.
            Message.DecodeStatus status = msg.decode(buffer, positionOfCurrentMessage, msgSize);

            switch (status) {
            case warnning:
                _logger.warning("Decode warnning when receiving a message:" + msg.getDictionary());
                // a message with a decode warning is still handled
            case decoded:
                // Stamps the message with the time its channel became readable, taken from the
                // select loop.
                msg._timeReadble = _timeReadable; // Set received time
                /*
                 * Success - now get rid of that part of the buffer
                 */
                positionOfCurrentMessage += msgSize;
                // The offset has already advanced, so the dump starts at the offset minus msgSize.
                if (_isLogPackets) {
                    dumpPacket(conn, msg, "R", buffer,
                            positionOfCurrentMessage - msgSize, msgSize);
                }
                if (isTrace(conn)) {
                    _logger.info("===TRACE <=" + _tracedPeer + "\n"
                            + msg.getDictionary());
                }
                // Call user code with message
                if (!handleMessage(msg, conn)) {
                    // A false result closes the connection at once and returns without consuming
                    // the buffer; closeConnection clears the buffers anyway.
                    _logger.log(Level.SEVERE, "handle message error" + msg.getDictionary()
                            + " \nfrom connection " + conn.toString());
                    closeConnection(conn);
                    return;
                }
                nDecodedMsgs++;
                break;
            // A decode error leaves the stream position unknown, so the connection cannot
            // resynchronise. A request that carries an error code is answered first, and then the
            // connection is closed.
            case error:
                if (msg.haveErrorCode()) {
                    if (msg.header().isRequest()) {
                        // send a error response
                        rejectRequest(msg, conn, msg.getLastResultCode());
                    }
                    // log it
                    _logger.severe("Decode Error Result Code "
                            + msg.getLastResultCode());
                }
                // Now we need to handle the error. Since we have no
                // way to reset the position of the input stream, we just
                // close down the connection.
                //
                hexDump(Level.SEVERE, "Decode error when decode from "
                        + conn.toString()
                        + ", closing the connection.\n", buffer,
                        positionOfCurrentMessage, msgSize);
                // Dumps the whole copied buffer, not only the failed message, so the surrounding
                // bytes appear in the log.
                hexDump(Level.SEVERE, "Complete inbuffer: ", buffer, 0, bufferLen);
                closeConnection(conn);
                return;
            // Decode found the data incomplete even though msgSize bytes were present. The offsets
            // and elapsed time are logged at FINE, and the loop exits after the switch.
            case not_enough:
            default:
                long usedTime = System.currentTimeMillis() - lastTryMillis;
                if (_logger.isLoggable(Level.FINE)) {
                    _logger.log(Level.FINE, "Not enough buffer from connection " + conn.toString()
                            + ",octest size:" + buffer.length + ",head="
                            + positionOfCurrentMessage + ",msgSize:" + msgSize
                            + ",time:" + usedTime);
                }
                if (lastStatus == Message.DecodeStatus.not_enough) {
                    if (usedTime > 2000) {
                        _logger
                                .severe("Too long time(>2s) to receive a message ,Disconnect connection "
                                        + conn.toString());
                        closeConnection(conn, 200);
                    }
                    break;
                }
                lastTryMillis = System.currentTimeMillis();
                break;
            }

            // If we could not decode the message, break out of this
            // loop to get us all the way out now
            lastStatus = status;
            // Stops at the first not_enough, so the bytes from that message onward stay buffered.
            if (lastStatus == Message.DecodeStatus.not_enough) {
                break;
            }
        }

        // Adjust application in buffer by message size, unless a message handled above (a DPA)
        // closed the connection, which has cleared its buffers.
        if (conn._state != Connection.State.closed)
            conn.consumeAppInBuffer(positionOfCurrentMessage/* size */);
        /*
         * NOTE: The input buffer still contains the un-processed message bits.
         */
    }

    /**
     * Writes the bytes of a packet to a file under ./packets. The direction
     * string is R for a received and S for a sent packet.
     */
    private void dumpPacket(Connection conn, Message msg, String direction,
            byte[] bytes, int start, int length) {
        // Any failure, such as an unknown command or a file error, is only logged as a warning, so
        // packet dumping cannot interrupt message handling.
        try {
            DictionaryManager dm = DictionaryManager.getInstance();
            // Without a short name, the application id and command code are concatenated with no
            // separator. Example: application 0 and command 280 give "0280".
            String command = dm.getCommandShortName(msg);
            if (command == null)
                command = String.valueOf(msg.header().applicationID())
                        + msg.header().commandCode();
            // The file name depends only on peer address, port, command and direction, and
            // FileOutputStream truncates an existing file, so each packet overwrites the previous
            // one of the same kind.
            String fileName = "PAK-"
                    + conn._address.getAddress().getHostAddress() + "-"
                    + conn._address.getPort() + "-" + command + "-" + direction
                    + ".bin";
            File path = new File("./packets");
            path.mkdirs();
            File file = new File(path, fileName);
            OutputStream fos = new FileOutputStream(file);
            try {
                fos.write(bytes, start, length);
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            _logger.warning("dumpPacket ERROR:" + e.getMessage());
        }
    }

    /**
     * Close a connection. Does nothing if the connection is already closed.
     */
    private void closeConnection(Connection conn) {
        // The closed state is set before any cleanup, so a nested call made during the close
        // sequence returns at once.
        if (conn._state == Connection.State.closed) {
            return;
        }
        SocketChannel channel = conn._channel;
        if (channel != null && channel.isOpen()) {
            _logger.log(Level.INFO, "Closing connection to "
                    + conn.toString() + ", status:" + conn._state);
        }
        conn._state = Connection.State.closed;
        // Each request of the peer still waiting for an answer goes through sendFailed with reason
        // exception, which applies the retransmit rules.
        List<Message> pendings = _nodeManager.getPendingRequestList(conn._peer);
        if (pendings != null) {
            for (Message m : pendings) {
                sendFailed(conn, m, MessageDispatcher.SendFailedReason.exception);
            }
        }
        // Messages which have sended in buffer
        if (conn._buffers._sendingMessageBuffer != null
                && conn._buffers._sendingMessageBuffer.hasRemaining()) {
            // A partly written message is reported with reason dropped.
            sendFailed(conn, conn._buffers._sendingMessage,
                    MessageDispatcher.SendFailedReason.dropped);
        }

        // Messages queued
        while (!conn._buffers._sendMessageQueue.isEmpty()) {
            // Every message still queued is drained in queue order and reported with reason
            // dropped.
            Message m = conn._buffers._sendMessageQueue.poll();
            sendFailed(conn, m, MessageDispatcher.SendFailedReason.dropped);
        }

        // Clean up
        conn._buffers.clear(); // clean related buffers
        // Under the _activePeers lock the selector is woken, the channel is deregistered and
        // closed, and the peer is removed. Channel errors are ignored so the cleanup always
        // continues.
        synchronized (_activePeers) {
            try {
                // call wakeup before changing the selection key
                _selector.wakeup();
                if (channel != null) {
                    // Registering with interest 0 is only allowed for non-blocking channels, so a
                    // channel still in its blocking connect is only closed.
                    if (!channel.isBlocking()) {
                        channel.register(_selector, 0);
                    }
                    channel.close();
                }
            } catch (Exception e) {
            }
            // For an inbound connection that never passed its CER, conn._peer is null and
            // remove(null) changes nothing.
            _activePeers.remove(conn._peer);
        }

        // remove from PeerFactory
        PeerFactory.getInstance().down(conn._peer);

        // The connection leaves the shared set only after its buffers and channel have been
        // cleaned up.
        _connections.remove(conn);

        /**
         * Notify listerner
         */
        _connectionListener.onConnectionClosed(conn._peer);
    }

    /**
     * Delayed close: only a disconnect time is recorded. runTimers does the real close when
     * calcAction reports disconnect_time_arrived, so reads and writes go on until then and a
     * queued answer can still be written. A delay of 0 or less closes at once.
     */
    private void closeConnection(Connection conn, long relativeDelay) {
        if (relativeDelay <= 0) {
            closeConnection(conn);
            return;
        }
        conn._timers.setDisconnectTime(System.currentTimeMillis()
                + relativeDelay);
        if (_logger.isLoggable(Level.INFO))
            _logger.info("Connection " + conn.toString()
                    + " will be closed after " + relativeDelay + " ms.");
    }

    // *****************************************************
    // ******** Object SENDER functions *******************
    // *****************************************************

    /**
     * A message failed to be sent. It could be a send buffer full or a timeout,
     * etc. Requests are retransmitted until the retransmitting limit of the
     * connection is reached.
     */
    void sendFailed(Connection conn, Message msg, MessageDispatcher.SendFailedReason reason) {
        // A null message is ignored, so callers can pass the in-flight message without checking
        // it.
        if (msg == null)
            return;
        if (_logger.isLoggable(Level.FINE)) {
            _logger.fine("sendFailed, message " + msg + ",connection "
                    + conn.toString());
        }
        // Connection-level messages (CER, DWR, DPR and their answers) are never retransmitted or
        // passed on; they are only logged.
        if (isConnectionCommand(msg)) {
            _logger
                    .warning("SendFailed:Can NOT send a Connection message to "
                            + conn.toString() + ":\n" + msg.getDictionary());
            return;
        }
        if (msg.header().isRequest()) {
            // Example: with a limit of 3, a request already retransmitted 3 times is reported to
            // the node manager, while one retransmitted twice is queued again. With a limit of 0,
            // every failed request is reported without the warning.
            if (msg.getRetransmittingCounter() >= conn._maxRetransmittingCounter) {
                if (conn._maxRetransmittingCounter > 0) {
                    _logger.warning("SendFailed:Can NOT send a request to "
                            + conn.toString()
                            + " because of retransmit more than "
                            + conn._maxRetransmittingCounter
                            + " times,message is " + msg);
                }
                _nodeManager.notifySendFailed(msg, conn._peer, reason);
            } else {
                if (_logger.isLoggable(Level.FINE)) {
                    _logger.fine("sendFailed:request " + msg + " will be retransmited to connection "+ conn.toString());
                }
                // retransmit returns false when the message is already in the queue; the only
                // effect then is the warning.
                if (!conn.retransmit(msg)) {
                    _logger.warning("Node find message is already in the queue when retransmitting message " + msg + " !");
                }
            }
        } else {
            // Answers are never retransmitted. The node manager is told, and a false result from
            // it only adds a warning.
            if (!_nodeManager.notifySendFailed(msg, conn._peer, reason)) {
                _logger
                        .warning("SendFailed:Can NOT send a answer message to "
                                + conn.toString() + ":\n"
                                + msg.getDictionary());
            }
        }
    }

    /**
     * Utility method to send an arbitrary message to a peer whose connection
     * is ready.
     */
    public boolean sendMessage(Message msg, Peer peer)
            throws StaleConnectionException {
        // Only a ready connection, after capability exchange, accepts application messages. A
        // missing connection or any other state raises StaleConnectionException. The result is the
        // queueing result of the private overload.
        Connection conn = peer._connection;
        if (conn == null)
            throw new StaleConnectionException();

        if (conn._state != Connection.State.ready)
            throw new StaleConnectionException();

        return sendMessage(msg, conn);
    }

    /** Will NOT throw exception!. */
    private boolean sendMessage(Message msg, Connection conn) {
        // Prepare messaging
        msg.prepareSend(conn);
        // The encoded octets are taken after prepareSend and used for debug logging and packet
        // dumps.
        byte[] packet = msg.getEncodedOctets();

        if (_logger.isLoggable(Level.FINE)) {
            MessageDictionary dict = msg.getDictionary();
            _logger.fine("Send message to " + conn.toString()
                    + ",Plain Text:\n" + dict.toString());
            if (dict.haveParseError()) {
                hexDump(Level.FINE, "Message HEX DUMP\n", packet, 0, packet.length);
            }
        }
        if (_isLogPackets) {
            // Dumps exactly messageLength bytes of the encoded array.
            dumpPacket(conn, msg, "S", packet, 0, msg.header().messageLength());
        }
        if (isTrace(conn)) {
            _logger.info("===TRACE =>" + _tracedPeer + "\n"
                    + msg.getDictionary());
        }

        /* Enqueue for transmission - the sender thread will do the rest */
        if (!conn.send(msg)) {
            /**
             * Send a failed event
             */
            _logger.fine("Can NOT send message because of connection["
                    + conn.toString() + "] is busy,send queue over "
                    + conn.getSendQueueSizeMax() + "!");
            // A refused enqueue is handled like any other send failure, with reason dropped, and
            // the method returns false.
            sendFailed(conn, msg, MessageDispatcher.SendFailedReason.dropped);
            return false;
        } else {
            // Wakes the sender thread from its idle wait, so the new message goes out without the
            // 300 ms delay.
            synchronized (_threadSender) {
                _threadSender.notifyAll();
            }
        }
        return true;
    }

    // *****************************************************
    // ******SERVER-CLIENT functions *******************
    // *****************************************************

    /**
     * Check if ready before initiate a connection
     */
    public void initiateConnection(Peer peer, boolean presist) {
        // The peer is added to the persistent set before any check, so a refused or failed attempt
        // still leaves it for the reconnect thread to retry.
        if (presist) {
            // Add to presist list
            synchronized (_persistentPeers) {
                _persistentPeers.add(peer);
            }
        }
        // check if ready before initiate a connection
        synchronized (_activePeers) {
            // A peer already in _activePeers is exchanging or has exchanged capabilities, so there
            // is nothing to do.
            if (_activePeers.contains(peer))
                return;
        }
        // No new connections are opened once stop() has begun.
        if (_pleaseStop || _stopping)
            return;

        if (_logger.isLoggable(Level.FINE)) {
            _logger.log(Level.FINE, "Initiating connection to '"
                    + peer._connection.toString() + "'");
        }

        // Set connection timers
        peer.setConnectionIdleCloseTimeout(_default_idle_close_timer);
        // Idle and watchdog timers get the static defaults on every attempt, overwriting any
        // earlier peer values.
        peer.setConnectionWatchdog(_default_max_watchdog,
                _default_watchdog_timer);

        Connection conn = peer._connection;
        try {
            // A ready connection that is not active is inconsistent, so it is closed. A
            // connected_out connection with nothing received for longer than the retry time (30 *
            // 1000 ms by default) is closed for the next pass to retry. Any other state except
            // closed means an attempt is still in progress.
            if (conn._state == Connection.State.ready) {
                _logger
                        .warning("Invalide State: connection is ready, but it is NOT in activePeers, close it and try again later!");
                closeConnection(conn);
                return;
            } else if (conn._state == Connection.State.connected_out
                    && (System.currentTimeMillis() - conn._timers
                            .getLastTimeReceivedMessage()) > _reconnectRetryTime * 1000) {
                _logger
                        .warning("Connect out timeout, close it and try again later!");
                closeConnection(conn);
                return;
            } else if (conn._state != Connection.State.closed) {
                _logger
                        .warning("Attempt connect when connecting to "
                                + conn.toString()
                                + ",ignore the request! Current state is "
                                + conn._state);
                return;
            }

            conn._buffers.clear(); // For a new connection, make sure we start
            // clean
            // Its timers restart too: runTimers measures the CER/CEA deadline from them.
            conn._timers.reset();
            // Added to _connections before the connect so closeConnection can clean it up on
            // failure; runTimers skips it while its state is connecting.
            _connections.add(conn);
            conn._state = Connection.State.connecting;

            // Open a blocking connection; it is switched to non-blocking
            // once connected
            SocketChannel socketChannel = SocketChannel.open();
            // The connect below blocks the calling thread until the TCP handshake completes or
            // fails.
            socketChannel.configureBlocking(true);

            socketChannel.socket().setSendBufferSize(_defaultTcpSendBuffer);
            socketChannel.socket()
                    .setReceiveBufferSize(_defaultTcpReceiveBuffer);
            if (conn._localaddress != null) {
                // Binds to the connection's configured local address, when one is set, before
                // connecting.
                socketChannel.socket().bind(conn._localaddress);
            }
            conn._channel = socketChannel;
            // Marks the connection as locally initiated; addOurHostAndRealm callers then pass
            // useDummy false and use the real Origin-Host.
            conn._initiatedConnection = true;
            socketChannel.connect(conn._address); // blocking
            if (_logger.isLoggable(Level.FINE)) {
                _logger.log(Level.FINE, "Connected to " + peer._connection.toString());
            }
            // Notify listener go ahead ?
            if (!_connectionListener.onConnectionSocketConncted(
                    conn, false)) {
                // The listener vetoed the new socket: it is notified with source connecting and
                // the connection is closed.
                _logger.log(Level.WARNING,
                        "Invalid outbound connection to "
                                + conn._address + ",Closed!");
                _connectionListener
                        .onConnectionException(
                                conn,
                                ConnectionListener.ConnectionExceptionSource.connecting,
                                null);
                closeConnection(conn);
            } else {
                // Do something with the connection. Should start
                // receiving and sending data...
                conn._state = Connection.State.connected_out;
                // The channel goes non-blocking before its registration is queued for the select
                // thread, and the CER is queued for the sender thread.
                socketChannel.configureBlocking(false);
                // Register for monitoring other ops
                register(socketChannel, _selector, SelectionKey.OP_READ, conn);
                sendCER(socketChannel, conn);
            }
        } catch (Exception ioe) {
            // Any exception, including one from the listener, notifies the listener with source
            // connecting and closes the connection. A persistent peer stays in the set for the
            // next retry.
            if (_logger.isLoggable(Level.FINE)) {
                _logger.log(Level.WARNING,
                        "java.io.IOException caught while initiating connection to '"
                                + peer._connection.toString() + "'.", ioe);
            }
            /**
             * Notify listerner
             */
            _connectionListener.onConnectionException(peer._connection,
                    ConnectionListener.ConnectionExceptionSource.connecting, ioe);
            // Make sure we clean up properly if we fail to connect
            closeConnection(conn);
        }
    }

    /**
     * Stops future reconnect attempts for the peer; a connection that is already open stays open.
     */
    public void removePersistentPeer(Peer peer) {
        synchronized (_persistentPeers) {
            _persistentPeers.remove(peer);
        }
        _logger.info("Remove a Persistent Peer " + peer.toString());
    }

    /**
     * notifyAll wakes the reconnect thread, so the new peer is tried at once instead of after the
     * retry period.
     */
    public void addPersistentPeer(Peer peer) {
        synchronized (_persistentPeers) {
            _persistentPeers.add(peer);
            _persistentPeers.notifyAll();
        }
        _logger.info("Add a Persistent Peer " + peer);
    }

    /** This thread keep reconnect failed connection persistent Peers */
    private class ReconnectThread extends Thread {
        /**
         * Tries every persistent peer once per retry period, or earlier when notified.
         * initiateConnection returns quickly for peers already active or still connecting.
         */
        public void run() {
            if (_logger.isLoggable(Level.FINE)) {
                _logger.fine("Node.ReconnectThread started...");
            }
            while (!_pleaseStop) {
                // The pass over the peers runs while this thread holds the _persistentPeers lock,
                // which keeps add and remove from changing the set during iteration. Their callers
                // wait until the pass ends.
                synchronized (_persistentPeers) {
                    try {
                        // wait releases the lock while waiting. The timeout is the current retry
                        // time in milliseconds, for example 30 * 1000 = 30000.
                        _persistentPeers.wait(_reconnectRetryTime * 1000);
                    } catch (InterruptedException e) {
                    }
                    for (Peer peer : _persistentPeers) {
                        // persist is false because the peer is already in the set.
                        initiateConnection(peer, false);
                    }
                }
            }
            if (_logger.isLoggable(Level.FINE)) {
                _logger.fine("Node.ReconnectThread stopped.");
            }
        }

        public ReconnectThread() {
            super("Node-Reconnect-" + _settings.hostId());
        }
    }

    /**
     * Opens the selector. When a port is configured, it also binds the listening socket on the
     * configured host; port 0 gives a client-only node.
     */
    private void prepare() throws IOException {
        // Create a new selector
        _selector = Selector.open();
        if (_settings.port() != 0) {
            _serverChannel = ServerSocketChannel.open();

            // Bind socket address (host/port) to the server socket
            // and start listening.
            _serverChannel.socket().bind(
                    new InetSocketAddress(_settings.host(),
                            _settings.port()));
        }
    }

    /**
     * Send CER
     */
    private void sendCER(SocketChannel channel, Connection conn) {
        if (_logger.isLoggable(Level.FINE)) {
            _logger.log(Level.FINE, "Sending CER to " + conn.toString());
        }
        // Add mandatory AVPs

        Message msg = new Message();
        // header
        msg.header().setRequest(true);
        // The request flag with application id 0 marks a base protocol CER, and the end-to-end id
        // comes from the node state counter.
        msg.header().setCommandCode(257/* CER */);
        msg.header().setApplicationID(0);
        msg.header().setEndToEndIdentifier(_nodeState.nextEndToEndIdentifier());

        // The capabilities come from the local settings; a successful CEA from handleCER is built
        // with the same layout.
        addCEStuff(msg, _settings.capabilities(), conn);
        // Mandatory flags are set after all AVPs are added, so every added AVP is covered.
        DiameterUtils.setMandatory_RFC3588(msg);
        // send
        sendMessage(msg, conn);
    }

    /**
     * Adds the part shared by CER and CEA: Origin-Host and Origin-Realm, this socket's local
     * address as Host-IP-Address, the vendor id and the product name. conn._channel must be set,
     * because the local address comes from its socket.
     */
    private void addCEStuffA(Message msg, Connection conn) {
        addOurHostAndRealm(msg, !conn._initiatedConnection);
        msg.add(new AVP_Address(257/* HOST_IP_ADDRESS */, conn._channel
                .socket().getLocalAddress()));
        msg.add(new AVP_Unsigned32(266/* VENDOR_ID */, _settings.vendorId()));
        msg
                .add(new AVP_UTF8String(269/* PRODUCT_NAME */, _settings
                        .productName()));
    }

    /**
     * Adds the full capability set: the common part, Origin-State-Id, and one AVP for each
     * supported vendor, auth application and acct application. It also adds one grouped
     * Vendor-Specific-Application-Id for each vendor and application pair. Example: auth
     * applications 4 and 5 produce two Auth-Application-Id AVPs.
     */
    private void addCEStuff(Message msg, Capability capabilities,
            Connection conn) {
        addCEStuffA(msg, conn);
        msg.add(new AVP_Unsigned32(278/* ORIGIN_STATE_ID */, _nodeState
                .stateId()));
        for (Integer vendor : capabilities._supportedVendor) {
            msg.add(new AVP_Unsigned32(265/* SUPPORTED_VENDOR_ID */, vendor
                    .intValue()));
        }
        for (Integer auth : capabilities._authApp) {
            msg.add(new AVP_Unsigned32(258/* AUTH_APPLICATION_ID */, auth
                    .intValue()));
        }
        for (Integer acct : capabilities._acctApp) {
            msg.add(new AVP_Unsigned32(259/* ACCT_APPLICATION_ID */, acct
                    .intValue()));
        }
        for (Capability.VendorApplication va : capabilities._authVendor) {
            // Each grouped AVP holds exactly two members, Vendor-Id first and then the application
            // id; isAllowedApplication relies on that order.
            AVP[] localAVPs = new AVP[2];
            localAVPs[0] = new AVP_Unsigned32(266/* VENDOR_ID */, va._vendorID);
            localAVPs[1] = new AVP_Unsigned32(258/* AUTH_APPLICATION_ID */,
                    va._applicationID);
            AVP localAVP = new AVP_Grouped(
                    260/* VENDOR_SPECIFIC_APPLICATION_ID */, localAVPs);
            msg.add(localAVP);
        }
        for (Capability.VendorApplication va : capabilities._acctVendor) {
            AVP[] localAVPs = new AVP[2];
            localAVPs[0] = new AVP_Unsigned32(266/* VENDOR_ID */, va._vendorID);
            localAVPs[1] = new AVP_Unsigned32(259/* ACCT_APPLICATION_ID */,
                    va._applicationID);
            AVP localAVP = new AVP_Grouped(
                    260/* VENDOR_SPECIFIC_APPLICATION_ID */, localAVPs);
            msg.add(localAVP);
        }
        // Firmware-Revision is optional and is left out when the setting is 0.
        if (_settings.firmwareRevision() != 0) {
            msg.add(new AVP_Unsigned32(267/* FIRMWARE_REVISION */, _settings
                    .firmwareRevision()));
        }

    }

    /**
     * Send Watchdog Request
     */
    private void sendDWR(Connection conn) {
        if (_logger.isLoggable(Level.FINE)) {
            _logger.log(Level.FINE, "Sending DWR to " + conn.toString());
        }
        // add orig-state-id and orig-host and realm
        Message msg = new Message();
        // header
        msg.header().setRequest(true);
        msg.header().setCommandCode(280/* DWR */);
        msg.header().setApplicationID(0);
        msg.header().setEndToEndIdentifier(_nodeState.nextEndToEndIdentifier());
        // useDummy is true for inbound connections, so the dummy Origin-Host is used there when
        // one is set.
        addOurHostAndRealm(msg, !conn._initiatedConnection);
        // mandatory
        msg.add(new AVP_Unsigned32(278/* ORIGIN_STATE_ID */, _nodeState
                .stateId()));
        DiameterUtils.setMandatory_RFC3588(msg);
        // send
        sendMessage(msg, conn);

        // Recorded after queueing, so the watchdog wait runs from when the DWR was queued, not
        // from when it was written.
        conn._timers.sentDWR();
        if (conn._timers.isWatchdogRetrying()) {
            _logger.warning("Retry DWR to " + conn.toString());
        }
    }

    /**
     * Send Disconnect Peer Request
     */
    void sendDPR(Connection conn, int reason) {
        if (_logger.isLoggable(Level.FINE)) {
            _logger.log(Level.FINE, "Sending DPR to " + conn.toString());
        }
        Message msg = new Message();
        // header
        msg.header().setRequest(true);
        msg.header().setCommandCode(282/* DPR */);
        msg.header().setApplicationID(0);
        msg.header().setEndToEndIdentifier(_nodeState.nextEndToEndIdentifier());
        addOurHostAndRealm(msg, !conn._initiatedConnection);

        // Disconnect-Cause takes the caller's value: runTimers passes 2 and stop() passes 0.
        msg
                .add(new AVP_Unsigned32(273/* DISCONNECT_CAUSE */,
                        reason));
        DiameterUtils.setMandatory_RFC3588(msg);
        // send
        sendMessage(msg, conn);// Always use queued way
    }

    /**
     * Answers with 3001 and counts the message as invalid. Past the connection's limit, a close
     * 100 ms later is scheduled. Always returns true, so handleMessage does not close the
     * connection for it.
     */
    private boolean handleUnknownRequest(Message msg, Connection conn) {
        _logger.log(Level.WARNING, "Unknown request received from "
                + conn.toString());

        rejectRequest(msg, conn,
                3001/* DIAMETER_COMMAND_UNSUPPORTED */);
        if (conn.receiveConnectionInvalidMessage()) {
            _logger
                    .log(
                            Level.SEVERE,
                            "handleUnknownRequest:Disconnect connection "
                                    + conn.toString()
                                    + " because of too many error message received!");
            closeConnection(conn, 100);
        }
        return true;
    }

    /**
     * Check whether or not the application of the request is supported by the
     * peer. Requests carrying no application id are allowed.
     * 
     * @param msg
     *            The Request message.
     * @param peer
     *            The peer the request came from.
     * 
     * @return True if the message is allowed by the rules, False if it is not.
     */
    public boolean isAllowedApplication(Message msg, Peer peer) {
        // Checks Auth-Application-Id, then Acct-Application-Id, then
        // Vendor-Specific-Application-Id, and returns true at the first allowed one. A message
        // with none of them is allowed, and one whose ids are all disallowed is refused, as is a
        // null peer. Example: a disallowed auth id 4 with an allowed acct id 3 returns true.
        boolean found_app = false;
        if (peer == null) {
            _logger.log(Level.WARNING, "Peer is null for msg " + msg);
            return false;
        }
        try {
            AVP avp = null;
            // Check against Auth-App-Id
            avp = msg.find(258/* AUTH_APPLICATION_ID */);
            if (avp != null) {
                found_app = true;
                // Reading the value can throw InvalidAVPLengthException, which the catch below
                // turns into a refusal.
                int auth = new AVP_Unsigned32(avp).queryValue();
                if (_logger.isLoggable(Level.FINE)) {
                    _logger.log(Level.FINE, "auth-application-id=" + auth);
                }

                if (peer.capabilities() == null) {
                    _logger
                            .log(Level.WARNING, "Peer:" + peer.toString()
                                    + "'s capabilities is null!");
                    return false;
                }
                if (peer.capabilities().isAllowedAuthApp(auth)) {
                    return true;
                }
            }

            /*
             * If the auth-app-id was not allowed, verify the accounting
             * counterpart
             */
            avp = msg.find(259/* ACCT_APPLICATION_ID */);
            if (avp != null) {
                found_app = true;
                int acct = new AVP_Unsigned32(avp).queryValue();
                if (_logger.isLoggable(Level.FINE)) {
                    _logger.log(Level.FINE, "acct-application-id=" + acct);
                }

                if (peer.capabilities() == null) {
                    _logger
                            .log(Level.WARNING, "Peer:" + peer.toString()
                                    + "'s capabilities is null!");
                    return false;
                }
                if (peer.capabilities().isAllowedAcctApp(acct)) {
                    return true;
                }
            }

            avp = msg.find(260/* VENDOR_SPECIFIC_APPLICATION_ID */);
            if (avp != null) {
                found_app = true;

                AVP[] avps = new AVP_Grouped(avp).queryAVPs();
                int vendor, app;

                // A grouped AVP must have exactly two members with Vendor-Id first. Anything else
                // is refused outright, even if plain application ids were found earlier.
                if ((avps.length != 2)
                        || (avps[0].code() != 266/* VENDOR_ID */)) {
                    _logger.log(Level.WARNING,
                            "Invalid VENDOR_SPECIFIC_APPLICATION_ID");
                    return false;
                }

                vendor = new AVP_Unsigned32(avps[0]).queryValue();
                app = new AVP_Unsigned32(avps[1]).queryValue();
                if (_logger.isLoggable(Level.FINE)) {
                    _logger.log(Level.FINE, "vendor-id=" + vendor + ", app="
                            + app);
                }

                // The code of the second member selects the auth or acct check; any other code
                // falls through to the final result.
                if ((avps[1].code() == 258/* AUTH_APPLICATION_ID */)
                        && peer.capabilities().isAllowedAuthApp(vendor, app)) {
                    return true;
                } else if ((avps[1].code() == 259/* ACCT_APPLICATION_ID */)
                        && peer.capabilities().isAllowedAcctApp(vendor, app)) {
                    return true;
                }
            }

            if (!found_app) {
                return true;
            }
            _logger.log(Level.WARNING, "Maybe unsupport application-id!");
            return false;
        } catch (InvalidAVPLengthException e) {
            _logger.log(Level.INFO,
                    "Encountered invalid AVP length while looking at "
                            + "application-id", e);
            return false;
        }
    }

    /**
     * This method looks at the Route-Record AVPs to check if there is a "loop"
     * in the message, i.e. if the request has already passed this node.
     * 
     * @param msg
     *            The message to test (must be a Request).
     * 
     * @return True if the message has looped, false if it has not.
     */
    private boolean isLoopedMessage(Message msg) {
        // Compares each Route-Record value with our host id exactly and case-sensitively; one
        // match marks the request as looped.
        String hostId = _settings.hostId();
        for (AVP a : msg.subset(282/* ROUTE_RECORD */)) {
            String route = new AVP_UTF8String(a).queryValue();
            if (route.equals(hostId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rejects a looped request with result code 3005.
     */
    private void rejectLoopedRequest(Message request, Connection conn) {
        _logger.log(Level.WARNING, "Rejecting looped request from "
                + conn.toString() + " (command="
                + request.header().commandCode() + ").");

        rejectRequest(request, conn, 3005);
    }

    /**
     * Rejects a request of an application not allowed for the peer with
     * result code 3007.
     */
    private void rejectDisallowedRequest(Message msg, Connection conn) {
        _logger.log(Level.WARNING, "Rejecting request from "
                + conn._peer.host() + " (command=" + msg.header().commandCode()
                + ") because it is not allowed.");

        rejectRequest(msg, conn, 3007);
    }

    /**
     * Sends an answer to the request carrying the given result code, the
     * given AVPs and the Proxy-Info of the request.
     */
    private void rejectRequest(Message request, Connection conn,
            int reason, AVP... avps) {

        // Builds the answer. prepareResponse fills it from the request, and the request's
        // dictionary adds command-specific answer AVPs. Then come Result-Code, our host and realm,
        // the extra AVPs and the Proxy-Info, with mandatory flags set last.
        Message response = new Message();
        /*
         * Make this an Answer for the given request (e.g. same Hop-by-hop
         * identifier).
         */
        response.prepareResponse(request);
        /*
         * Specific stuff for this command
         */
        request.getDictionary().prepareResponseAVP(response);
        response.add(new AVP_Unsigned32(
                268/* RESULT_CODE */, reason));

        // If this is a protocol error, set the error bit.
        if ((reason >= 3000) && (reason < 4000)) {
            // Result codes 3000 to 3999 set the error bit. Example: 3004 sets it, 5004 does not.
            response.header().setError(true);
        }

        // Always uses the real Origin-Host, even on inbound connections.
        addOurHostAndRealm(response, false);

        for (AVP avp : avps) {
            // Null entries are skipped, so callers can pass optional AVPs directly.
            if (avp == null)
                continue;
            response.add(avp);
        }

        DiameterUtils.copyProxyInfo(request, response);

        DiameterUtils.setMandatory_RFC3588(response);

        sendMessage(response, conn);
    }

    /**
     * Removes every existing Origin-Host and Origin-Realm before adding ours, so calling it twice
     * on a message leaves one of each. The dummy host is used only when requested and set.
     */
    public void addOurHostAndRealm(Message m, boolean useDummy) {
        if (_logger.isLoggable(Level.FINE)) {
            _logger.log(Level.FINE,
                    "addOurHostAndRealm Using dummy origin-host=" + useDummy);
        }
        // delete existing host&realm
        Iterator i = m.iterator(264/* ORIGIN_HOST */);
        while (i.hasNext()) {
            i.remove();
        }
        i = m.iterator(296/* ORIGIN_REALM */);
        while (i.hasNext()) {
            i.remove();
        }
        if (useDummy && _avpOriginHostDummy != null) {
            m.add(_avpOriginHostDummy);
            if (_logger.isLoggable(Level.FINE)) {
                _logger.log(Level.FINE, "Using dummy origin-host="
                        + _avpOriginHostDummy.queryValue());
            }
        } else {
            m.add(_avpOriginHost);
        }
        m.add(_avpOriginRealm);
    }

    // *****************************************************
    // ****** Utility functions *****************************
    // *****************************************************
    /**
     * Returns the next End-to-End identifier of this node.
     */
    public int nextEndToEndIdentifier() {
        return _nodeState.nextEndToEndIdentifier();
    }

    // *****************************************************
    // ****** INBOUND - processing messages
    // *****************************************************
    /**
     * Compares our host id with the remote one. If an active peer with the
     * remote host id exists, its connection is closed when our id is greater;
     * otherwise the election is lost.
     */
    private boolean doElection(String remote_id) {
        // Compares host id strings. Equal ids lose, which covers a peer claiming our own id.
        // Example: with our id "b.x" and remote "a.x", compareValue is positive, so an active
        // connection to "a.x" is closed and the new CER wins. With our id "a.x" it would lose, and
        // with no active peer of that id it always wins.
        int compareValue = _settings.hostId().compareTo(remote_id);
        if (compareValue == 0) {
            return false;
        }
        boolean our_id_is_greater = (compareValue > 0);
        synchronized (_activePeers) {
            for (Peer peer : _activePeers) {
                if (remote_id.equals(peer.hostID())) {
                    _logger
                            .warning("Found a exist active peer "
                                    + peer.toString()
                                    + " while received a CER from " + remote_id);
                    if (our_id_is_greater) {
                        // Closes while holding _activePeers. closeConnection takes the same lock
                        // again, which works because Java monitors are reentrant.
                        closeConnection(peer._connection);
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Process a CER on an incoming connection. Start by figuring out if these
     * capabilities mach what we need. If not, send a CEA with whatever error
     * code is appropriate.
     */
    private boolean handleCER(Message msg, Connection conn) {
        // Checks a CER in this order: application id 0, AVP decode errors, optional format,
        // Origin-Host syntax, realm contained in the host id, Inband-Security-Id 0, then election.
        // Each failure queues a CEA with its Result-Code and counts an invalid message. False
        // makes the caller schedule a close; the first two failure paths return true instead.
        String peer_hostid;
        Message a;

        if (_logger.isLoggable(Level.FINE)) {
            _logger.log(Level.FINE, "CER received from "
                    + conn.toString());
        }
        // create CEA
        a = new Message();
        // Create skeleton answer based on request, and then work with the
        // answer message
        a.prepareResponse(msg);

        // Check application support
        if (msg.header().applicationID() != 0) {
            // A CER outside application 0 is answered with 3001.
            a.add(new AVP_Unsigned32(268/* RESULT_CODE */, 3001));
            addCEStuffA(a, conn);

            DiameterUtils.setMandatory_RFC3588(a);
            sendMessage(a, conn);

            if (conn.receiveConnectionInvalidMessage()) {
                _logger
                        .log(
                                Level.WARNING,
                                "Disconnect connection "
                                        + conn.toString()
                                        + " because of too many error message received!");
                closeConnection(conn, 100);
            }

            return true;
        }

        // Errors found while decoding the AVPs are reported through haveErrorCode and
        // getLastResultCode.
        msg.tryDecodeAVPs();
        if (msg.haveErrorCode()) {
            a.add(new AVP_Unsigned32(268/* RESULT_CODE */, msg
                    .getLastResultCode()));
            addCEStuffA(a, conn);

            if (msg.getFailedAVP() != null && _isEnableFailedAVP) {
                a.add(msg.getFailedAVP());
            }
            DiameterUtils.setMandatory_RFC3588(a);

            sendMessage(a, conn);

            if (conn.receiveConnectionInvalidMessage()) {
                _logger
                        .log(
                                Level.WARNING,
                                "Disconnect connection "
                                        + conn.toString()
                                        + " because of too many error message received!");
                closeConnection(conn, 100);
            }

            return true;
        }
        MessageDictionary dict = msg.getDictionary();
        // 2001 is the pass value; checkFormat runs only when format checking is enabled.
        int errorCode = 2001;
        if (_isCheckMessageFormat) {
            errorCode = dict.checkFormat();
        }
        if (errorCode != 2001) {
            // Send an error answer & drop this connection
            _logger
                    .warning("Invalid CER(Invalid Format) from "
                            + conn.toString() + ",message:\n"
                            + dict);
            a.add(new AVP_Unsigned32(268/* RESULT_CODE */, errorCode));
            addCEStuffA(a, conn);
            if (dict.getFailedAVP() != null && _isEnableFailedAVP) {
                a.add(dict.getFailedAVP());
            }
            DiameterUtils.setMandatory_RFC3588(a);
            sendMessage(a, conn);
            if (conn.receiveConnectionInvalidMessage()) {
                _logger
                        .log(
                                Level.WARNING,
                                "Disconnect connection "
                                        + conn.toString()
                                        + " because of too many error message received!");
                closeConnection(conn, 100);
            }
            return false;
        }

        String host_id = null;

        AVP host_id_avp = msg.find(264/* ORIGIN_HOST */);
        host_id = new AVP_OctetString(host_id_avp).queryValueAsString();
        if (!Peer.isValidHostID(host_id)) {
            _logger.log(Level.WARNING, "Invalid origin-host " + host_id
                    + " from " + conn.toString() + ",message:\n"
                    + msg.getDictionary());
            a
                    .add(new AVP_Unsigned32(268/* RESULT_CODE */,
                            5004/* INVALID_AVP_PRESENT */));
            addCEStuffA(a, conn);

            if (_isEnableFailedAVP) {
                // When the Origin-Host AVP is missing, an empty AVP with code 264 is reported in
                // Failed-AVP.
                a.add(new AVP_FailedAVP(host_id_avp != null ? host_id_avp : new AVP(264, 0, new byte[0])));
            }
            DiameterUtils.setMandatory_RFC3588(a);
            sendMessage(a, conn);

            if (conn.receiveConnectionInvalidMessage()) {
                _logger
                        .log(
                                Level.WARNING,
                                "Disconnect connection "
                                        + conn.toString()
                                        + " because of too many error message received!");
                closeConnection(conn, 100);
            }

            return false;
        }
        peer_hostid = host_id;

        String conn_realm = null;
        AVP origin_realm_avp = msg.find(296/* ORIGIN_REALM */);
        conn_realm = new AVP_OctetString(origin_realm_avp).queryValueAsString();
        // The realm must appear somewhere in the host id as a substring. Example: host "h1.realmA"
        // with realm "realmA" passes, while realm "realmB" fails with 5004.
        if (conn_realm == null || peer_hostid.indexOf(conn_realm) < 0) {
            _logger
                    .log(
                            Level.WARNING,
                            "Invalid origin-realm " + conn_realm + " from "
                                    + conn.toString() + ",message:\n"
                                    + msg.getDictionary());
            a
                    .add(new AVP_Unsigned32(268/* RESULT_CODE */,
                            5004/* INVALID_AVP_PRESENT */));
            addCEStuffA(a, conn);
            if (_isEnableFailedAVP) {
                a.add(new AVP_FailedAVP(origin_realm_avp != null ? origin_realm_avp : new AVP(296, 0, new byte[0])));
            }
            DiameterUtils.setMandatory_RFC3588(a);
            sendMessage(a, conn);

            if (conn.receiveConnectionInvalidMessage()) {
                _logger
                        .log(
                                Level.WARNING,
                                "Disconnect connection "
                                        + conn.toString()
                                        + " because of too many error message received!");
                closeConnection(conn, 100);
            }

            return false;
        }

        // Try inband-security-id AVP, if failed send 5017
        AVP security_avp = msg.find(299/* INBAND_SECURITY_ID */);
        try {
            // The AVP is optional. Only a value other than 0 is refused, with 5017.
            if (security_avp != null) {
                int inband = new AVP_Unsigned32(security_avp).queryValue();
                if (inband != 0) {
                    _logger
                            .warning("Unsupport Inband-security-id " + inband
                                    + " from " + conn.toString()
                                    + ",message:\n" + msg.getDictionary());
                    a.add(new AVP_Unsigned32(268/* RESULT_CODE */,
                            5017/* DIAMETER_NO_COMMON_SECURITY */));
                    addCEStuffA(a, conn);
                    DiameterUtils.setMandatory_RFC3588(a);
                    sendMessage(a, conn);
                    if (conn.receiveConnectionInvalidMessage()) {
                        _logger
                                .log(
                                        Level.WARNING,
                                        "Disconnect connection "
                                                + conn.toString()
                                                + " because of too many error message received!");
                        closeConnection(conn, 100);
                    }
                    return false;
                }
            }
        } catch (InvalidAVPLengthException e) {
            // A malformed Inband-Security-Id length is answered with 5014, with that AVP as
            // Failed-AVP.
            a.add(new AVP_Unsigned32(268/* RESULT_CODE */,
                    5014/* INVALID_AVP_LENGTH */));
            addCEStuffA(a, conn);
            if (_isEnableFailedAVP) {
                a.add(new AVP_FailedAVP(security_avp));
            }
            DiameterUtils.setMandatory_RFC3588(a);
            sendMessage(a, conn);
            if (conn.receiveConnectionInvalidMessage()) {
                _logger
                        .log(
                                Level.WARNING,
                                "Disconnect connection "
                                        + conn.toString()
                                        + " because of too many error message received!");
                closeConnection(conn, 100);
            }
            return false;
        }

        // RFC3588: Do the election stuff here
        if (_logger.isLoggable(Level.FINE)) {
            _logger.log(Level.FINER, "Peer's origin-host-id is "
                    + peer_hostid + ",realm is " + conn_realm);
        }
        // A lost election is answered with 4003, and returning false makes the caller close this
        // new connection.
        if (!doElection(peer_hostid)) {
            a.add(new AVP_Unsigned32(268/* RESULT_CODE */,
                    4003/* DIAMETER_RESULT_ELECTION_LOST */));
            addCEStuffA(a, conn);
            DiameterUtils.setMandatory_RFC3588(a);
            sendMessage(a, conn);

            if (conn.receiveConnectionInvalidMessage()) {
                _logger
                        .log(
                                Level.WARNING,
                                "Disconnect connection "
                                        + conn.toString()
                                        + " because of too many error message received!");
                closeConnection(conn, 100);
            }
            return false;
        }
        // Inbound connections have no peer until this point; PeerFactory supplies one for this
        // host id and realm. The CER itself is counted here because handleMessage skipped
        // statistics while the peer was null.
        if (conn._peer == null) {
            // PeerFactory supports dynamic peers
            conn._peer = PeerFactory.getInstance().getPeerClient(peer_hostid,
                    conn_realm, conn);
            // statistics
            conn._peer._stat.setWarningLatencyTime(_defaultWarningLatencyTime);
            conn._peer._stat.octetsReceived(msg.header().messageLength());
            conn._peer._stat.messageReceived(msg);
        }

        // handleCEx adds the peer to _activePeers and stores the capabilities taken from the CER.
        if (handleCEx(msg, conn)) {
            // Notify
            int exchangeResult = _connectionListener
                    .onConnectionCapbilityExchanging(conn._peer);
            // The listener can veto with any result code, which becomes the Result-Code of the
            // CEA.
            if (exchangeResult != 2001) {
                // Reject
                a.add(new AVP_Unsigned32(268/* RESULT_CODE */, exchangeResult));
                addCEStuffA(a, conn);
                DiameterUtils.setMandatory_RFC3588(a);
                sendMessage(a, conn);
                if (conn.receiveConnectionInvalidMessage()) {
                    _logger
                            .log(
                                    Level.WARNING,
                                    "Disconnect connection "
                                            + conn.toString()
                                            + " because of too many error message received!");
                    closeConnection(conn, 100);
                }
                return false;
            }
            // The success CEA lists conn._peer.capabilities(), which handleCEx has just set from
            // the CER.
            a.add(new AVP_Unsigned32(268/* RESULT_CODE */, 2001));
            addCEStuff(a, conn._peer.capabilities(), conn);
            _logger.log(Level.INFO, "Connection(Inbound) to " + conn.toString()
                    + " is now ready");
            // The disconnect timer is cleared, so a delayed close requested earlier does not close
            // the now ready connection.
            conn._timers.clearDisconnectTimer();
            // The state becomes ready before the CEA is queued; the send queue keeps order, so any
            // earlier answers go out first.
            conn._state = Connection.State.ready;
            DiameterUtils.setMandatory_RFC3588(a);
            sendMessage(a, conn);

            /**
             * Notify listerner
             */
            _connectionListener.onConnectionReady(conn._peer);
            return true;
        }
        return false;
    }

    /**
     * Process a Capabilities-Exchange-Answer on an outgoing connection. Fail if
     * capabilities mismatch what we expected to see.
     * 
     * @param msg
     */
    private boolean handleCEA(Message msg, Connection conn) {
        String origin_host_id;

        if (_logger.isLoggable(Level.FINE)) {
            _logger.log(Level.FINE, "CEA received from " + conn);
        }
        // A CEA without Origin-Host fails the exchange, and the caller closes the connection
        // immediately.
        AVP avp = msg.find(264/* ORIGIN_HOST */);
        if (avp == null) {
            _logger.log(Level.WARNING, "Peer did not include origin-host-id in CEA");
            return false;
        }

        origin_host_id = new AVP_UTF8String(avp).queryValue();
        if (_logger.isLoggable(Level.FINE)) {
            _logger.log(Level.FINER, "Node:Peer's origin-host-id is '"
                    + origin_host_id + "'");
        }
        // Compared with equals against the peer's configured host id, and only when the check is
        // enabled.
        if (_isCheckCEAOriginHost
                && !origin_host_id.equals(conn._peer.hostID())) {
            _logger
                    .warning("Peer's hostID " + conn._peer.hostID()
                            + " does NOT match the CEA's origin-host-id "
                            + origin_host_id + "!");
            return false;
        }
        if (handleCEx(msg, conn)) {
            // Notify
            int exchangeResult = _connectionListener
                    .onConnectionCapbilityExchanging(conn._peer);
            if (exchangeResult != 2001) {
                _logger.log(Level.WARNING, "Can not connect to "
                        + conn.toString() + ",result:" + exchangeResult);
                return false;
            }
            // No answer is sent for a CEA. The connection becomes ready and the listener is told
            // before the disconnect timer is cleared.
            conn._state = Connection.State.ready;
            _connectionListener.onConnectionReady(conn._peer);
            _logger.log(Level.INFO, "Connection(Outbound) to " + conn.toString()
                    + " is now ready");
            conn._timers.clearDisconnectTimer();
            return true;
        }
        return false;
    }

    /**
     * Collects the peer capabilities from a CER/CEA. An invalid AVP is logged
     * as a WARNING and, for a request, answered with 5014; no exception is
     * thrown out.
     */
    private boolean handleCEx(Message msg, Connection conn) {

        // Serves both CER and CEA. The peer joins _activePeers before its capabilities are parsed,
        // so it stays there after a failed parse until the caller's close removes it.
        boolean result = true;
        if (_logger.isLoggable(Level.FINE)) {
            _logger.log(Level.FINER, "Processing CER/CEA");
        }

        // We add the peer to the list of active peers as soon as we 
        // receive the CER/CEA
        synchronized (_activePeers) {
            _activePeers.add(conn._peer);
        }

        // Collect the capabilities
        // and build a description
        try {
            Capability capability = new Capability();

            for (AVP vendor : msg.subset(265/* SUPPORTED_VENDOR_ID */)) {
                int supported_vendor = new AVP_Unsigned32(vendor).queryValue();
                if (_logger.isLoggable(Level.FINE)) {
                    _logger.log(Level.FINEST, "peer supports vendor "
                            + supported_vendor);
                }

                capability.addSupportedVendor(supported_vendor);
            }

            for (AVP appId : msg.subset(258/* AUTH_APPLICATION_ID */)) {
                int appid = new AVP_Unsigned32(appId).queryValue();
                if (_logger.isLoggable(Level.FINE)) {
                    _logger.log(Level.FINEST, "peer supports auth-app "
                            + appid);
                }
                capability.addAuthApp(appid);
            }

            for (AVP appId : msg.subset(259/* ACCT_APPLICATION_ID */)) {
                int appid = new AVP_Unsigned32(appId).queryValue();
                if (_logger.isLoggable(Level.FINE)) {
                    _logger.log(Level.FINEST, "peer supports acct-app "
                            + appid);
                }
                capability.addAcctApp(appid);
            }

            // Inside each grouped AVP, the vendor ids seen so far are paired with every auth or
            // acct id that follows. Example: members Vendor-Id 10 then Auth-Application-Id 4 give
            // the pair (10, 4). An application id placed before any Vendor-Id pairs with nothing.
            for (AVP vendorApp : msg.subset(260/* VENDOR_SPECIFIC_APPLICATION_ID */)) {
                AVP[] avps = new AVP_Grouped(vendorApp).queryAVPs();

                List<Integer> vendors = new ArrayList<Integer>();

                for (AVP avp2 : avps) {
                    if (avp2.code() == 266/* VENDOR_ID */) {
                        vendors.add(new AVP_Unsigned32(avp2).queryValue());
                    }

                    if (avp2.code() == 258/* AUTH_APPLICATION_ID */) {
                        int authId = new AVP_Unsigned32(avp2).queryValue();

                        for (int vendor : vendors) {
                            capability.addVendorAuthApp(vendor, authId);
                            if (_logger.isLoggable(Level.FINE)) {
                                _logger.log(Level.FINEST, "Peer supports vendor "
                                        + vendor + "'s auth-app " + authId);
                            }
                        }
                    }

                    if (avp2.code() == 259/* ACCT_APPLICATION_ID */) {
                        int acctId = new AVP_Unsigned32(avp2).queryValue();

                        for (int vendor : vendors) {
                            capability.addVendorAcctApp(vendor, acctId);
                            if (_logger.isLoggable(Level.FINE)) {
                                _logger.log(Level.FINEST, "Peer supports vendor "
                                        + vendor + "'s acct-app " + acctId);
                            }
                        }
                    }
                }
            }
            // The capabilities are stored only when every AVP decoded, and they replace the peer's
            // whole previous set.
            conn._peer.capabilities(capability);
        } catch (InvalidAVPLengthException e) {
            // if we find an AVP with invalid length, the connection gets
            // closed by the caller.
            _logger.log(Level.WARNING, "Invalid AVP in CER/CEA", e);
            // A CEA gets no answer; false tells the caller to close the connection.
            if (!msg.header().isRequest())
                return false;
            // Send an answer before the connection is closed.
            Message a = new Message();
            // Prepae response
            a.prepareResponse(msg);
            // Fill message
            a.add(new AVP_Unsigned32(268/* RESULT_CODE */,
                    5014/* INVALID_AVP_LENGTH */));
            // The 5014 answer passes useDummy true, so the dummy Origin-Host is used whenever one
            // is set.
            addOurHostAndRealm(a, true);
            if (_isEnableFailedAVP) {
                a.add(new AVP_FailedAVP(e.avp)); // include the invalid avp.
            }
            DiameterUtils.setMandatory_RFC3588(a);
            sendMessage(a, conn);
            result = false;
        }
        return result;
    }

    /**
     * Process a Device-Watchdog-Request on an incoming connection.
     */
    private boolean handleDWR(Message msg, Connection conn) {

        // Debug switch: returns before the timers or any answer are touched, so no DWA is sent.
        if (_debugDisableReplyWatchdog) {
            _logger.warning("Debug disable reply DWR!");
            return true;
        }
        if (_logger.isLoggable(Level.FINE)) {
            _logger.log(Level.FINE, "DWR received from " + conn.toString());
        }
        // notify timer that a watchdog has been received.
        conn._timers.receivedDWR();
        Message a;
        a = new Message();
        // The same chain as in DPR handling follows: application id, decode errors, format,
        // Origin-Host matching the peer's host id or host, then Origin-Realm matching its realm.
        // Every path returns true, so a bad DWR never closes the connection directly; only the
        // invalid-message counter can schedule a close.
        a.prepareResponse(msg);

        // Check application support
        if (msg.header().applicationID() != 0) {
            a
                    .add(new AVP_Unsigned32(268/* RESULT_CODE */,
                            3001/* UNABLE_TO_COMPLY */));
            addOurHostAndRealm(a, !conn._initiatedConnection);
            DiameterUtils.setMandatory_RFC3588(a);
            sendMessage(a, conn);
            if (conn.receiveConnectionInvalidMessage()) {
                _logger
                        .log(
                                Level.WARNING,
                                "Disconnect connection "
                                        + conn.toString()
                                        + " because of too many error message received!");
                closeConnection(conn, 100);
            }
            return true;
        }

        msg.tryDecodeAVPs();
        if (msg.haveErrorCode()) {
            a.add(new AVP_Unsigned32(268/* RESULT_CODE */, msg
                    .getLastResultCode()));
            addOurHostAndRealm(a, !conn._initiatedConnection);

            if (msg.getFailedAVP() != null && _isEnableFailedAVP) {
                a.add(msg.getFailedAVP());
            }
            DiameterUtils.setMandatory_RFC3588(a);
            sendMessage(a, conn);

            if (conn.receiveConnectionInvalidMessage()) {
                _logger
                        .log(
                                Level.WARNING,
                                "Disconnect connection "
                                        + conn.toString()
                                        + " because of too many error message received!");
                closeConnection(conn, 100);
            }
            return true;
        }

        MessageDictionary dict = msg.getDictionary();
        int errorCode = 2001;
        if (_isCheckMessageFormat) {
            errorCode = dict.checkFormat();
        }
        if (errorCode != 2001) {
            // Send an error answer
            a.add(new AVP_Unsigned32(268/* RESULT_CODE */, errorCode));

            if (dict.getFailedAVP() != null && _isEnableFailedAVP) {
                a.add(dict.getFailedAVP());
            }
            DiameterUtils.setMandatory_RFC3588(a);
            addOurHostAndRealm(a, !conn._initiatedConnection);
            DiameterUtils.setMandatory_RFC3588(a);

            sendMessage(a, conn);

            if (conn.receiveConnectionInvalidMessage()) {
                _logger
                        .log(
                                Level.WARNING,
                                "Disconnect connection "
                                        + conn.toString()
                                        + " because of too many error message received!");
                closeConnection(conn, 100);
            }

            return true;
        }

        String conn_realm = null;
        String host = null;
        AVP host_avp = msg.find(264/* ORIGIN_HOST */);
        host = new AVP_OctetString(host_avp).queryValueAsString();
        // Origin-Host may match either the peer's host id or its host.
        if (!(conn._peer.hostID().equals(host) || conn._peer.host().equals(
                host))) {
            a
                    .add(new AVP_Unsigned32(268/* RESULT_CODE */,
                            5004/* INVALID_AVP_PRESENT */));
            DiameterUtils.setMandatory_RFC3588(a);
            addOurHostAndRealm(a, !conn._initiatedConnection);
            if (_isEnableFailedAVP) {
                a.add(new AVP_FailedAVP(host_avp != null ? host_avp : new AVP(264, 0, new byte[0])));
            }
            DiameterUtils.setMandatory_RFC3588(a);
            sendMessage(a, conn);
            if (conn.receiveConnectionInvalidMessage()) {
                _logger
                        .log(
                                Level.WARNING,
                                "Disconnect connection "
                                        + conn.toString()
                                        + " because of too many error message received!");
                closeConnection(conn, 100);
            }

            return true;
        }

        AVP avp = msg.find(296/* ORIGIN_REALM */);
        conn_realm = new AVP_OctetString(avp).queryValueAsString();
        // The realm must match exactly, unlike the substring check in handleCER.
        if (!conn._peer.realm().equals(conn_realm)) {
            a
                    .add(new AVP_Unsigned32(268/* RESULT_CODE */,
                            5004/* INVALID_AVP_PRESENT */));
            DiameterUtils.setMandatory_RFC3588(a);
            addOurHostAndRealm(a, !conn._initiatedConnection);
            if (_isEnableFailedAVP) {
                a.add(new AVP_FailedAVP(avp != null ? avp : new AVP(296, 0, new byte[0])));
            }
            DiameterUtils.setMandatory_RFC3588(a);
            sendMessage(a, conn);
            if (conn.receiveConnectionInvalidMessage()) {
                _logger
                        .log(
                                Level.WARNING,
                                "Disconnect connection "
                                        + conn.toString()
                                        + " because of too many error message received!");
                closeConnection(conn, 100);
            }

            return true;
        }

        a.add(new AVP_Unsigned32(268/* RESULT_CODE */, 2001));
        addOurHostAndRealm(a, !conn._initiatedConnection);
        DiameterUtils.setMandatory_RFC3588(a);
        sendMessage(a, conn);

        return true;
    }

    /**
     * Process a Device-Watchdog-Answer on an incoming connection.
     */
    private boolean handleDWA(Message msg, Connection conn) {
        if (_logger.isLoggable(Level.FINE)) {
            _logger.log(Level.FINE, "DWA received from " + conn.toString());
        }
        // Only updates the watchdog timers; the DWA content is not checked.
        conn._timers.receivedDWA();
        return true;
    }

    /**
     * Process a Disconnect-Peer-Request on an incoming connection and answer
     * it with a DPA.
     */
    private boolean handleDPR(Message msg, Connection conn) {
        if (_logger.isLoggable(Level.FINE)) {
            _logger.log(Level.FINE, "DPR received from " + conn.toString());
        }
        Message answer = new Message();

        // Checks the DPR with the same chain as DWR handling and answers it. On success a 2001 DPA
        // is queued, but this method does not close the connection; it stays open until end of
        // stream, an error or a timer closes it.
        answer.prepareResponse(msg);

        // Check application support
        if (msg.header().applicationID() != 0) {
            answer.add(new AVP_Unsigned32(268/* RESULT_CODE */,
                    3001/* UNABLE_TO_COMPLY */));
            addOurHostAndRealm(answer, !conn._initiatedConnection);
            DiameterUtils.setMandatory_RFC3588(answer);
            sendMessage(answer, conn);
            if (conn.receiveConnectionInvalidMessage()) {
                _logger
                        .log(
                                Level.WARNING,
                                "Disconnect connection "
                                        + conn.toString()
                                        + " because of too many error message received!");
                closeConnection(conn, 100);
            }
            return true;
        }

        msg.tryDecodeAVPs();

        if (msg.haveErrorCode()) {
            answer.add(new AVP_Unsigned32(268/* RESULT_CODE */, msg
                    .getLastResultCode()));
            addOurHostAndRealm(answer, !conn._initiatedConnection);

            if (msg.getFailedAVP() != null && _isEnableFailedAVP) {
                answer.add(msg.getFailedAVP());
            }

            DiameterUtils.setMandatory_RFC3588(answer);

            sendMessage(answer, conn);
            if (conn.receiveConnectionInvalidMessage()) {
                _logger
                        .log(
                                Level.WARNING,
                                "Disconnect connection "
                                        + conn.toString()
                                        + " because of too many error message received!");
                closeConnection(conn, 100);
            }

            return true;
        }

        MessageDictionary dict = msg.getDictionary();
        int errorCode = 2001;
        if (_isCheckMessageFormat) {
            errorCode = dict.checkFormat();
        }
        if (errorCode != 2001) {
            answer.add(new AVP_Unsigned32(268/* RESULT_CODE */, errorCode));

            if (dict.getFailedAVP() != null && _isEnableFailedAVP) {
                answer.add(dict.getFailedAVP());
            }

            addOurHostAndRealm(answer, !conn._initiatedConnection);
            DiameterUtils.setMandatory_RFC3588(answer);

            sendMessage(answer, conn);
            if (conn.receiveConnectionInvalidMessage()) {
                _logger
                        .log(
                                Level.WARNING,
                                "Disconnect connection "
                                        + conn.toString()
                                        + " because of too many error message received!");
                closeConnection(conn, 100);
            }

            return true;
        }

        AVP host_avp = msg.find(264/* ORIGIN_HOST */);
        String host = new AVP_OctetString(host_avp).queryValueAsString();

        if (!(conn._peer.hostID().equals(host) || conn._peer.host().equals(
                host))) {
            answer.add(new AVP_Unsigned32(268/* RESULT_CODE */,
                    5004/* INVALID_AVP_PRESENT */));
            DiameterUtils.setMandatory_RFC3588(answer);
            addOurHostAndRealm(answer, !conn._initiatedConnection);
            if (_isEnableFailedAVP) {
                answer.add(new AVP_FailedAVP(host_avp != null ? host_avp : new AVP(264, 0, new byte[0])));
            }
            DiameterUtils.setMandatory_RFC3588(answer);
            sendMessage(answer, conn);
            if (conn.receiveConnectionInvalidMessage()) {
                _logger
                        .log(
                                Level.WARNING,
                                "Disconnect connection "
                                        + conn.toString()
                                        + " because of too many error message received!");
                closeConnection(conn, 100);
            }

            return true;
        }
        AVP avp = msg.find(296/* ORIGIN_REALM */);
        String realm = new AVP_OctetString(avp).queryValueAsString();
        if (!conn._peer.realm().equals(realm)) {
            answer.add(new AVP_Unsigned32(268/* RESULT_CODE */,
                    5004/* INVALID_AVP_PRESENT */));
            DiameterUtils.setMandatory_RFC3588(answer);
            addOurHostAndRealm(answer, !conn._initiatedConnection);
            if (_isEnableFailedAVP) {
                answer.add(new AVP_FailedAVP(avp != null ? avp : new AVP(296, 0, new byte[0])));
            }
            DiameterUtils.setMandatory_RFC3588(answer);
            sendMessage(answer, conn);
            if (conn.receiveConnectionInvalidMessage()) {
                _logger
                        .log(
                                Level.WARNING,
                                "Disconnect connection "
                                        + conn.toString()
                                        + " because of too many error message received!");
                closeConnection(conn, 100);
            }

            return true;
        }

        answer.add(new AVP_Unsigned32(268/* RESULT_CODE */, 2001));
        addOurHostAndRealm(answer, !conn._initiatedConnection);
        DiameterUtils.setMandatory_RFC3588(answer);

        sendMessage(answer, conn);
        return true;
    }

    // *****************************************************
    // ******INITIALIZATION and TERMINATION functions *******************
    // *****************************************************
    private class ThreadPoolThreadFactory implements ThreadFactory {
        /**
         * All pool threads share one thread group. The Thread constructor used here makes each
         * thread inherit its daemon status from the thread that creates it.
         */
        ThreadGroup _group;

        ThreadPoolThreadFactory() {
            _group = new ThreadGroup("Diameter.Node.Threadpool");
        }

        public Thread newThread(Runnable r) {
            Thread t = new Thread(_group, r);
            t.setName("PooledThread" + System.currentTimeMillis());
            _logger.fine("Create new thread " + t.getName());
            return t;
        }
    }

    /**
     * Handles a received message on a pool thread.
     */
    public class Task implements Runnable {
        /**
         * The decoded message and the connection it arrived on, fixed at construction.
         */
        Message _message;
        Connection _connection;

        Task(Message msg, Connection conn) {
            _message = msg;
            _connection = conn;
        }

        /**
         * Runs connection-level handling first, and only messages it passes reach the node
         * manager. A request the manager does not handle gets a 3001 answer. receivedTaskEnd runs
         * on every path, and a Throwable is logged and not rethrown.
         */
        public void run() {
            if (_logger.isLoggable(Level.FINE)) {
                _logger.log(Level.FINE, "Task begin:Message " + _message
                        + " from " + _connection);
            }
            _message.receivedTaskBegin();
            try {
                if (!handleMessageConnection(_message, _connection)) {
                    _message.receivedTaskEnd();
                    return;
                }
                // Counts only messages that reach the node manager.
                _taskStarted.incrementAndGet();
                // Call user code
                if (!_nodeManager.handle(_message, _connection._peer)) {
                    _logger.log(Level.WARNING,
                            "Unproceessed message from " + _connection
                                    + ",message:" + _message.getDictionary());
                    if (_message.header().isRequest()) {
                        handleUnknownRequest(_message, _connection);
                    }
                }
                _taskFinished.incrementAndGet();
            } catch (Throwable t) {
                _logger.log(Level.SEVERE,
                        "Task.run Exception at " + _connection + ",message:"
                                + _message.getDictionary(), t);
            }
            _message.receivedTaskEnd();
            if (_logger.isLoggable(Level.FINE)) {
                _logger.log(Level.FINE, "Task end:Message " + _message
                        + " from " + _connection);
            }
        }
    }

    ThreadPoolExecutor createThreadPool(int coreSize, int maxSize,
            int keepAlive, int queueSize) {
        // The queue is kept in a field so isThreadPoolBusy and start() can inspect it. keepAlive
        // is in seconds.
        _threadPoolTaskQueue = new TaskQueue(queueSize);
        ThreadPoolThreadFactory factory = new ThreadPoolThreadFactory();
        ThreadPoolExecutor pool = new ThreadPoolExecutor(coreSize, maxSize,
                keepAlive, TimeUnit.SECONDS, _threadPoolTaskQueue, factory);
        pool.setRejectedExecutionHandler(new ThreadPoolExecutor.CallerRunsPolicy());
        return pool;
    }

    /**
     * 
     * @param settings
     *            NodeSettings
     */
    public Node(NodeManager mgr, ConnectionListener listener, NodeSettings settings) {
        // Builds the Origin-Host and Origin-Realm AVPs once from the settings. The selector,
        // sockets and threads are only created by start().
        _nodeManager = mgr;
        _connectionListener = listener;
        _settings = settings;

        _nodeState = new NodeState();

        _avpOriginHost = new AVP_UTF8String(264/* ORIGIN_HOST */, _settings
                .hostId());
        _avpOriginRealm = new AVP_UTF8String(296/* ORIGIN_REALM */, _settings
                .realm());
        _avpOriginHostDummy = null;
    }

    public void start() throws IOException {
        // clean
        _stopping = false;
        // Both flags are cleared so a node stopped earlier can be started again.
        _pleaseStop = false;
        // A pool shut down by stop() is replaced by a new one of the same sizes.
        if (_threadPool != null && _threadPool.isShutdown())
            _threadPool = createThreadPool(_threadPool.getCorePoolSize(),
                    _threadPool.getMaximumPoolSize(),
                    (int) _threadPool.getKeepAliveTime(TimeUnit.SECONDS),
                    _threadPoolTaskQueue.getCapacity());
        // Opens the selector and listening socket before the threads that use them start.
        prepare();
        _threadSender = new ThreadSender();
        _threadSender.setDaemon(true);
        _threadSender.start();
        _nodeThread = new SelectThread();
        _nodeThread.setDaemon(true);
        _nodeThread.start();
        _reconnectThread = new ReconnectThread();
        _reconnectThread.setDaemon(true);
        _reconnectThread.start();

        try {
            // After a 500 ms pause the reconnect thread is woken, so persistent peers are tried
            // about half a second after start instead of after a full retry period.
            java.lang.Thread.sleep(500);
        } catch (InterruptedException e) {
        }
        synchronized (_persistentPeers) {
            // send a notify to stop the wait
            _persistentPeers.notifyAll();
        }
        if (_serverChannel == null)
            _logger
                    .log(Level.INFO, "Started Diameter node at "
                            + _settings.hostId() + " as client.");
        else
            _logger.log(Level.INFO, "Started Diameter node at "
                    + _settings.hostId() + " as server on "
                    + _serverChannel.socket());
    }

    /**
     * Stop the node
     */
    public void stop() {
        _logger.log(Level.INFO, "Stopping Diameter node");

        // send DPR
        _stopping = true;
        // Iterates a copy, taken under the lock, since closeConnection changes _activePeers
        // during the loop. Only ready peers get a DPR, with cause 0.
        List<Peer> peers;
        synchronized (_activePeers) {
            peers = new ArrayList<Peer>(_activePeers);
        }
        for (Peer peer : peers) {
            if (peer._connection._state == Connection.State.ready) {
                sendDPR(peer._connection, 0/* DIAMETER_DISCONNECT_CAUSE_REBOOTING */);
            }
        }
        // wait, no more than 3s
        long waitTime = System.currentTimeMillis();
        // Waits in 100 ms steps until no active peers remain, since each DPA closes its
        // connection, or until 3000 ms have passed. Example: with no active peers the loop exits
        // at once.
        while ((System.currentTimeMillis() - waitTime) < 3000
                && _activePeers.size() >= 1) {
            // Waiting
            DiameterUtils.sleep(100);
        }
        // The threads are told to stop only now, so the DPR exchange runs while the select and
        // sender threads are still live.
        _pleaseStop = true;

        // wakeup ends the current select, so the select thread sees the flag without waiting the
        // 300 ms.
        if (_selector != null)
            _selector.wakeup();
        synchronized (_persistentPeers) {
            // send a notify to stop the wait
            _persistentPeers.notify();
        }
        try {
            // interrupt ends the sender's idle wait, and each join waits for a thread to end. The
            // select thread closes all remaining connections before it ends.
            _threadSender.interrupt();
            _threadSender.join();
            if (_nodeThread != null) {
                _nodeThread.join();
            }
            if (_reconnectThread != null) {
                _reconnectThread.join();
            }
        } catch (InterruptedException e) {
        }
        _nodeThread = null;
        _reconnectThread = null;
        if (_serverChannel != null) {
            try {
                _serverChannel.close();
            } catch (IOException ioe) {
            }
        }
        _serverChannel = null;

        if (_threadPool != null) {
            try {
                // shutdown lets queued tasks finish. The wait lasts at most 3000 ms, and its
                // result is not checked.
                _threadPool.shutdown();
                _threadPool.awaitTermination(
                        3000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
            }
        }
        _selector = null;
        _logger.log(Level.INFO, "Diameter node stopped");
    }

    /**
     * Handles the connection level part of a received message: CER/CEA,
     * DWR/DWA and DPR/DPA, error answers, looped and disallowed requests.
     * 
     * @param msg
     *            The message to process
     * @param conn
     *            The connection the message came from
     * @return True if the message must be passed on to the node manager,
     *         False if it was handled within this method.
     */
    private boolean handleMessageConnection(Message msg, Connection conn) {
        // Every received message, including connection-level ones, first refreshes the receive
        // timer.
        conn._timers.receivedMessage();
        if (_logger.isLoggable(Level.FINE)) {
            MessageDictionary dict = msg.getDictionary();
            _logger.fine("Receive message from " + conn.toString()
                    + ",Plain Text:\n" + dict.toString());
        }

        // Decode message, NOTE:header decoded already
        msg.tryDecodeAVPs();
        // A request that failed AVP decoding is answered with its error code, and before
        // capability exchange a close 100 ms later is also scheduled. An error answer is logged
        // and counted, and processing then continues below.
        if (msg.haveErrorCode()) {
            if (msg.header().isRequest()) {
                rejectRequest(msg, conn, msg.getLastResultCode());
                if (conn._state != Connection.State.ready) {
                    /*
                     * Not capbility-exchanged yet, Close
                     */
                    closeConnection(conn, 100);
                }
                return false;
            }
            _logger.log(Level.SEVERE, "Received a error answer" + msg.getDictionary());
            if (conn.receiveConnectionInvalidMessage()) {
                _logger
                        .log(
                                Level.SEVERE,
                                "Disconnect connection "
                                        + conn.toString()
                                        + " because of too many error message received!");
                closeConnection(conn, 100);
            }
        }
        /**
         * Check on-CEx-handled?
         */
        if (conn._state == Connection.State.connected_in) {
            // Before exchange, an inbound connection accepts only a request with command code 257
            // in application 0, and anything else closes it at once. A failed CER schedules a
            // close 100 ms later, so the CEA can still be written.
            if (!msg.header().isRequest()
                    || msg.header().commandCode() != 257/* CER */
                    || msg.header().applicationID() != 0) {
                _logger.log(Level.WARNING, "Got something that wasn't a CER");
                closeConnection(conn);
                return false;
            }
            conn._timers.receivedRealMessage();
            if (!handleCER(msg, conn)) {
                closeConnection(conn, 100);
            }
            return false;
        }
        // An outbound connection waiting for its CEA accepts only an answer with command code 257
        // in application 0. Any failure closes it immediately, and no answer is sent.
        if (conn._state == Connection.State.connected_out) {
            if (msg.header().isRequest()
                    || msg.header().commandCode() != 257/* CEA */
                    || msg.header().applicationID() != 0) {
                _logger.log(Level.WARNING, "Got something that wasn't a CEA");
                closeConnection(conn);
                return false;
            }
            conn._timers.receivedRealMessage();
            if (!handleCEA(msg, conn)) {
                closeConnection(conn);
            }
            return false;
        }
        // After exchange, a CER or CEA closes the connection, and watchdog and disconnect messages
        // are handled here. Everything else counts as application traffic.
        switch (msg.header().commandCode()) {
        /* CER handling */
        case 257:
            if (msg.header().isRequest())
                _logger.log(Level.WARNING, "Got CER from " + conn.toString() + ' '
                        + "after initial capability-exchange,state is "
                        + conn._state);
            else
                _logger.log(Level.WARNING, "Got CEA from " + conn.toString() + ' '
                        + "after initial capability-exchange,state is "
                        + conn._state);
            closeConnection(conn);
            return false;
        /* Watchdog handling */
        case 280:
            if (msg.header().isRequest()) {
                handleDWR(msg, conn);
            } else {
                handleDWA(msg, conn);
            }
            return false;

        /*
         * Disconnect-PEER handling
         */
        case 282:
            if (msg.header().isRequest()) {
                handleDPR(msg, conn);
            } else {
                _logger
                        .log(Level.FINE, "Got a DPA from " + conn.toString()
                                + ".");
                // A DPA closes the connection immediately, which removes the peer that stop()
                // waits for.
                closeConnection(conn);
            }
            return false;
        default:
            // Application messages refresh the real-message timer, which runTimers uses for the
            // idle disconnect.
            conn._timers.receivedRealMessage();
            /*
             * Look at the message to see whether it is looped.
             */
            if (msg.header().isRequest()) {
                // The loop check runs before the application check, so a looped request gets 3005
                // even when its application is not allowed.
                if (isLoopedMessage(msg)) {
                    rejectLoopedRequest(msg, conn);
                    return false;
                } else {
                    /*
                     * Is this message allowed with respect to the peers
                     * application capabilities?
                     */
                    if (!isAllowedApplication(msg, conn._peer)) {
                        rejectDisallowedRequest(msg, conn);
                        return false;
                    }
                }
            }
            return true;
        }
    }

    /**
     * Handles a message received from one of our peers, either on the
     * selector thread or by the thread pool. Requests are rejected with 3004
     * when the node is busy.
     */
    private boolean handleMessage(Message msg, Connection fromConn) {

        // Write a debug log entry
        if (_logger.isLoggable(Level.FINE)) {
            _logger.log(Level.FINE, "Message " + msg + " from "
                    + fromConn.toString());
        }
        // add statistic
        if (fromConn._peer != null) {
            // Statistics are skipped while the connection has no peer, as for an inbound CER;
            // handleCER counts that one itself.
            fromConn._peer._stat.messageReceived(msg);
        }

        // Without a pool everything runs on the select thread, so time spent in the node manager
        // delays reading and timers for all connections.
        if (_threadPool == null) {
            // Handled by selector thread
            boolean result = true;
            msg.receivedTaskBegin();
            if (handleMessageConnection(msg, fromConn)) {
                // Call user code
                if (!_nodeManager.handle(msg, fromConn._peer)) {
                    if (msg.header().isRequest()) {
                        result = handleUnknownRequest(msg, fromConn);
                    }
                }
            }
            msg.receivedTaskEnd();
            return result;
        } else {
            // Only requests the node manager allows to be rejected can be refused. They are
            // refused when the pool is saturated or the manager's percentage rule says so.
            // Example: with the pool full but canRejectOnBusy false, the task is still submitted.
            boolean checkBusy = msg.header().isRequest() && _nodeManager.canRejectOnBusy(msg, fromConn._peer);
            boolean isBusy = false;
            if (isThreadPoolBusy()) {
                isBusy |= checkBusy;
            }
            if (!isBusy) {
                isBusy |= checkBusy && _nodeManager.isRejectPercentBusy();
            }
            if (isBusy) {
                msg.receivedTaskBegin();
                if (_logger.isLoggable(Level.CONFIG)) {
                    _logger.log(Level.CONFIG,
                            "Rejecting request from " + fromConn
                                    + " (command="
                                    + msg.header().commandCode()
                                    + ") because node is busy.");
                }
                // The busy rejection is answered with 3004 on the select thread, and the message
                // never reaches the pool.
                rejectRequest(msg, fromConn, 3004);
                msg.receivedTaskEnd();
                return true;
            }
            // Not busy, handle by the threadpool
            // If the pool rejects the task, CallerRunsPolicy runs it on this thread, the selector
            // thread.
            _threadPool.execute(new Node.Task(msg, fromConn));
        }
        return true;
    }

    boolean isThreadPoolBusy() {
        // Busy only when the queue is full and the active threads have reached the maximum.
        // Example: a capacity of 100 with 100 queued and 8 of 8 threads active is busy, while 99
        // queued is not. Each call also raises the largest-queue statistic.
        int queueSize = _threadPoolTaskQueue.size();
        if (_threadPoolLargestQueueSize < queueSize)
            _threadPoolLargestQueueSize = queueSize;
        if (_threadPoolTaskQueue.remainingCapacity() > 0) {
            // Have free buffer space
            return false;
        } else if (_threadPool.getActiveCount() < _threadPool
                .getMaximumPoolSize()) {
            // Have free threads
            return false;
        }
        return true;
    }

    boolean isConnectionCommand(Message msg) {
        // Base protocol only: command codes 257, 280 and 282 in application 0, requests and
        // answers alike.
        if (msg.header().applicationID() != 0)
            return false;
        switch (msg.header().commandCode()) {
        case 257: // CER/CEA
        case 280: // DWR/DWA
        case 282: // DPR/DPA
            return true;
        }
        return false;
    }

    /**
     * Sends queued messages of the connection; a message older than the
     * retransmitting delay fails with a timeout instead.
     */
    private int sendImpl(Connection conn) throws IOException {
        // Returns the bytes written in this call, or the negative value from sendOctets. A partly
        // written message is finished first, and while bytes of it remain nothing new is taken
        // from the queue, which keeps messages whole and in order on the stream.
        int sent = 0;
        // One timestamp serves the whole call, and every queued message's age is measured against
        // it.
        long currentTimeNano = System.nanoTime();
        ByteBuffer outBuffer = conn._buffers._sendingMessageBuffer;
        if (outBuffer != null && outBuffer.hasRemaining()) {
            // Finish sending the partially sent message first.
            Message writeMsg = conn._buffers._sendingMessage;
            if (writeMsg != null) {
                int n = conn.sendOctets(outBuffer, writeMsg);
                if (n > 0) {
                    sent += n;
                } else if (n < 0) return n;
                if (outBuffer.hasRemaining())
                    return sent;
            } else {
                // A leftover buffer without its message is discarded.
                conn._buffers._sendingMessageBuffer = null;
            }
        }

        /*
         * Consider a message 'sent' when its octets have been written
         * without error into the OS buffer.
         */
        int loops = 0;

        // At most _maxMessageCountInOneCall messages per call, which bounds the work done for one
        // connection in a sender pass.
        for (; loops < conn._maxMessageCountInOneCall; loops++) {
            Message nextMsg = conn._buffers._sendMessageQueue.poll();
            if (nextMsg == null)
                break;
            // Stamps the time the message was taken off the queue.
            nextMsg._st2 = System.nanoTime();
            // Timeout?
            if (nextMsg.getSendTimeNano(currentTimeNano) > conn._retransmittingDelayNanaTime) {
                // When getSendTimeNano at the call's timestamp exceeds the retransmitting delay,
                // the message is failed with reason timeout instead of written, and the loop moves
                // on to the next one.
                conn._buffers._sendingMessageBuffer = null;
                conn._buffers._sendingMessage = null;
                sendFailed(conn, nextMsg, MessageDispatcher.SendFailedReason.timeout);
                /*
                 * Keep sending next message
                 */
            } else {
                conn._buffers._sendingMessage = nextMsg;

                // Fill the outbuffer with encoded data
                outBuffer = nextMsg.getEncodedByteBuffer();
                conn._buffers._sendingMessageBuffer = outBuffer;
                try {
                    int n = conn.sendOctets(outBuffer, nextMsg);
                    if (n > 0) {
                        sent += n;
                    } else if (n < 0) return n;
                } catch (IOException e) {
                    if (_logger.isLoggable(Level.FINE)) {
                        _logger.severe("conn.sendOctets IOException:" + nextMsg.getDictionary());
                    }
                    // On a write failure the message is reported with reason exception and the
                    // IOException propagates, so processSend closes the connection.
                    sendFailed(conn, nextMsg, MessageDispatcher.SendFailedReason.exception);
                    throw e;
                }
                // A message without an encoded buffer ends this call; the next pass reads the
                // queue again.
                if (outBuffer == null) {
                    // please retry
                    break;
                }
                // The socket buffer is full, so the rest stays in _sendingMessageBuffer for the
                // next call.
                if (outBuffer.hasRemaining()) {
                    break;
                }
            }
        }
        return sent;
    }
    

    /**
     * Register a task for socket-connection.
     */
    private void register(SocketChannel channel, Selector selector, int ops,
            Object attr) {
        // Queues the registration and wakes the selector, so the select thread applies it in
        // runRegisterEvent. It may be called from any thread.
        Node.SelectorRegisterEvent event = new Node.SelectorRegisterEvent();
        event.selector = selector;
        event.channel = channel;
        event.ops = ops;
        event.attachment = attr;
        synchronized (_listSelectorRegisterEvent) {
            _listSelectorRegisterEvent.add(event);
        }
        selector.wakeup();
    }

    /**
     * run registered event
     */
    private void runRegisterEvent(Selector selector) {
        synchronized (_listSelectorRegisterEvent) {
            for (Iterator<Node.SelectorRegisterEvent> i = _listSelectorRegisterEvent
                    .iterator(); i.hasNext();) {
                Node.SelectorRegisterEvent sre = i.next();
                // Events for a different selector are skipped and stay in the list.
                if (selector != sre.selector) {
                    continue;
                }
                try {
                    // A channel that closed before its turn is dropped without logging, and the
                    // event is removed either way.
                    sre.channel.register(selector, sre.ops, sre.attachment);
                } catch (ClosedChannelException e) {
                }
                i.remove();
            }
        }
    }

    boolean reconfigure(NodeSettings newSettings) {
        // The listen host and port cannot change after start; such a change is refused and nothing
        // is updated. Otherwise the Origin AVPs are rebuilt before the settings are swapped, so
        // later messages carry the new host id and realm, while open connections are not touched.
        if (!newSettings.host().equals(_settings.host())
                || newSettings.port() != _settings.port()) {
            _logger.warning("Can NOT change listener address or port at"
                    + " runtime !");
            return false;
        }
        _avpOriginHost = new AVP_UTF8String(264/* ORIGIN_HOST */, newSettings
                .hostId());
        _avpOriginRealm = new AVP_UTF8String(296/* ORIGIN_REALM */, newSettings
                .realm());
        _settings = newSettings;
        return true;
    }
}
