package com.hp.ocs.diameter.node;

import com.hp.ocs.diameter.DiameterUtils;
import com.hp.ocs.diameter.message.AVP;
import com.hp.ocs.diameter.message.AVP_UTF8String;
import com.hp.ocs.diameter.message.AVP_Unsigned32;
import com.hp.ocs.diameter.message.Message;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A class which provides support for incoming requests and sending requests and answers.
 *
 * The following requirements apply to the subclass:
 * <ul>
 * <li>It must extend NodeManager</li>
 * <li>It must (re)define a constructor exactly matching the signature of NodeManager's</li>
 * <li>It must override handleRequest to handle requests and send answers that it receives.
 * If the class does not override handleRequest, then it will reply to all requests with
 * an error Answer giving a result-code of 3002 and repeating any Proxy-Info
 * AVPs received. It is an error to override this method without sending
 * a response in all cases.</li>
 * <li>It must override handleAnswer to handle answers received.
 * If the class does not handle answers, responses to requests
 * will be logged and then ignored. It is an error to override this method without handling
 * the message in all cases.</li>
 * </ul>
 * <p>Node is thread safe. However, it is expected that clients of Node respond to
 * requests on (multiple) threads that are blocked waiting for condition variables. Node
 * must never be blocked on responding to a request that it has received. Client must take
 * care of this when handling notifications.</p>
 */
public class NodeManager implements MessageDispatcher, ConnectionListener {

    /**
     * The node that has been instantiated to manage communication on behalf of this subclass.
     */
    private Node _node;
    /**
     * The settings passed to the constructor.
     */
    protected NodeSettings _settings;
    /**
     * A map to avoid HopByHopID's for each connection.
     *
     * HopByHopID's may not be duplicated per connection and provide the
     * link between a request and its answer and matching can only be
     * done on the connection that the request was made on.
     *
     * The key of the _mapConnection2Map is the Connection and the
     * value is a map keyed on HopByHopIdentifier (final and mandatory ID in Diameter header.)
     * which points to the Message
     *
     */
    private final Map<Connection, Map<Integer, Message>> _mapConnection2Map = new ConcurrentHashMap<Connection, Map<Integer, Message>>();
    /**
     * A logger.
     */
    private Logger _logger = Logger.getLogger("com.hp.ocs.diameter");
    private Timer _timer;
    private int _rejectPercent;
    private Random _random = new Random();

    /**
     * Builds a node manager. Nodes should not be started until the instance of NodeManager
     * itself has been built, since the Node does not fully construct, including support for
     * message dispatch, until the construction of the extended NodeManager is complete.
     *
     * @param settings the settings to use in this node. Settings may be updated, but only do
     * so through a call to NodeManager.reconfigure.
     */
    public NodeManager(NodeSettings settings) {
        // The node receives this manager both as its message dispatcher and as its connection
        // listener.
        _node = new Node(this, this, settings);
        _settings = settings;
    }

    /**
     * Call this method to start connectivity.
     * The method returns after the code that listens for incoming connection requests has been
     * started. That code runs in a different thread.
     *
     * Any timer from an earlier start is cancelled and replaced.
     *
     * @throws java.io.IOException if there is a problem binding to the port, this may be because
     * the NodeManager instance is already started on that host and port.
     */
    public void start() throws IOException {
        if (_timer != null)
            _timer.cancel();
        // It is a daemon timer, so it does not keep the JVM alive on its own. It is named after
        // our host id.
        _timer = new Timer("NodeManager.Timer-" + _settings.hostId(), true);
        _node.start();
        // This comes after the timer is created, because scheduleRepeatable uses _timer.
        // Outstanding and queued requests are scanned every 1000 ms.
        scheduleRepeatable(new RetransmittingTask(), 1000);
    }

    /**
     * Call this method to cease all connectivity.
     *
     * This method is safe to call even if the node is not already started.
     *
     * After this method returns, it is safe to restart the node using start(), but, be
     * aware that the node may not have successfully shut down all its connections. It may be risky
     * to call start immediately after stop.
     */
    public void stop() {
        if (_timer != null)
            _timer.cancel();
        // Clearing the timer makes scheduleRepeatable unusable until the next start.
        _timer = null;
        if (_node != null)
            _node.stop();
    }

    /**
     * Cause a configuration reload.
     *
     * @param settings The new settings to use.
     *
     * @return true to indicate that the node could be reloaded, false to 
     *              indicate that the settings may need to be rejected.
     */
    public boolean reconfigure(NodeSettings settings) {
        // The node must accept the settings first. On false, the old settings stay in place here
        // too.
        if (!_node.reconfigure(settings))
            return false;
        NodeSettings oldSettings = _settings;
        _settings = settings;
        _logger.info("Reconfigure node settings to " + _settings + " from " + oldSettings);
        return true;
    }

    /**
     * Expose our node.
     *
     * @return _node
     */
    Node node() {
        return _node;
    }

    /**
     * Expose the node settings, which can be used to determine our identity.
     *
     * @return _settings.
     */
    public NodeSettings settings() {
        return _settings;
    }

