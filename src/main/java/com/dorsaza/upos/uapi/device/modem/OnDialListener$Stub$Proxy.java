/*
 * Client-side Binder proxy for OnDialListener: onConnectResult writes the interface token and the
 * status int into a pooled Parcel, sends transaction 1 through the held IBinder, and rethrows any
 * exception the remote side reported.
 */
package com.dorsaza.upos.uapi.device.modem;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class OnDialListener$Stub$Proxy implements OnDialListener {
	private IBinder mRemote;

	OnDialListener$Stub$Proxy(IBinder paramIBinder) {
		this.mRemote = paramIBinder;
	}

	public IBinder asBinder() {
		return this.mRemote;
	}

	@Override
	public void onConnectResult(int paramInt) throws RemoteException {
		Parcel localParcel1 = Parcel.obtain();
		Parcel localParcel2 = Parcel.obtain();
		try {
			localParcel1.writeInterfaceToken("com.dorsaza.upos.uapi.device.modem.OnDialListener");
			localParcel1.writeInt(paramInt);
			// Flag 0 makes the call synchronous, so the reply parcel is filled before
			// readException checks it.
			this.mRemote.transact(1, localParcel1, localParcel2, 0);
			localParcel2.readException();

			return;
		} finally {
			// Recycling in finally returns both parcels to the pool even when transact or
			// readException throws.
			localParcel2.recycle();
			localParcel1.recycle();
		}
	}

	public String getInterfaceDescriptor() {
		return "com.dorsaza.upos.uapi.device.modem.OnDialListener";
	}
}
