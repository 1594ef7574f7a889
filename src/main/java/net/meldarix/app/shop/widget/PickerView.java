package net.meldarix.app.shop.widget;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

/**
 * 滚动选择器：两行在上、两行在下，停下后把选中的文字交给 onSelectListener。
 * 滚动与绘制沿用 WheelView。
 */
public class PickerView extends WheelView {

    public interface onSelectListener {
        void onSelect(String text);
    }

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // An offset of 2 shows two items above and two below the selected one.
        setOffset(2);
        setTextSize(16);
        setSelectedTextSize(20);
        setPadding(8);
    }

    /** Shows data with the item at selected in the middle; no callback. */
    public void setData(List<String> data, int selected) {
        setItems(data);
        setSeletion(selected);
    }

    /** Moves to the item at selected and reports it to the listener. */
    public void setSelected(int selected) {
        setSeletion(selected);
        // Unlike setData, this reports the new item through the listener.
        notifySelected();
    }

    public void setOnSelectListener(final onSelectListener listener) {
        // A null listener clears the WheelView listener instead of wrapping null.
        setOnWheelViewListener(listener == null ? null : new OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                listener.onSelect(item);
            }
        });
    }
}
