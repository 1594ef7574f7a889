/*
 * Runs an update request over a bound service and reports the outcome through the
 * MasterInterfaceHelper passed in at construction. When the service connects, it wraps the binder
 * and calls update with a callback tied to this connection. Any return value other than 1, or a
 * RemoteException, is reported as UNSUPPORT_ERROR.
 */
package com.dorsaza;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

class UpdateServiceConnection implements ServiceConnection {
    
    final MasterInterfaceHelper helper;

    UpdateServiceConnection(MasterInterfaceHelper helper) {
        this.helper = helper;
    }

    public void onServiceDisconnected(ComponentName name) {
        Log.d("UpdateHelper", "onServiceDisconnected");
        // A disconnect is not reported once the helper's state is UPDATE_END, so CONN_DISCONN is
        // sent only for an update that has not finished.
        if(this.helper.state != MasterInterfaceHelper.UPDATE_END) {
            this.helper.notifyState(MasterInterfaceHelper.CONN_DISCONN);
        }

    }

    public void onServiceConnected(ComponentName name, IBinder binder) {
        Log.d("UpdateHelper", "onServiceConnected");
        MasterInterface masterInterface = MasterInterface$Stub.asInterface(binder);
        Log.d("UpdateHelper", "update = " + masterInterface);

        try {
            int ret = masterInterface.update(new UpdateStateCallback(this));
            Log.d("UpdateHelper", "ret = " + ret);
            if(ret != 1) {
                this.helper.notifyState(MasterInterfaceHelper.UNSUPPORT_ERROR);
            }
        } catch (RemoteException e) {
            this.helper.notifyState(MasterInterfaceHelper.UNSUPPORT_ERROR);
        }

    }
}
