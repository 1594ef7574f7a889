/*
 * Draws a 270-degree arc centred in the largest square that fits inside the padding. While the
 * view is VISIBLE, each draw moves the arc's start angle forward and asks for another frame, so
 * the arc turns without any Animator.
 */
package net.meldarix.app.shop.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Indeterminate loading indicator: an arc that keeps turning while the view is shown.
 */
public class LoadingProgressbar extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private float mStartAngle;

    public LoadingProgressbar(Context context) {
        this(context, null);
    }

    public LoadingProgressbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingProgressbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(Color.parseColor("#FF9800"));
        // The 4 dp stroke is converted to pixels with the screen density, so the ring looks
        // equally thick on all screens.
        mPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 40 dp is only the preferred size: resolveSize gives way to an exact size and caps this
        // one at an at-most limit.
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting the square by half the stroke width keeps the outer edge of the stroke inside
        // the view, so it is not clipped.
        float half = mPaint.getStrokeWidth() / 2;
        float side = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - side) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - side) / 2;
        mRect.set(left + half, top + half, left + side - half, top + side - half);
        canvas.drawArc(mRect, mStartAngle, 270, false, mPaint);
        if (getVisibility() == VISIBLE) {
            // Each frame adds 8 degrees, and modulo 360 keeps the angle between 0 and 359; once
            // the view is no longer VISIBLE no new frame is requested, so the turning stops until
            // something invalidates the view again.
            mStartAngle = (mStartAngle + 8) % 360;
            postInvalidateOnAnimation();
        }
    }
}
