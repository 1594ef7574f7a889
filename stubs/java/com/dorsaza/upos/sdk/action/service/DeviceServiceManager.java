// Stand-in for the UPOS SDK's connection to the terminal's device service. It is always
// connected, to the stand-in DeviceService.
package com.dorsaza.upos.sdk.action.service;

import com.dorsaza.upos.uapi.device.reader.icc.IccCardReader;

public class DeviceServiceManager {

    private static final DeviceServiceManager INSTANCE = new DeviceServiceManager();

    private final DeviceService deviceService = new DeviceService();

    private IccCardReader activeReader;

    private DeviceServiceManager() {
    }

    public static DeviceServiceManager getInstance() {
        return INSTANCE;
    }

    public DeviceService getDeviceService() {
        return deviceService;
    }

    /** Remembers the chip reader that found the last card. */
    public synchronized void setActiveReader(IccCardReader reader) {
        this.activeReader = reader;
    }
}
