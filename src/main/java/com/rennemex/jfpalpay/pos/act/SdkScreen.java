package com.rennemex.jfpalpay.pos.act;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennemex.jfpalpay.pos.loading.LoadingView;
import com.rennemex.jfpalpay.pos.request.ResponseCallback;
import com.rennemex.jfpalpay.pos.request.builder.ResponseBuilder;
import com.rennemex.jfpalpay.pos.widget.UILineView;

import java.util.HashMap;

/**
 * What the SDK screens share: the pay information they were started with, their titled page with
 * the loading view over it, and ending exactly once, with the server's response or with a cancel.
 */
abstract class SdkScreen extends Activity {

    /**
     * Each screen sets this in onCreate before page(). Requests add their own fields to this map.
     */
    HashMap<String, Object> payInfo;

    LoadingView loadingView;

    /** Set once a result has been sent, so exactly one result leaves the screen. */
    boolean done;

    /**
     * True from the moment a request is sent. It blocks back, repeated confirms, key input and
     * clearing the signature.
     */
    boolean submitting;

    private FrameLayout root;

    /**
     * A white page whose column starts with the title over a line; the screen adds the rest to the
     * returned column and then calls showPage().
     */
    LinearLayout page(String title) {
        // showPage() adds to this root, so page() must be called first.
        root = new FrameLayout(this);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        root.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        TextView titleView = new TextView(this);
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTextColor(Color.BLACK);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(0, dp(16), 0, dp(16));
        content.addView(titleView);
        content.addView(new UILineView(this));
        return content;
    }

    /**
     * Shows the page, with the (hidden) loading view over it.
     */
    void showPage() {
        // The loading view is added last so it lies over the page. It stays GONE until a submit
        // shows it.
        loadingView = new LoadingView(this);
        loadingView.setVisibility(View.GONE);
        root.addView(loadingView);

        setContentView(root);
    }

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
        // A second response, or a response after a cancel, is ignored.
        if (done) {
            return;
        }
        done = true;
        SdkResult.sendResponse(this, response, signImage);
        // Stopping the view and finishing run on the UI thread, whatever thread the callback comes
        // on.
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
        // Set before sending, so a response arriving later does nothing.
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

    /**
     * For example, 16dp at density 2.0 gives 32 px. Fractions are cut off, not rounded.
     */
    int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
