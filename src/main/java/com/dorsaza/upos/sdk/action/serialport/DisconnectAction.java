/*
 * Disconnects the serial port driver chosen by port number and stores the driver's returned value
 * in mRet. A RemoteException is logged under NAME and rethrown as CallServiceException, leaving
 * mRet unchanged.
 */
package com.dorsaza.upos.sdk.action.serialport;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.ServiceLocator;
import com.dorsaza.upos.sdk.exception.CallServiceException;

public class DisconnectAction extends Action {
    public static final String NAME = "DisconnectAction";
    private int port;

    public DisconnectAction(int port) {
        this.port = port;
    }

    @Override
    public void execute(String password) throws CallServiceException {

        try {
            mRet = ServiceLocator.getInstance().getDeviceService().getSerialPortDriver(port).disconnect();
        } catch (RemoteException re) {
            Log.e(NAME, "serialport disconnect with remote exception", re);
            throw new CallServiceException();
        }
    }
}
