/*
 * Routes incoming Diameter requests to per-session handlers in proxy mode, creating a session
 * through the subclass hook createSession when none exists and answering locally with a
 * Result-Code when a request cannot be handled. Each forwarded request carries a private state
 * record with its original hop-by-hop id, its session and the caller's state, which the answer and
 * send-failure paths use to restore the id and find the session. A concurrent map from Session-Id
 * to a session-and-timeout entry is shared by request handling, register/unregister and a daemon
 * timer thread. That thread fires expired timeouts and waits on the map's monitor, and stop wakes
 * and joins the thread that start created.
 */
package com.hp.ocs.diameter.proxy;

import com.hp.ocs.diameter.DiameterUtils;
import com.hp.ocs.diameter.message.AVP;
import com.hp.ocs.diameter.message.AVP_FailedAVP;
import com.hp.ocs.diameter.message.AVP_Grouped;
import com.hp.ocs.diameter.message.AVP_OctetString;
import com.hp.ocs.diameter.message.AVP_UTF8String;
import com.hp.ocs.diameter.message.AVP_Unsigned32;
import com.hp.ocs.diameter.message.Message;
import com.hp.ocs.diameter.message.MessageDictionary;
import com.hp.ocs.diameter.node.MessageDispatcher;
import com.hp.ocs.diameter.node.NodeManager;
import com.hp.ocs.diameter.node.NodeSettings;
import com.hp.ocs.diameter.node.NotARequestException;
import com.hp.ocs.diameter.node.NotAnAnswerException;
import com.hp.ocs.diameter.node.NotProxiableException;
import com.hp.ocs.diameter.node.Peer;
import com.hp.ocs.diameter.node.StaleConnectionException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/*
 * This class extends the node manager to support Diameter sessions in proxy mode. Subclasses must extend the 
 * class and implement a method that creates the appropriate session objects when the Diameter proxy receives
 * a new request from a client.
 */
public abstract class ProxySessionManager extends NodeManager {
	/**
	 * Stored as the forwarded request's state object; hopID keeps the id the request arrived with,
	 * so handleAnswer and notifySendFailed can put it back, and state is handed unchanged to the
	 * session's handleAnswer.
	 */
	private static class ProxyRequestState {
		Message request;
		Object state;
		ProxySession session;
		int hopID;
	}

	/**
	 * Map value pairing a session with its next timeout in System.currentTimeMillis terms; deleted
	 * marks an entry that the timer thread removes on its next pass, and findSession and
	 * getSessions already treat it as absent.
	 */
	private static class SessionAndTimeout {
		public ProxySession session;
		public long timeout;
		public boolean deleted;

		public SessionAndTimeout(ProxySession session) {
			this.session = session;
			// Computed once here; later changes reach the timer thread only through updateTimeouts
			// or after handleTimeout fires.
			this.timeout = session.calcNextTimeout();
			this.deleted = false;
		}
	}

	/**
	 * Returned by ProxySession.handleRequest when the session sends its own answer, so
	 * handleRequest sends none.
	 */
	public static final int MANUAL_ANSWER = -1;
	/**
	 * createSession result meaning no session may be made; handleRequest then answers with
	 * handleRequestNoSession's code instead of the error path.
	 */
	public static final int CREATE_SESSION_NOT_ALLOWED = 0;

	/**
	 * Also the monitor the timer thread waits on; register, unregister, updateTimeouts and stop
	 * notify it to end the wait early.
	 */
	private final Map<String, SessionAndTimeout> _mapSessionID2SessionAndTimeout = new ConcurrentHashMap<String, SessionAndTimeout>();
	protected final Set<Peer> _destPeers = new HashSet<Peer>();
	protected Logger _logger = Logger.getLogger("com.hp.ocs.diameter");
	private Thread _timerThread;
	/**
	 * Minimum timeout found by the timer thread, reset to Long.MAX_VALUE at the start of each
	 * pass; register and updateTimeouts wake the thread only when a new timeout is earlier than
	 * this.
	 */
	private long _earliestTimeout = Long.MAX_VALUE;
	/**
	 * volatile so the timer loop sees the write made by stop on another thread.
	 */
	private volatile boolean _stop = false;
	/**
	 * High-water mark of the map size, updated only in register and unregister.
	 */
	private int _maxSessionCount;
	/**
	 * When false, forwardAnswer removes this node's own Proxy-Info from answers before passing
	 * them on.
	 */
	private boolean _reserveLocalProxyInfo;

