/*
 * Edits a decimal number under one of two rule sets chosen by setModule, applied in
 * afterTextChanged. When fix changes the text, the watcher replaces the whole Editable, with
 * fixing set so that the replace's own change event returns early, and then moves the cursor to
 * the end. No rule runs until setModule has set a callback.
 */
package net.meldarix.app.shop.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.math.BigDecimal;

/**
 * 数字输入框。setModule(int, ICall) 限制小数位数；setModule(double, ICall) 限制最大值（两位小数）。
 * 每次内容变化（已按规则修正后）把文字交给 ICall.Call。
 */
public class MaxEditTextView extends AppCompatEditText {

    public interface ICall {
        void Call(String s);
    }

    private ICall iCall;
    /**
     * -1 turns a rule off; the int form of setModule also clears max.
     */
    private int decimals = -1;
    private double max = -1;
    private boolean fixing;

    public MaxEditTextView(Context context) {
        super(context);
        init();
    }

    public MaxEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /** Allows at most decimals digits after the point. */
    public void setModule(int decimals, ICall iCall) {
        this.decimals = decimals;
        this.max = -1;
        this.iCall = iCall;
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }

    /** Allows values up to max, with at most two digits after the point. */
    public void setModule(double max, ICall iCall) {
        this.decimals = 2;
        this.max = max;
        this.iCall = iCall;
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (fixing || iCall == null) {
                    return;
                }
                String text = s.toString();
                String fixed = fix(text);
                if (!fixed.equals(text)) {
                    fixing = true;
                    // replace fires afterTextChanged again, and the fixing flag stops that nested
                    // call.
                    s.replace(0, s.length(), fixed);
                    fixing = false;
                    setSelection(s.length());
                }
                // The callback fires on every change, with the fixed text, even when nothing was
                // fixed.
                iCall.Call(fixed);
            }
        });
    }

    /** Applies the leading-point, decimal and maximum rules; text that is not a number is kept. */
    private String fix(String text) {
        if (text.startsWith(".")) {
            // ".5" becomes "0.5".
            text = "0" + text;
        }
        int point = text.indexOf('.');
        if (decimals >= 0 && point >= 0 && text.length() - point - 1 > decimals) {
            // For example, with decimals 2, "3.456" has three digits after the point and becomes
            // "3.45"; with decimals 0, "3.4" becomes "3".
            text = text.substring(0, decimals == 0 ? point : point + 1 + decimals);
        }
        if (max >= 0 && text.length() > 0) {
            try {
                if (new BigDecimal(text).compareTo(BigDecimal.valueOf(max)) > 0) {
                    // Values over max become max; for example, max 100.0 turns "150.5" into "100",
                    // since stripTrailingZeros and toPlainString avoid "100.0" and "1E+2".
                    text = BigDecimal.valueOf(max).stripTrailingZeros().toPlainString();
                }
            } catch (NumberFormatException ignored) {
                // not a plain number (e.g. a formatted label); leave it
            }
        }
        return text;
    }
}
