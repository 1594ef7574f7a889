/*
 * Callback through which a dial attempt's connection result is delivered as an int status.
 */
package com.dorsaza.upos.uapi.device.modem;

import android.os.IInterface;
import android.os.RemoteException;

public interface OnDialListener extends IInterface {
	void onConnectResult(int status) throws RemoteException;
}