	public ProxySessionManager(NodeSettings settings) {
		super(settings);
	}

	@Override
	public void start() throws IOException {
		if (_logger.isLoggable(Level.FINE)) {
			_logger.log(Level.FINE, "Starting session manager");
		}
		super.start();
		// Cleared so the timer loop can run again after an earlier stop; the thread is a daemon,
		// so it does not keep the JVM alive.
		_stop = false;
		_timerThread = new TimerThread();
		_timerThread.setDaemon(true);
		_timerThread.start();
	}

	@Override
	public void stop() {
		if (_logger.isLoggable(Level.FINE)) {
			_logger.log(Level.FINE, "Stopping session manager");
		}
		super.stop();

		// Set before notifying, so a timer thread woken from its wait sees the flag and exits
		// instead of waiting up to another 10 s; join then blocks until its loop ends.
		_stop = true;
		synchronized (_mapSessionID2SessionAndTimeout) {
			_mapSessionID2SessionAndTimeout.notifyAll();
		}
		try {
			_timerThread.join();
		} catch (InterruptedException x) {
			_logger.log(Level.WARNING, "Error", x);
		}
	}

	/*
	 * Adds a Diameter Host to the list of destination servers. This list
	 * contains all the servers that this proxy forwards requests to. The peer
	 * is also added as a persistent peer.
	 * 
	 * @param peer The peer that maps the destination server.
	 */
	public void addDestinationPeer(Peer peer) {
		super.addPersistentPeer(peer);
		// The peer becomes persistent in the node manager first, then joins the set returned by
		// getDestPeers.
		_destPeers.add(peer);
	}

	/*
	 * Removes a Diameter Host previously added in the addDestinationPeer()
	 * method.
	 * 
	 * @param peer The peer that maps the destination server.
	 */
	public void removeDestinationPeer(Peer peer) {
		super.removePersistentPeer(peer);
		_destPeers.remove(peer);
	}

