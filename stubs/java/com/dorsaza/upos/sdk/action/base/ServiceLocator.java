// Stand-in for the UPOS SDK's service locator: the device service and the IC-card presence
// checker of the terminal, and the main (login) action. The device service is the stand-in one.
package com.dorsaza.upos.sdk.action.base;

import com.dorsaza.upos.sdk.action.service.DeviceService;
import com.dorsaza.upos.sdk.action.service.DeviceServiceManager;
import com.dorsaza.upos.uapi.device.reader.icc.IccCardReader;

public class ServiceLocator {

    private static final ServiceLocator INSTANCE = new ServiceLocator();

    private static MainAction mainAction;

    private ServiceLocator() {
    }

    public static ServiceLocator getInstance() {
        return INSTANCE;
    }

    /** Null until BaseSystemManager.deviceServiceLogin has succeeded. */
    public static synchronized MainAction getMainAction() {
        return mainAction;
    }

    public static synchronized void setMainAction(MainAction action) {
        mainAction = action;
    }

    public DeviceService getDeviceService() {
        return DeviceServiceManager.getInstance().getDeviceService();
    }

    /** The checker of the first contact slot: isCardExists tells whether a card is in it. */
    public IccCardReader getIccCardChecker() {
        return IccCardReader.get(1);
    }
}
