package com.hp.bon.commands;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * RMI contract, so every method declares RemoteException. RemoteCommandImpl implements it by
 * forwarding to RemoteCommandManager.
 */
public interface RemoteCommandInterface extends Remote {
	/**
	 * Switch the system status, with the parameter as the requested
	 * status.
	 * 
	 * The return status might not be same as the requested status
	 * 
	 * 
	 * @return the status after the swicthing.
	 * @throws RemoteException
	 */
	char switchAppStatus(char s) throws RemoteException;

	/**
	 * Called by remote when a Converged Parameter changed.
	 * 
	 * @param convergeId
	 *            the id of the converged parameter changed
	 * @return whether the handle is successful
	 * @throws RemoteException
	 */
	boolean onParameterChanged(int convergeId, String moduleName, String paraName)throws RemoteException;

}
