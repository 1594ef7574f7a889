/*
 * Receiving-side Binder base for OnPinPadInputListener: subclasses implement the two callbacks,
 * and onTransact checks each incoming parcel's interface token, reads the arguments in the proxy's
 * order, calls the matching method and writes a no-exception reply. asInterface returns the local
 * stub when in-process, otherwise wraps the binder in the proxy.
 */
package com.dorsaza.upos.uapi.device.pinpad;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class OnPinPadInputListener$Stub extends Binder implements OnPinPadInputListener {
	private static final String DESCRIPTOR = "com.dorsaza.upos.uapi.device.pinpad.OnPinPadInputListener";
	static final int TRANSACTION_onInputResult = 1;
	static final int TRANSACTION_onSendKey = 2;

	public OnPinPadInputListener$Stub() {
		// Registering here lets queryLocalInterface with the same descriptor return this object
		// in-process.
		attachInterface(this, "com.dorsaza.upos.uapi.device.pinpad.OnPinPadInputListener");
	}

	public static OnPinPadInputListener asInterface(IBinder paramIBinder) {
		if (paramIBinder == null)
			return null;

		IInterface localIInterface = paramIBinder.queryLocalInterface("com.dorsaza.upos.uapi.device.pinpad.OnPinPadInputListener");
		if ((localIInterface != null) && (localIInterface instanceof OnPinPadInputListener))
			return (OnPinPadInputListener) localIInterface;

		return new OnPinPadInputListener$Stub$Proxy(paramIBinder);
	}

	@Override
	public boolean onTransact(int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2) throws RemoteException {
		switch (paramInt1) {
		default:
			return super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);
		case 1598968902: // IBinder.INTERFACE_TRANSACTION
			paramParcel2.writeString("com.dorsaza.upos.uapi.device.pinpad.OnPinPadInputListener");
			return true;
		case 1:
			// Throws if the token differs, so a parcel for another interface is never read as PIN
			// pad data.
			paramParcel1.enforceInterface("com.dorsaza.upos.uapi.device.pinpad.OnPinPadInputListener");
			// The int is read before the array, matching the proxy's write order; swapping them
			// would misread both.
			onInputResult(paramParcel1.readInt(), paramParcel1.createByteArray());
			paramParcel2.writeNoException();
			return true;
		// The empty case lets code 2 leave the switch and run the onSendKey handling below; every
		// other code has already returned, so only code 2 reaches it.
		case 2:
		}
		paramParcel1.enforceInterface("com.dorsaza.upos.uapi.device.pinpad.OnPinPadInputListener");
		onSendKey(paramParcel1.readByte());
		paramParcel2.writeNoException();
		return true;
	}

	public IBinder asBinder() {
		return this;
	}
}
