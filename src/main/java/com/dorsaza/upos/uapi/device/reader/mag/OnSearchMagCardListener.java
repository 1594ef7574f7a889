package com.dorsaza.upos.uapi.device.reader.mag;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback through which the magnetic reader reports a swiped card.
 */
public interface OnSearchMagCardListener extends IInterface {

    /**
     * @param retCode 0 when the card was read
     * @param info    the tracks read; null when there is none
     */
    void onSearchResult(int retCode, MagCardInfoEntity info) throws RemoteException;

    abstract class Stub extends Binder implements OnSearchMagCardListener {

        /**
         * Must equal the reader's descriptor, or enforceInterface rejects the call.
         */
        private static final String DESCRIPTOR =
                "com.dorsaza.upos.uapi.device.reader.mag.OnSearchMagCardListener";

        /**
         * The only call code. It must match the reader's code for onSearchResult.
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
                // Answers the framework's descriptor query; the listener is not called.
                case IBinder.INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onSearchResult: {
                    // Throws SecurityException on a wrong token before anything is read.
                    data.enforceInterface(DESCRIPTOR);
                    int retCode = data.readInt();
                    // A 0 flag marks a null entity, in the order the reader writes it.
                    MagCardInfoEntity info = null;
                    if (data.readInt() != 0) {
                        // Reads the six fields in the entity's own parcel order.
                        info = MagCardInfoEntity.CREATOR.createFromParcel(data);
                    }
                    // Runs on a binder thread, and info may be null.
                    this.onSearchResult(retCode, info);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
    }
}