    /**
     * Override this method to handle messages that begin a session. A default implementation
     * has been provided to ensure that a reply is sent to the originating node, but the reply
     * is an error answer with result code 3002.
     *
     * @param message a request for a new session, ready to be parsed.
     * This handler may well call sendRequest() and perform other
     * blocking actions. Since it is invoked on a thread from Node's threadpool
     * This should not hold up communications.
     */
    protected void handleRequest(Message message, Peer peer) {
        Message response = new Message();
        if (_logger.isLoggable(Level.FINE)) {
            _logger.log(Level.FINE, "Handling incoming request, command_code="
                    + message.header().commandCode()
                    + ", peer=" + peer.host()
                    + ", end2end=" + message.header().endToEndID()
                    + ", hopbyhop=" + message.header().hopByHopID());
        }
        response.prepareResponse(message);
        // Result-Code (268) 3002 is the only result this default handler ever answers with.
        response.add(new AVP_Unsigned32(268, 3002));
        _node.addOurHostAndRealm(response, false);
        DiameterUtils.copyProxyInfo(message, response);
        DiameterUtils.setMandatory_RFC3588(response);
        // The E bit marks the answer as an error answer.
        response.header().setError(true);
        try {
            // Failures to answer are only logged, so this default handler never throws.
            answer(response, peer);
        } catch (Exception e) {
            _logger.log(Level.WARNING, "Error!", e);
        }
    }

    /**
     * Override this method to handle answers to earlier requests. A default implementation
     * has been provided to ensure that appropriate logging is performed.
     *
     * @param message the answer to an earlier request. The Session-Id should correspond
     * to a session Id of an earlier request. */
    protected void handleAnswer(Message message, Peer peer, Message request) {
        if (_logger.isLoggable(Level.FINE)) {
            _logger.log(Level.FINE, "Handling incoming answer, command_code="
                    + message.header().commandCode()
                    + ", end2end=" + message.header().endToEndID()
                    + ", hopbyhop=" + message.header().hopByHopID());
        }
    }

    /**
     * Sends an answer to the given peer.
     *
     * @param message the message that is being answered. The message should be a response to
     * an earlier request.
     * @param peer the peer that sent the original request
     * @throws NotAnAnswerException if the message is a request
     */
    protected final void answer(Message message, Peer peer) throws NotAnAnswerException {
        if (message.header().isRequest())
            throw new NotAnAnswerException();
        try {
            DiameterUtils.setMandatory_RFC3588(message);
            // A stale connection is logged and swallowed, so callers are not told the answer was
            // dropped.
            _node.sendMessage(message, peer);
        } catch (StaleConnectionException e) {
            _logger.log(Level.WARNING, "Error!", e);
        }
    }

    /**
     * Forwards a request to a peer. Unless our host id is already in the Route-Record AVPs,
     * a Route-Record with the source peer's host id is added.
     *
     * @param message
     * @throws StaleConnectionException if the message cannot be forwarded.
     */
    protected void forwardRequest(Message message, Peer peer, Object stateObject) throws StaleConnectionException, NotARequestException, NotProxiableException {
        boolean found = false;
        String hostId = _settings.hostId();
        // A Route-Record (282) naming our own host id means no further Route-Record is added.
        // Otherwise one with the source peer's host id is appended.
        for (AVP avp : message.subset(282)) {
            if (hostId.equals(new AVP_UTF8String(avp).queryValue())) {
                found = true;
                break;
            }
        }
        if (!found)
            message.add(new AVP_UTF8String(282, message.getSourcePeer().hostID()));
        // A new hop-by-hop id is given for the next connection, while the end-to-end id stays as
        // received.
        sendRequest(message, peer, stateObject, true, false);
    }

    /**
     * Forwards an answer to a peer, adding a Route-Record with the source peer's host id.
     *
     * @param message
     * @throws NotProxiableException if the message is not proxiable
     * @throws NotAnAnswerException if the message is a request
     */
    protected void forwardAnswer(Message message, Peer peer) throws StaleConnectionException, NotAnAnswerException, NotProxiableException {
        // The proxiable check comes first, so a non-proxiable request raises
        // NotProxiableException, not NotAnAnswerException.
        if (!message.header().isProxiable())
            throw new NotProxiableException();
        if (message.header().isRequest())
            throw new NotAnAnswerException();
        // Unlike forwardRequest, a Route-Record is added here without checking for duplicates.
        message.add(new AVP_UTF8String(282, message.getSourcePeer().hostID()));
        answer(message, peer);
    }

    /**
     * Sends a request to a peer with new hop-by-hop and end-to-end identifiers.
     *
     * @param message a complete ready-to-send request message. The Origin-Host must correspond to the
     * Diameter Identity of the node, and the Origin-Realm to the realm of the node.
     * @param peer peer must support the application identifier in the request message.
     * @throws StaleConnectionException if the request cannot be sent because the destination host is not available
     */
    public final boolean sendRequest(Message message, Peer peer, Object stateObject) throws StaleConnectionException, NotARequestException {
        return sendRequest(message, peer, stateObject, true, true);
    }

