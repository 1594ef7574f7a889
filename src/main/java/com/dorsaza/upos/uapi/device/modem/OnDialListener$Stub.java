/*
 * Receiving-side Binder base for OnDialListener: subclasses implement onConnectResult, and
 * onTransact unpacks incoming parcels and calls it. asInterface gives callers the local object
 * when the binder is in-process, otherwise a proxy that marshals calls. The descriptor and code 1
 * must match those the proxy sends.
 */
package com.dorsaza.upos.uapi.device.modem;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class OnDialListener$Stub extends Binder implements OnDialListener {
	private static final String DESCRIPTOR = "com.dorsaza.upos.uapi.device.modem.OnDialListener";
	static final int TRANSACTION_onConnectResult = 1;

	public OnDialListener$Stub() {
		// Registering here lets queryLocalInterface with the same descriptor find this object
		// in-process.
		attachInterface(this, "com.dorsaza.upos.uapi.device.modem.OnDialListener");
	}

	public static OnDialListener asInterface(IBinder paramIBinder) {
		if (paramIBinder == null)
			return null;

		IInterface localIInterface = paramIBinder.queryLocalInterface("com.dorsaza.upos.uapi.device.modem.OnDialListener");
		// A local match skips marshalling, so calls run directly on the stub.
		if ((localIInterface != null) && (localIInterface instanceof OnDialListener))
			return (OnDialListener) localIInterface;

		return new OnDialListener$Stub$Proxy(paramIBinder);
	}

	@Override
	public boolean onTransact(int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2) throws RemoteException {
		switch (paramInt1) {
		// Unknown codes fall back to Binder's own handling, which reports them as not handled.
		default:
			return super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);
		case 1598968902: // IBinder.INTERFACE_TRANSACTION
			paramParcel2.writeString("com.dorsaza.upos.uapi.device.modem.OnDialListener");
			return true;
		case 1:
			// Throws if the caller's interface token differs, so a parcel meant for another
			// interface is never read as a status.
			paramParcel1.enforceInterface("com.dorsaza.upos.uapi.device.modem.OnDialListener");
			onConnectResult(paramParcel1.readInt());
			paramParcel2.writeNoException();
		}
		return true;
	}

	public IBinder asBinder() {
		return this;
	}
}
