package net.meldarix.app.shop.adapter;

import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row holder of the tag rows (discount and subtotal tags) in DetailAdapter (NewDetailAdapter has its own inner one).
 */
class TagViewHolder {
    /**
     * Fields are set and read directly by the adapter; there is no constructor.
     */
    LinearLayout tag_ll;
    TextView tag_tv, subtotal_tv, subtotal2_tv;
}