    /**
     * Sends a request to a peer, optionally generating new HopByHopID and EndToEndID.
     * 
     *
     * @param message
     * @param peer
     * @param stateObject
     * @return
     * @throws StaleConnectionException
     */
    public final boolean sendRequest(Message message, Peer peer, Object stateObject, boolean newHopByHop, boolean newEndToEnd) throws StaleConnectionException, NotARequestException {
        if (!message.header().isRequest())
            throw new NotARequestException();
        if (newHopByHop == true) {
            message.header().setHopByHopIdentifier(peer._connection.nextHopByHopIdentifier());
        }
        if (newEndToEnd == true) {
            message.header().setEndToEndIdentifier(_node.nextEndToEndIdentifier());
        }
        message.setStateObject(stateObject);
        Map<Integer, Message> map = _mapConnection2Map.get(peer._connection);
        if (map == null) {
            map = new ConcurrentHashMap<Integer, Message>();
            Map<Integer, Message> other = _mapConnection2Map.putIfAbsent(peer._connection, map);
            if (other != null)
                map = other;
        }
        // The request is registered before it is sent, so an answer that arrives before
        // sendMessage returns still finds it. A request already under this hop-by-hop id is
        // replaced, which is expected when a retransmit keeps its old id.
        Message oldMsg = map.put(message.header().hopByHopID(), message);
        if (oldMsg != null) {
            if (_logger.isLoggable(Level.FINE)) {
                _logger.fine("Duplicate Request HopByHopID:" + message.header().hopByHopID() + ",maybe retransmitting!");
            }
        }
        try {
            DiameterUtils.setMandatory_RFC3588(message);

            boolean ret = _node.sendMessage(message, peer);
            if (_logger.isLoggable(Level.FINE)) {
                _logger.log(Level.FINER, "Request sent, message=" + message);
            }
            return ret;
        } catch (StaleConnectionException e) {
            // A stale connection drops the whole outstanding map for that connection, not only
            // this request, so answers to earlier requests on it will no longer match.
            _mapConnection2Map.remove(peer._connection);
            throw e;
        }
    }

    /**
     * Sends a request to the first peer in the list that supports the request's application
     * and whose connection is not stale.
     *
     * @param message a complete ready-to-send request message. The Origin-Host must correspond to the
     * Diameter Identity of the node, and the Origin-Realm to the realm of the node.
     * @throws NotRoutableException if the request cannot be sent to any of the peers
     */
    public final void sendRequest(
            Message message, List<Peer> peers, Object stateObject)
            throws NotRoutableException, NotARequestException {
        if (_logger.isLoggable(Level.FINE)) {
            _logger.log(Level.FINER, "Sending request (command_code=" + message.header().commandCode()
                    + ") to " + peers.size()
                    + " peers");
        }
        // The end-to-end id is set once, so every attempt in the loop carries the same one. Each
        // attempt gets a fresh hop-by-hop id for its own connection.
        message.header().setEndToEndIdentifier(_node.nextEndToEndIdentifier());
        boolean anyPeer = false;
        boolean anyAllowed = false;
        for (Peer peer : peers) {
            anyPeer = true;
            if (_logger.isLoggable(Level.FINE)) {
                _logger.log(Level.FINER, "Considering sendign request"
                        + " to " + peer.host());
            }
            if (!_node.isAllowedApplication(message, peer)) {
                if (_logger.isLoggable(Level.FINE)) {
                    _logger.log(Level.FINER, "peer " + peer.host()
                            + " cannot handle request");
                }
                continue;
            }
            anyAllowed = true;
            try {
                sendRequest(message, peer, stateObject, true, false);
                return;
            } catch (StaleConnectionException e) {
                if (_logger.isLoggable(Level.FINE)) {
                    _logger.log(Level.FINE, "Setting retransmit bit");
                }
                // After a stale connection, the T bit is set so the next capable peer receives the
                // request marked as a retransmission.
                message.header().setRetransmit(true);
            }
        }
        // The order of checks picks the message: capable peers that all went stale, then peers
        // present but none capable. An empty list gives the plain exception.
        if (anyAllowed) {
            throw new NotRoutableException("All capable peer connections went stale");
        }
        if (anyPeer) {
            throw new NotRoutableException("No capable peers");
        }
        throw new NotRoutableException();
    }

    // <editor-fold defaultstate="collapsed" desc="Methods inherited from MessageDispatcher">
    /**
     * this method is run on one of our peers' receiving thread.
     * @param message
     * @param peer
     */
    @Override
    public final boolean handle(Message message, Peer peer) {
        if (message.header().isRequest()) {
            if (_logger.isLoggable(Level.FINE)) {
                _logger.log(Level.FINER, "Handling request");
            }
            handleRequest(message, peer);
        } else {
            if (_logger.isLoggable(Level.FINE)) {
                _logger.log(Level.FINER, "Handling answer, hop_by_hop_identifier="
                        + message.header().hopByHopID()
                        + " from " + peer.uri());
            }

            Message req = null;
            Map<Integer, Message> map = _mapConnection2Map.get(peer._connection);
            if (map != null) {
                // Answers are matched only on the connection they arrived on, by hop-by-hop id.
                // Removing the entry means each request is matched at most once.
                req = map.remove(message.header().hopByHopID());
            }
            if (req == null) {
                _logger.log(Level.WARNING, "Answer from " + peer._connection.toString() + " did not match any outstanding request,message :"
                        + message.getDictionary());
                // An unmatched answer is logged and handleAnswer is not called.
                return false;
            } else {
                handleAnswer(message, peer, req);
            }
        }
     return true;
    }

    @Override
    public boolean onConnectionSocketConncted(Connection connection, boolean incoming) {
        return true;
    }

