/*
 * Binder interface that receives a transaction's progress or result as a string.
 */
package com.dorsaza.anypay.service.aidl;

import android.os.IInterface;
import android.os.RemoteException;

public interface IOnTransProcessListener extends IInterface {
	public void OnTransProcess(String result) throws RemoteException;
}
