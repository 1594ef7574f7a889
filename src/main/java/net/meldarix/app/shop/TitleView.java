/*
 * Builds a reusable title bar. Each constructor inflates a shared layout into this RelativeLayout,
 * looks up its back area, title, subtitle, right text, right image and click area, and then
 * applies the styled XML attributes to them. The subtitle, right image and right text become
 * visible only when their attribute is set or a setter shows them. Getters and setters then let
 * screens change texts and icons at run time.
 */
package net.meldarix.app.shop;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 公共的自定义title
 */
public class TitleView extends RelativeLayout {
    //view，左侧返回按钮,title,副标题,右侧文字(可以设置图标)
    private RelativeLayout       view;
    private TextView             toolbarTitle, toolbarChildTitle, toolbarRightText;
    private RelativeLayout toolbarBack ;
    private ImageView mRightImg;
    private RelativeLayout llTitle;//点击区域

    /**
     * Both XML constructors run the same initView, so a TitleView declared in a layout gets the
     * same setup either way.
     */
    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public TitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * 根据传入的参数设置对应的属性,如没有传递则为默认不显示
     *
     * @param context 上下文
     * @param attrs   参数
     */
    private void initView(Context context, AttributeSet attrs) {

        // Passing this as the root attaches the inflated layout to the TitleView itself, and
        // inflate then returns that root, so view is this object and the cast holds.
        view = (RelativeLayout) ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.view_common_title, this);

        toolbarBack =  view.findViewById(R.id.toolbar_back);
        toolbarTitle = view.findViewById(R.id.toolbar_title);
        toolbarChildTitle = view.findViewById(R.id.toolbar_child_title);
        toolbarRightText = view.findViewById(R.id.toolbar_right_text);
        mRightImg = view.findViewById(R.id.toolbar_right_img);
        llTitle = view.findViewById(R.id.ll_title);

        // All attribute reads must happen before a.recycle() at the end; the integers below are
        // indexes into the TitleView styleable array.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.TitleView);
        //获得是否隐藏左侧按钮
        toolbarBack.setTag(a.getBoolean(1, false));

        if (a.hasValue(7)) {
            String title = a.getString(7);
            toolbarTitle.setText(title);
        }
        // 设置副标题
        if (a.hasValue(2)) {
            // A subtitle shrinks the main title to 16 sp, because setTextSize(float) uses scaled
            // pixels, and reveals the subtitle view.
            toolbarTitle.setTextSize(16);
            toolbarChildTitle.setVisibility(VISIBLE);
            toolbarChildTitle.setText(a
                    .getString(2));
        }
        if (a.hasValue(0)) {
            a.getBoolean(0, false);
        }
        // The boolean at index 0, default false, is stored as the subtitle's tag whether or not
        // the attribute was given.
        toolbarChildTitle.setTag(a.getBoolean(0, false));

        if (a.hasValue(3)) {
            int drawable = a.getResourceId(3, 0);
            Drawable img = context.getResources().getDrawable(drawable);
            // setCompoundDrawables draws with the drawable's current bounds, so they are set to
            // its intrinsic size first, or the icon would not show; it then sits to the right of
            // the subtitle with 15 px padding.
            img.setBounds(0, 0, img.getIntrinsicWidth(),
                    img.getIntrinsicHeight());
            toolbarChildTitle.setCompoundDrawables(null, null, img, null);
            toolbarChildTitle.setCompoundDrawablePadding(15);

        }
        if (a.hasValue(4)) {
            // An icon attribute makes the right image visible; no bounds are set here because the
            // ImageView sizes the drawable itself.
            mRightImg.setVisibility(VISIBLE);
            int drawable = a.getResourceId(4, 0);
            Drawable img = context.getResources().getDrawable(drawable);
            mRightImg.setImageDrawable(img);
        }
        if (a.hasValue(5)) {
            toolbarRightText.setVisibility(VISIBLE);
            toolbarRightText.setText(a
                    .getString(5));
        }
        if (a.hasValue(6)) {
            int drawable = a.getResourceId(6, 0);
            Drawable img = context.getResources().getDrawable(drawable);
            img.setBounds(0, 0, img.getIntrinsicWidth(),
                    img.getIntrinsicHeight());
            toolbarRightText.setCompoundDrawables(null, null, img, null);
            toolbarRightText.setCompoundDrawablePadding(15);
        }
        // Recycling hands the TypedArray back for reuse, so a must not be read after this.
        a.recycle();
    }

    public RelativeLayout getView() {
        return view;
    }

    public void setView(RelativeLayout view) {
        this.view = view;
    }

    public TextView getToolbarTitle() {
        return toolbarTitle;
    }

    public void setToobarTitle(String title) {
        toolbarTitle.setText(title);
    }

    public TextView getToobarChildTitle() {
        return toolbarChildTitle;
    }

    public void setToobarChildTitle(String childTitle) {
        toolbarChildTitle.setText(childTitle);
    }

    public TextView getToobarRightText() {
        return toolbarRightText;
    }

    /**
     * Unlike the subtitle setter, this also makes the right text visible, since it stays hidden
     * when its attribute was absent.
     */
    public void setToobarRightText(String rightText) {
        toolbarRightText.setVisibility(VISIBLE);
        toolbarRightText.setText(rightText);
    }

    /**
     * Bounds must be set before setCompoundDrawables, as in initView, or the icon is drawn at its
     * unset size; img must not be null.
     */
    public void setToobarRightTextImg (Drawable img) {
        img.setBounds(0, 0, img.getIntrinsicWidth(),
                img.getIntrinsicHeight());
        toolbarRightText.setCompoundDrawables(null, null, img, null);
        toolbarRightText.setCompoundDrawablePadding(15);
    }

    public ImageView getToolbarRightImg() {
        return mRightImg;
    }

    public void setToolbarRightImg(Drawable img) {
        mRightImg.setImageDrawable(img);
    }

    public RelativeLayout getToolbarBack() {
        return toolbarBack;
    }

    public void setToolbarBack(RelativeLayout toolbarBack) {
        this.toolbarBack = toolbarBack;
    }

    public RelativeLayout getLlTitle() {
        return llTitle;
    }

    public void setLlTitle(RelativeLayout llTitle) {
        this.llTitle = llTitle;
    }


}
