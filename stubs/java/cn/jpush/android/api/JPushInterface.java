// Stand-in for JIGUANG's JPush SDK entry point (cn.jpush.android.api.JPushInterface; the JPush AAR is not
// served by Maven). There is no push service here: the device has no registration id ("" as JPush
// answers before it has registered) unless a test hands one in with setRegistrationID.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    private static volatile String registrationId = "";

    private JPushInterface() {
    }

    public static String getRegistrationID(Context context) {
        return registrationId;
    }

    /** Stand-in only: the registration id the push service would have handed this device. */
    public static void setRegistrationID(String id) {
        registrationId = id == null ? "" : id;
    }
}
