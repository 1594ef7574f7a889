/*
 * Receiving side of PayHelperReCall. onTransact maps each of three transaction codes to doTrans,
 * registerListener or unregisterListener on the subclass, and asInterface gives callers either the
 * local object or a proxy. AnyPaymentReCall extends this class.
 */
package com.dorsaza.anypay.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class PayHelperReCall$Stub extends Binder implements PayHelperReCall {

    private static final String DESCRIPTOR = "com.dorsaza.anypay.service.aidl.PayHelperReCall";

    /**
     * Construct the stub at attach it to the interface.
     */
    public PayHelperReCall$Stub() {
        this.attachInterface(this, DESCRIPTOR);
    }

    public static PayHelperReCall asInterface(IBinder obj) {
        if ((obj == null)) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (((iin != null) && (iin instanceof PayHelperReCall))) {
            return ((PayHelperReCall) iin);
        }
        return new PayHelperReCall$Stub$Proxy(obj);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    /**
     * The codes run consecutively from FIRST_CALL_TRANSACTION and must match what the proxy sends;
     * reordering them on only one side would route calls to the wrong method.
     */
    static final int TRANSACTION_doTrans = (FIRST_CALL_TRANSACTION);
    static final int TRANSACTION_registerListener = (FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_unregisterListener = (FIRST_CALL_TRANSACTION + 2);

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_doTrans: {
                // enforceInterface throws SecurityException when the parcel's token is not this
                // descriptor, so a mismatched caller never reaches doTrans.
                data.enforceInterface(DESCRIPTOR);

                String _result = this.doTrans(data.readString(),
                        data.readString(), data.readString());
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case TRANSACTION_registerListener: {
                data.enforceInterface(DESCRIPTOR);

                // Converting the binder gives registerListener a listener it can call rather than
                // a raw binder; a null binder gives null.
                IOnTransProcessListener e = IOnTransProcessListener$Stub.asInterface(data.readStrongBinder());
                this.registerListener(e);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_unregisterListener: {
                data.enforceInterface(DESCRIPTOR);

                IOnTransProcessListener e0 = IOnTransProcessListener$Stub.asInterface(data.readStrongBinder());
                this.unregisterListener(e0);
                reply.writeNoException();
                return true;
            }
        }

        return super.onTransact(code, data, reply, flags);
    }
}
