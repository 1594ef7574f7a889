/*
 * Shows short toasts on an activity, optionally finishing it, and filters taps that come within
 * 500 ms of the last accepted tap.
 */
package com.rennemex.jfpalpay.pos.utils;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

/**
 *
 * Toast 的使用类
 */
public final class ToastHelper {
    private static ToastHelper instance = null;
    private ToastHelper(){}
    public static ToastHelper getInstance(){
        if(instance == null){
            instance = new ToastHelper();
        }
        return instance;
    }
    public void showToast(Activity activity,String message){
    	showToastAndMaybeFinish(activity, message, false);
    }

    /**
     * shallCancel is unboxed, so passing null throws NullPointerException after the toast is
     * shown.
     */
    public void showToastAndMaybeFinish(Activity activity,String message,Boolean shallCancel){
        Toast.makeText(activity,message, Toast.LENGTH_SHORT).show();
        if(shallCancel){
            activity.finish();
        }
    }
    long lastClickTime = 0;
    /**
     * The last accepted tap time is kept in the view's tag under key -1; a rejected tap does not
     * update it, so taps at 0, 400 and 800 ms give false, true, false.
     */
    public boolean isFastClick(View v) {
        Object tag = v.getTag(-1);
        long time = System.currentTimeMillis();
        if (tag!=null && tag instanceof Long) {
            long lastTime = (Long) tag;
            if ((time - lastTime) < 500)
                return true;
        }
        v.setTag(-1, time);
        return false;
    }
}
