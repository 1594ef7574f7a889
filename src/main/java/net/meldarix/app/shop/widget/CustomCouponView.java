/*
 * Draws a coupon card: a left square as wide as the view is tall shows a type label or value, and
 * the area to its right shows the coupon name. setText only stores the label, name and badge flags
 * in fields and does not call invalidate, so onDraw shows them on the next draw. onDraw paints the
 * background for the selection state, then the optional corner badge and "第二件" pill, then white
 * notch circles, then the two texts. Text longer than its per-line limit is split over two lines
 * by getText.
 */
package net.meldarix.app.shop.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.entity.Coupon;

public class CustomCouponView extends View {

    private Context context;
    /**
     * Colours of paint, paintDiscount, paintTwo and paintTwoText are overwritten on every onDraw
     * from isSelect, so the values set in init only matter before the first draw.
     */
    private Paint mPaint, mLinePaint, paint, paintDiscount, paintDisText, paintTwo, paintTwoText;
    private Path path;
    /**
     * Notch radius in pixels; outline segments stop radius + 1 short of each notch centre.
     */
    private float radius = 20;
    /**
     * Maximum characters per line, recomputed in onDraw separately for the left and right text.
     */
    private int showTextWight;
    private Rect targetRect1, targetRect2;
    private String text1 = "";
    private String text2 = "";
    private boolean isSelect = false;
    /**
     * Both flags and showPaintDisText are written only by setText; showPaintDisText keeps its old
     * value when a later coupon clears isShowPaintDiscount.
     */
    private boolean isShowPaintTwo = false;
    private boolean isShowPaintDiscount = false;
    private String showPaintDisText = "";
    private Coupon mCoupon;

    public CustomCouponView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public CustomCouponView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setDither(true);
        mPaint.setColor(getResources().getColor(R.color.white));
        mPaint.setStyle(Paint.Style.FILL);

        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setDither(true);
        mLinePaint.setColor(getResources().getColor(R.color.color_B2B2B2));
        mLinePaint.setStyle(Paint.Style.FILL);

        path = new Path();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(3);
        paint.setTextSize(sp2px(context, (float) 18));
        paint.setColor(getResources().getColor(R.color.color_F2F2F2));

        paintDiscount = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintDiscount.setDither(true);
        paintDiscount.setColor(getResources().getColor(R.color.color_727171));
        paintDiscount.setStyle(Paint.Style.FILL);

        paintDisText = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintDisText.setAntiAlias(true);
        paintDisText.setColor(Color.WHITE);
        paintDisText.setStyle(Paint.Style.STROKE);
        paintDisText.setTextSize(sp2px(context, (float) 12));

        paintTwo = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintTwo.setDither(true);
        paintTwo.setColor(getResources().getColor(R.color.color_B2B2B2));
        paintTwo.setStyle(Paint.Style.STROKE);

