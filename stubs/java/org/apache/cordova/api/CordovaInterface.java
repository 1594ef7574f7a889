// Stand-in for Apache Cordova 2.x's CordovaInterface (org.apache.cordova.api.CordovaInterface; not on
// Maven Central): what a plugin sees of the Activity that hosts it.
package org.apache.cordova.api;

import android.app.Activity;

public interface CordovaInterface {

    /**
     * Cordova's interface also has startActivityForResult; this stub has only getActivity.
     */
    Activity getActivity();
}
