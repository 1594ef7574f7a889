/*
 * Draws a coupon card straight onto a Canvas. The card has a background, a vertical action strip
 * at the right, the type label, then either the food-name layout or the amount layout, and a
 * corner badge when selected. Styled XML attributes are read once in init, which builds one Paint
 * per text role; the nested builder's chainable methods forward to the private setters and turn
 * null strings into empty ones. All positions are fractions of the size recorded in onSizeChanged,
 * and every draw helper uses the canvas stored at the start of onDraw. Setters only store values
 * and nothing here calls invalidate, so a caller must request a redraw after changing a built
 * view.
 */
package net.meldarix.app.shop.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.utils.CommonUtil;

public class CouponView extends View{

    /**
     * One Paint per drawn role, each created once in init; numPaint is the only one whose text
     * size is changed while drawing.
     */
    private Paint bgPaint, dashPaint, numPaint, couponPaint, explainPaint, foodNamePaint, clickFontPaint, clickPaint, selectPaint, selectFontPaint;
    /**
     * Set at the start of each onDraw and read by every draw helper, so those helpers are only
     * meaningful during a draw pass.
     */
    private Canvas mCanvas;
    private int dashColor, bgColor, numColor, clickBg, clickFontColor, typeFontColor, explainFontColor, foodNameColor;
    private float numSize, foodNameSize, typeFontSize, explainFontSize, clickFontSize;
    /**
     * couponType picks the layout (GIVE or the rest) and the label; isSelect and shopCouponType
     * are only ever compared with 1, so any other value counts as off; useNum is only shown in the
     * right strip.
     */
    private int couponType, useNum, isSelect, shopCouponType;

    /**
     * Type codes compared against couponType; drawCoupon and drawDiscount also handle code 8,
     * which has no constant here.
     */
    public static final int REDUCE_ONE = 1;//单品满减
    public static final int REDUCE_ALL = 2;//满减优惠
    public static final int DISCOUNT_ONE = 3;//单品折扣
    public static final int DISCOUNT_ALL = 4;//折扣优惠
    public static final int GIVE = 5;//赠品优惠
    public static final int VOUCHER = 6;//代金券
    //左侧锯齿数
    private int sawtoothCount = 9;
    /**
     * Initial values drawn until builder calls replace them; drawDiscount draws the last character
     * of discount and the first character of reduceMoney at a smaller size than the rest.
     */
    private String foodName = "西湖牛肉羹哈哈哈哈", couponName = "折扣优惠券", explainMes = "指定菜品打折", timeStr = "有效日期截止2017.4.2", discount = "8.5折", reduceMoney = "¥300", reduceUse = "满200使用";
    /**
     * Zero until the first onSizeChanged; every coordinate the draw helpers use is derived from
     * these two.
     */
    private float mWidth, mHeight;
    /**
     * Listener given through the builder; the view's own click handler forwards to it, passing
     * this view.
     */
    private OnClickListener onClickListener;
    private Context context;

    //点击优惠券
    private void setCouponOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    private void setIsSelect(int isSelect) {
        this.isSelect = isSelect;
    }

    private void setShopCouponType(int shopCouponType) {
        this.shopCouponType = shopCouponType;
    }


    //设置优惠券类型
    private void setType(int couponType) {
        this.couponType = couponType;
    }

    //赠送的食物名
    private void setFoodName(String foodName) {
        this.foodName = foodName;
    }

    //设置说明
    private void setExplainMes(String explainMes) {
        this.explainMes = explainMes;
    }

    //设置多张优惠券提示
    private void setUseNum(int num) {
        this.useNum = num;
    }


    //有效日期
    private void setTimeStr(String timeStr) {
        this.timeStr = timeStr;
    }

    //折扣数（单品折扣/折扣优惠券）
    private void setDiscountNum(String discountNum) {
        // The unit character is appended even to an empty argument, so discount is never empty
        // after this call and drawDiscount can always split off its last character.
        this.discount = discountNum + "折";
    }

    //减免的钱(随机减免/单品满减/满减优惠)
    private void setReduceMoney(String money) {
        this.reduceMoney = money;
    }