	@Override
	protected void handleRequest(Message request, Peer peer) {
		if (_logger.isLoggable(Level.FINE)) {
			_logger.log(Level.FINE, "Handling request, command_code=" + request.header().commandCode());
		}
		// Checks run in a fixed order and each rejection sends exactly one answer and returns:
		// unsupported command gives 3001, two or more Session-Ids give 5009, none gives 5005, then
		// decode errors, then validatingRequest.
		if (!isSupported(request, peer)) {
			_logger.warning("Received a invalid request from " + peer.toString() + ". unsupport command code:"
					+ request.header().commandCode());
			sendAnswerForRequest(peer, request, 3001); // 3001 unsupport command
														// code
			return;
		}
		// compatible to more than one session-id.
		Iterator<AVP> itor_sessionid = request.iterator(263); // Session-Id
		// Only the first Session-Id is read; the iterator is then used to tell whether a second
		// one follows.
		String sessionID = itor_sessionid.hasNext() ? new AVP_UTF8String(itor_sessionid.next()).queryValue() : null;
		if (itor_sessionid.hasNext()) {
			_logger.warning("Found too many session-id from peer " + peer.toString() + ",message:\n"
					+ request.getDictionary());
			if (isEnableFailedAVP()) {
				// The iterator's next element is the second Session-Id, which is reported as the
				// offending AVP.
				sendAnswerForRequest(peer, request, 5009, new AVP_FailedAVP(itor_sessionid.next()));
			} else {
				sendAnswerForRequest(peer, request, 5009);
			}
			return;
		}
		if (sessionID == null) {
			_logger.log(Level.WARNING, "Cannot handle request - no Session-Id AVP in request");
			if (isEnableFailedAVP()) {
				// 5005 missing AVP, 279 Failed-AVP
				sendAnswerForRequest(peer, request, 5005, new AVP_Grouped(279,
						new AVP[] { new AVP_UTF8String(263, "") }));
			} else {
				sendAnswerForRequest(peer, request, 5005);
			}
			return;
		}
		// Trimmed so that, for example, " abc " and "abc" reach the same session.
		sessionID = sessionID.trim();
		// Decode errors found while parsing are answered with the parser's last result code and,
		// if enabled, its Failed-AVP.
		if (request.haveErrorCode()) {
			_logger.warning("Received a invalid request from " + peer.toString() + ". Decode error.");
			if (isEnableFailedAVP()) {
				sendAnswerForRequest(peer, request, request.getLastResultCode(), request.getFailedAVP());
			} else {
				sendAnswerForRequest(peer, request, request.getLastResultCode());
			}
			return;
		}
		// Subclass hook; any value other than 2001 becomes the answer's Result-Code and stops
		// processing.
		int resultCode = validatingRequest(request, peer);
		if (resultCode != 2001) {
			if (isEnableFailedAVP()) {
				sendAnswerForRequest(peer, request, resultCode, request.getFailedAVP());
			} else {
				sendAnswerForRequest(peer, request, resultCode);
			}
			return;
		}
		ProxySession session = findSession(sessionID);
		if (session != null) {
			int sessionResult = session.handleRequest(request, peer);
			// Neither MANUAL_ANSWER nor 2001 produces an answer here; any other code is sent back,
			// with the session's Failed-AVP only when Failed-AVP reporting is enabled.
			if (sessionResult != ProxySessionManager.MANUAL_ANSWER && sessionResult != 2001) {
				sendAnswerForRequest(peer, request, sessionResult,
						isEnableFailedAVP() ? session.getFailedAVP() : null);
			}
		} else {
			// A 2001 result only counts if createSession also registered a session under this id;
			// otherwise 5002 is answered below.
			resultCode = createSession(sessionID, request, peer);
			if (resultCode == 2001) {
				session = findSession(sessionID);
				if (session == null) {
					_logger.warning("Can not find valid session object for session id :" + sessionID
							+ ",Maybe invalid session state!");
					sendAnswerForRequest(peer, request, 5002);// unknow
																// session-id
				} else {
					if (_logger.isLoggable(Level.FINE)) {
						_logger.log(Level.FINE, "Create session - Session-Id '" + session.sessionId());
					}
					resultCode = session.handleRequest(request, peer);
					if (resultCode != ProxySessionManager.MANUAL_ANSWER && resultCode != 2001) {
						sendAnswerForRequest(peer, request, resultCode,
								isEnableFailedAVP() ? session.getFailedAVP() : null);
					}
				}
			} else {
				if (resultCode == CREATE_SESSION_NOT_ALLOWED) {
					_logger.log(Level.WARNING, "Cannot handle request - Session-Id '" + sessionID
							+ " does not allow create new session.");
					resultCode = handleRequestNoSession(request, peer);
					sendAnswerForRequest(peer, request, resultCode);
				} else {
					_logger.log(Level.WARNING, "Cannot handle request - Session-Id '" + sessionID
							+ " create session failed,result-code:" + resultCode);
					// A failed createSession may still have registered a session; its Failed-AVP
					// is used for the answer, and it is then unregistered so the id does not
					// linger in the map.
					session = findSession(sessionID);
					AVP_FailedAVP failedAVP = session == null ? null : session.getFailedAVP();
					if (session != null && failedAVP != null) {
						sendAnswerForRequest(peer, request, resultCode, failedAVP);
					} else {
						sendAnswerForRequest(peer, request, resultCode);
					}
					if (session != null) {
						unregister(session);
					}
				}
			}
		}
	}

