/*
 * Client-side proxy that forwards OnTransProcess calls across a binder to a remote listener.
 */
package com.dorsaza.anypay.service.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class IOnTransProcessListener$Stub$Proxy implements
		IOnTransProcessListener {
	private static final String DESCRIPTOR = "com.dorsaza.anypay.service.aidl.IOnTransProcessListener";

	private IBinder mRemote;

	IOnTransProcessListener$Stub$Proxy(IBinder remote) {
		mRemote = remote;
	}

	public IBinder asBinder() {
		return mRemote;
	}

	public String getInterfaceDescriptor() {
		return DESCRIPTOR;
	}

	@Override
	public void OnTransProcess(String result) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			// The token lets the stub's enforceInterface reject parcels meant for another
			// interface; the result string is the only payload after it.
			_data.writeInterfaceToken(DESCRIPTOR);
			_data.writeString(result);
			mRemote.transact(IOnTransProcessListener$Stub.TRANSACTION_OnTransProcess, _data,
					_reply, 0);
			_reply.readException();
		} finally {
			// Both parcels go back to the pool even when transact or readException throws.
			_reply.recycle();
			_data.recycle();
		}
	}
}
