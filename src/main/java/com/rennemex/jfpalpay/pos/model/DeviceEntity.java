package com.rennemex.jfpalpay.pos.model;

/**
 * A card-reader driver plugin named in the resource package's device list: the device's name, the
 * jar (in the plugin directory) that holds its driver, the driver class in that jar, and the kind
 * of device ("swipe" for card readers).
 */
public class DeviceEntity {

    private String deviceName;

    private String jarName;

    private String className;

    private String deviceType;

    /**
     * All four values are kept as given, and none is checked for null.
     */
    public DeviceEntity(String deviceName, String jarName, String className, String deviceType) {
        this.deviceName = deviceName;
        this.jarName = jarName;
        this.className = className;
        this.deviceType = deviceType;
    }

    public String getJarName() {
        return jarName;
    }

    public String getClassName() {
        return className;
    }
}
