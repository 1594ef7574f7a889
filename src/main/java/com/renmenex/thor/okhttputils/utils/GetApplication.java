/*
 * Finds the running Application object without a Context by reflecting on the framework's
 * ActivityThread. get() lazily calls currentActivityThread() and then getApplication(), and caches
 * the result in a static field. The private constructor does the lookup and only stores into that
 * field; the instance itself is discarded.
 */
package com.renmenex.thor.okhttputils.utils;

import android.annotation.SuppressLint;
import android.app.Application;

import java.lang.reflect.Method;

public class GetApplication {

    @SuppressLint("StaticFieldLeak")
    private static Application application;

    public static Application get() {
        if (application == null) {
            synchronized (GetApplication.class) {
                if (application == null) {
                    new GetApplication();
                }
            }
        }
        return application;
    }

    private GetApplication() {

        try {
            Class activityThreadClass = Class.forName("android.app.ActivityThread");
            if (activityThreadClass == null) return;
            Method activityThreadMethod = activityThreadClass.getMethod("currentActivityThread");
            if (activityThreadMethod == null) return;
            activityThreadMethod.setAccessible(true);
            Object activityThreadObj = activityThreadMethod.invoke(null);

            Method getApplicationMethod = activityThreadObj.getClass().getMethod("getApplication");
            if (getApplicationMethod == null) return;
            application = (Application) getApplicationMethod.invoke(activityThreadObj);

        } catch (Throwable e) {
            // Any reflection failure is only printed and application stays null, so get() returns
            // null and repeats the lookup on its next call.
            e.printStackTrace();
        }
    }
}
