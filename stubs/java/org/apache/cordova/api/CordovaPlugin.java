// Stand-in for Apache Cordova 2.x's CordovaPlugin (org.apache.cordova.api.CordovaPlugin; not on Maven
// Central): the base of a native plugin. The host (a DroidGap) is set in the public field cordova before
// the page's calls reach execute.
package org.apache.cordova.api;

import org.json.JSONArray;
import org.json.JSONException;

public class CordovaPlugin {

    /**
     * Cordova also has a webView field and initialize; this stub has neither.
     */
    public CordovaInterface cordova;

    public CordovaPlugin() {
    }

    /**
     * A call from the page: action name, its arguments, and where the answer goes. Returns whether the
     * action is known; a plugin that knows none answers false.
     */
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        return false;
    }
}
