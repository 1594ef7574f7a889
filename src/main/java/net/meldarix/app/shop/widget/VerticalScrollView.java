/*
 * Makes a ScrollView take over a touch gesture from its children once the finger has moved
 * vertically by more than the touch slop. The press position is stored in onInterceptTouchEvent on
 * ACTION_DOWN, and each ACTION_MOVE compares the current raw Y with it. Every other case falls
 * through to the ScrollView's own interception logic.
 */
package net.meldarix.app.shop.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public class VerticalScrollView extends ScrollView {

    public VerticalScrollView(Context context){
        super(context);
        // The slop comes from ViewConfiguration, already scaled for the screen density.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }
    public VerticalScrollView(Context context, AttributeSet attrs){
        super(context,attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }
    public VerticalScrollView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context,attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }
    /**
     * 记录手指按下时的位置
     */
    private int downX, downY;
    /**
     * 滑动距离小于这个值我们就认为这没有移动
     */
    private int mTouchSlop;
    @Override
    public boolean onInterceptTouchEvent(MotionEvent evt) {
        switch (evt.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used, so the distance does not change as the content
                // scrolls under the finger.
                downX = (int) evt.getRawX();
                downY = (int) evt.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int moveY = (int) evt.getRawY();
                // With a slop of 16 px and downY 500, a move to 510 (10 px) is left to super,
                // while a move to 520 (20 px) is intercepted; horizontal movement is never
                // checked, so only vertical distance triggers this.
                if (Math.abs(moveY - downY) > mTouchSlop) {
                    return true;
                }
        }
        return super.onInterceptTouchEvent(evt);
    }
}
