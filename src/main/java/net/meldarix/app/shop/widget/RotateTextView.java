/*
 * Rotates only the drawing, not layout or touch areas, by wrapping the normal text drawing in a
 * canvas rotation about the view's centre.
 */
package net.meldarix.app.shop.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView whose content is drawn rotated by setDegrees around the view's centre.
 */
public class RotateTextView extends AppCompatTextView {

    private int degrees;

    public RotateTextView(Context context) {
        super(context);
    }

    public RotateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDegrees(int degrees) {
        if (this.degrees != degrees) {
            this.degrees = degrees;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save and restore confine the rotation to this view's own drawing.
        canvas.save();
        canvas.rotate(degrees, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restore();
    }
}
