/*
 * Connects the serial port driver chosen by port number to portName and stores the driver's
 * returned value in mRet. A RemoteException is logged under NAME and rethrown as
 * CallServiceException.
 */
package com.dorsaza.upos.sdk.action.serialport;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.ServiceLocator;
import com.dorsaza.upos.sdk.exception.CallServiceException;

public class ConnectAction extends Action {
    public final static String NAME = "ConnectAction";
    /**
     * portName is the argument given to connect, while port only selects which driver the service
     * returns.
     */
    private String portName;
    private int port;
    public ConnectAction(String portName, int port) {
        this.portName = portName;
        this.port = port;
    }

    @Override
    public void execute(String password) throws CallServiceException {

        try {
            mRet = ServiceLocator.getInstance().getDeviceService().getSerialPortDriver(port).connect(portName);
        } catch (RemoteException re) {
            Log.e(NAME, "serialport connect with remote exception", re);
            // The exception is thrown before mRet is assigned, so mRet keeps its earlier value.
            throw new CallServiceException();
        }
    }
}
