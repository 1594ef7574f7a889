/*
 * Receives from the serial port driver chosen by port number into the caller's buffer, with the
 * requested length and timeout, and stores the driver's return value in mRet. A RemoteException is
 * logged under NAME and rethrown as CallServiceException.
 */
package com.dorsaza.upos.sdk.action.serialport;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.ServiceLocator;
import com.dorsaza.upos.sdk.exception.CallServiceException;

public class RecvAction extends Action {
    public static final String NAME = "RecvAction";
    private int port;
    /**
     * The buffer is passed to recv as given, and neither this class nor execute checks length
     * against buffer.length.
     */
    private byte[] buffer;
    private int length;
    private long timeout;
    public RecvAction(byte[] buffer, int length, long timeout, int port) {
        this.buffer = buffer;
        this.length = length;
        this.timeout = timeout;
        this.port = port;
    }

    @Override
    public void execute(String password) throws CallServiceException {

        try {
            // The timeout is forwarded unchanged as a long, so its unit is whatever the driver's
            // recv defines.
            mRet = ServiceLocator.getInstance().getDeviceService().getSerialPortDriver(port).recv(buffer, length, timeout);
        } catch (RemoteException re) {
            Log.e(NAME, "serialport recv with remote exception", re);
            throw new CallServiceException();
        }
    }
}
