/*
 * Client side of the store's update service over binder. asInterface wraps a service binder and
 * returns the local object when that binder lives in this process, and a Proxy otherwise. Each
 * Proxy method packs its arguments into a parcel, sends it with a blocking transact under its own
 * code, and rethrows any exception the service wrote into the reply. Results come back later
 * through the IUpdateCallback binder that was passed in, not through a return value.
 */
package com.garvanex.update;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the app store's update service. Each call answers through the given
 * callback. The _v2 calls are for store builds after 108 (see UpdateHelper.isV2).
 */
public interface IAppUpdate extends IInterface {

    /**
     * Asks whether the store has a newer version of the app with key appKey (store builds up to 108).
     */
    void checkUpdate(String appKey, IUpdateCallback callback) throws RemoteException;

    /**
     * Asks whether the store has a newer version of packageName, registered under appKey.
     */
    void checkUpdate_v2(String packageName, String appKey, IUpdateCallback callback) throws RemoteException;

    /**
     * Downloads the store's app appStoreAppKey, installing it afterwards when autoInstall is set (store builds up to 108).
     */
    void download(String appStoreAppKey, boolean autoInstall, IUpdateCallback callback) throws RemoteException;

    /**
     * Downloads the store's app appStoreAppKey for packageName / appKey, installing it afterwards when autoInstall is set.
     */
    void download_v2(String packageName, String appKey, String appStoreAppKey, boolean autoInstall, IUpdateCallback callback) throws RemoteException;

    /**
     * Installs the downloaded store app appStoreAppKey (store builds up to 108).
     */
    void install(String appStoreAppKey, IUpdateCallback callback) throws RemoteException;

    /**
     * Installs the downloaded store app appStoreAppKey for packageName / appKey.
     */
    void install_v2(String packageName, String appKey, String appStoreAppKey, IUpdateCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IAppUpdate {

        /**
         * The same string is used as the interface token at the start of every outgoing parcel and
         * as the key for the local lookup in asInterface.
         */
        private static final String DESCRIPTOR = "com.garvanex.update.IAppUpdate";

        /**
         * Codes follow the declaration order; both ends must agree on them.
         */
        static final int TRANSACTION_checkUpdate = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_checkUpdate_v2 = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_download = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_download_v2 = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_install = IBinder.FIRST_CALL_TRANSACTION + 4;
        /**
         * The codes run from FIRST_CALL_TRANSACTION to FIRST_CALL_TRANSACTION + 5, and the
         * receiving side dispatches on the number alone; install_v2, for example, is sent as
         * offset 5.
         */
        static final int TRANSACTION_install_v2 = IBinder.FIRST_CALL_TRANSACTION + 5;

        /**
         * Registers this object as the local implementation for DESCRIPTOR, which lets asInterface
         * skip the Proxy within the same process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null in gives null out, so a caller must check the result before calling through it.
         */
        public static IAppUpdate asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A binder from this process is the service itself; a foreign one gets a proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A local object under this descriptor that is not an IAppUpdate falls through and is
            // wrapped in a Proxy.
            if (iin != null && iin instanceof IAppUpdate) {
                return (IAppUpdate) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Proxy holds only the remote binder, and every method builds fresh parcels, so no state
         * carries over from one call to the next.
         */
        private static class Proxy implements IAppUpdate {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void checkUpdate(String appKey, IUpdateCallback callback) throws RemoteException {
                // Both parcels are taken from the pool and returned in the finally block, also
                // when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(appKey);
                    // A null callback is sent as a null binder; otherwise the service receives the
                    // callback's binder and calls back through it later.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Flag 0 makes this a two-way call, so the calling thread waits until the
                    // service has replied.
                    mRemote.transact(Stub.TRANSACTION_checkUpdate, _data, _reply, 0);
                    // Rethrows here an exception the service reported in the reply; a clean reply
                    // returns normally with nothing more to read.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void checkUpdate_v2(String packageName, String appKey, IUpdateCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // packageName goes before appKey; both sides read positionally, so swapping
                    // them would mix up the two values.
                    _data.writeString(packageName);
                    _data.writeString(appKey);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_checkUpdate_v2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void download(String appStoreAppKey, boolean autoInstall, IUpdateCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(appStoreAppKey);
                    // The boolean is sent as an int, 1 for true and 0 for false.
                    _data.writeInt(autoInstall ? 1 : 0);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // download uses code FIRST_CALL_TRANSACTION + 2; sending under another
                    // constant would run a different method on the service with misread arguments.
                    mRemote.transact(Stub.TRANSACTION_download, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void download_v2(String packageName, String appKey, String appStoreAppKey, boolean autoInstall, IUpdateCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeString(appKey);
                    // Order follows the parameters: a call (pkg, key, storeKey, true, cb) writes
                    // three strings, then the int 1, then the callback binder.
                    _data.writeString(appStoreAppKey);
                    _data.writeInt(autoInstall ? 1 : 0);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_download_v2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void install(String appStoreAppKey, IUpdateCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(appStoreAppKey);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_install, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void install_v2(String packageName, String appKey, String appStoreAppKey, IUpdateCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeString(appKey);
                    _data.writeString(appStoreAppKey);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // install_v2 sends the same three strings as download_v2 but no autoInstall
                    // int, so the callback binder follows directly.
                    mRemote.transact(Stub.TRANSACTION_install_v2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
