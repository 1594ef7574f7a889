/*
 * Receives state changes from the update service over binder and passes each to notifyState of the
 * connection's helper.
 */
package com.dorsaza;

import android.os.RemoteException;

class UpdateStateCallback extends UpdateStateListener$Stub
{
    final UpdateServiceConnection connection;

    UpdateStateCallback(UpdateServiceConnection connection)
    {
        this.connection = connection;
    }

    public void onStateChange(int state)
            throws RemoteException
    {
        connection.helper.notifyState(state);
    }
}
