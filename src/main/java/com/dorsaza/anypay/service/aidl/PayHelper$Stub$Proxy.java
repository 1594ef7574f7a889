/*
 * Client-side proxy for PayHelper that sends doTrans over a binder and returns the remote string
 * result.
 */
package com.dorsaza.anypay.service.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class PayHelper$Stub$Proxy implements PayHelper {

    private static final String DESCRIPTOR = "com.dorsaza.anypay.service.aidl.PayHelper";

    private IBinder mRemote;

    PayHelper$Stub$Proxy(IBinder remote) {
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
            // The arguments are written as appName, transId, transData, and the stub reads them
            // back in that same order.
            _data.writeString(appName);
            _data.writeString(transId);
            _data.writeString(transData);
            mRemote.transact(PayHelper$Stub.TRANSACTION_doTrans, _data, _reply, 0);
            // readException rethrows any failure recorded on the remote side before the result
            // string is read; a null result comes back as null.
            _reply.readException();
            _result = _reply.readString();
        } finally {
            _reply.recycle();
            _data.recycle();
        }

        return _result;
    }


}
