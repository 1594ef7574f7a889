package net.meldarix.app.shop.utils;

/**
 * Guards buttons against double taps.
 */
public class ButtonUtil {
    private static final long INTERVAL = 500;
    private static long lastClickTime;
    private static int lastViewId;

    /** True when the same view was clicked less than half a second ago. */
    public static synchronized boolean isFastDoubleClick(int viewId) {
        long now = System.currentTimeMillis();
        // A click on another view is never fast; every click is recorded, so taps that keep coming
        // under 500 ms apart keep being refused.
        boolean fast = viewId == lastViewId && now - lastClickTime < INTERVAL;
        lastClickTime = now;
        lastViewId = viewId;
        return fast;
    }
}
