// Stand-in for the Sunmi built-in printer service's interface (woyou.aidlservice.jiuiv5.IWoyouService), which
// Sunmi ships as an .aidl file to copy into the app; written here as the Java that AIDL makes of it
// (interface + Stub + Proxy), with the printing calls the app makes and the transaction codes of the
// service's own interface (their place in it). The service side is the device: on a Sunmi terminal the
// bound "woyou.aidlservice.jiuiv5" service answers, here WoyouPrinterService.
package woyou.aidlservice.jiuiv5;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Gives the app the Sunmi printer service's printing calls as Binder-marshalled AIDL code.
 * asInterface hands back the Stub itself when it sits in the app's process, and otherwise a Proxy
 * that writes each call's arguments into a Parcel and transacts it. Unlike the service's full
 * interface, only seven of its calls are declared here.
 */
public interface IWoyouService extends IInterface {

    void lineWrap(int n, ICallback callback) throws RemoteException;

    void setAlignment(int alignment, ICallback callback) throws RemoteException;

    void setFontSize(float fontsize, ICallback callback) throws RemoteException;

    void printText(String text, ICallback callback) throws RemoteException;

    void printTextWithFont(String text, String typeface, float fontsize, ICallback callback) throws RemoteException;

    void printColumnsText(String[] colsTextArr, int[] colsWidthArr, int[] colsAlign, ICallback callback) throws RemoteException;

    void printBitmap(Bitmap bitmap, ICallback callback) throws RemoteException;

    /**
     * Binder side: asInterface hands the app a Proxy to the bound printer service.
     */
    abstract class Stub extends Binder implements IWoyouService {

        private static final String DESCRIPTOR = "woyou.aidlservice.jiuiv5.IWoyouService";

        /**
         * Each code keeps its call's place in the service's full interface, not its place among
         * these seven declared calls, so a Proxy call reaches the matching method on a real
         * terminal.
         */
        static final int TRANSACTION_lineWrap = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_setAlignment = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_setFontSize = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_printText = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_printTextWithFont = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_printColumnsText = IBinder.FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_printBitmap = IBinder.FIRST_CALL_TRANSACTION + 17;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Unlike AIDL's generated Stub, this one has no onTransact. A service built on it, such as
         * WoyouPrinterService, therefore works only in-process, where queryLocalInterface returns
         * it directly. A Proxy transaction sent to it falls to Binder's default onTransact, which
         * runs none of the printing methods.
         */
        public static IWoyouService asInterface(IBinder binder) {
            if (binder == null)
                return null;
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if ((iin != null) && (iin instanceof IWoyouService))
                return (IWoyouService) iin;
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Calling side: marshals the app's calls to the printer service in another process.
         */
        private static class Proxy implements IWoyouService {

            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void lineWrap(int n, ICallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(n);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_lineWrap, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setAlignment(int alignment, ICallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(alignment);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_setAlignment, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setFontSize(float fontsize, ICallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeFloat(fontsize);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_setFontSize, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void printText(String text, ICallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(text);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_printText, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void printTextWithFont(String text, String typeface, float fontsize, ICallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(text);
                    data.writeString(typeface);
                    data.writeFloat(fontsize);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_printTextWithFont, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void printColumnsText(String[] colsTextArr, int[] colsWidthArr, int[] colsAlign, ICallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStringArray(colsTextArr);
                    data.writeIntArray(colsWidthArr);
                    data.writeIntArray(colsAlign);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_printColumnsText, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void printBitmap(Bitmap bitmap, ICallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (bitmap != null) {
                        data.writeInt(1);
                        bitmap.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_printBitmap, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
