package com.dorsaza.anypay.service.aidl;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Transaction interface with doTrans only. Its descriptor differs from PayHelperReCall's, so the
 * two are not interchangeable over binder.
 */
public interface PayHelper extends IInterface {
	/**
	 * Runs a transaction for the given app and returns its result.
	 */
	public String doTrans(String appName, String transId, String trandData)
			throws RemoteException;
}
