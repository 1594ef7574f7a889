/*
 * Builds a page with a signature pad that fills the space above a line and two buttons: re-sign
 * clears the pad unless a request is pending, and confirm runs submit. submit needs a drawn stroke
 * and a laid-out pad. It captures the pad as a bitmap through BitmapUtils, compresses it to bytes
 * and uploads them as single-line Base64 with payInfo through PublicRequest.uploadWithSignature.
 * The same bytes go to finishing, so the result that ends the screen carries the image. SignView
 * keeps one Path that touch handling adds to, onDraw paints, and isEmpty and clear read and reset.
 */
package com.rennemex.jfpalpay.pos.act;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.Base64;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.rennemex.jfpalpay.pos.request.PublicRequest;
import com.rennemex.jfpalpay.pos.utils.BitmapUtils;
import com.rennemex.jfpalpay.pos.utils.ToastHelper;
import com.rennemex.jfpalpay.pos.widget.UILineView;


/**
 * The cardholder signs on the screen. On confirm the signature is uploaded as a JPEG (Base64) with
 * the merchant's data, and the response goes back to SwipeCardTask together with the image; back
 * sends a cancel.
 */
public class SDKHandSignActivity extends SdkScreen {

    private SignView signView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here because submit sends this map; without pay information it is an empty map.
        payInfo = SdkResult.payInfo(getIntent());

        LinearLayout content = page("请持卡人签名");

        signView = new SignView(this);
        // Zero height with weight 1 gives the pad all the vertical space left over by the title,
        // the line and the buttons.
        content.addView(signView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        content.addView(new UILineView(this));

        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button clear = new Button(this);
        clear.setText("重签");
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocked once submitting, so the pad keeps showing the signature that was
                // captured and is being uploaded.
                if (!submitting) {
                    signView.clear();
                }
            }
        });
        buttons.addView(clear, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        Button confirm = new Button(this);
        confirm.setText("确认");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ToastHelper.getInstance().isFastClick(v)) {
                    submit();
                }
            }
        });
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        content.addView(buttons);

        showPage();
    }

    private void submit() {
        if (submitting || done) {
            return;
        }
        // A zero width or height means the pad is not laid out yet and the capture would have
        // nothing to show; a pad with no stroke also gets the toast.
        if (signView.isEmpty() || signView.getWidth() == 0 || signView.getHeight() == 0) {
            ToastHelper.getInstance().showToast(this, "请签名");
            return;
        }
        // Set before the capture and the request, so re-sign, back and further confirms are
        // ignored from here on.
        submitting = true;
        Bitmap bitmap = BitmapUtils.captureView(signView);
        // The same compressed bytes are Base64-encoded for the upload and passed raw to finishing,
        // so the image in the result matches the one the server received.
        final byte[] image = BitmapUtils.compressBitmap(bitmap);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.start();
        PublicRequest.getInstance().uploadWithSignature(payInfo, Base64.encodeToString(image, Base64.NO_WRAP),
                finishing(image));
    }



    /**
     * Writing pad: every touch stroke is drawn in black on white.
     */
    private static final class SignView extends View {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        /**
         * One path holds all strokes; each touch down starts a new subpath with moveTo, so earlier
         * strokes remain until clear().
         */
        private final Path path = new Path();

        SignView(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            // 3dp converted to pixels for the screen's density, e.g. 9 pixels at density 3.0.
            paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                    context.getResources().getDisplayMetrics()));
        }

        boolean isEmpty() {
            // Path.isEmpty counts only lines and curves, so a touch down alone, which only moves,
            // leaves the pad empty; the first MOVE or UP makes it non-empty.
            return path.isEmpty();
        }

        void clear() {
            path.reset();
            // invalidate makes onDraw repaint the now empty path, so the pad shows white again.
            invalidate();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // getActionMasked strips the pointer index, so extra-finger events such as
            // ACTION_POINTER_DOWN fall to the default branch and add nothing.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    path.moveTo(event.getX(), event.getY());
                    // Returning true on ACTION_DOWN is what makes the view receive the MOVE and UP
                    // events of the same gesture.
                    return true;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    // UP also adds a segment to the point where the finger lifted, so the stroke
                    // ends exactly there.
                    path.lineTo(event.getX(), event.getY());
                    invalidate();
                    return true;
                default:
                    return super.onTouchEvent(event);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Drawn after super.onDraw so the stroke lies on top of the white background.
            canvas.drawPath(path, paint);
        }
    }
}
