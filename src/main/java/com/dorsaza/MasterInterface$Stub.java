/*
 * Server-side binder base for the update interface. Subclasses implement update(). onTransact
 * unpacks transaction 1, wraps the incoming listener binder, calls update() and writes back its
 * int result. asInterface gives callers either the local object or a proxy for a remote one.
 */
package com.dorsaza;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class MasterInterface$Stub extends Binder implements MasterInterface
{
    private static final String DESCRIPTOR = "com.dorsaza.MasterInterface";

    static final int TRANSACTION_update = 1;

    public MasterInterface$Stub()
    {
        attachInterface(this, DESCRIPTOR);
    }

    public static MasterInterface asInterface(IBinder binder)
    {
        if (binder == null)
            return null;
        // In the same process, queryLocalInterface returns the object attached in the constructor,
        // so calls skip parcels. Otherwise a proxy wraps the binder.
        IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
        if ((iin != null) && (iin instanceof MasterInterface))
            return (MasterInterface)iin;
        return new MasterInterface$Stub$Proxy(binder);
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
            case TRANSACTION_update:
                data.enforceInterface(DESCRIPTOR);
                UpdateStateListener listener;
                listener = UpdateStateListener$Stub.asInterface(data.readStrongBinder());
                int _result = this.update(listener);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
        }
        // Unknown codes fall to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }

    public IBinder asBinder()
    {
        return this;
    }
}
