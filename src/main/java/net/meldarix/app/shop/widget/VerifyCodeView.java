/*
 * Stacks a transparent VerifyEditText over a row of six boxes in a FrameLayout, so taps and the
 * keyboard go to the edit text while the boxes show what was typed. Every text change calls
 * showDigits, which copies each digit into its box and redraws all borders. The length filter caps
 * input at COUNT, so the highlighted box is always the next empty one.
 */
package net.meldarix.app.shop.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 验证码输入：一排 6 个数字格（会员的短信验证码为 6 位），上面盖一个透明的 VerifyEditText 接收输入，格子显示已输入的数字，
 * 下一个待输入的格子描蓝边。
 */
public class VerifyCodeView extends FrameLayout {

    private static final int COUNT = 6;

    private final TextView[] boxes = new TextView[COUNT];
    private final VerifyEditText editText;

    public VerifyCodeView(Context context) {
        this(context, null);
    }

    public VerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < COUNT; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            box.setTextColor(0xFF333333);
            // Zero width with weight 1 splits the row equally among the six boxes.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, dp(48), 1);
            lp.leftMargin = dp(6);
            lp.rightMargin = dp(6);
            row.addView(box, lp);
            boxes[i] = box;
        }
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        editText = new VerifyEditText(context);
        editText.setBackgroundColor(Color.TRANSPARENT);
        // Invisible text, background and cursor leave only the boxes visible; long press is off
        // and the keyboard is numeric.
        editText.setTextColor(Color.TRANSPARENT);
        editText.setCursorVisible(false);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Longer input is cut to six characters.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(COUNT)});
        editText.setLongClickable(false);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showDigits();
            }
        });
        // Added after the row, so it lies on top and receives the touches.
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Initial call, so the first box starts with the blue border.
        showDigits();
    }

    /** The digits entered so far. */
    public String getEditContent() {
        return editText.getText() == null ? "" : editText.getText().toString();
    }

    public void clearEditContent() {
        editText.setText("");
    }

    private void showDigits() {
        String code = getEditContent();
        for (int i = 0; i < COUNT; i++) {
            boxes[i].setText(i < code.length() ? String.valueOf(code.charAt(i)) : "");
            GradientDrawable border = new GradientDrawable();
            border.setColor(Color.WHITE);
            border.setCornerRadius(dp(4));
            // The box at the index equal to the number of digits is the next to fill; with all six
            // typed, no box is blue.
            border.setStroke(dp(1), i == code.length() ? 0xFF0288CE : 0xFFCCCCCC);
            boxes[i].setBackground(border);
        }
    }

    private int dp(float dp) {
        // The result is truncated to whole pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
