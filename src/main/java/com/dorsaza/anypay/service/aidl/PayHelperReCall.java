package com.dorsaza.anypay.service.aidl;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Transaction interface with progress listeners. doTrans returns a string, while registered
 * listeners receive results sent through OnTransProcess.
 */
public interface PayHelperReCall extends IInterface {

	/**
	 * Runs a transaction for the given app and returns its result.
	 */
	public String doTrans(String appName, String transId, String transData)
			throws RemoteException;

	/**
	 * Registers a listener for transaction progress.
	 * 
	 * @throws RemoteException
	 */
	public void registerListener(IOnTransProcessListener e)
			throws RemoteException;

	/**
	 * Unregisters a transaction progress listener.
	 * 
	 * @throws RemoteException
	 */
	public void unregisterListener(IOnTransProcessListener e)
			throws RemoteException;

}