    //使用方式
    private void setReduceUse(String use) {
        this.reduceUse = use;
    }


    public CouponView(Context context) {
        this(context, null);
    }

    public CouponView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Attributes and paints are set up before the internal click listener is installed; outside
     * listeners go through the builder, because calling setOnClickListener on this view would
     * replace the forwarding listener.
     */
    public CouponView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Null until set through the builder, so clicks before then do nothing.
                if (onClickListener != null) {
                    onClickListener.onClick(CouponView.this);
                }
            }
        });
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // Every read below has a default: sizes are sp values converted by CommonUtil.sp2px,
        // colors are fixed ARGB values, and the type defaults to 5, which is GIVE.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CouponView, defStyleAttr, 0);
        this.context = context;

        //食物名称
        foodNameColor = array.getColor(R.styleable.CouponView_food_name_color, 0xffecb159);
        foodNameSize = array.getDimensionPixelSize(R.styleable.CouponView_food_name_size, CommonUtil.sp2px(context, 20));
        //类型名称
        typeFontSize = array.getDimensionPixelSize(R.styleable.CouponView_coupon_type_font_size, CommonUtil.sp2px(context, 18));
        //下方说明文字
        explainFontSize = array.getDimensionPixelSize(R.styleable.CouponView_explain_font_size, CommonUtil.sp2px(context, 14));
        typeFontColor = array.getColor(R.styleable.CouponView_coupon_type_font_color, 0xff000000);
        explainFontColor = array.getColor(R.styleable.CouponView_explain_font_color, 0x88000000);
        //使用按钮
        clickBg = array.getColor(R.styleable.CouponView_click_bg_color, 0xffecb159);
        clickFontColor = array.getColor(R.styleable.CouponView_click_font_color, 0xffffffff);
        clickFontSize = array.getDimensionPixelSize(R.styleable.CouponView_click_font_size, CommonUtil.sp2px(context, 18));
        //背景色
        bgColor = array.getColor(R.styleable.CouponView_coupon_bg_color, 0xfff4f4f5);
        //虚线颜色
        dashColor = array.getColor(R.styleable.CouponView_coupon_dash_color, 0xffecb159);
        //折扣数/满减金额
        numColor = array.getColor(R.styleable.CouponView_coupon_num_color, 0xffecb159);
        numSize = array.getDimensionPixelSize(R.styleable.CouponView_coupon_num_text_size, CommonUtil.sp2px(context, 28));
        //优惠券类型
        couponType = array.getInt(R.styleable.CouponView_coupon_type, 5);


        // The TypedArray is recycled only after its last read, since every value has already been
        // copied into a field.
        array.recycle();
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(bgColor);
        dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setColor(dashColor);

        clickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clickPaint.setStyle(Paint.Style.FILL);
        clickPaint.setColor(clickBg);

        clickFontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clickFontPaint.setStyle(Paint.Style.STROKE);
        clickFontPaint.setColor(clickFontColor);
        clickFontPaint.setTextSize(clickFontSize);

        foodNamePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        foodNamePaint.setStyle(Paint.Style.STROKE);
        foodNamePaint.setColor(foodNameColor);
        foodNamePaint.setTextSize(foodNameSize);

        couponPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        couponPaint.setStyle(Paint.Style.STROKE);
        couponPaint.setColor(typeFontColor);
        couponPaint.setTextSize(typeFontSize);

        explainPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        explainPaint.setStyle(Paint.Style.STROKE);
        explainPaint.setColor(explainFontColor);
        explainPaint.setTextSize(explainFontSize);

        numPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        numPaint.setStyle(Paint.Style.STROKE);
        numPaint.setColor(numColor);
        numPaint.setTextSize(numSize);
        numPaint.setFakeBoldText(true);

        //Selected
        selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectPaint.setStyle(Paint.Style.FILL);
        selectPaint.setColor(clickBg);

        selectFontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectFontPaint.setStyle(Paint.Style.STROKE);
        selectFontPaint.setColor(clickFontColor);
        // The badge text takes the explanation size but the action strip's colors, so badge and
        // strip match.
        selectFontPaint.setTextSize(explainFontSize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Stored as floats so the fraction arithmetic in the draw helpers stays in floating point.
        this.mWidth = w;
        this.mHeight = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Order matters: the background goes first, then the strip and text over it, and the
        // selected badge last so it covers the top-left corner.
        this.mCanvas = canvas;
        drawBg();
        drawClick();
        drawCoupon();
        if (couponType == GIVE) {
            drawStyle1();
        } else {
            drawDiscount();
        }
        if (isSelect == 1) {
            drawSelected();
        }
        CommonUtil.debug("2--", "1234456");
    }

    /**
     * Fills a top-left corner triangle. For non-gift types it follows the first sawtoothCount / 3
     * teeth (3 of 9), reaching down 6 * radius = mHeight / 3, then runs to (2/3 of mHeight, 0); a
     * filled path is closed implicitly. Gift cards have no teeth, so the triangle starts at the
     * square corner.
     */
    private void drawSelected() {
        Path path = new Path();
        // With 9 teeth and a height of 180, radius is 10, each tooth spans 20, and the badge label
        // baseline below sits at 3 * radius = 30.
        float radius = this.mHeight / (sawtoothCount * 2);
        if (couponType != GIVE) {
            //锯齿宽度
            float lineX = mWidth * 0.03f;
            for (int i = 0; i < sawtoothCount / 3; i++) {
                if (i == 0) {
                    path.moveTo(lineX, radius * i * 2);
                }
                path.lineTo(0, radius * i * 2 + radius);
                path.lineTo(lineX, radius * (i + 1) * 2);
            }
            path.lineTo(mHeight / 3 * 2, 0);
        } else {
            path.moveTo(0, 0);
            path.lineTo(0, mHeight / 3);
            path.lineTo(mHeight / 3 * 2, 0);
        }
        mCanvas.drawPath(path, selectPaint);
        //已选
        mCanvas.drawText("已选", radius, 3 * radius, selectFontPaint);
    }

    //气泡背景色
    private void drawBg() {
        // Each tooth runs from x = lineX at the top of its span to x = 0 at its middle and back,
        // so nine teeth of height 2 * radius exactly cover the height. For a 600 by 180 view:
        // lineX 18, radius 10, deftX 180.
        if (couponType != GIVE) {
            //圆弧半径
            float radius = this.mHeight / (sawtoothCount * 2);
            //锯齿宽度
            float lineX = mWidth * 0.03f;
            //左侧凹形的坐标
            float deftX = mWidth * 0.3f;
            Path path = new Path();
            //绘制左侧锯齿
            for (int i = 0; i < sawtoothCount; i++) {
                if (i == 0) {
                    path.moveTo(lineX, radius * i * 2);
                }
                path.lineTo(0, radius * i * 2 + radius);
                path.lineTo(lineX, radius * (i + 1) * 2);
            }
            //凹形
            path.lineTo(deftX, mHeight);
            path.lineTo(mWidth, mHeight);
            path.lineTo(mWidth, 0);
            path.lineTo(lineX, 0);
            // Arc contours are added around centres on the top and bottom edges at x = deftX + 2 *
            // radius, the same x as the dashed divider.
            path.addArc(new RectF(deftX, 0 - radius * 2, deftX + radius * 4, radius * 2), 0f, 180f);
            path.addArc(new RectF(deftX, mHeight - radius * 2, deftX + radius * 4, mHeight + radius * 2), 180f, 360f);
            mCanvas.drawPath(path, bgPaint);
            //绘制虚线
            drawDash(deftX, radius);
        }else {
            // Gift cards get a plain full-size rectangle with no teeth or divider.
            RectF rectF = new RectF(0,0,mWidth,mHeight);
            mCanvas.drawRect(rectF,bgPaint);
        }

    }

    //绘制虚线
    private void drawDash(float defX, float radius) {
        // Dash pattern of 8 on and 8 off with phase 1; the stroke settings are reapplied to the
        // shared dashPaint on every call.
        DashPathEffect pathEffect = new DashPathEffect(new float[]{8, 8}, 1);
        dashPaint.setStrokeWidth(4);
        dashPaint.setAntiAlias(true);
        dashPaint.setPathEffect(pathEffect);
        Path path = new Path();
        // The divider runs at the arc centres' x, from 2 * radius below the top to 2 * radius
        // above the bottom; a height of 180 gives y 20 to 160.
        float lineX = defX + radius * 2;
        float upY = radius * 2;
        float downY = mHeight - radius * 2;
        path.moveTo(lineX, upY);
        path.lineTo(lineX, downY);
        mCanvas.drawPath(path, dashPaint);
    }

    //绘制使用按钮
    private void drawClick() {
        Paint.FontMetrics fontMetrics = clickFontPaint.getFontMetrics();
        // Used to centre four stacked rows: (mHeight - 4 * fontHeight) / 2 is added to every
        // baseline, e.g. height 180 and fontHeight 40 give an offset of 10.
        float fontHeight = fontMetrics.bottom - fontMetrics.top - fontMetrics.descent;
        // The strip is one seventh of the width and the full height; each character is centred on
        // the strip's middle by subtracting half its own width.
        float rectWidth = mWidth / 7;
        RectF rectF = new RectF(mWidth - rectWidth, 0, mWidth, mHeight);
        mCanvas.drawRect(rectF, clickPaint);
        // A used-count text is stacked only when shopCouponType is 1, the coupon is selected and
        // the type is REDUCE_ALL or VOUCHER; both branches draw the same four rows, with useNum as
        // the third.
        if (shopCouponType == 1 && couponType == REDUCE_ALL && isSelect == 1) {
            String[] words = {"已", "用", "" + useNum, "张"};
            float starY = 0;
            float wordW = clickFontPaint.measureText(words[0]);
            for (int i = 0; i < words.length; i++) {
                float measureWidth = clickFontPaint.measureText(words[i]);
                // Rows step by the width of the first character, so a multi-digit useNum still
                // takes one row but may spill past the strip's width.
                mCanvas.drawText(words[i], mWidth - (rectWidth / 2 + measureWidth / 2), starY + (i + 1) * wordW + (mHeight - fontHeight * 4) / 2, clickFontPaint);
            }
        } else if(shopCouponType == 1 && couponType == VOUCHER && isSelect == 1){
            String[] words = {"已", "用", "" + useNum, "张"};
            float starY = 0;
            float wordW = clickFontPaint.measureText(words[0]);
            for (int i = 0; i < words.length; i++) {
                float measureWidth = clickFontPaint.measureText(words[i]);
                mCanvas.drawText(words[i], mWidth - (rectWidth / 2 + measureWidth / 2), starY + (i + 1) * wordW + (mHeight - fontHeight * 4) / 2, clickFontPaint);
            }
        } else {

            // Otherwise one of two four-character labels is stacked by selection; the selected one
            // has two spaces in its middle, which draw as blank rows.
            String w = "";
            if (isSelect == 1) {
                w = "取  消";
            } else {
                w = "立即使用";
            }
            int length = w.length();
            float starY = 0;
            for (int i = 0; i < length; i++) {
                float measureWidth = clickFontPaint.measureText(w, i, i + 1);
                // Here each row steps by its own character's width, so narrower characters pull
                // their rows up.
                mCanvas.drawText(w.substring(i, i + 1), mWidth - (rectWidth / 2 + measureWidth / 2), starY + (i + 1) * measureWidth + (mHeight - fontHeight * 4) / 2, clickFontPaint);
            }
        }

    }

    //type==5时 style==1
    private void drawStyle1() {
        //食物名字
        float foodX = mWidth * 0.08f;
        // The food name starts at 8% of the width with its baseline at 40% of the height and is
        // cut to 35% of the width.
        float foodY = mHeight * 0.4f;
        float maxWidth = mWidth * 0.35f;
        drawFontMaxLen(foodName, maxWidth, foodX, foodY, foodNamePaint);

        //说明文字
        float leftNum = mWidth * 0.08f;
        float exX = leftNum;
        float exY = mHeight * 0.65F;
        float width = mWidth * 6 / 7;
        // The explanation starts at the same x and may reach six sevenths of the width, the
        // strip's left edge; a width of 700 gives a limit of 600 - 56 = 544.
        drawExplain(width - exX, exX, exY);
    }

    //绘制优惠券类型名称
    private void drawCoupon() {

        // An unmatched code leaves couponName as it was, initially the field's starting value.
        if (couponType == REDUCE_ONE) {
            couponName = "单品满减";
        } else if (couponType == REDUCE_ALL) {
            couponName = "满减优惠券";
        } else if (couponType == 8) {
            couponName = "随机减免优惠券";
        } else if (couponType == DISCOUNT_ONE) {
            couponName = "单品折扣";
        } else if (couponType == DISCOUNT_ALL) {
            couponName = "折扣优惠券";
        } else if (couponType == GIVE) {
            couponName = "赠品优惠券";
        } else if (couponType == VOUCHER) {
            couponName = "代金券";
        }
        float discountX, discountY;
        discountX = mWidth * 0.4F;
        discountY = mHeight * 0.4f;
        // Starting at 0.4 of the width and cut to 16/35 of it, the label ends at 30/35 = 6/7, the
        // strip's left edge.
        float maxWidth = mWidth * 16 / 35;
        drawFontMaxLen(couponName, maxWidth, discountX, discountY, couponPaint);
    }

    //绘制说明文字
    private void drawExplain(float maxWidth, float exX, float exY) {
        drawFontMaxLen(explainMes, maxWidth, exX, exY, explainPaint);
        // With an explanation the expiry date sits 1.5 font heights lower; without one the date
        // takes the explanation's baseline.
        if (explainMes.length() > 0) {
            Paint.FontMetrics fontMetrics = explainPaint.getFontMetrics();
            float fontHeight = fontMetrics.bottom - fontMetrics.top - fontMetrics.descent;
            drawFontMaxLen(timeStr, maxWidth, exX, exY + fontHeight * 1.5f, explainPaint);
        } else {
            drawFontMaxLen(timeStr, maxWidth, exX, exY, explainPaint);
        }
    }

    //最大宽度，多余部分显示“...”
    private void drawFontMaxLen(String str, float maxWidth, float leftNum, float clY, Paint paint) {
        // Adds up per-character widths and stops at the first character that brings the total to
        // maxWidth, dropping the previous character and appending an ellipsis. With 20 per
        // character and maxWidth 70, three fit (60), the fourth reaches 80, so the result is two
        // characters plus the ellipsis, which can end wider than maxWidth.
        StringBuffer stringBuffer = new StringBuffer();
        float c = 0;
        for (int i = 0; i < str.length(); i++) {
            float measureText = paint.measureText(str, i, i + 1);
            c += measureText;
            if (c < maxWidth) {
                stringBuffer.append(str.charAt(i));
            } else {
                stringBuffer.deleteCharAt(i - 1);
                stringBuffer.append("...");
                break;
            }
        }
        mCanvas.drawText(stringBuffer.toString(), leftNum, clY, paint);
    }

    /**
     * Same cutting rule as drawFontMaxLen but returns the text, so drawDiscount can draw its first
     * character at another size.
     */
    private String splitString(String str, Paint paint, float maxWidth) {
        StringBuffer stringBuffer = new StringBuffer();
        float c = 0;
        for (int i = 0; i < str.length(); i++) {
            float measureText = paint.measureText(str, i, i + 1);
            c += measureText;
            if (c < maxWidth) {
                stringBuffer.append(str.charAt(i));
            } else {
                stringBuffer.deleteCharAt(i - 1);
                stringBuffer.append("...");
                break;
            }
        }
        return stringBuffer.toString();
    }

    private void drawDiscount() {
        // The whole amount block, explanation and expiry date included, is skipped when the amount
        // this type draws is empty: the discount for the discount types, else the reduced money.
        if ((couponType == DISCOUNT_ALL || couponType == DISCOUNT_ONE) ? discount.isEmpty() : reduceMoney.isEmpty()) {
            return;
        }
        // Full box height of the amount text, used only to centre the amount when there is no
        // usage line.
        Paint.FontMetrics numMetrics = numPaint.getFontMetrics();
        float numHeight = numMetrics.bottom - numMetrics.top;
        String unit = "¥";
        // For money types the amount's first character is drawn at 0.6 of numSize, the rest at
        // full size right after it, inside a column 30% of the width.
        if (couponType == 8 || couponType == REDUCE_ONE || couponType == REDUCE_ALL || couponType == VOUCHER) {
            float maxWidth = mWidth * 0.3f;
            numPaint.setTextSize(numSize);
            float measureText = numPaint.measureText(reduceMoney);
            float measureText1;
            if (this.reduceUse == null || "".equals(this.reduceUse)) {
                // Without a usage line, mHeight / 2 + numHeight / 2 - descent centres the text box
                // vertically; with one, the baseline is the middle and the usage line goes at 2.3
                // / 3 of the height.
                measureText1 = mHeight / 2 + numHeight / 2 - numMetrics.descent;
            } else {
                measureText1 = mHeight / 2;
            }
            // Left padding is the spare width divided by 1.5; e.g. 300 of room and 150 of text
            // give 100. Text too wide for the column gets no padding and is cut to the column.
            float c = Math.max(maxWidth - measureText, 0) / 1.5f;
            CommonUtil.debug("1--", "leftPadding====" + c);
            // Only the drawn text is truncated; the stored amount stays whole for later draws.
            String money = splitString(reduceMoney, numPaint, maxWidth - c);
            numPaint.setTextSize(numSize * 0.6f);
            mCanvas.drawText(money, 0, 1, c, measureText1, numPaint);
            // The rest of the amount is placed after the width of the unit literal, measured at
            // the small size, not after the amount's actual first character.
            float unitWidth = numPaint.measureText(unit);
            numPaint.setTextSize(numSize);
            mCanvas.drawText(money, 1, money.length(), c + unitWidth, measureText1, numPaint);
            if (this.reduceUse != null && !"".equals(this.reduceUse)) {
                float padding;
                // Usage text at least 80% of the column gets a fixed 20% indent; shorter text gets
                // the spare width over 1.5, e.g. column 300 and text 150 give 100, leaving 200 for
                // the text.
                if (explainPaint.measureText(this.reduceUse) >= maxWidth * 0.8f) {
                    padding = maxWidth * 0.2f;
                } else {
                    padding = Math.abs(maxWidth - explainPaint.measureText(this.reduceUse)) / 1.5f;
                }
                float leftNumR = padding;
                float clReduceY = mHeight * 2.3f / 3;
                drawFontMaxLen(this.reduceUse, maxWidth - leftNumR, leftNumR, clReduceY, explainPaint);
            }
        } else if (couponType == DISCOUNT_ALL || couponType == DISCOUNT_ONE) {
            float maxWidth = mWidth * 0.3f;
            numPaint.setTextSize(numSize);
            // Only the number is measured, leaving out the unit appended by setDiscountNum; it is
            // centred by half the spare width, e.g. column 300 and number 120 give 90, with the
            // unit at 210.
            float measureText = numPaint.measureText(discount, 0, discount.length() - 1);
            float measureText1;
            if (this.reduceUse == null || "".equals(this.reduceUse)) {
                measureText1 = mHeight / 2 + numHeight / 2 - numMetrics.descent;
            } else {
                measureText1 = mHeight / 2;
            }
            float c = Math.abs(maxWidth - measureText) / 2;
            mCanvas.drawText(discount, 0, discount.length() - 1, c, measureText1, numPaint);

            float unitWidth = c + measureText;
            // numPaint keeps this smaller size after the branch; the money branch resets it to
            // numSize before measuring.
            numPaint.setTextSize(numSize * 0.6f);
            mCanvas.drawText(discount, discount.length() - 1, discount.length(), unitWidth, measureText1, numPaint);
            if (this.reduceUse != null && !"".equals(this.reduceUse)) {
                float padding;
                if (explainPaint.measureText(this.reduceUse) >= maxWidth * 0.8f) {
                    padding = maxWidth * 0.2f;
                } else {
                    padding = Math.abs(maxWidth - explainPaint.measureText(this.reduceUse)) / 1.5f;
                }
                float leftNumD = padding;
                float clCouponY = mHeight * 2.3f / 3;
                drawFontMaxLen(this.reduceUse, maxWidth - leftNumD, leftNumD, clCouponY, explainPaint);
            }
        }
        //说明文字
        float exX, exY;
        float dWidth = mWidth * 0.4F;
        exX = dWidth;
        exY = mHeight * 0.65f;
        float width = mWidth - mWidth / 3;
        // This limit works out to 0.6W - W/7 = 16/35 of the width, so starting at 0.4 the block
        // ends at 6/7, the strip's edge; a width of 700 gives 320, ending at 600.
        drawExplain(width - mWidth / 7 - (exX - mWidth / 3), exX, exY);
    }

    /**
     * Every method skips a null view and returns this for chaining; string setters store an empty
     * string for null, so these text fields never become null through it.
     */
    public static class CouponBuilder {
        private CouponView couponView;

        public CouponBuilder(CouponView view) {
            this.couponView = view;
        }


        //优惠券使用状态
        public CouponBuilder setShopCouponType(int type) {
            // Value 1 turns on the used-count text in the strip for selected REDUCE_ALL and
            // VOUCHER coupons.
            if (couponView != null) {
                couponView.setShopCouponType(type);
            }
            return this;
        }

        //优惠券类型
        public CouponBuilder setType(int type) {
            if (couponView != null) {
                couponView.setType(type);
            }
            return this;
        }

        //赠送的食物名
        public CouponBuilder setFoodName(String foodName) {
            if (couponView != null) {
                if (foodName != null) {
                    couponView.setFoodName(foodName);
                } else {
                    couponView.setFoodName("");
                }
            }
            return this;
        }

        //设置说明
        public CouponBuilder setExplainMes(String explainMes) {
            if (couponView != null) {
                if (explainMes != null) {
                    couponView.setExplainMes(explainMes);
                } else {
                    couponView.setExplainMes("");
                }
            }
            return this;
        }

        //设置多张优惠券提示
        public CouponBuilder setUseNum(int num) {
            // Shown only as the third stacked row of the used-count text.
            if (couponView != null) {
                couponView.setUseNum(num);
            }
            return this;
        }

        //有效日期
        public CouponBuilder setTimeStr(String timeStr) {
            if (couponView != null) {
                if (timeStr != null) {
                    couponView.setTimeStr(timeStr);
                } else {
                    couponView.setTimeStr("");
                }
            }
            return this;
        }

        //折扣数（单品折扣/折扣优惠券）
        public CouponBuilder setDiscountNum(String discountNum) {
            if (couponView != null) {
                if (discountNum != null) {
                    // A null discount becomes an empty string, which setDiscountNum still turns
                    // into the unit character alone.
                    couponView.setDiscountNum(discountNum);
                } else {
                    couponView.setDiscountNum("");
                }
            }
            return this;
        }

        //减免的钱(随机减免/单品满减/满减优惠)
        public CouponBuilder setReduceMoney(String money) {
            if (couponView != null) {
                if (money != null) {
                    couponView.setReduceMoney(money);
                } else {
                    couponView.setReduceMoney("");
                }
            }
            return this;
        }

        //使用方式
        public CouponBuilder setReduceUse(String use) {
            if (couponView != null) {
                if (use != null) {
                    couponView.setReduceUse(use);
                } else {
                    couponView.setReduceUse("");
                }

            }
            return this;
        }

        //点击优惠券
        public CouponBuilder setOnClickListener(OnClickListener onClickListener) {
            if (couponView != null) {
                couponView.setCouponOnClickListener(onClickListener);
            }
            return this;
        }

        //是否选中
        public CouponBuilder setIsSelect(int isSelect) {
            // Only 1 counts as selected; it switches the strip text and adds the corner badge.
            if (couponView != null) {
                couponView.setIsSelect(isSelect);
            }
            return this;
        }
    }

    public static CouponBuilder newBuilder(CouponView couponView) {
        // The builder changes the given view in place; there is no separate build step.
        return new CouponBuilder(couponView);
    }
}
