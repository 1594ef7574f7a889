package net.meldarix.app.shop.utils;

import android.os.Build;

import java.util.Locale;

/**
 * Tells which POS terminal the app runs on, from the build's brand, maker and model.
 */
public class DeviceUtil {

    /** Brand and model together, for example "SUNMI SUNMIP1". */
    public static String getDeviceBrandModel() {
        return Build.BRAND + " " + Build.MODEL;
    }

    /**
     * The device serial number (the built-in printer of a terminal is registered under it). From Android 8
     * Build.SERIAL only says "unknown": the serial comes from Build.getSerial() (READ_PHONE_STATE, which the
     * app asks for at login), else Build.SERIAL.
     */
    @SuppressWarnings({"deprecation", "MissingPermission"})
    public static String getDeviceSerial() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                return Build.getSerial();
            } catch (SecurityException e) {
                // Without READ_PHONE_STATE granted, getSerial throws; Build.SERIAL then gives
                // "unknown" on Android 8 and above.
                return Build.SERIAL;
            }
        }
        return Build.SERIAL;
    }

    public static boolean isSunMiPosDevice() {
        // Matches manufacturer, brand and model together, so a hit in any one of them counts.
        return maker().contains("SUNMI");
    }

    /** UnionPay (UMS) terminals. */
    public static boolean isUmsPosDevice() {
        return maker().contains("UMS") || maker().contains("UNIONPAY");
    }

    /** WangPOS terminals, which run the weipass service. */
    public static boolean isWeiPosDevice() {
        return maker().contains("WANGPOS") || maker().contains("WEIPASS");
    }

    private static String maker() {
        // Locale.US keeps upper-casing the same on every device language; a Turkish locale would
        // change how 'i' is capitalised.
        return (Build.MANUFACTURER + " " + Build.BRAND + " " + Build.MODEL).toUpperCase(Locale.US);
    }
}
