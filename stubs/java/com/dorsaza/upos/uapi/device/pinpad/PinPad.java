// Stand-in for the UPOS device service's PIN pad (a remote AIDL object on the terminal). It has no keys:
// a test presses them with press(...) and confirm(). As a remote device does, it calls the
// listener's binder through the SDK's proxy (OnPinPadInputListener$Stub$Proxy): each digit is reported
// masked ('*'), and confirm gives result 0 with the digits entered (the terminal's PIN encryption is the
// device's and is not done).
package com.dorsaza.upos.uapi.device.pinpad;

import android.os.RemoteException;

public class PinPad {

    public static final int RESULT_OK = 0;

    private static final PinPad INSTANCE = new PinPad();

    private final StringBuilder digits = new StringBuilder();

    private OnPinPadInputListener listener;

    private PinPad() {
    }

    public static PinPad get() {
        return INSTANCE;
    }

    public synchronized void startPinInput(OnPinPadInputListener listener) throws RemoteException {
        digits.setLength(0);
        this.listener = new OnPinPadInputListener$Stub$Proxy(listener.asBinder());
    }

    /** Test hook: the customer presses a digit; false when no input runs. */
    public static boolean press(char digit) throws RemoteException {
        OnPinPadInputListener running;
        synchronized (INSTANCE) {
            running = INSTANCE.listener;
            if (running == null) {
                return false;
            }
            INSTANCE.digits.append(digit);
        }
        running.onSendKey((byte) '*');
        return true;
    }

    /** Test hook: the customer presses OK; the input ends. */
    public static boolean confirm() throws RemoteException {
        OnPinPadInputListener running;
        byte[] data;
        synchronized (INSTANCE) {
            running = INSTANCE.listener;
            INSTANCE.listener = null;
            data = INSTANCE.digits.toString().getBytes();
            INSTANCE.digits.setLength(0);
        }
        if (running == null) {
            return false;
        }
        running.onInputResult(RESULT_OK, data);
        return true;
    }
}