    @Override
    public int onConnectionCapbilityExchanging(Peer peer) {
        Capability received = peer.capabilities();
        Capability expected = _settings.capabilities();
        // Only the intersection of our capabilities and the peer's is kept on the peer.
        Capability common = Capability.calculateIntersection(expected, received);
        if (_logger.isLoggable(Level.FINEST)) {
            _logger.log(Level.FINEST, "Resulting capabilities:\n" + common);
        }
        // 5010 is returned when the intersection has no auth applications. Otherwise 2001 is
        // returned and the peer is narrowed to the common set.
        if (common.isAuthEmpty()) {
            return 5010;
        }
        peer.capabilities(common);
        return 2001;
    }

    @Override
    public void onConnectionReady(Peer peer) {
    }

    @Override
    public void onConnectionException(Connection connection, ConnectionListener.ConnectionExceptionSource wherefrom, Exception exception) {
        // The outstanding requests are kept: Node closes the connection next, which hands them
        // to sendFailed (retransmit or notifySendFailed), and onConnectionClosed drops the map.
    }

    @Override
    public void onConnectionClosed(Peer peer) {
        // A peer without a connection has nothing to drop.
        if (peer != null && peer._connection != null)
            _mapConnection2Map.remove(peer._connection);
    }

    // </editor-fold>

    /**
     * This trigger a PeerDisconnectRequest Message to peer. Nothing is sent if
     * the peer cannot be found in activePeers.
     *
     * @param peer
     * @return true mean the close request has been send and wait for being handled.
     */
    public boolean closePeer(Peer peer) {
        // Cause 2 is the value passed to sendDPR when none is given.
        return closePeer(peer, 2);
    }

    public boolean closePeer(Peer peer, int cause) {
        // A DPR is only sent to a peer currently in the active set.
        if (_node._activePeers.contains(peer)) {
            _node.sendDPR(peer._connection, cause);
            return true;
        }
        return false;
    }

    /**
     *
     * @param corePoolSize less than one means won't use thread pool
     * @param maximumPoolSize
     * @param keepAliveSeconds
     * @param queueCapacity 
     */
    public void useThreadPool(int corePoolSize, int maximumPoolSize,
            int keepAliveSeconds, int queueCapacity) {
        // Any value below 1 shuts down an existing pool and leaves the node without one.
        if (corePoolSize < 1) {
            _logger.info("Node will NOT use thread pool.");
            if (_node._threadPool != null) {
                _node._threadPool.shutdown();
            }
            _node._threadPool = null;
            return;
        }
        if (_node._threadPool == null) {
            _node._threadPool = _node.createThreadPool(corePoolSize, maximumPoolSize, keepAliveSeconds, queueCapacity);
        } else {
            // The pool is only adjusted when some parameter differs. An unchanged set returns
            // without logging.
            if (_node._threadPool.getCorePoolSize() != corePoolSize
                    || _node._threadPool.getMaximumPoolSize() != maximumPoolSize
                    || _node._threadPool.getKeepAliveTime(TimeUnit.SECONDS) != keepAliveSeconds
                    || _node._threadPoolTaskQueue.getCapacity() != queueCapacity) {
                _node._threadPoolTaskQueue.setCapacity(queueCapacity);
                _node._threadPool.setCorePoolSize(corePoolSize);
                _node._threadPool.setMaximumPoolSize(maximumPoolSize);
                _node._threadPool.setKeepAliveTime(keepAliveSeconds, TimeUnit.SECONDS);
            } else {
                return;
            }
        }
        _logger.info("Node will use thread pool,core " + corePoolSize
                + ",maximum " + maximumPoolSize
                + ",keep alive time " + keepAliveSeconds + " seconds."
                + "Maximum queued task " + queueCapacity
        );
    }

    /**
     * get thread pool size.any real-time status,
     * 1 means thread pool is not used.
     * 
     * @return 
     */
    public int getThreadPoolSize() {
        // Without a pool, the size-like getters report 1 and the queue getters report 0.
        if (_node._threadPool == null) {
            return 1;
        }
        return _node._threadPool.getPoolSize();
    }

    public int getThreadPoolCoreSize() {
        if (_node._threadPool == null) {
            return 1;
        }
        return _node._threadPool.getCorePoolSize();
    }

    public int getThreadPoolMaximum() {
        if (_node._threadPool == null) {
            return 1;
        }
        return _node._threadPool.getMaximumPoolSize();
    }

    public int getThreadPoolKeepAliveTime() {
        if (_node._threadPool == null) {
            return 1;
        }
        return (int) _node._threadPool.getKeepAliveTime(TimeUnit.SECONDS);
    }

    public int getThreadPoolQueueSize() {
        if (_node._threadPool == null) {
            return 0;
        }
        return _node._threadPool.getQueue().size();
    }

    public int getThreadPoolQueueRemaining() {
        if (_node._threadPool == null) {
            return 0;
        }
        return _node._threadPoolTaskQueue.remainingCapacity();
    }

    public int getThreadPoolTaskStarted() {
        if (_node._threadPool == null) {
            return 1;
        }
        return (int) _node._taskStarted.get();
    }

    public int getThreadPoolTaskFinished() {
        if (_node._threadPool == null) {
            return 1;
        }
        return (int) _node._taskFinished.get();
    }

