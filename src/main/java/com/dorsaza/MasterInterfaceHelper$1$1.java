package com.dorsaza;

import android.os.RemoteException;

/**
 * Callback object passed to the remote service; forwards each state to the helper that owns the
 * connection.
 */
class MasterInterfaceHelper$1$1 extends UpdateStateListener$Stub
{
    final UpdateServiceConnection connection;

    MasterInterfaceHelper$1$1(UpdateServiceConnection connection)
    {
        this.connection = connection;
    }

    public void onStateChange(int state)
            throws RemoteException
    {
        // Runs on a binder thread, so onState may be called off the main thread.
        connection.helper.notifyState(state);
    }
}
