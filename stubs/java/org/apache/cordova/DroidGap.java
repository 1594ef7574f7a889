// Stand-in for Apache Cordova 2.x's DroidGap (org.apache.cordova.DroidGap; Maven Central only has Cordova
// 10+, which has no DroidGap and no org.apache.cordova.api package): the Activity that hosts the web
// page and its plugins, and is the CordovaInterface those plugins reach the Activity through.
package org.apache.cordova;

import android.app.Activity;

import org.apache.cordova.api.CordovaInterface;

public class DroidGap extends Activity implements CordovaInterface {

    public DroidGap() {
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
