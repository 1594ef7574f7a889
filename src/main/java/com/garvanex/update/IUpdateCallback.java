/*
 * Binder stub for a callback interface that another process calls to report an app's update check
 * result, download progress and state changes, each keyed by an app key. A caller implements the
 * three methods on a Stub subclass and hands the Stub out as its IBinder. Incoming transactions
 * arrive in onTransact, which checks the interface token, unpacks the arguments in a fixed order
 * and calls the matching method. The writing side must use the same descriptor, transaction codes
 * and argument order.
 */
package com.garvanex.update;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback through which the app store reports an update check, download progress and
 * state changes for the app with key appkey.
 */
public interface IUpdateCallback extends IInterface {

    void onCheckUpdateResult(String appkey, int code, String json) throws RemoteException;

    void onProgress(String appkey, int progress) throws RemoteException;

    void onStateChanged(String appkey, int state) throws RemoteException;

    abstract class Stub extends Binder implements IUpdateCallback {

        private static final String DESCRIPTOR = "com.garvanex.update.IUpdateCallback";

        /**
         * Codes follow the declaration order; both ends must agree on them.
         */
        static final int TRANSACTION_onCheckUpdateResult = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onProgress = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onStateChanged = IBinder.FIRST_CALL_TRANSACTION + 2;

        /**
         * Registers this object as the local implementation for DESCRIPTOR, so a
         * queryLocalInterface lookup in the same process gets it back without going through a
         * Parcel.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the system's interface query with the descriptor; no arguments are read.
                case IBinder.INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onCheckUpdateResult: {
                    // Throws a SecurityException if the caller wrote a different interface token,
                    // so a Parcel meant for another interface is never unpacked as this one.
                    data.enforceInterface(DESCRIPTOR);
                    // Reads must follow the order in which the proxy wrote them: String appkey,
                    // int code, String json; changing one side alone shifts every later value.
                    String appkey = data.readString();
                    int result = data.readInt();
                    String json = data.readString();
                    this.onCheckUpdateResult(appkey, result, json);
                    // Writes the "no exception" header that the calling proxy reads first from the
                    // reply.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onProgress: {
                    data.enforceInterface(DESCRIPTOR);
                    String appkey = data.readString();
                    int progress = data.readInt();
                    this.onProgress(appkey, progress);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onStateChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    String appkey = data.readString();
                    int state = data.readInt();
                    this.onStateChanged(appkey, state);
                    reply.writeNoException();
                    return true;
                }
            }
            // Any code not handled above goes to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
    }
}