	/**
	 * Builds an answer from the request's header and dictionary, then adds Result-Code, this
	 * node's host and realm, every non-null extra AVP, the request's Proxy-Info and, if none of
	 * the extras was a Failed-AVP, the dictionary's one. Null extras are skipped, so callers can
	 * pass a session's possibly-null Failed-AVP directly.
	 */
	public void sendAnswerForRequest(Peer peer, Message request, int errorCode, AVP... avps) {
		if (_logger.isLoggable(Level.FINE)) {
			_logger.fine("Send an Answer result " + errorCode + " to peer " + peer.toString());
		}
		Message answer = new Message();
		answer.prepareResponse(request);

		MessageDictionary dict = request.getDictionary();
		dict.prepareResponseAVP(answer);

		// Diameter protocol errors (3xxx) carry the Error bit; for example 3001 sets it while 5005
		// and 2001 do not.
		if (errorCode > 3000 && errorCode < 4000) {
			answer.header().setError(true);
		}
		answer.add(new AVP_Unsigned32(268, errorCode)); // Result-Code
		addOurHostAndRealm(answer);
		boolean findFailedAVP = false;
		for (AVP avp : avps) {
			if (avp != null) {
				answer.add(avp);
				if (avp.code() == 279) { // Failed-AVP
					findFailedAVP = true;
				}
			}
		}

		// copy the Proxy-Info AVPs of the request into the answer
		DiameterUtils.copyProxyInfo(request, answer);
		// add the dictionary's Failed-AVP unless one was already added
		if (isEnableFailedAVP() && dict.getFailedAVP() != null && !findFailedAVP) {
			answer.add(dict.getFailedAVP());
		}

		// Runs after every AVP is added, so the mandatory flags cover all of them.
		DiameterUtils.setMandatory_RFC3588(answer);
		try {
			// A NotAnAnswerException is only logged; the caller is not told that no answer went
			// out.
			answer(answer, peer);
		} catch (NotAnAnswerException e) {
			_logger.log(Level.WARNING, "Error", e);
		}
	}

	/*
	 * Returns the result code sent to the sender of a request for an unknown
	 * session when creating a new session is not allowed. Defaults to 5002
	 * (unknown session). Override this method to change it in a subclass.
	 */
	protected int handleRequestNoSession(Message request, Peer peer) {
		return 5002;
	}

	/*
	 * Create a new session from this message if possible. This method must
	 * return a result code: 2001 on success, CREATE_SESSION_NOT_ALLOWED if no
	 * session may be created, or an error result code otherwise.
	 */
	protected abstract int createSession(String sessionID, Message request, Peer from);

	/*
	 * Returns whether this type of message is supported or not.
	 */
	protected abstract boolean isSupported(Message m, Peer from);

	@Override
	protected void handleAnswer(Message answer, Peer peer, Message msgRequest) {
		if (answer == null) {
			_logger.log(Level.WARNING, "Answer is null from " + peer.toString() + " for request "
					+ msgRequest.getDictionary());
			return;
		}
		// Requests sent through forwardRequest carry a ProxyRequestState; an answer whose request
		// has none is logged and dropped.
		ProxyRequestState state = (ProxyRequestState) msgRequest.getStateObject();
		if (state == null) {
			_logger.log(Level.WARNING, "state is null in answer " + answer.getDictionary() + " from " + peer.toString()
					+ " for request " + msgRequest.getDictionary());
			return;
		}
		if (_logger.isLoggable(Level.FINE)) {
			_logger.log(Level.FINE, "Handling answer, command_code=" + answer.header().commandCode());
		}
		Iterator<AVP> itor_sessionid = answer.iterator(263); // Session-Id
		String sessionID = itor_sessionid.hasNext() ? new AVP_UTF8String(itor_sessionid.next()).queryValue() : null;
		if (itor_sessionid.hasNext()) {
			_logger.warning("Found too many session-id from peer " + peer.toString() + ",message:\n"
					+ answer.getDictionary());
			_logger.warning("Use the first session-id:" + sessionID);
		}
		if (sessionID == null) {
			_logger.warning("Can not find session-id from Answer:" + answer.getDictionary() + ".\ntry to use session:"
					+ state.session);
		}
		ProxySession session = sessionID != null ? findSession(sessionID) : state.session;
		if (session == null) {
			_logger.log(
					Level.WARNING,
					"Can not find Session from Answer's session id:" + sessionID
							+ " and state.session, try find session from request...");
			Iterator<AVP> itor_request = msgRequest.iterator(263);
			String requestSessionID = itor_request.hasNext() ? new AVP_UTF8String(itor_request.next()).queryValue()
					: null;
			if (requestSessionID == null) {
				_logger.warning("Can not find session-id from Answer's request:" + msgRequest.getDictionary());
			}
			if (requestSessionID != null) {
				session = findSession(requestSessionID);
			}
			if (session == null) {
				_logger.warning("Can not deliver because a unexist session " + requestSessionID
						+ " while receiving a Answer: " + answer.getDictionary());
				return;
			}
		}

		// restore the hop-by-hop id of the original request
		if (_logger.isLoggable(Level.FINE)) {
			_logger.log(Level.FINE,
					"Replace hop-by-hop-id:" + answer.header().hopByHopID() + "=>" + state.hopID + " for EndID:"
							+ answer.header().endToEndID());
		}
		// The answer leaves with the hop-by-hop id the client used, so the client can match it to
		// its own request.
		answer.header().setHopByHopIdentifier(state.hopID);
		if (_logger.isLoggable(Level.FINE)) {
			answer.getDictionary(true);
		}
		session.handleAnswer(answer, state.state, peer);
	}

