/*
 * Forwards error messages to Android's Log.e only while the static enabled flag is true.
 */
package com.wellenia.cn.core;

import android.util.Log;

public class LogUtil {

    public static boolean enabled = true;

    public static void logError(String tag, String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }
    }
}
