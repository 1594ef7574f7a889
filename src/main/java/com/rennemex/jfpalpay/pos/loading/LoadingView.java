/*
 * Full-size overlay stacking a translucent grey background under a centred ProgressView; start and
 * stop only drive the spinner's animation. Because onTouchEvent always returns true, touches no
 * child handles end here instead of reaching views beneath.
 */
package com.rennemex.jfpalpay.pos.loading;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class LoadingView extends FrameLayout {

    private ProgressView loadingView;
    private View bgView;
    private boolean isCancel = true;

    public LoadingView(Context context) {
        this(context, "");
    }

    public LoadingView(Context context, String tip) {
        super(context, null, 0);
        // -1 is MATCH_PARENT, so the overlay fills its parent in both directions.
        LayoutParams params = new LayoutParams(-1, -1);
        setLayoutParams(params);
        bgView = new View(context);
        bgView.setBackgroundColor(Color.parseColor("#565656"));
        bgView.setAlpha(0.3f);
        loadingView = new ProgressView(context);
        addView(bgView);
        addView(loadingView);
    }

    public void start() {
        loadingView.startAnimation();
    }

    public void stop() {
        loadingView.stopAnimation();
    }

    public void setCancel(boolean cancel) {
        isCancel = cancel;
        // With cancel off the background is clickable and swallows taps; isCancel itself is only
        // stored for callers to read.
        bgView.setClickable(!isCancel);
    }

    /**
     * Makes the background clickable regardless of isCancel and re-lays it full size with bottom
     * gravity.
     */
    public void setBg() {
        LayoutParams params = new LayoutParams(-1, -1);
        params.gravity = Gravity.BOTTOM;
        bgView.setEnabled(true);
        bgView.setClickable(true);
        bgView.setLayoutParams(params);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    public boolean isCancel() {
        return isCancel;
    }
}
