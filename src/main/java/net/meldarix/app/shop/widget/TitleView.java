/*
 * Turns a shared title bar layout into a reusable view with a back area, a center title, an
 * optional title image, a count badge, two right-hand texts and two right-hand image areas. Each
 * constructor runs setView, which inflates the layout into this view and caches the child views in
 * fields, so every setter works on those cached children. Callers then show, hide, fill and wire
 * each part through the public setters. The title image and the badge start hidden and appear only
 * through sethaveTitleImage and setShowBadge.
 */
package net.meldarix.app.shop.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.utils.CommonUtil;

/**
 * 公用标题栏
 */
public class TitleView extends RelativeLayout {

    private RelativeLayout rl_title;//标题
    private RelativeLayout rl_content;//控件内容
    private LinearLayout ll_back;//返回键容器
    private ImageView iv_back;//返回键
    private TextView tv_title;//标题
    private TextView tv_right1;//右侧文字1
    private TextView tv_right;//右侧文字
    private ImageView iv_1,iv_2;//右侧图片
    private RelativeLayout view;//view
    private RelativeLayout title_im;
    private TextView spinner_badge;
    private LinearLayout ll_image_1,ll_image_2;

    /**
     * Every constructor ends in setView, so all child fields are filled before any setter can be
     * called on the new instance.
     */
    public TitleView(Context context) {
        super(context, null);
        setView(context);
    }
    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        setView(context);
    }

    public TitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setView(context);
    }

    private void setView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root attaches the layout to this view and returns the root,
        // so view is this TitleView itself and the RelativeLayout cast holds.
        view = (RelativeLayout) inflater.inflate(R.layout.title_layout, this);
        rl_title = view.findViewById(R.id.rl_title);
        rl_content = view.findViewById(R.id.rl_content);
        ll_back = view.findViewById(R.id.ll_back);
        iv_back = view.findViewById(com.wanxingrowth.pos.R.id.iv_back);
        tv_title = view.findViewById(R.id.tv_title_name);
        tv_right1 = view.findViewById(R.id.tv_right1);
        tv_right = view.findViewById(R.id.tv_right);
        ll_image_1 = view.findViewById(R.id.ll_image_1);
        iv_1 = view.findViewById(R.id.iv_1);
        ll_image_2 = view.findViewById(R.id.ll_image_2);
        iv_2 = view.findViewById(R.id.iv_2);
        // Only on API levels below 23, rl_content gets a top padding of whatever
        // CommonUtil.getStatusBarHeight returns; on 23 and above its padding is left as the layout
        // defines it.
        if (Build.VERSION.SDK_INT < 23) {
            rl_content.setPadding(0, CommonUtil.getStatusBarHeight(context), 0, 0);
        }
        title_im = view.findViewById(R.id.title_im);
        // Hidden at creation so pages that never call sethaveTitleImage show no title image.
        title_im.setVisibility(GONE);
        spinner_badge = view.findViewById(R.id.spinner_badge);
        spinner_badge.setVisibility(GONE);
    }


    /**
     * 是否显示返回键按钮
     *
     * @param c true:显示;false:隐藏
     */
    public void isShowBackImage(boolean c) {
        // GONE rather than INVISIBLE, so a hidden back area takes no layout space.
        if (c) {
            ll_back.setVisibility(VISIBLE);
        } else {
            ll_back.setVisibility(GONE);
        }
    }

    /**
     * 设置返回键点击事件
     */
    public void setBackOnClick(OnClickListener listener) {
        // The listener goes on the container ll_back, not on iv_back, so a tap anywhere in the
        // container fires it.
        ll_back.setOnClickListener(listener);
    }

    /**
     * 设置返回键图片
     */
    public void setBackImage(int id) {
        iv_back.setImageResource(id);
    }

    /**
     * 是否显示中间文字
     *
     * @param c true:显示;false:隐藏
     */
    public void isShowTitle(boolean c) {
        if (c) {
            tv_title.setVisibility(VISIBLE);
        } else {
            tv_title.setVisibility(GONE);
        }
    }

    /**
     * 设置中间文字
     *
     * @param text 设置的文字
     */
    public void setTitleText(String text) {
        // String concatenation turns a null argument into the text "null" instead of throwing.
        tv_title.setText("" + text);
    }

    /**
     * 显示角标数字，小于等于0时隐藏
     */
    public void setShowBadge(int Count) {
        // For example, 3 shows "3", while 0 or -1 hides the badge and leaves its previous text in
        // place.
        if (Count > 0) {
            spinner_badge.setVisibility(VISIBLE);
            spinner_badge.setText(Count+"");
        } else {
            spinner_badge.setVisibility(GONE);
        }
    }

    /**
     * 中间Title 设置文字字体大小
     *
     * @param text
     */
    public void setTitleTextSize(float text) {
        tv_title.setTextSize(text);
    }

    /**
     * 中间Title 设置文字颜色
     *
     * @param color
     */
    public void setTitleTextColor(int color) {
        tv_title.setTextColor(color);
    }

    /**
     * 中间Title 设置右侧图标
     *
     * @param resId 设置的图标id
     */
    public void setTitleDrawable(int resId) {
        Drawable drawable = this.getResources().getDrawable(resId);
        // The bounds run from the pixel value CommonUtil.dp2px gives for 2 up to the minimum
        // width, so the drawn icon is narrower than its minimum width by that amount;
        // setCompoundDrawables uses these bounds as given.
        drawable.setBounds(CommonUtil.dp2px(getContext(), 2), 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_title.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * 显示标题图片
     */
    public void sethaveTitleImage() {
        title_im.setVisibility(VISIBLE);
    }

    /**
     * 中间Title 设置点击事件
     *
     * @param listener 点击事件
     */
    public void setTitleOnClick(OnClickListener listener) {
        tv_title.setOnClickListener(listener);
    }

    /**
     * 右侧文字是否显示
     *
     * @param c true:显示;false:隐藏
     */
    public void isShowRightText(boolean c) {
        if (c) {
            tv_right.setVisibility(VISIBLE);
        } else {
            tv_right.setVisibility(GONE);
        }
    }

    /**
     * 右侧文字1是否显示
     *
     * @param c true:显示;false:隐藏
     */
    public void isShowRightText1(boolean c) {
        if (c) {
            tv_right1.setVisibility(VISIBLE);
        } else {
            tv_right1.setVisibility(GONE);
        }
    }

    /**
     * 设置右侧文字1
     *
     * @param text 设置的文字
     */
    public void setRightText1(String text) {
        tv_right1.setText("" + text);
    }

    /**
     * 设置右侧文字
     *
     * @param text 设置的文字
     */
    public void setRightText(String text) {
        tv_right.setText("" + text);
    }

    /**
     * 设置右侧文字1点击事件
     *
     * @param listener 点击事件
     */
    public void setRightText1OnClick(OnClickListener listener) {
        tv_right1.setOnClickListener(listener);
    }

    /**
     * 设置右侧文字点击事件
     *
     * @param listener 点击事件
     */
    public void setRightTextOnClick(OnClickListener listener) {
        tv_right.setOnClickListener(listener);
    }

    /**
     * 右侧是否显示图片1
     */
    public void setRightImage1(boolean c, int id) {
        if (c) {
            ll_image_1.setVisibility(VISIBLE);
            // An id of 0 or less still shows the area but keeps whatever image iv_1 already had,
            // so setRightImage1(true, 0) only toggles visibility.
            if (id>0) {
                iv_1.setImageResource(id);
            }
        } else {
            ll_image_1.setVisibility(GONE);
        }
    }
    /**
     * 获取右侧图片对象
     */
    public ImageView getRightImage1(){
        // Returns the cached child view itself, so callers can change it directly.
        return iv_1;
    }
    /**
     * 设置右侧图片1点击事件
     */
    public void setRightImage1OnClick(OnClickListener listener) {
        // Like the back button, the listener is on the container ll_image_1, so its whole area is
        // tappable.
        ll_image_1.setOnClickListener(listener);
    }

    /**
     * 右侧是否显示图片2
     */
    public void setRightImage2( boolean c, int id) {
        if (c) {
            ll_image_2.setVisibility(VISIBLE);
            if (id>0) {
                iv_2.setImageResource(id);
            }
        } else {
            ll_image_2.setVisibility(GONE);
        }
    }

    /**
     * 设置右侧图片2点击事件
     */
    public void setRightImage2OnClick(OnClickListener listener) {
        ll_image_2.setOnClickListener(listener);
    }
}
