/*
 * Callback for PIN pad events: an input result code with byte data, and single key bytes.
 */
package com.dorsaza.upos.uapi.device.pinpad;

import android.os.IInterface;
import android.os.RemoteException;

public interface OnPinPadInputListener extends IInterface {
	void onInputResult(int result, byte[] data) throws RemoteException;

	void onSendKey(byte key) throws RemoteException;
}