    public int getThreadPoolLargestQueueSize() {
        if (_node._threadPool == null) {
            return 0;
        }
        return _node._threadPoolLargestQueueSize;
    }

    /**
     * use this to get connected peers.
     * 
     * @return 
     */
    public Collection<Peer> getActivePeers() {
        // This is the node's own collection, so callers see later changes to it.
        return _node._activePeers;
    }

    /**
     * the peer is setted up and waiting for messages.
     * @param peer
     * @return
     */
    public boolean isPeerReady(Peer peer) {
        if (peer == null) {
            return false;
        }
        Connection connection = peer._connection;
        if (connection == null) {
            return false;
        }
        // Ready means the ready state with no watchdog retry in progress.
        if (connection._state != Connection.State.ready) {
            return false;
        }
        if (connection.getTimers().isWatchdogRetrying()) {
            return false;
        }
        return true;
    }

    /**
     * add our diameterID and realm on this message.
     * @see Node.addOurHostAndRealm
     * 
     * @param msg a Message does not have our diameterID and realm on it.
     */
    public void addOurHostAndRealm(Message msg) {
        _node.addOurHostAndRealm(msg, false);
    }

    public int nextEndToEndIdentifier() {
        return _node.nextEndToEndIdentifier();
    }

    /**
     * initiate a connection to the peer.
     * @see Node.initiateConnection
     * 
     * @param peer
     * @param incoming
     */
    public void initiateConnection(Peer peer, boolean incoming) {
        _node.initiateConnection(peer, incoming);
    }

    /**
     * @see Node.addPersistentPeer()
     * 
     * @param peer
     */
    public void addPersistentPeer(Peer peer) {
        _node.addPersistentPeer(peer);
    }

    /**
     * @see Node.removePersistentPeer
     * 
     * @param peer
     */
    public void removePersistentPeer(Peer peer) {
        _node.removePersistentPeer(peer);
    }

    /**
     * Sets the default connection timers and applies them to all persistent peers.
     * 
     * @param maxWatchdog how many watchdog to send.
     * @param watchdogTimeout how long we will wait watchdog to be replied per watchdog send.
     * @param idleCloseTimeout close if we donot received/send a messages on ready state during this period.
     */
    public void setConnectionTimeout(int maxWatchdog, long watchdogTimeout, long idleCloseTimeout) {
        // These defaults are static fields on Node, shared by every node in the JVM. Only
        // persistent peers are updated, and identical values return early without touching them.
        if (Node._default_idle_close_timer == idleCloseTimeout
                && Node._default_watchdog_timer == watchdogTimeout
                && Node._default_max_watchdog == maxWatchdog) {
            return;
        }
        Node._default_idle_close_timer = idleCloseTimeout;
        Node._default_watchdog_timer = watchdogTimeout;
        Node._default_max_watchdog = maxWatchdog;
        for (Peer peer : _node._persistentPeers) {
            peer.setConnectionIdleCloseTimeout(idleCloseTimeout);
            peer.setConnectionWatchdog(maxWatchdog, watchdogTimeout);
        }
        _logger.info("Set all connection timer for watchdog(" + maxWatchdog + "-" + watchdogTimeout + ") and idle close(" + idleCloseTimeout + ").");
    }

    /**
     * @see setConnectionTimeout
     * 
     * @return default watchdog timeout.
     */
    public long getDefaultWatchdogTimeout() {
        return Node._default_watchdog_timer;
    }

    public long getDefaultIdleCloseTimeout() {
        return Node._default_idle_close_timer;
    }

    public int getDefaultMaxWatchdog() {
        return Node._default_max_watchdog;
    }

    public boolean isThreadPoolBusy() {
        return _node.isThreadPoolBusy();
    }

    /**
     *@see setSenderQueueSize
     * @param peer
     * @return current size of the peer's send queue.
     */
    public int getSenderQueueSize(Peer peer) {
        // The peer must have a connection.
        return peer._connection._buffers._sendMessageQueue.size();
    }

    /**
     * Set Max Outstanding message a peer will accept.
     *
     * @param maxSize
     * @param peer not a null one.
     */
    public void setSenderQueueSize(Peer peer, int maxSize) {
        if (peer._connection._sendQueueSizeMax == maxSize) {
            return;
        }
        peer._connection._sendQueueSizeMax = maxSize;
        _logger.info("Peer " + peer.toString() + " 's send queue size setted to " + maxSize + ".");
    }

    /**
     * @see setSenderQueueSize
     * @return max messages.
     */
    public int getSenderQueueSizeMax(Peer peer) {
        return peer._connection._sendQueueSizeMax;
    }

    /**
     *
     * @param peer
     * @return largest send queue size of the peer.
     */
    public int getSenderQueueLargest(Peer peer) {
        return peer._connection._sendQueueLargest;
    }

    public boolean isLogPackets() {
        return _node._isLogPackets;
    }

    /**
     * Set to true to log packet. still need to make logger.fine to enable to log. 
     * @param isLog
     */
    public void setLogPackets(boolean isLog) {
        if (_node._isLogPackets == isLog) {
            return;
        }
        _node._isLogPackets = isLog;
        _logger.warning("Set Log Packet to " + isLog);
    }

