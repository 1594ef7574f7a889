// Stand-in for the UPOS device service's serial port driver (a remote AIDL object on the
// terminal). Bytes sent are kept in sent; recv returns what a test put with receive.
package com.dorsaza.upos.uapi.device.serialport;

import android.os.RemoteException;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public class SerialPortDriver {

    private static final Map<Integer, SerialPortDriver> PORTS = new HashMap<Integer, SerialPortDriver>();

    /** Everything sent through this port since it was made. */
    public final ByteArrayOutputStream sent = new ByteArrayOutputStream();

    private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();

    private String portName;

    private SerialPortDriver() {
    }

    public static synchronized SerialPortDriver get(int port) {
        SerialPortDriver driver = PORTS.get(port);
        if (driver == null) {
            driver = new SerialPortDriver();
            PORTS.put(port, driver);
        }
        return driver;
    }

    /** Test hook: bytes the other end of the line sends. */
    public synchronized void receive(byte[] data) {
        incoming.write(data, 0, data.length);
    }

    /** @return 0 when the port is open */
    public synchronized int connect(String portName) throws RemoteException {
        this.portName = portName;
        return 0;
    }

    /** @return 0 when the port is closed */
    public synchronized int disconnect() throws RemoteException {
        portName = null;
        return 0;
    }

    /** @return the number of bytes sent, or -1 when the port is not open */
    public synchronized int send(byte[] data, int length) throws RemoteException {
        if (portName == null) {
            return -1;
        }
        int n = Math.min(length, data.length);
        sent.write(data, 0, n);
        return n;
    }

    /** @return the number of bytes read (0 when none waited), or -1 when the port is not open */
    public synchronized int recv(byte[] buffer, int length, long timeout) throws RemoteException {
        if (portName == null) {
            return -1;
        }
        byte[] all = incoming.toByteArray();
        int n = Math.min(Math.min(length, buffer.length), all.length);
        System.arraycopy(all, 0, buffer, 0, n);
        incoming.reset();
        incoming.write(all, n, all.length - n);
        return n;
    }

    public synchronized void clrBuffer() throws RemoteException {
        incoming.reset();
    }
}
