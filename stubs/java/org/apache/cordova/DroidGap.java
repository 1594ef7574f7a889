// Stand-in for Apache Cordova 2.x's DroidGap (org.apache.cordova.DroidGap; Maven Central only has Cordova
// 10+, which has no DroidGap and no org.apache.cordova.api package): the Activity that hosts the web
// page and its plugins, and is the CordovaInterface those plugins reach the Activity through. There is no
// web view: the plugins of res/xml/config.xml are loaded on create, and a page's call is
// pluginManager.exec(...).
package org.apache.cordova;

import android.app.Activity;
import android.os.Bundle;

import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.PluginManager;

public class DroidGap extends Activity implements CordovaInterface {

    public PluginManager pluginManager;

    public DroidGap() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pluginManager = new PluginManager(this);
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
