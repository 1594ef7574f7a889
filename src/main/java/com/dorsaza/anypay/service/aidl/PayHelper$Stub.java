/*
 * Receiving side of the PayHelper binder interface. Subclasses supply doTrans, and onTransact
 * decodes each incoming call into it and writes back the string result.
 */
package com.dorsaza.anypay.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class PayHelper$Stub extends Binder implements PayHelper {


    private static final String DESCRIPTOR = "com.dorsaza.anypay.service.aidl.PayHelper";


    /**
     * Construct the stub at attach it to the interface.
     */
    public PayHelper$Stub() {
        this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * Cast an IBinder object into a PayHelper interface,
     * generating a proxy if needed.
     */
    public static PayHelper asInterface(IBinder obj) {
        if ((obj == null)) {
            return null;
        }
        // A local implementation is returned as is, so callers in the same process skip parceling;
        // any other binder is wrapped in a proxy.
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (((iin != null) && (iin instanceof PayHelper))) {
            return ((PayHelper) iin);
        }
        return new PayHelper$Stub$Proxy(obj);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    /**
     * Both ends must use the same code, and the proxy refers to this constant.
     */
    static final int TRANSACTION_doTrans = (FIRST_CALL_TRANSACTION);


    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_doTrans: {
                data.enforceInterface(DESCRIPTOR);

                // Java evaluates arguments left to right, so the three readString calls yield
                // appName, transId and transData in the order the proxy wrote them.
                String _result = this.doTrans(data.readString(), data.readString(),
                        data.readString());
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
        }

        return super.onTransact(code, data, reply, flags);
    }
}
