/*
 * Draws a spinning, breathing arc. startAnimation starts a worker thread that every 30 ms advances
 * startAngle and grows or shrinks sweepAngle, then messages a handler on the view's creating
 * thread, which invalidates so onDraw paints the arc. Both angles are shared between worker and
 * drawing thread; stopAnimation sets a flag the loop checks once per frame.
 */
package com.rennemex.jfpalpay.pos.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.rennemex.jfpalpay.pos.R;

import java.util.Random;

public class ProgressView extends View {

    private final int strokeWidth = 5;
    private final int arcInset = 2;
    private final int maxSweep;
    private final int minSweep = 90;
    private final int fullCircle = 360;
    private final int sweepStep = 5;
    private final int angleStep = 10;
    private final int frameDelay = 30;
    private boolean stopped;
    private boolean running;
    private boolean growing;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int startAngle = 0;
    private int sweepAngle = 300;
    private RectF arcRect;
    private int viewWidth = 0;
    private int viewHeight = 0;

    public ProgressView(Context context) {
        super(context);
        // the initial sweep angle is the upper bound of the animation
        maxSweep = sweepAngle;
        initLayout();
        initPaint();
    }

    /**
     * Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so f is taken as dp and converted to pixels for the
     * screen density.
     */
    private float dpToPx(float f) {
        return TypedValue.applyDimension(1, f, getResources().getDisplayMetrics());
    }

    private void initLayout() {
        int size = (int) dpToPx(56.0f);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
        params.gravity = Gravity.CENTER;
        setLayoutParams(params);
    }

    private void initPaint() {
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getResources().getColor(R.color.pay_sdk_public_orange_1));
        // Random start angle in 0..299, bounded by sweepAngle, which is still 300 here.
        int pos = new Random().nextInt(sweepAngle);
        startAngle = pos;
    }

    public void startAnimation() {
        stopped = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!stopped) {
                    running = true;
                    try {
                        Thread.sleep(frameDelay);
                        // Wraps so the angle runs 350, 360, 10; 360 is drawn once, the same
                        // position as 0.
                        if (startAngle >= fullCircle) {
                            startAngle = 0;
                        }
                        startAngle += angleStep;
                        // Sweep oscillates between 90 and 300 in 5° steps: from 300 it shrinks to
                        // 90 over 42 frames, flips growing, climbs back, and clamps at 300 before
                        // shrinking again.
                        if (sweepAngle <= minSweep) {
                            growing = true;
                        } else if (sweepAngle >= maxSweep) {
                            growing = false;
                            sweepAngle = maxSweep;
                        }
                        if (!growing && sweepAngle > minSweep && sweepAngle <= maxSweep) {
                            sweepAngle -= sweepStep;
                        } else if (growing && sweepAngle <= maxSweep) {
                            sweepAngle += sweepStep;
                        }
                        // invalidate must run on the view's thread, so the worker only posts a
                        // message; its what value is ignored.
                        handler.sendEmptyMessage(-1);
                    } catch (Exception e) {
                    }
                }
                running = false;
            }
        }).start();
    }

    public void stopAnimation() {
        stopped = true;
    }

    /**
     * Bound to the looper of the thread that constructs the view, normally the UI thread.
     */
    Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            invalidate();
        }
    };


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The arc spans (2,2) to viewWidth/viewHeight, 54 dp, inside the 56 dp layout box.
        arcRect = new RectF((float) arcInset, (float) arcInset, (float) viewWidth, (float) viewHeight);
        canvas.drawArc(arcRect, (float) startAngle, (float) sweepAngle, false, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // The arc box is 54 dp whatever the spec; only AT_MOST dimensions are overridden, so an
        // EXACTLY spec such as the 56 dp LayoutParams keeps the size super measured.
        viewWidth = (int) dpToPx(54);
        viewHeight = (int) dpToPx(54);
        if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(viewWidth, viewHeight);
        } else if (widthMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(viewWidth, heightSize);
        } else if (heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(widthSize, viewHeight);
        }

    }
}
