/*
 * Exposes the RemoteCommandManager singleton over Java RMI: constructing an instance exports it,
 * and each remote call is forwarded unchanged to the manager, which dispatches to the annotated
 * observer methods.
 */
package com.hp.bon.commands;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class RemoteCommandImpl extends UnicastRemoteObject implements
		RemoteCommandInterface {

	public RemoteCommandImpl() throws RemoteException {
		super();
	}

	private transient RemoteCommandManager _manager = RemoteCommandManager.getInstance();

	public char switchAppStatus(char s) throws RemoteException {
		return _manager.switchAppStatus(s);
	}

	@Override
	public boolean onParameterChanged(int convergedId, String moduleName, String parameterName)
			throws RemoteException {
		return _manager.onParameterChanged(convergedId, moduleName, parameterName);
	}

}