	/*
	 * Return the destination peers
	 */
	public Collection<Peer> getDestPeers() {
		// Returns the live set, so later addDestinationPeer and removeDestinationPeer calls show
		// through it.
		return _destPeers;
	}

	/*
	 * Register a session to receive timeout notifications.
	 */
	public void register(ProxySession session) {
		// A session with an id already present replaces the old entry. The timer is woken only for
		// an earlier timeout: if it is waiting with an earliest timeout of 5000 and this session's
		// timeout is 3000, it rescans now.
		SessionAndTimeout st = new SessionAndTimeout(session);
		_mapSessionID2SessionAndTimeout.put(session.sessionId(), st);
		if (st.timeout < _earliestTimeout) {
			synchronized (_mapSessionID2SessionAndTimeout) {
				_mapSessionID2SessionAndTimeout.notifyAll();
			}
		}
		if (_maxSessionCount < _mapSessionID2SessionAndTimeout.size()) {
			_maxSessionCount = _mapSessionID2SessionAndTimeout.size();
		}
	}

	/*
	 * Remove a given session from the list of timeout notifications.
	 */
	public void unregister(ProxySession session) {
		if (_logger.isLoggable(Level.FINE)) {
			_logger.log(Level.FINE, "Unregistering session " + session.sessionId());
		}
		SessionAndTimeout s = _mapSessionID2SessionAndTimeout.get(session.sessionId());
		if (s == null) {
			_logger.log(Level.WARNING, "Could not find session " + session.sessionId());
			return;
		}
		// From any other thread the entry is removed at once; inside the timer thread, such as
		// from handleTimeout, it is only flagged, and the next pass removes it.
		if (Thread.currentThread() != _timerThread) {
			_mapSessionID2SessionAndTimeout.remove(session.sessionId());
		} else {
			s.deleted = true;
		}

		// Wakes the timer thread only while no earlier timeout is recorded.
		if (_earliestTimeout == Long.MAX_VALUE) { // timer thread has no pending timeout
			synchronized (_mapSessionID2SessionAndTimeout) {
				_mapSessionID2SessionAndTimeout.notify();
			}
		}
		if (_maxSessionCount < _mapSessionID2SessionAndTimeout.size()) {
			_maxSessionCount = _mapSessionID2SessionAndTimeout.size();
		}
	}

	/*
	 * Update timeout information for a session that is already registered.
	 */
	public void updateTimeouts(ProxySession session) {
		// Sessions never registered, or already removed, are ignored.
		SessionAndTimeout ts = _mapSessionID2SessionAndTimeout.get(session.sessionId());
		if (ts == null) {
			return;
		}
		ts.timeout = session.calcNextTimeout();
		if (ts.timeout < _earliestTimeout) {
			synchronized (_mapSessionID2SessionAndTimeout) {
				_mapSessionID2SessionAndTimeout.notify();
			}
		}
	}

