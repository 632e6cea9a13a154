package com.hp.ocs.diameter.node;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A peer is different from a connection.
 * a peer keeps the information for/with remote side application.
 */
public class PeerFactory {
	/**
	 * One process-wide registry keyed by host id, so a host that reconnects gets its existing Peer
	 * back rather than a new one.
	 */
	private static PeerFactory _instance = new PeerFactory();
	
	private Map<String,Peer> _mapHostID2Peer = new ConcurrentHashMap<String,Peer>();
	
	private Logger _logger = Logger.getLogger("com.hp.ocs.diameter");
	
	public static PeerFactory getInstance(){
		return _instance;
	}
	
	public Peer getPeerClient(String hostID,String realm, Connection conn){
		
		// Purging before the lookup means a peer that has been down for a day is replaced by a
		// fresh Peer instead of being reused.
		removeTimeoutPeer();
		
		Peer peer = _mapHostID2Peer.get(hostID);
		
		if (peer != null) {
			// The reused peer is rebound to the new connection and its counters are zeroed, which
			// also clears its down time.
			peer.setConnection(conn);
			// reset Statistic.
			peer._stat.reset();
			
			if (_logger.isLoggable(Level.FINE)){
				_logger.fine("Reuse a Peer(Client) "+hostID+" at "+conn);
			}
			return peer;
		} 
		
		peer = new Peer(hostID,realm, conn);
		_mapHostID2Peer.put(hostID, peer);
		
		if (_logger.isLoggable(Level.FINE)){
			_logger.fine("Create a Peer(Client) "+hostID+" at "+conn);
		}
		return peer;
	}
	
	/**
	 * Returns the peer registered for the host id, reusing and resetting an existing one.
	 * @param hostID
	 * @param realm
	 * @param uri
	 * @throws UnsupportedURIException
	 */
	public Peer getPeerServer(String hostID, String realm, URI uri) throws UnsupportedURIException{
		
		removeTimeoutPeer();
		
		Peer peer = _mapHostID2Peer.get(hostID);
		
		if (peer != null) {
			peer.setURI(uri);
			// reset Statistic.
			peer._stat.reset();
			// reset connection timers.
			peer._connection._timers.reset();
			// reset connection statistic.
			peer._connection.reset();
			
			if (_logger.isLoggable(Level.FINE)){
				_logger.fine("Reuse a Peer(Server) "+hostID+" with "+uri);
			}
			return peer;
		} 
		
		// new one.
		peer = new Peer(hostID,realm, uri);
		_mapHostID2Peer.put(hostID, peer);
		
		if (_logger.isLoggable(Level.FINE)){
			_logger.fine("Create a Peer(Server) "+hostID+" with "+uri);
		}
		return peer;
	}

	/**
	 * @return A new arraylist of peers.
	 */
	public Collection<Peer> getPeers(){
		// A snapshot copy, so callers can iterate while peers are added or removed.
		return new ArrayList(_mapHostID2Peer.values());
	}
	
	/**
	 * Marks the peer as down; peers down for a day are removed later.
	 * @param peer
	 */
	public void down(Peer peer){
		
		removeTimeoutPeer();
		
		// The null check comes after the purge so every call still purges.
		if (peer == null) {
			return;
		}
			
		if (peer._stat != null){
			peer._stat._downTime = System.currentTimeMillis();
		}
		
	}
	
	private void removeTimeoutPeer(){
		// _downTime > 0 marks a peer that is down. PeerStat.reset sets it back to -1, so a reused
		// peer counts as up again.
		for (Peer peer:new ArrayList<Peer>(_mapHostID2Peer.values())) {
			if (peer._stat._downTime > 0){

				// Elapsed seconds against 86400, which is 24 hours. Example: a peer down 90000 s
				// ago is removed, one down 3600 s ago stays.
				if (((System.currentTimeMillis() - peer._stat._downTime)/1000) >= (1 * 60 * 60 * 24)){
					_mapHostID2Peer.remove(peer.hostID());
				}
			}
		}
	}
}
