// Stand-in for JIGUANG's JPush SDK entry point (cn.jpush.android.api.JPushInterface; the JPush AAR is not
// served by Maven). There is no push service here: the device has no registration id ("" as JPush
// answers before it has registered). Once init has started it, a notification a test hands to
// deliverNotification is broadcast to the app the way JPush does it (action NOTIFICATION_RECEIVED, the
// app's package as category, title, alert and extras JSON).
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

public class JPushInterface {

    private static volatile Context appContext;

    private JPushInterface() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /** Stand-in only: the push service hands a notification to the app; false when init never ran. */
    public static boolean deliverNotification(String title, String alert, String extras) {
        Context context = appContext;
        if (context == null) {
            return false;
        }
        Intent intent = new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED");
        intent.addCategory(context.getPackageName());
        intent.putExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", title);
        intent.putExtra("cn.jpush.android.ALERT", alert);
        intent.putExtra("cn.jpush.android.EXTRA", extras);
        context.sendBroadcast(intent);
        return true;
    }

    public static String getRegistrationID(Context context) {
        return "";
    }
}
