// Stand-in for Apache Cordova 2.x's CallbackContext (org.apache.cordova.api.CallbackContext; not on Maven
// Central): where a plugin sends the answer to one call from the page. Without a web view the answer is
// logged and kept (isFinished, getCallbackId as in Cordova); a test may subclass it to see the answer.
package org.apache.cordova.api;

import android.util.Log;

public class CallbackContext {

    private static final String LOG_TAG = "CordovaPlugin";

    private final String callbackId;

    private boolean finished;

    public CallbackContext(String callbackId) {
        this.callbackId = callbackId;
    }

    public String getCallbackId() {
        return callbackId;
    }

    public synchronized boolean isFinished() {
        return finished;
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
        Log.d(LOG_TAG, (ok ? "OK " : "ERROR ") + callbackId + ": " + message);
    }
}
