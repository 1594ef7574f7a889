/*
 * Clears the buffer of the serial port driver chosen by port number, fetched through
 * ServiceLocator's device service. No result is set in mRet. A RemoteException is logged under
 * NAME and rethrown as CallServiceException.
 */
package com.dorsaza.upos.sdk.action.serialport;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.ServiceLocator;
import com.dorsaza.upos.sdk.exception.CallServiceException;

public class ClrBufferAction extends Action {
    /**
     * Used as the log tag.
     */
    public final static String NAME = "ClrBufferAction";
    private int port;

    public ClrBufferAction(int port) {
        this.port = port;
    }

    @Override
    public void execute(String password) throws CallServiceException {

        try {
            ServiceLocator.getInstance().getDeviceService().getSerialPortDriver(port).clrBuffer();
        } catch (RemoteException re) {
            Log.e(NAME, "clrbuffer with remote exception", re);
            throw new CallServiceException();
        }
    }
}
