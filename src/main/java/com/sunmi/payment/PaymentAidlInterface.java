/*
 * Binder interface for sending one string to a payment service in another app, together with its
 * Stub and Proxy. A caller gets an instance from Stub.asInterface and calls call(). The Proxy
 * writes the interface token and the string into a parcel and transacts. On the service side,
 * Stub.onTransact checks the token, reads the string back and calls call() on the implementation.
 */
package com.sunmi.payment;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PaymentAidlInterface extends IInterface {

    void call(String data) throws RemoteException;


    abstract class Stub extends Binder implements PaymentAidlInterface {
        private static final String DESCRIPTOR = "com.sunmi.payment.PaymentAidlInterface";

        /**
         * This is the first user transaction code. Proxy and onTransact both use it, so any
         * further method needs a distinct code.
         */
        static final int TRANSACTION_call = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static PaymentAidlInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A binder from this process returns the implementing object itself and skips parcels.
            // A remote one gets wrapped in a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof PaymentAidlInterface) {
                return (PaymentAidlInterface) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_call: {
                    data.enforceInterface(DESCRIPTOR);
                    // Values must be read in the order Proxy wrote them, after the token.
                    String content = data.readString();
                    call(content);
                    reply.writeNoException();
                    return true;
                }
                case IBinder.INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Holds the remote binder and turns each call() into a parcel transaction on it.
         */
        private static class Proxy implements PaymentAidlInterface {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void call(String data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token comes first because the service side's enforceInterface checks it
                    // before reading the string.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(data);
                    mRemote.transact(Stub.TRANSACTION_call, _data, _reply, 0);
                    // Rethrows here any exception the service reported in the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }
    }
}
