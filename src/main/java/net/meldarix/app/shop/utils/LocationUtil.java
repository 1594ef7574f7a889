/*
 * Each call to initLocation answers at most once, on the caller's thread. It checks for a location
 * service and a location permission, then reads the last cached GPS fix and falls back to the
 * network one. It then passes the coordinates and the matching code to getAddress, or calls
 * failureCall. No new fix is requested, so the position may be old.
 */
package net.meldarix.app.shop.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

/**
 * One-shot position of the terminal (sent with bank-acquirer payments), from the last fix the
 * system has. Codes as the acquirer expects them: 61 for a GPS fix, 161 for a network fix.
 */
public class LocationUtil {
    private static final int GPS_RESULT = 61;
    private static final int NETWORK_RESULT = 161;

    private static LocationUtil instance;

    public interface LocationListener {
        /** A fix was found; address is never null here. */
        void getAddress(int errorCode, Address address);

        /** No permission or no fix. */
        void failureCall();
    }

    /**
     * Coordinates in degrees, copied out of the platform Location and never changed afterwards.
     */
    public static class Address {
        private final double latitude;
        private final double longitude;

        public Address(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }

    private LocationUtil() {
    }

    public static synchronized LocationUtil getInstance() {
        if (instance == null) {
            instance = new LocationUtil();
        }
        return instance;
    }

    public void initLocation(Activity activity, LocationListener listener) {
        // Without a listener there is nowhere to report, so nothing is done and no callback
        // follows.
        if (listener == null) {
            return;
        }
        // A null activity gives a null manager, and the check below then reports failure before
        // permitted would dereference the activity.
        LocationManager manager = activity == null ? null : (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null || !permitted(activity)) {
            listener.failureCall();
            return;
        }
        try {
            // GPS is tried first, and code follows whichever provider gave the fix: a null GPS fix
            // and a network fix give 161.
            Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            int code = GPS_RESULT;
            if (location == null) {
                location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                code = NETWORK_RESULT;
            }
            if (location == null) {
                listener.failureCall();
            } else {
                listener.getAddress(code, new Address(location.getLatitude(), location.getLongitude()));
            }
        } catch (SecurityException | IllegalArgumentException e) {
            // An unknown provider, or a permission revoked between the check and the call, ends
            // here as a failure.
            listener.failureCall();
        }
    }

    private static boolean permitted(Activity activity) {
        // Before API 23 permissions are granted at install, so no runtime check is made; from 23
        // either fine or coarse location is enough.
        return Build.VERSION.SDK_INT < 23
                || activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
