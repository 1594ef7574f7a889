/*
 * Keeps the caret pinned to the end of the text and drops touch-down events that come too soon
 * after the previous one. Every selection change is pushed back to the end, and onTouchEvent
 * compares each ACTION_DOWN with the time stored in lastTime.
 */
package net.meldarix.app.shop.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 光标始终位于末尾，并忽略500毫秒内的连续按下
 */
public class VerifyEditText extends AppCompatEditText {
    public VerifyEditText(Context context) {
        super(context);
    }

    public VerifyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerifyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // Any selection change, by tap, drag or code, is moved back to the end of the text, so
        // neither a mid-text caret nor a selected range can remain.
        setSelection(getText().length());
    }

    /**
     * 距上次按下不足500毫秒的按下事件直接消费
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is checked; later events of the same gesture always go to super.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            long currentTime = System.currentTimeMillis();
            // 如果第二次点击 距离第一次点击的时间过长 就当做第一次点击处理
            if (currentTime - lastTime < 500) {
                // lastTime is updated even for a swallowed press, so presses at 0, 300 and 700 ms
                // keep only the first: 300 is 300 ms after 0 and 700 is 400 ms after 300.
                lastTime = currentTime;
                return true;
            }
            lastTime = currentTime;
        }
        return super.onTouchEvent(event);

    }


    /**
     * Starting at 0 makes the first press always pass, since the current time is far more than 500
     * ms past it.
     */
    private long lastTime = 0;
}