        paintTwoText = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintTwoText.setAntiAlias(true);
        paintTwoText.setColor(getResources().getColor(R.color.color_727171));
        paintTwoText.setStyle(Paint.Style.STROKE);
        paintTwoText.setTextSize(sp2px(context, 11));
    }

    /**
     * Multiplies by scaledDensity and adds 0.5 before truncating, which rounds to the nearest
     * pixel: 18sp at scaledDensity 2.75 gives 49.5 + 0.5 = 50.
     */
    public static int sp2px(Context context, float spValue) {
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scale + 0.5f);
    }

    /**
     * @param coupon
     * @param isSelect 是否选中
     */
    public void setText(Coupon coupon, boolean isSelect) {
        this.isSelect = isSelect;
        mCoupon = coupon;

        // With a null coupon only isSelect and mCoupon change, so text1, text2 and the flags from
        // the previous coupon are still drawn.
        if (null != mCoupon) {
            // Type 7 and unknown types fall to default, which clears text1 and both badge flags.
            switch (mCoupon.getType() + "") {
                case "1":
                    text1 = "单品减免";
                    isShowPaintTwo = false;
                    isShowPaintDiscount = false;
                    break;
                case "2":
                    text1 = "整单减免";
                    isShowPaintTwo = false;
                    isShowPaintDiscount = false;
                    break;
                case "3":
                    text1 = "单品打折";
                    isShowPaintTwo = false;
                    isShowPaintDiscount = false;
                    break;
                case "4":
                    text1 = "整单打折";
                    isShowPaintTwo = false;
                    isShowPaintDiscount = false;
                    break;
                case "5":
                    text1 = "赠菜";
                    isShowPaintTwo = false;
                    isShowPaintDiscount = false;
                    break;
                case "6":
                    text1 = "代金券";
                    isShowPaintTwo = false;
                    isShowPaintDiscount = false;
                    break;
                case "8":
                    text1 = "随机减免劵";
                    isShowPaintTwo = false;
                    isShowPaintDiscount = false;
                    break;
                case "9":
                    isShowPaintTwo = true;
                    if (mCoupon.getDiscountType() == 3) {
                        showPaintDisText = "定额劵";
                        isShowPaintDiscount = true;
                        text1 = "￥" + mCoupon.getParam();
                    } else if (mCoupon.getDiscountType() == 2) {
                        isShowPaintDiscount = false;
                        text1 = "￥" + mCoupon.getParam();
                    } else {
                        isShowPaintDiscount = false;
                        // A whole-number param prints without a fraction: 8.0 gives "8%", 8.5
                        // gives "8.5%".
                        if (mCoupon.getParam() == (int) mCoupon.getParam()) {
                            text1 = (int) mCoupon.getParam() + "%";
                        } else {
                            text1 = mCoupon.getParam() + "%";
                        }

                    }
                    break;
                case "10":
                    isShowPaintTwo = false;
                    isShowPaintDiscount = true;
                    showPaintDisText = "买送劵";
                    text1 = "买送劵";
                    break;
                case "11":
                    isShowPaintTwo = false;
                    isShowPaintDiscount = true;
                    showPaintDisText = "定额劵";
                    text1 = "￥" + mCoupon.getParam();
                    break;
                default:
                    text1 = "";
                    isShowPaintTwo = false;
                    isShowPaintDiscount = false;
                    break;
            }
            // Runs for every non-null coupon whatever its type, so the right side always follows
            // the latest coupon.
            text2 = mCoupon.getCouponName();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isSelect) {                       //选中
            canvas.drawColor(getResources().getColor(R.color.color_00A0E9));
            paint.setColor(Color.WHITE);
            paintDiscount.setColor(getResources().getColor(R.color.color_00A0E9));
            paintTwo.setColor(getResources().getColor(R.color.white));
            paintTwoText.setColor(getResources().getColor(R.color.white));
        } else {
            canvas.drawColor(Color.WHITE);     //不选中
            paint.setColor(getResources().getColor(R.color.color_727171));
            paintDiscount.setColor(getResources().getColor(R.color.color_727171));
            paintTwo.setColor(getResources().getColor(R.color.color_B2B2B2));
            paintTwoText.setColor(getResources().getColor(R.color.color_727171));

            // Grey circles of radius + 1 at the four corners and at x = height on the top and
            // bottom edges; the white circles of radius drawn later at the same centres leave a
            // one-pixel grey ring around each notch.
            canvas.drawCircle(0, 0, radius + 1, mLinePaint);
            canvas.drawCircle(0, getHeight(), radius + 1, mLinePaint);
            canvas.drawCircle(getWidth(), 0, radius + 1, mLinePaint);
            canvas.drawCircle(getWidth(), getHeight(), radius + 1, mLinePaint);
            canvas.drawCircle(getHeight(), 0, radius + 1, mLinePaint);
            canvas.drawCircle(getHeight(), getHeight(), radius + 1, mLinePaint);
            // Top and bottom edges are each drawn as two segments split at the divider notch,
            // followed by the left and right edges and the vertical divider at x = height.
            canvas.drawLine(radius + 1, 1, getHeight() - radius - 1, 1, mLinePaint);
            canvas.drawLine(getHeight() + radius + 1, 1, getWidth() - radius - 1, 1, mLinePaint);
            canvas.drawLine(radius + 1, getHeight() - 1, getHeight() - radius - 1, getHeight() - 1, mLinePaint);
            canvas.drawLine(getHeight() + radius + 1, getHeight() - 1, getWidth() - radius - 1, getHeight() - 1, mLinePaint);
            canvas.drawLine(1, radius + 1, 1, getHeight() - radius - 1, mLinePaint);
            canvas.drawLine(getWidth() - 1, radius + 1, getWidth() - 1, getHeight() - radius - 1, mLinePaint);
            canvas.drawLine(getHeight(), radius + 1, getHeight(), getHeight() - radius - 1, mLinePaint);
        }

        // path is reset on each draw before the badge shape is added. The badge
        // is the band between the diagonals at height/4 and height/2 across the top-left corner.
        if (isShowPaintDiscount) {
            path.reset();
            path.moveTo(0, getHeight() / 4);
            path.lineTo(getHeight() / 4, 0);
            path.lineTo(getHeight() / 2, 0);
            path.lineTo(0, getHeight() / 2);
            path.close();
            canvas.drawPath(path, paintDiscount);

            // x is the length of the path's first diagonal divided by 100; y simplifies to height
            // times √2 / 2 / 5.5, so height 200 gives x ≈ 0.71 and y ≈ 25.7 pixels of offset from
            // the path.
            float x = (float) (Math.sqrt(Math.pow(getHeight() / 4.0f, 2.0) + Math.pow(getHeight() / 4.0f, 2.0)) / 100);
            float y = (float) ((getHeight() * getHeight()) * (Math.sqrt(Math.pow(getHeight(), 2.0) + Math.pow(getHeight(), 2.0))) / (Math.pow(getHeight(), 2.0) + Math.pow(getHeight(), 2.0)) / 5.5);
            canvas.drawTextOnPath(showPaintDisText, path, x, y, paintDisText);
        }

        if (isShowPaintTwo) {
            Paint.FontMetricsInt fontMetricsInt = paintTwo.getFontMetricsInt();
            // Pill spans from (h/4, h/4) to (3h/4, 7h/16) with 45-pixel corners; the baseline
            // formula centres the text's font box on the rectangle's vertical centre.
            RectF rectF = new RectF(getHeight() / 4, getHeight() / 4, getHeight() * 3 / 4, getHeight() * 7 / 16);
            canvas.drawRoundRect(rectF, 45, 45, paintTwo);
            float baseline = (rectF.bottom + rectF.top - fontMetricsInt.bottom - fontMetricsInt.top) / 2;
            // Text starts 25 pixels left of the pill centre, since paintTwoText keeps the default
            // left alignment.
            canvas.drawText("第二件", rectF.centerX() - 25, baseline + 2, paintTwoText);
        }

        // Drawn after the background, badge and pill so the white circles cut notches through
        // anything beneath them.
        canvas.drawCircle(0, 0, radius, mPaint);
        canvas.drawCircle(0, getHeight(), radius, mPaint);
        canvas.drawCircle(getWidth(), 0, radius, mPaint);
        canvas.drawCircle(getWidth(), getHeight(), radius, mPaint);
        canvas.drawCircle(getHeight(), 0, radius, mPaint);
        canvas.drawCircle(getHeight(), getHeight(), radius, mPaint);

        targetRect1 = new Rect(0, 0, getHeight(), getHeight());
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        int baseline1;
        if (null != mCoupon && mCoupon.getType() == 9) {
            // Type 9 moves the value 16 pixels down, further below the pill, which ends at 7h/16.
            baseline1 = (int) ((targetRect1.bottom + targetRect1.top - fontMetricsInt.bottom - fontMetricsInt.top) / 2 + 16);
        } else {
            baseline1 = (int) ((targetRect1.bottom + targetRect1.top - fontMetricsInt.bottom - fontMetricsInt.top) / 2);
        }

        targetRect2 = new Rect(getHeight(), 0, getWidth(), getHeight());
        int baseline2 = (int) ((targetRect2.bottom + targetRect2.top - fontMetricsInt.bottom - fontMetricsInt.top) / 2);
        // Center alignment makes the x argument the middle of each rectangle; the setting stays on
        // paint for both texts.
        paint.setTextAlign(Paint.Align.CENTER);
        // Font top is negative, so this sum is usually negative; wrapped text puts its first part
        // at baseline + height and its second at baseline − height, one line on each side of the
        // single-line baseline.
        int height = fontMetricsInt.bottom + fontMetricsInt.top;

        if (text1.length() != 0) {
            // Height 320 gives 320 / 160 + 6 = 8 characters per line, so a 10-character label
            // wraps.
            showTextWight = getHeight() / 160 + 6;
            if (null != mCoupon && (mCoupon.getType() == 9 || mCoupon.getType() == 11)) {
                // The size set here stays on paint, so the right-hand text resets it to 18sp
                // below.
                paint.setTextSize(sp2px(context, (float) 25));
            } else {
                paint.setTextSize(sp2px(context, (float) 18));
            }
            if (text1.length() > showTextWight) {
                canvas.drawText(getText(text1, showTextWight)[0], targetRect1.centerX(), baseline1 + height, paint);
                canvas.drawText(getText(text1, showTextWight)[1], targetRect1.centerX(), baseline1 - height, paint);
            } else {
                canvas.drawText(text1, targetRect1.centerX(), baseline1, paint);
            }
        }

        if (text2.length() != 0) {
            paint.setTextSize(sp2px(context, (float) 18));
            // Width 1000 and height 200 give 800 / 160 + 5 = 10 characters per line.
            showTextWight = (getWidth() - getHeight()) / 160 + 5;
            if (text2.length() > showTextWight) {
                canvas.drawText(getText(text2, showTextWight)[0], targetRect2.centerX(), baseline2 + height, paint);
                canvas.drawText(getText(text2, showTextWight)[1], targetRect2.centerX(), baseline2 - height, paint);
            } else {
                canvas.drawText(text2, targetRect2.centerX(), baseline2, paint);
            }
        }
    }

    /**
     * Requires text to be at least maxLength long, or the first substring throws. For 20
     * characters and maxLength 8, part one is characters 0–7 and, since 20 > 16, part two is
     * characters 8–14 plus "..."; both parts are trimmed.
     */
    public static String[] getText(String text, int maxLength) {
        String[] text1 = new String[2];
        text1[0] = text.substring(0, maxLength).trim();

        if (text.length() > maxLength * 2) {
            text1[1] = text.substring(maxLength, maxLength * 2 - 1).trim() + "...";
        } else {
            text1[1] = text.substring(maxLength, text.length()).trim();
        }

        return text1;
    }

}
