package com.rennemex.jfpalpay.pos.act;

import android.app.Activity;
import android.util.TypedValue;

import com.rennemex.jfpalpay.pos.loading.LoadingView;
import com.rennemex.jfpalpay.pos.request.ResponseCallback;
import com.rennemex.jfpalpay.pos.request.builder.ResponseBuilder;

import java.util.HashMap;

/**
 * What the SDK screens share: the pay information they were started with, the loading view over
 * them, and ending exactly once, with the server's response or with a cancel.
 */
abstract class SdkScreen extends Activity {

    HashMap<String, Object> payInfo;

    LoadingView loadingView;

    /** Set once a result has been sent, so exactly one result leaves the screen. */
    boolean done;

    boolean submitting;

    /**
     * The callback of a submitted request: its response, success or not, ends the screen (with the
     * signature image after a signature).
     */
    ResponseCallback finishing(final byte[] signImage) {
        return new ResponseCallback() {
            @Override
            protected void onSuccess(ResponseBuilder response) {
                finishWith(response, signImage);
            }

            @Override
            protected void onFailure(ResponseBuilder response) {
                finishWith(response, signImage);
            }
        };
    }

    private void finishWith(ResponseBuilder response, byte[] signImage) {
        if (done) {
            return;
        }
        done = true;
        SdkResult.sendResponse(this, response, signImage);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingView.stop();
                finish();
            }
        });
    }

    void cancel() {
        if (done) {
            return;
        }
        done = true;
        SdkResult.sendCancel(this);
        finish();
    }

    @Override
    public void onBackPressed() {
        // A submitted request cannot be taken back; its response ends the screen.
        if (submitting) {
            return;
        }
        cancel();
    }

    int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
