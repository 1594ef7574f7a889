/*
 * A one-pixel divider, full width by default or full height after setVertical, colored from a
 * color resource.
 */
package com.rennemex.jfpalpay.pos.widget;

import android.content.Context;
import android.widget.FrameLayout;

import com.rennemex.jfpalpay.pos.R;

/**
 *
 * UI的分割线提取出来的类
 */
public class UILineView extends FrameLayout {
    private FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams
            (LayoutParams.MATCH_PARENT, 1);
    public UILineView(Context context) {
        super(context);
        setLayoutParams(layoutParams);
        super.setBackgroundColor(getResources().getColor(R.color.pay_sdk_public_gray2));
    }

    /**
     * Plain background color changes are ignored; the color changes only through setLineColor,
     * which takes a resource id, not a color value.
     */
    @Deprecated @Override public void setBackgroundColor(int color) {}

    /**
     *
     * 需要其他的颜色就直接调用该方法去改变颜色
     * @param color 颜色资源id
     * @return com.rennemex.jfpalpay.pos.widget.UILineView
     */
    public UILineView setLineColor(int color) {
        super.setBackgroundColor(getResources().getColor(color));
        return this;
    }

    /**
     * 分割线的布局可以是横向或者竖向
     * @param direction 0：横向；非0：竖向
     * @return com.rennemex.jfpalpay.pos.widget.UILineView
     */
    public UILineView setVertical(int direction) {
        // Zero leaves the current params as they are, so it does not switch a vertical line back
        // to horizontal.
        if(direction!=0){
            //竖向
            layoutParams = new FrameLayout.LayoutParams(1, LayoutParams.MATCH_PARENT);
            setLayoutParams(layoutParams);
        }
        return this;
    }
}
