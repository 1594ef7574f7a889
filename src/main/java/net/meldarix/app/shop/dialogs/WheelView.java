package net.meldarix.app.shop.dialogs;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The dialogs' name for the shared wheel picker; all behaviour is in
 * {@link net.meldarix.app.shop.widget.WheelView}.
 */
public class WheelView extends net.meldarix.app.shop.widget.WheelView {

    /**
     * Both constructors only pass arguments through, so the widget class decides every default and
     * attribute.
     */
    public WheelView(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this two-argument constructor, so removing it stops the class from
     * being declared in XML.
     */
    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
