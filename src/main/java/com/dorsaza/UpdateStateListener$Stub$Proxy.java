/*
 * Client proxy used when the state listener lives in another process. onStateChange writes the
 * state int into a parcel, sends transaction 1, and rethrows any exception the remote side
 * reported.
 */
package com.dorsaza;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class UpdateStateListener$Stub$Proxy implements UpdateStateListener
{
    private IBinder remote;

    UpdateStateListener$Stub$Proxy(IBinder remote)
    {
        this.remote = remote;
    }

    public IBinder asBinder()
    {
        return remote;
    }

    public String getInterfaceDescriptor()
    {
        return "com.dorsaza.UpdateStateListener";
    }

    public void onStateChange(int state) throws RemoteException
    {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try
        {
            _data.writeInterfaceToken("com.dorsaza.UpdateStateListener");
            _data.writeInt(state);
            remote.transact(UpdateStateListener$Stub.TRANSACTION_onStateChange, _data, _reply, 0);
            _reply.readException();
        }finally{
            _reply.recycle();
            _data.recycle();
        }
    }
}
