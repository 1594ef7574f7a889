/*
 * Client-side Binder proxy for OnPinPadInputListener: each method writes the interface token and
 * its arguments into a pooled Parcel, makes a blocking transact call on the held IBinder, then
 * rethrows any remote exception through readException. onInputResult uses code 1 and onSendKey
 * code 2; those codes and argument orders must match what the stub's onTransact reads.
 */
package com.dorsaza.upos.uapi.device.pinpad;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class OnPinPadInputListener$Stub$Proxy implements OnPinPadInputListener {
	private IBinder mRemote;

	OnPinPadInputListener$Stub$Proxy(IBinder paramIBinder) {
		this.mRemote = paramIBinder;
	}

	public IBinder asBinder() {
		return this.mRemote;
	}

	@Override
	public void onInputResult(int paramInt, byte[] paramArrayOfByte) throws RemoteException {
		Parcel localParcel1 = Parcel.obtain();
		Parcel localParcel2 = Parcel.obtain();
		try {
			localParcel1.writeInterfaceToken("com.dorsaza.upos.uapi.device.pinpad.OnPinPadInputListener");
			localParcel1.writeInt(paramInt);
			// A null array is written as a length marker, and createByteArray on the stub turns it
			// back into null rather than an empty array.
			localParcel1.writeByteArray(paramArrayOfByte);
			this.mRemote.transact(1, localParcel1, localParcel2, 0);
			localParcel2.readException();
			return;
		} finally {
			localParcel2.recycle();
			localParcel1.recycle();
		}
	}

	@Override
	public void onSendKey(byte paramByte) throws RemoteException {
		Parcel localParcel1 = Parcel.obtain();
		Parcel localParcel2 = Parcel.obtain();
		try {
			localParcel1.writeInterfaceToken("com.dorsaza.upos.uapi.device.pinpad.OnPinPadInputListener");
			localParcel1.writeByte(paramByte);
			// Code 2 routes to the stub's onSendKey branch; a wrong code would deliver the byte to
			// a different handler.
			this.mRemote.transact(2, localParcel1, localParcel2, 0);
			localParcel2.readException();
			return;
		} finally {
			localParcel2.recycle();
			localParcel1.recycle();
		}
	}

	public String getInterfaceDescriptor() {
		return "com.dorsaza.upos.uapi.device.pinpad.OnPinPadInputListener";
	}
}
