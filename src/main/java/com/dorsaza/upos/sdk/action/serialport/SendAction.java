/*
 * Sends data with the given length through the serial port driver chosen by port number, storing
 * the driver's return value in mRet. A RemoteException is logged under NAME and rethrown as
 * CallServiceException.
 */
package com.dorsaza.upos.sdk.action.serialport;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.ServiceLocator;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.uapi.device.serialport.SerialPortDriver;

public class SendAction extends Action {
    public static final String NAME = "SendAction";
    private byte[] data;
    private int length;
    private int port;

    public SendAction(byte[] data, int length, int port) {
        this.data = data;
        this.length = length;
        this.port = port;
    }

    @Override
    public void execute(String password) throws CallServiceException {

        try {
            // The driver is looked up before data is checked, so a RemoteException from the lookup
            // is still raised when there is nothing to send.
            SerialPortDriver serialPortDrv = ServiceLocator.getInstance().getDeviceService().getSerialPortDriver(port);
            // Null or empty data skips send and leaves mRet unchanged, and length is forwarded
            // without being compared to data.length.
            if (data != null && data.length > 0) {
                mRet = serialPortDrv.send(data, length);
            }
        } catch (RemoteException re) {
            Log.e(NAME, "seralport send with remote exception", re);
            throw new CallServiceException();
        }
    }
}