    /**
     * a omniscient method.
     * return false to ignore a busy message,return true will send a TOO_BUSY reply.
     * be default send TOO_BUSY.
     *
     * @param message
     * @param peer the peer the message sent from
     *
     * @return
     */
    public boolean canRejectOnBusy(Message message, Peer peer) {
        return true;
    }

    public void resetStat() {
        // Only active peers have their statistics cleared.
        _node._threadPoolLargestQueueSize = 0;
        _node._taskFinished.set(0);
        _node._taskStarted.set(0);
        for (Peer peer : getActivePeers()) {
            peer._connection._sendQueueLargest = 0;
            peer._stat.reset();
        }
    }

    public void setDebugDisbaleReplyWacthdog(boolean isDisable) {
        _node._debugDisableReplyWatchdog = isDisable;
    }

    /**
     * Set Default socket send receive buffer in bytes.
     *
     * @param sendBufferSize
     * @param receiveBufferSize
     */
    public void setTcpBuffer(int sendBufferSize, int receiveBufferSize) {
        Node.setDefaultTcpBuffer(sendBufferSize, receiveBufferSize);
    }

    public void setWarningLantencyTime(int warningLatencyTimeInMillis) {
        Node._defaultWarningLatencyTime = warningLatencyTimeInMillis;
        // This reaches every peer the factory knows, not only this node's.
        for (Peer peer : PeerFactory.getInstance().getPeers()) {
            peer._stat.setWarningLatencyTime(warningLatencyTimeInMillis);
        }
    }
    
    public void setReconnectRetryTime(int retryTimeInSeconds) {
        _node.setReconnectRetryTime(retryTimeInSeconds);
    }
    
    public int getReconnectRetryTime() {
        return _node._reconnectRetryTime;
    }

    public boolean isEnableFailedAVP() {
        return _node._isEnableFailedAVP;
    }

    public void setEnableFailedAVP(boolean isEnableFailedAVP) {
        this._node._isEnableFailedAVP = isEnableFailedAVP;
    }

    /**
     *
     * @param isCheck
     */
    public void setCheckMessageFormat(boolean isCheck) {
        if (_node._isCheckMessageFormat != isCheck) {
            _logger.warning("Set Check Message Format to " + isCheck);
        }
        _node._isCheckMessageFormat = isCheck;
    }

    public boolean isCheckMessageFormat() {
        return _node._isCheckMessageFormat;
    }

    public void setCheckCEAOriginHost(boolean isCheck) {
        if (_node._isCheckCEAOriginHost != isCheck) {
            _logger.warning("Set Check CEA Origin-Host to " + isCheck);
        }
        _node._isCheckCEAOriginHost = isCheck;
    }

    public boolean isCheckCEAOriginHost() {
        return _node._isCheckCEAOriginHost;
    }

    @Override
    public String toString() {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        pw.printf("========= %s Firmware %d=============\n", _node._settings.productName(), _node._settings.firmwareRevision());
        pw.printf("Diameter ID %s on %s:%d\n", _node._settings.hostId(), _node._settings.host(), _node._settings.port());
        Runtime rt = Runtime.getRuntime();
        pw.printf("JVM memory free %dK , total %dK , max %dK , Active Thread %d.\n",
                rt.freeMemory() / 1024, rt.totalMemory() / 1024, rt.maxMemory() / 1024, Thread.activeCount());
        pw.printf("Thread pool active %d thread,task queue %d,remaining %d,largest queue size %d.\n",
                getThreadPoolSize(), getThreadPoolQueueSize(), getThreadPoolQueueRemaining(),
                getThreadPoolLargestQueueSize());
        NodeStatUtils statUtils = NodeStatUtils.getInstance();
        if (statUtils.isStartPeakSample()) {
            // The rate is count * 1000 / timespan. For example, 500 received in 250 ms prints 2000
            // Msg/s.
            pw.printf("Node Peak receive %d in %dms(%d Msg/s),send %d in %dms(%d Msg/s)\n",
                    statUtils._peakMaxReceived, statUtils._peakTimespan, statUtils._peakMaxReceived * 1000 / statUtils._peakTimespan,
                    statUtils._peakMaxSent, statUtils._peakTimespan, statUtils._peakMaxSent * 1000 / statUtils._peakTimespan);
        }
        pw.close();
        return sw.toString();
    }

    @Override
    public boolean notifySendFailed(Message message, Peer peer, SendFailedReason reason) {
        if (message.header().isRequest()) {
            Map<Integer, Message> map = _mapConnection2Map.get(peer._connection);
            if (map != null) {
                // Only requests are tracked, so a failed answer needs no cleanup.
                map.remove(message.header().hopByHopID());
            }
        }
        return false;
    }

    /**
     *
     * @param task
     * @param delay the delay in millisec
     */
    public void scheduleRepeatable(TimerTask task, long delay) {
        _logger.info("NodeManager schedule task " + task + " repeatable at  " + delay + " ms.");
        // The delay is used both as the first delay and as the period. _timer is non-null only
        // between start and stop.
        _timer.schedule(task, delay, delay);
    }

