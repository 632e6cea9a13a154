package com.hp.bon.commands;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Manages the application commands. Commands are only function
 * pointer.<br/>
 * <br/>
 * If the application need implement the commands, it can call
 * {@link #addObserver(Object)} once when application is initialized, with an
 * object which has the following methods. All these methods will not have any
 * paramters, and will return a char(except parameter changed handler: {@link CommandParameterChanged}). <br/>
 * @see {@link CommandChangeAppStatus},{@link CommandParameterChanged}
 */
public class RemoteCommandManager {

	private RemoteCommandManager() {
	}

	/**
	 * Get singleton instance.
	 * 
	 * @return singleton instance.
	 */
	public static RemoteCommandManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Initialized before LOG at class load, so the constructor must not use LOG.
	 */
	private static RemoteCommandManager INSTANCE = new RemoteCommandManager();

	private Map<Object, Map<Character, Method>> _mapObserver2AppStatus2Method = new HashMap<Object, Map<Character, Method>>();

	private Map<Object, Map<String, Method>> _mapObserver2Para2Method = new HashMap<Object, Map<String, Method>>();

	/**
	 * Add an observer which annotated with {@link CommandChangeAppStatus} and
	 * {@link CommandParameterChanged} for this manager.
	 * 
	 * @param observer
	 */
	public void addObserver(Object observer) {
		// An observer may register only once; lookup uses the observer's equals and hashCode.
		if (_mapObserver2AppStatus2Method.get(observer) != null) {
			throw new IllegalArgumentException("Observer " + observer
					+ " has already registered to CommandChangeAppStatus!");
		}
		Map<Character, Method> map = new HashMap<Character, Method>();
		// Stored before scanning, so an exception on a later method leaves this observer
		// registered with the methods mapped so far.
		_mapObserver2AppStatus2Method.put(observer, map);
		// getMethods returns public methods only, inherited ones included; annotated non-public
		// methods are never registered.
		for (Method m : observer.getClass().getMethods()) {
			if (m.isAnnotationPresent(CommandChangeAppStatus.class) == false)
				continue;
			if (m.getParameterTypes().length != 0) {
				throw new IllegalArgumentException("Observer " + observer
						+ " method " + m + " must not have any parameters!");
			}
			CommandChangeAppStatus annoAppChanged = m
					.getAnnotation(CommandChangeAppStatus.class);
			// A later method with the same status character replaces the earlier one.
			map.put(annoAppChanged.value(), m);
			LOG
					.info("Registered command observer " + observer + "." + m
							+ " for CommandChangeAppStatus "
							+ annoAppChanged.value());
		}

		// Parameter Observers
		if (_mapObserver2Para2Method.get(observer) != null) {
			throw new IllegalArgumentException("Observer " + observer
					+ " has already registered to CommandParameterChanged!");
		}
		Map<String, Method> paraMap = new HashMap<String, Method>();
		_mapObserver2Para2Method.put(observer, paraMap);
		for (Method m : observer.getClass().getMethods()) {
			if (m.isAnnotationPresent(CommandParameterChanged.class) == false)
				continue;
			if (m.getParameterTypes().length != 0) {
				throw new IllegalArgumentException("Observer " + observer
						+ " method " + m + " must not have any parameters!");
			}
			CommandParameterChanged annoParaChanged = m
					.getAnnotation(CommandParameterChanged.class);
			// For example, group "db" and name "timeout" give the key "db/timeout".
			String key = annoParaChanged.group()+"/"+annoParaChanged.name();
			paraMap.put(key, m);
			LOG.info("Registered command observer " + observer + "." + m
					+ " for CommandParameterChanged " + key);
		}

	}



	/**
	 * Switch the application status
	 * @param status also application status constant
	 * @return the status after switch
	 */
	public char switchAppStatus(char status) {
		// Observers are visited in HashMap order, and the first one whose method returns a
		// Character decides the result. An observer with no method for this status aborts the
		// whole call with an exception.
		for (Object ob : _mapObserver2AppStatus2Method.keySet()) {
			Method m = _mapObserver2AppStatus2Method.get(ob).get(status);
			if (m == null)
				throw new IllegalArgumentException(
						"Invalid command switchAppStatus(" + status + ")");
			try {
				Object o = m.invoke(ob);
				if (o instanceof Character) {
					return (Character) o;
				}
			} catch (Exception e) {
				// A failing observer is only logged, and the next observer is tried.
				RemoteCommandManager.LOG.log(Level.SEVERE, "Execute observer "
						+ ob + "." + m + " error ", e);
			}
		}
		// Returned when no observer produced a Character, including when none is registered.
		return '#';
	}

	/**
	 * Called by remote when a Converged Parameter changed.
	 * 
	 * @param convergeId
	 *            the id of the converged parameter changed
	 * @return whether the handle is successful
	 */
	public boolean onParameterChanged(int convergeId, String moduleName, String paraName) {
		// Each observer with a method registered under "moduleName/paraName" is called; a failing
		// one is only logged. False when no such method ran without error.
		String key = moduleName + "/" + paraName;
		boolean handled = false;
		for (Object ob : _mapObserver2Para2Method.keySet()) {
			Method m = _mapObserver2Para2Method.get(ob).get(key);
			if (m == null)
				continue;
			try {
				m.invoke(ob);
				handled = true;
			} catch (Exception e) {
				RemoteCommandManager.LOG.log(Level.SEVERE, "Execute observer "
						+ ob + "." + m + " error ", e);
			}
		}
		return handled;
	}

	private RemoteCommandImpl _commandImpl;

	/**
	 * Get the RemoteCommandInterface implementation for this application.
	 * @return the lazily created implementation, or null if it can not be created
	 */
	public RemoteCommandImpl getInterfaceImpl() {
		// Created on first call. If export fails, null is returned and the next call tries again.
		if (_commandImpl == null) {
			try {
				_commandImpl = new RemoteCommandImpl();
			} catch (RemoteException e) {
				LOG.log(Level.SEVERE, "Can not create RemoteCommandImpl!", e);
			}
		}
		return _commandImpl;
	}

	private static Logger LOG = Logger.getLogger(RemoteCommandManager.class
			.getPackage().getName());

}
