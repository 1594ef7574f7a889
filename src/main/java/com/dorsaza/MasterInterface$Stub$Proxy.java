/*
 * Client-side binder proxy for the update interface. update() writes the listener's binder into a
 * parcel, sends transaction 1 to the remote object, and returns the int the remote side wrote,
 * after rethrowing any exception it reported.
 */
package com.dorsaza;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class MasterInterface$Stub$Proxy implements MasterInterface
{
    private IBinder remote;

   MasterInterface$Stub$Proxy(IBinder remote)
    {
        this.remote = remote;
    }

    public IBinder asBinder()
    {
        return remote;
    }

    public String getInterfaceDescriptor()
    {
        return "com.dorsaza.MasterInterface";
    }

    public int update(UpdateStateListener listener) throws RemoteException
    {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try
        {
            _data.writeInterfaceToken("com.dorsaza.MasterInterface");
            // A null listener is sent as a null binder, and the stub side turns it back into null.
            _data.writeStrongBinder((listener != null) ? listener.asBinder(): null);
            remote.transact(MasterInterface$Stub.TRANSACTION_update, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt();
        }finally{
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }
}
