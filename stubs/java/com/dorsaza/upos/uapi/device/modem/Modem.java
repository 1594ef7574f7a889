// Stand-in for the UPOS device service's modem (a remote AIDL object on the terminal). It dials nothing:
// connect takes the dial parameters as the remote service gets them (written to a parcel and read back
// with DialParam.CREATOR) and keeps them in dialed; the line's answer is the device's, and a test hands
// it with answer(status), which reaches the listener through the SDK's proxy (OnDialListener$Stub$Proxy).
package com.dorsaza.upos.uapi.device.modem;

import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public class Modem {

    private static final Modem INSTANCE = new Modem();

    /** The dial parameters of each connect, as the device read them. */
    public final List<DialParam> dialed = new ArrayList<DialParam>();

    private OnDialListener listener;

    private Modem() {
    }

    public static Modem get() {
        return INSTANCE;
    }

    public synchronized void connect(DialParam param, OnDialListener listener) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        try {
            param.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            dialed.add(DialParam.CREATOR.createFromParcel(parcel));
        } finally {
            parcel.recycle();
        }
        this.listener = new OnDialListener$Stub$Proxy(listener.asBinder());
    }

    /** Test hook: the dial ends with status; false when none runs. */
    public static boolean answer(int status) throws RemoteException {
        OnDialListener running;
        synchronized (INSTANCE) {
            running = INSTANCE.listener;
            INSTANCE.listener = null;
        }
        if (running == null) {
            return false;
        }
        running.onConnectResult(status);
        return true;
    }
}
