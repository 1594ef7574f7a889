// Stand-in for the UPOS device service (the terminal's remote AIDL service that hands out the
// card readers and serial ports). It hands out the stand-in readers and ports.
package com.dorsaza.upos.sdk.action.service;

import android.os.RemoteException;

import com.dorsaza.upos.uapi.device.reader.icc.IccCardReader;
import com.dorsaza.upos.uapi.device.reader.mag.MagCardReader;
import com.dorsaza.upos.uapi.device.serialport.SerialPortDriver;

public class DeviceService {

    /** Reader 1 to 3 contact, 4 to 6 PSAM, 7 contactless; null for other numbers. */
    public IccCardReader getIccCardReader(int readerNo) throws RemoteException {
        return IccCardReader.get(readerNo);
    }

    public MagCardReader getMagCardReader() throws RemoteException {
        return MagCardReader.get();
    }

    public SerialPortDriver getSerialPortDriver(int port) throws RemoteException {
        return SerialPortDriver.get(port);
    }
}