	/*
	 * Forward a message to a given destination server.
	 */
	public void forwardRequest(Message m, Peer to, ProxySession session, Object state) throws StaleConnectionException,
			NotARequestException, NotProxiableException {
		ProxyRequestState requestState = new ProxyRequestState();
		requestState.request = m;
		requestState.state = state;
		requestState.session = session;
		// keep the original hop-by-hop id to restore it in the answer
		requestState.hopID = m.header().hopByHopID();
		if (_logger.isLoggable(Level.FINE)) {
			_logger.log(Level.FINE,
					"Save Proxy hop-by-hop-id:" + requestState.hopID + " for EndID:" + m.header().endToEndID());
		}

		// Only a StaleConnectionException restores the id; the other declared exceptions pass
		// through as thrown.
		try {
			super.forwardRequest(m, to, requestState);
		} catch (StaleConnectionException e) {
			// not sent: the request gets back its own hop-by-hop id, so that an answer to it
			// matches at the sender
			m.header().setHopByHopIdentifier(requestState.hopID);
			throw e;
		}
	}

	/*
	 * Forward an answer message to a given destination server.
	 */
	@Override
	public void forwardAnswer(Message m, Peer to) throws StaleConnectionException, NotAnAnswerException,
			NotProxiableException {

		// Scans from the last AVP backwards and removes only the first Proxy-Info whose Proxy-Host
		// equals this node's host id. With AVPs [Session-Id, Proxy-Info(other), Proxy-Info(self)],
		// index 2 is removed. Removal waits until after the scan, and a parse error is logged with
		// the answer forwarded unchanged.
		if (!_reserveLocalProxyInfo) {
			// remove local host proxy-info
			int proxyIdx = -1;
			try {
				for (int i = m.size() - 1; i >= 0; i--) {
					AVP avp = m.get(i);
					if (avp.code() == 284) { // Proxy-Info
						for (AVP subavp : new AVP_Grouped(avp).queryAVPs()) {
							if (subavp.code() == 280) { // Proxy-Host
								String server = new AVP_OctetString(subavp).queryValueAsString();
								if (_settings.hostId().equals(server)) {
									proxyIdx = i;
									// Leaves only the sub-AVP loop; the check below then leaves
									// the outer one.
									break; // only remove one identity
								}
							}
						}
						if (proxyIdx >= 0) {
							break;
						}
					}
				}
			} catch (Exception ex) { // fault tolerant
				_logger.log(Level.WARNING, "parse message error!", ex);
			}
			if (proxyIdx >= 0) {
				m.remove(proxyIdx);
			}
		}

		super.forwardAnswer(m, to);
	}

	/*
	 * Finds a session in this proxy.
	 */
	private ProxySession findSession(String id) {
		if (id != null) {
			// Ids are trimmed before lookup; an entry flagged deleted counts as missing.
			id = id.trim();
		}
		SessionAndTimeout ts = _mapSessionID2SessionAndTimeout.get(id);
		return ts == null || ts.deleted ? null : ts.session;
	}

	/**
	 * Each pass copies the map into a HashMap, drops deleted entries from both, fires
	 * handleTimeout for entries whose timeout is before the pass start, recomputes their timeout
	 * and keeps the minimum in _earliestTimeout.
	 */
	private class TimerThread extends Thread {
		public TimerThread() {
			super("SessionManager timer thread");
		}

