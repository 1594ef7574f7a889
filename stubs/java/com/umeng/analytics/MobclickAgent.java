/*
 * Stand-in for Umeng analytics' MobclickAgent (com.umeng.umsdk:common). The served library's classes
 * lack stack map frames and fail bytecode verification under Robolectric; analytics is an outside
 * reporting service, so here the page visits and events are not reported anywhere.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
    }
}