    /**
     * Returns a copy of the outstanding requests on the peer's connection.
     * @param peer
     * @return null if there is no connection or no outstanding request map.
     */
    List<Message> getPendingRequestList(Peer peer) {
        if (peer == null || peer._connection == null) {
            return null;
        }
        Map<Integer, Message> map = _mapConnection2Map.get(peer._connection);
        if (map == null) {
            return null;
        }
        // The copy lets callers iterate while answers remove entries. Null means there is no
        // connection or no outstanding request.
        return new ArrayList<Message>(map.values());
    }

    /**
     * not thread safe.
     *
     * @param peer
     * @param maxRetransmittingCounter  -1 to keep intact
     * @param retransmittingDelayMilli  -1 to keep intact ,only values over 1000 ms are applied.
     */
    public void setRetransmitParameter(Peer peer, int maxRetransmittingCounter, int retransmittingDelayMilli) {
        if (peer._connection._maxRetransmittingCounter != maxRetransmittingCounter
                && maxRetransmittingCounter >= 0) {
            peer._connection._maxRetransmittingCounter = maxRetransmittingCounter;
            _logger.info("Peer " + peer.toString() + " 's Max Retransmitting Counter has been set to " + maxRetransmittingCounter + ".");
        }
        // Long arithmetic avoids int overflow. 3000 ms gives 3,000,000,000 ns, which is past the
        // int range.
        long delayNs = retransmittingDelayMilli * 1000000L;
        // Only delays above 1000 ms are applied, so 1000 itself is ignored. The counter accepts
        // any value of 0 or more, and -1 keeps the current one.
        if (peer._connection._retransmittingDelayNanaTime != delayNs
                && retransmittingDelayMilli > 1000) {
            peer._connection._retransmittingDelayNanaTime = delayNs;
            _logger.info("Peer " + peer.toString() + " 's Retransmitting Delay has been set to " + retransmittingDelayMilli + "ms.");
        }
    }

    public void setRetransmitParameter(int maxRetransmittingCounter, int retransmittingDelayMilli) {
        // Persistent peers are updated first, then the defaults used by new connections.
        for (Peer peer : _node._persistentPeers) {
            setRetransmitParameter(peer, maxRetransmittingCounter, retransmittingDelayMilli);
        }

        if (Connection.DEFAULT_RETRANSMIT_COUNTER != maxRetransmittingCounter
                && maxRetransmittingCounter >= 0) {
            Connection.DEFAULT_RETRANSMIT_COUNTER = maxRetransmittingCounter;
            _logger.info("Default Max Retransmitting Counter has been set to " + maxRetransmittingCounter + ".");
        }
        long delayNs = retransmittingDelayMilli * 1000000L;
        if (Connection.DEFAULT_RETRANSMIT_DELAY_NS != delayNs
                && retransmittingDelayMilli > 1000) {
            Connection.DEFAULT_RETRANSMIT_DELAY_NS = delayNs;
            _logger.info("Default Retransmitting Delay has been set to " + retransmittingDelayMilli + "ms.");
        }
    }

    
    public void setSenderQueueSize(int maxSize) {
        // Active peers take any value, but the default only changes for a positive size.
        for(Peer peer : _node._activePeers){
            setSenderQueueSize(peer, maxSize);
        }
        if (Connection.DEFAULT_SEND_QUEUE_SIZE != maxSize && maxSize > 0) {
            Connection.DEFAULT_SEND_QUEUE_SIZE = maxSize;
            _logger.info("Default send queue size has been set to " + maxSize + ".");
        }
    }

    /**
     *
     * @param rejectPrecent the precent       that will perform a busy state.
     * @return the previous precent, or -1 if params is not between 0 and 100
     */
    public int setRejectPercent(int rejectPrecent) {
        // The range 0 to 100 is inclusive, and 0 turns rejection off.
        if (rejectPrecent < 0 || rejectPrecent > 100) {
            return -1;
        }
        int previous = _rejectPercent;
        _rejectPercent = rejectPrecent;
        return previous;
    }

    public int getRejectPercent() {
        return _rejectPercent;
    }

    boolean isRejectPercentBusy() {
        if (_rejectPercent <= 0) {
            return false;
        }
        // nextInt(100) yields 0 to 99. At 100 every call is busy, and at 30 about three in ten
        // are.
        int p = _random.nextInt(100);
        return p < _rejectPercent;
    }

    /**
     *
     * @param originHost
     * @return true set successfully, false if it is the same string
     */
    public boolean setDummyOriginHost(String originHost) {
        // Null clears the Origin-Host override. False is returned only when the same value is
        // already set.
        if (originHost == null) {
            _node._avpOriginHostDummy = null;
            _logger.info("DummyOriginHost has been set to null.");
            return true;
        }
        if (_node._avpOriginHostDummy != null
                && _node._avpOriginHostDummy.queryValue().equals(originHost)) {
            return false;
        }
        // The override is stored as an Origin-Host (264) AVP.
        _node._avpOriginHostDummy = new AVP_UTF8String(264, originHost);
        _logger.info("DummyOriginHost has been set to " + originHost + ".");
        return true;

    }

    public boolean setTracePeer(Peer peer) {
        // Peers are compared by reference.
        if (_node._tracedPeer == peer) {
            return false;
        }
        _node._tracedPeer = peer;
        _logger.info("===TRACE set to " + peer);
        return true;
    }

    public Peer getTracePeer() {
        return _node._tracedPeer;
    }

