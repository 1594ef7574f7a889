package net.meldarix.app.shop.widget.listview;

import android.content.Context;
import android.content.res.Resources;

import androidx.core.content.ContextCompat;

/**
 * One button of a swipe menu: background colour, size in pixels and a text title.
 */
public class SwipeMenuItem {

    private final Context context;
    private int backgroundColor;
    /**
     * Pixels; used as the button's layout width.
     */
    private int width;
    /**
     * Pixels; only used when the row content measures zero high.
     */
    private int height;
    private String title;
    private int titleColor;
    private int titleSize;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    /** Takes a colour resource id (R.color.x); a value that is no resource is used as the colour itself. */
    public void setBackgroundColor(int color) {
        // An int that is not a colour resource id throws NotFoundException and is then taken as an
        // ARGB value. A colour that equals a resource id resolves as that resource.
        try {
            this.backgroundColor = ContextCompat.getColor(context, color);
        } catch (Resources.NotFoundException e) {
            this.backgroundColor = color;
        }
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public int getTitleColor() {
        return titleColor;
    }

    /** Title size in sp. */
    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public int getTitleSize() {
        return titleSize;
    }
}
