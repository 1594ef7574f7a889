/*
 * Receiving side of the progress-listener binder interface. Subclasses implement OnTransProcess,
 * onTransact unpacks incoming calls into it, and asInterface turns any binder into a usable
 * listener.
 */
package com.dorsaza.anypay.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IOnTransProcessListener$Stub extends Binder implements
		IOnTransProcessListener {
	private static final String DESCRIPTOR = "com.dorsaza.anypay.service.aidl.IOnTransProcessListener";

	/** Construct the stub at attach it to the interface. */
	public IOnTransProcessListener$Stub() {
		this.attachInterface(this, DESCRIPTOR);
	}

	/**
	 * Cast an IBinder object into an IOnTransProcessListener interface, generating a
	 * proxy if needed.
	 */
	public static IOnTransProcessListener asInterface(
			IBinder obj) {
		if ((obj == null)) {
			return null;
		}
		// A binder that lives in this process returns the stub itself, so calls go direct; any
		// other binder is wrapped in a proxy that marshals calls across processes.
		IInterface iin = (IInterface) obj
				.queryLocalInterface(DESCRIPTOR);
		if (((iin != null) && (iin instanceof IOnTransProcessListener))) {
			return ((IOnTransProcessListener) iin);
		}
		return new IOnTransProcessListener$Stub$Proxy(
				obj);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	static final int TRANSACTION_OnTransProcess = (FIRST_CALL_TRANSACTION);

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		switch (code) {
		case INTERFACE_TRANSACTION: {
			reply.writeString(DESCRIPTOR);
			return true;
		}
		// Reads the single string in the order the proxy wrote it and calls the listener. It then
		// writes an empty success reply, which the proxy's readException checks.
		case TRANSACTION_OnTransProcess: {
			data.enforceInterface(DESCRIPTOR);

			String result = data.readString();
			this.OnTransProcess(result);
			reply.writeNoException();
			return true;
		}
		}

		return super.onTransact(code, data, reply, flags);
	}
}
