// Stand-in for the Sunmi built-in printer service's result callback (woyou.aidlservice.jiuiv5.ICallback),
// which Sunmi ships as an .aidl file to copy into the app; written here as the Java that AIDL makes of it
// (interface + Stub, with the service's transaction codes); the calling side is the printer service.
package woyou.aidlservice.jiuiv5;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICallback extends IInterface {

    void onRunResult(boolean isSuccess) throws RemoteException;

    void onReturnString(String result) throws RemoteException;

    void onRaiseException(int code, String msg) throws RemoteException;

    /**
     * Receiving side: the app implements the callbacks, the printer service calls them.
     */
    abstract class Stub extends Binder implements ICallback {

        private static final String DESCRIPTOR = "woyou.aidlservice.jiuiv5.ICallback";

        static final int TRANSACTION_onRunResult = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onReturnString = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onRaiseException = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onRunResult:
                    data.enforceInterface(DESCRIPTOR);
                    this.onRunResult(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onReturnString:
                    data.enforceInterface(DESCRIPTOR);
                    this.onReturnString(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onRaiseException: {
                    data.enforceInterface(DESCRIPTOR);
                    int errorCode = data.readInt();
                    String msg = data.readString();
                    this.onRaiseException(errorCode, msg);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }
    }
}
