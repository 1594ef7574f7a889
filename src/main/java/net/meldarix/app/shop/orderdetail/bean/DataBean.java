/*
 * Holds one row of display strings with flags for package and spec content and the row's color
 * resource ids.
 */
package net.meldarix.app.shop.orderdetail.bean;

import java.util.List;

import net.meldarix.app.shop.R;

public class DataBean {
    public List<String> data;
    public boolean isPackage = false;//是否包含套餐
    public boolean isAttr = false;//是否包含规格
    public int backgroundColor = R.color.white;//背景色
    public int textColor = R.color.color_666666;// 字体颜色
}
