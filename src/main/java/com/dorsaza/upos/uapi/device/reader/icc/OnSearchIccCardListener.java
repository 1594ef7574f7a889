package com.dorsaza.upos.uapi.device.reader.icc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback through which a chip or contactless reader reports a found card. The bundle
 * holds "CardType" (a CardTypeEnum name) and, for M1 cards, "m1_sn" (the serial as ASCII bytes).
 */
public interface OnSearchIccCardListener extends IInterface {

    void onSearchResult(int retCode, Bundle outMap) throws RemoteException;

    abstract class Stub extends Binder implements OnSearchIccCardListener {

        /**
         * Both ends must use this descriptor, and enforceInterface rejects a call carrying another
         * token.
         */
        private static final String DESCRIPTOR =
                "com.dorsaza.upos.uapi.device.reader.icc.OnSearchIccCardListener";

        /**
         * The only call code. It must match the code the reader sends for onSearchResult.
         */
        static final int TRANSACTION_onSearchResult = IBinder.FIRST_CALL_TRANSACTION;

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
                // Answers the framework's descriptor query without calling the listener.
                case IBinder.INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onSearchResult: {
                    // Throws SecurityException on a wrong token, before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    int retCode = data.readInt();
                    // A 0 flag marks a null bundle, in the order the reader writes it.
                    Bundle outMap = null;
                    if (data.readInt() != 0) {
                        outMap = Bundle.CREATOR.createFromParcel(data);
                    }
                    // Runs on a binder thread, and the bundle may be null.
                    this.onSearchResult(retCode, outMap);
                    // Written after the listener returns, so a caller waiting for the reply waits
                    // for the listener too.
                    reply.writeNoException();
                    return true;
                }
            }
            // Other codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
    }
}
