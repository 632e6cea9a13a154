package com.hp.ocs.utils;

import com.hp.siu.logging.Level;
import com.hp.siu.logging.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * This utility is used to track information that belongs to the request
 * serviced by the current thread. For example, within a WebServiceBase
 * descendant, a servlet with multiple users would like to maintain state
 * information that is specific to each client request. To do this, the
 * ThreadLocalManager keeps a separate key/value map for each thread.
 * 
 */
public class ThreadLocalManager {
	private static ThreadLocalManager _instance = new ThreadLocalManager();

	public static ThreadLocalManager getInstance() {
		return _instance;
	}

	/**
	 * Put an object in the thread map
	 * 
	 * @param key
	 * @param data
	 * @return
	 */
	public Object put(String key, Object data) {
		/* Get the map */

		Map map = (Map) _local.get();
		// The map is created on the first put. Get and remove on a thread that never stored
		// anything return null without creating one.
		if (map == null) {
			map = new HashMap();
			if (_log.isLoggable(Level.DEBUG4))
				_log
						.logDebug4(Thread.currentThread()
								+ " Create ThreadLocal Map.");
			_local.set(map);
		}

		if (_log.isLoggable(Level.DEBUG4))
			_log.logDebug4(Thread.currentThread() + " put " + key + " -> "
					+ data);
		// Returns the previous value for the key, or null. Entries stay until removed, for as long
		// as the thread lives.
		return map.put(key, data);
	}

	/**
	 * Get an object from the thread map
	 * 
	 * @param key
	 * @return
	 */
	public Object get(String key) {
		Object retval = null;
		Map map = (Map) _local.get();
		if (map != null)
			retval = map.get(key);
		if (_log.isLoggable(Level.DEBUG4))
			_log.logDebug4(Thread.currentThread() + " get " + key + " -> "
					+ retval);
		return retval;
	}
	
	/**
	 * Remove an object from the thread map
	 * 
	 * @param key
	 * @return
	 */
	public Object remove(String key) {
		if (_log.isLoggable(Level.DEBUG4))
			_log.logDebug4(Thread.currentThread() + " remove " + key);
		
		Map map = (Map) _local.get();
		if (map == null)
			return null;
		return map.remove(key);
	}

	/**
	 * Each thread reads and writes only its own map.
	 */
	private ThreadLocal _local = new ThreadLocal();

	private ThreadLocalManager() {
	}

	private static final Logger _log = Logger.getLogger(ThreadLocalManager.class
			.getName(), "com.hp.usage.soap.message_catalog");
}
