// Stand-in for Apache Cordova 2.x's CallbackContext (org.apache.cordova.api.CallbackContext; not on Maven
// Central): where a plugin sends the answer to one call from the page. Without a web view the answer is
// logged and kept (isOk and getMessage for the page's side).
package org.apache.cordova.api;

import android.util.Log;

public class CallbackContext {

    private static final String LOG_TAG = "CordovaPlugin";

    private final String callbackId;

    private boolean finished;

    private boolean ok;

    private String message;

    /**
     * Cordova's constructor also takes the web view that answers are sent to; here answers are
     * only kept.
     */
    public CallbackContext(String callbackId) {
        this.callbackId = callbackId;
    }

    /** Whether the answer went to the page's success function (false: to its error function). */
    public synchronized boolean isOk() {
        return ok;
    }

    /** The answer, null until the call is answered. */
    public synchronized String getMessage() {
        return message;
    }

    public void success(String message) {
        sendResult(true, message);
    }

    public void error(String message) {
        sendResult(false, message);
    }

    private synchronized void sendResult(boolean ok, String message) {
        if (finished) {
            // As in Cordova: a call is answered once; later answers are dropped.
            Log.w(LOG_TAG, "Attempted to send a second callback for ID: " + callbackId + "\nResult was: " + message);
            return;
        }
        finished = true;
        this.ok = ok;
        this.message = message;
        Log.d(LOG_TAG, (ok ? "OK " : "ERROR ") + callbackId + ": " + message);
    }
}
