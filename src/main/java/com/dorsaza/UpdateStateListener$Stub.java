/*
 * Base for the state listener object that the update service calls back. onTransact reads the int
 * for transaction 1 and hands it to onStateChange, which subclasses such as UpdateStateCallback
 * implement. asInterface gives the local object when the binder is in this process, or a proxy
 * otherwise.
 */
package com.dorsaza;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class UpdateStateListener$Stub extends Binder implements UpdateStateListener
{
    private static final String DESCRIPTOR = "com.dorsaza.UpdateStateListener";

    /**
     * The proxy sends this same code, so both sides must agree on it.
     */
    static final int TRANSACTION_onStateChange = 1;

    public UpdateStateListener$Stub()
    {
        attachInterface(this, DESCRIPTOR);
    }

    public static UpdateStateListener asInterface(IBinder binder)
    {
        if (binder == null)
            return null;
        IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
        if ((iin != null) && (iin instanceof UpdateStateListener))
            return (UpdateStateListener)iin;
        return new UpdateStateListener$Stub$Proxy(binder);
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
    {
        switch (code)
        {
            case IBinder.INTERFACE_TRANSACTION:
            {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_onStateChange:
            {
                // Rejects a parcel whose interface token is not this descriptor, matching what the
                // proxy writes first.
                data.enforceInterface(DESCRIPTOR);
                int state;
                state = data.readInt();
                this.onStateChange(state);
                reply.writeNoException();
                return true;
            }
        }
        return super.onTransact(code, data, reply, flags);
    }

    public IBinder asBinder()
    {
        return this;
    }
}
