// Stand-in for the master-control app's update service (action com.dorsaza.tss.mastercontrol.do_update in
// com.dorsaza.tss.mastercontrol), the binder that MasterInterfaceHelper binds. update(...) takes the
// listener and answers 1 (the update is supported) unless a test called unsupported(); the states of the
// update are the device's, and a test hands them with state(...).
package com.dorsaza.tss.mastercontrol;

import android.os.RemoteException;

import com.dorsaza.MasterInterface$Stub;
import com.dorsaza.UpdateStateListener;

public class DoUpdateService extends MasterInterface$Stub {

    private UpdateStateListener listener;

    private boolean supported = true;

    /** How many updates were asked for. */
    public int asked;

    /** Test hook: this terminal's master control does not support the update call. */
    public void unsupported() {
        supported = false;
    }

    /** Test hook: the running update reached state. */
    public void state(int state) throws RemoteException {
        listener.onStateChange(state);
    }

    @Override
    public int update(UpdateStateListener listener) throws RemoteException {
        asked++;
        this.listener = listener;
        return supported ? 1 : 0;
    }
}
