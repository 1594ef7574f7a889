/*
 * Client-side proxy for PayHelperReCall that marshals doTrans and the listener registration calls
 * over a binder. Each call takes two pooled parcels, writes the interface token first and recycles
 * both parcels in a finally block.
 */
package com.dorsaza.anypay.service.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class PayHelperReCall$Stub$Proxy implements PayHelperReCall {

    private static final String DESCRIPTOR = "com.dorsaza.anypay.service.aidl.PayHelperReCall";

    private IBinder mRemote;

    PayHelperReCall$Stub$Proxy(IBinder remote) {
        mRemote = remote;
    }

    public IBinder asBinder() {
        return mRemote;
    }

    public String getInterfaceDescriptor() {
        return DESCRIPTOR;
    }

    @Override
    public String doTrans(String appName, String transId, String transData) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String _result = null;
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeString(appName);
            _data.writeString(transId);
            // transData may be null; writeString encodes null, and the other side reads it back as
            // null.
            _data.writeString(transData);
            mRemote.transact(PayHelperReCall$Stub.TRANSACTION_doTrans, _data, _reply, 0);
            _reply.readException();
            // The reply holds only the remote doTrans result, which is read after readException
            // confirms there was no remote failure.
            _result = _reply.readString();
        } finally {
            _reply.recycle();
            _data.recycle();
        }

        return _result;
    }

    @Override
    public void registerListener(IOnTransProcessListener e) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            // The listener is sent as its binder so the service can call it back. A null listener
            // is sent as a null binder, which the stub's asInterface turns back into null.
            _data.writeStrongBinder(e != null ? e.asBinder() : null);
            mRemote.transact(PayHelperReCall$Stub.TRANSACTION_registerListener, _data,
                    _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void unregisterListener(IOnTransProcessListener e) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            // The same listener's binder must be sent, because AnyPaymentReCall's
            // RemoteCallbackList matches listeners by binder.
            _data.writeStrongBinder(e != null ? e.asBinder() : null);
            mRemote.transact(PayHelperReCall$Stub.TRANSACTION_unregisterListener, _data,
                    _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

}