    private class RetransmittingTask extends TimerTask {

        /**
         * This list is reused on every run. It is only touched from the single timer thread.
         */
        private List<Message> _taskMessageList = new ArrayList<Message>();

        @Override
        public void run() {
            // The peers are copied first, so the scan iterates a snapshot taken at the start of
            // the run.
            List<Peer> peers = new ArrayList<Peer>(_node._persistentPeers);
            long nowNanaTime = System.nanoTime();
            for (Peer peer : peers) {
                // Each peer is guarded separately so one failing peer does not stop the others. An
                // exception escaping a TimerTask would also cancel the Timer and end all
                // retransmission.
                try {
                    runPeer(peer, nowNanaTime);
                } catch (Exception e) {
                    _logger.log(Level.WARNING, "RetransmittingTask Exception", e);
                }
            }
        }

        private void runPeer(Peer peer, long nowNanaTime) {
            Connection connection = peer._connection;
            if (connection == null) {
                return;
            }
            int pendingCount = 0;
            try {
                Map<Integer, Message> map = _mapConnection2Map.get(connection);
                // Keys are copied so the scan works on a fixed set while answers remove entries
                // concurrently. Without outstanding requests (after a reconnect, say) there is
                // nothing to scan, but the retransmit queue below is still processed.
                List<Integer> keys = map == null ? new ArrayList<Integer>() : new ArrayList<Integer>(map.keySet());
                for (Integer key : keys) {
                    Message msg = map.get(key);
                    // An outstanding request is handed to the connection for retransmission only
                    // when getSendTimeNano for this run exceeds the connection's retransmit delay.
                    // An answer may have removed it since the keys were copied.
                    if (msg != null && msg.getSendTimeNano(nowNanaTime) > connection._retransmittingDelayNanaTime) {
                        connection.retransmit(msg);
                        if (_logger.isLoggable(Level.FINE)) {
                            _logger.fine("Pending Request will be retransmitted to " + peer.toString()
                                    + ",message=" + msg);
                        }
                        pendingCount++;
                    }
                }
            } catch (Exception e) {
                // failures while scanning outstanding requests are ignored
            }

            Queue<Message> queue = connection.getRetransmitPendingRequestQueue();
            if (queue == null) {
                return;
            }
            int count = 0;
            //check max retransmit queue size
            int maxRemain = getSenderQueueSizeMax(peer);
            _taskMessageList.clear();
            _taskMessageList.addAll(queue);
            int failedCount = 0;
            for (Message pendingMessage : _taskMessageList) {
                if (pendingMessage.getSendTimeNano(nowNanaTime) <= peer._connection._retransmittingDelayNanaTime) {
                    continue;
                }
                // The check comes before the send, so one run can send up to maxRemain + 1
                // messages. With a maximum of 10, the eleventh still goes out and the twelfth
                // stops the loop.
                if (count > maxRemain) {
                    break;
                }
                try {
                    // prepareRetransmit runs before the counter check, so the counter it yields
                    // decides whether the message is given up.
                    pendingMessage.prepareRetransmit(connection);
                    // Once the counter passes the connection's maximum, the message is dropped
                    // from the queue and reported as a timeout. With a maximum of 0 this happens
                    // silently.
                    if (pendingMessage.getRetransmittingCounter() > connection._maxRetransmittingCounter) {
                        if (connection._maxRetransmittingCounter > 0) {
                            _logger.warning("Can NOT retransmit a request to " + connection.toString() + " because of retransmit more than "
                                    + connection._maxRetransmittingCounter + " times,message is " + pendingMessage);
                        }
                        queue.remove(pendingMessage);
                        notifySendFailed(pendingMessage, peer, SendFailedReason.timeout);
                        failedCount++;
                        continue;
                    }
                    // A peer that is not ready leaves the message queued for a later run. It does
                    // not count as a failure.
                    if (!isPeerReady(peer)) {
                        if (_logger.isLoggable(Level.FINE)) {
                            _logger.fine("Retransmitted request to " + peer.toString() + " failed"
                                    + ",message=" + pendingMessage);
                        }
                        continue;
                    }
                    // Both identifiers are kept, so the answer matches the original hop-by-hop id.
                    // The call also registers the message in the outstanding map again.
                    sendRequest(pendingMessage, peer, pendingMessage.getStateObject(), false, false);
                    if (_logger.isLoggable(Level.FINE)) {
                        _logger.fine("Retransmitted request to " + peer.toString()
                                + ",message=" + pendingMessage);
                    }
                    // The message leaves the queue only after a send succeeds. If sendRequest
                    // throws, it stays queued and is tried again on the next run.
                    queue.remove(pendingMessage);
                    count++;
                } catch (Exception e) {
                    _logger.log(Level.WARNING, "Retransmitting Pending request to peer "
                            + peer.toString() + " error,message:" + pendingMessage, e);
                }
            }
            // The summary is logged only when retransmission is enabled and something happened in
            // this run.
            if (connection._maxRetransmittingCounter > 0
                    && (count > 0 || failedCount > 0 || pendingCount > 0)) {
                _logger.info("Peer " + peer.toString() + " retransmitting status : Pending in " + pendingCount + " ,transmited " + count + " ,failed " + failedCount + " ,queue size " + queue.size() + ".");
            }
        }
    }
}