		@Override
		public void run() {
			while (!_stop) {
				long startTime = System.currentTimeMillis();
				_earliestTimeout = Long.MAX_VALUE;

				Iterator<Map.Entry<String, SessionAndTimeout>> it = new HashMap<String, SessionAndTimeout>(
						_mapSessionID2SessionAndTimeout).entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<String, SessionAndTimeout> entry = it.next();
					SessionAndTimeout sat = entry.getValue();
					if (sat == null || sat.deleted) {
						// Removes from the copy being iterated and from the shared map.
						it.remove();
						_mapSessionID2SessionAndTimeout.remove(entry.getKey());
						continue;
					}
					ProxySession session = sat.session;
					// Strictly earlier than the pass start; a timeout equal to startTime waits for
					// a later pass.
					if (sat.timeout < startTime) {
						session.handleTimeout();
						entry.getValue().timeout = session.calcNextTimeout();
					}
					_earliestTimeout = Math.min(_earliestTimeout, entry.getValue().timeout);
				}
				long endTime = System.currentTimeMillis();
				// If the earliest timeout already passed during this pass, the loop runs again
				// without waiting.
				if (_earliestTimeout > endTime) {
					synchronized (_mapSessionID2SessionAndTimeout) {
						try {
							// Waits 10 s, or less if notified; the next pass then fires whatever
							// has expired by then, and an interrupt just leads to the _stop check.
							_mapSessionID2SessionAndTimeout.wait(10000); // timeout maximum is 10 s
						} catch (InterruptedException x) {
						}
					}
				}
			}
		}
	}

	/*
	 * session count
	 */
	public int getSessionCount() {
		// Counts entries flagged deleted that the timer thread has not yet removed.
		return _mapSessionID2SessionAndTimeout.size();
	}

	public int getSessionCountMax() {
		return _maxSessionCount;
	}

	public Collection<ProxySession> getSessions() {
		// Returns a new list that leaves out entries flagged deleted; later changes to the map do
		// not reach it.
		List<ProxySession> lst = new ArrayList<ProxySession>();
		for (SessionAndTimeout s : Collections.unmodifiableCollection(_mapSessionID2SessionAndTimeout.values())) {
			if (!s.deleted) {
				lst.add(s.session);
			}
		}
		return lst;
	}

	/**
	 * encode grouped proxy-info AVP.
	 * 
	 * @param proxyState
	 *            #AVP(33,Proxy-State)
	 * @param addition
	 *            addition AVPs
	 * @return add Grouped Proxy-Info AVP
	 */
	public AVP addProxyInfo(Message message, String proxyState, AVP... addition) {
		try {
			// Two slots for Proxy-Host and Proxy-State come first, then the extra AVPs; for two
			// extras the array holds 4. The Proxy-Host is this node's host id, the value
			// forwardAnswer later looks for. On any exception it logs and returns null.
			AVP[] proxy_info = new AVP[addition.length + 2];
			proxy_info[0] = new AVP_OctetString(280, _settings.hostId()); // Proxy-Host
			proxy_info[1] = new AVP_OctetString(33, proxyState); // Proxy-State
			System.arraycopy(addition, 0, proxy_info, 2, addition.length);
			AVP_Grouped avp = new AVP_Grouped(284, proxy_info); // Proxy-Info
			message.add(avp);
			return avp;
		} catch (Exception ex) {
			_logger.log(Level.WARNING, "Set Proxy-Info failed:" + ex.getMessage(), ex);
			return null;
		}
	}

	public void setReserveLocalProxyInfo(boolean reserved) {
		// Repeating the current value does nothing and logs nothing.
		if (_reserveLocalProxyInfo == reserved) {
			return;
		}
		_logger.info("setReserveLocalProxyInfo to " + reserved);
		_reserveLocalProxyInfo = reserved;
	}

    @Override
    public boolean notifySendFailed(Message msg,Peer peer,MessageDispatcher.SendFailedReason reason) {
        //unknow peer exception include unknow destHost in msg
        if (super.notifySendFailed(msg, peer, reason)) {
            return true;
        }
        Iterator<AVP> itor_sessionid = msg.iterator(263); // Session-Id
        String sessionID = itor_sessionid.hasNext() ? new AVP_UTF8String(itor_sessionid.next()).queryValue() : null;
        if (sessionID == null) {
            _logger.log(Level.WARNING, "Cannot handle message in notifySendFailed"
                    + " - no Session-Id AVP in request : " + msg.getDictionary());
            return false;
        }
        sessionID = sessionID.trim();
        ProxySession session = findSession(sessionID);
        if (session == null) {
            _logger.log(Level.WARNING, "Cannot handle message in notifySendFailed"
                    + " - no Session for Session-Id : " + sessionID
                    + ",Message:\n"
                    + msg.getDictionary());

            return false;
        }
        // Only requests sent through forwardRequest carry a ProxyRequestState; their original
        // hop-by-hop id is restored before the session sees them.
        if (msg.header().isRequest() && msg.getStateObject() instanceof ProxyRequestState) {
            ProxyRequestState state = (ProxyRequestState) msg.getStateObject();
            msg.header().setHopByHopIdentifier(state.hopID);
        }
        session.notifySendFailed(msg, peer, reason);
        return true;
    }

    /**
     * Default accepts every request; an override returns any other result code to reject it with
     * that code.
     */
    protected int validatingRequest(Message request, Peer peer) {
        return 2001;
    }
}
