/*
 * Compound view that inflates item_flavor_item into itself and shows a name with an optional "￥"
 * price. setHasMoney and setSignal only record state; setSelectStytle reads both to pick text
 * colours and backgrounds, so they must be set before it is called for the style to match.
 * Changing either flag later does not restyle the view until setSelectStytle runs again.
 */
package net.meldarix.app.shop.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.meldarix.app.shop.R;

public class FlavorItemView extends RelativeLayout {
    private RelativeLayout view;
    private LinearLayout ll_flavor_money;
    private TextView tv_flavor_name;
    private TextView tv_flavor_money;
    private boolean mHasMoney;
    private boolean isSignal;

    public FlavorItemView(Context context) {
        this(context, null);
    }

    public FlavorItemView(Context context, AttributeSet attrs) {
        // Chains to the three-argument constructor with defStyleAttr 0, so all constructors reach
        // setView.
        this(context, attrs, 0);

    }

    public FlavorItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setView(context);

    }

    private void setView(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout and returns this same view, which is why
        // the cast to RelativeLayout holds.
        view = (RelativeLayout) layoutInflater.inflate(R.layout.item_flavor_item, this);
        ll_flavor_money = view.findViewById(R.id.ll_flavor_money);
        tv_flavor_money = view.findViewById(R.id.tv_flavor_money);
        tv_flavor_name = view.findViewById(R.id.tv_flavor_name);
    }

    /**
     * Stores hasMoney for setSelectStytle; GONE removes the price from layout instead of only
     * hiding it.
     */
    public void setHasMoney(boolean hasMoney, String money) {
        mHasMoney = hasMoney;
        if (hasMoney) {
            tv_flavor_money.setVisibility(VISIBLE);
            tv_flavor_money.setText("￥" + money);
        } else {
            tv_flavor_money.setVisibility(GONE);
        }
    }

    public void setName(String name) {
        tv_flavor_name.setText(name);
    }

    /**
     * Selects oval drawables instead of rectangular borders and flat colours in setSelectStytle.
     */
    public void setSignal(boolean signal) {
        isSignal = signal;
    }

    /**
     * Four cases from mHasMoney and isSelect, each split again by isSignal; with a price both the
     * name and the price container are restyled, without one only the name.
     */
    public void setSelectStytle(boolean isSelect) {
        if (mHasMoney) {
            if (isSelect) {
                tv_flavor_name.setTextColor(Color.parseColor("#FFFFFF"));
                tv_flavor_money.setTextColor(Color.parseColor("#898989"));
                // When selected, the price loses its own background so the container's border
                // drawable shows through.
                tv_flavor_money.setBackground(null);
                if (isSignal) {
                    ll_flavor_money.setBackgroundResource(R.drawable.bg_border_oval_blue);
                    tv_flavor_name.setBackgroundResource(R.drawable.bg_noborder_blue);
                } else {
                    ll_flavor_money.setBackgroundResource(R.drawable.bg_border_blue);
                    tv_flavor_name.setBackgroundColor(Color.parseColor("#00A0E9"));
                }

            } else {
                // When not selected, the name background is cleared and the price gets the grey
                // fill or drawable instead.
                tv_flavor_money.setBackgroundResource(R.drawable.bg_noborder_dbdcdc);
                tv_flavor_name.setBackground(null);
                tv_flavor_name.setTextColor(Color.parseColor("#898989"));
                tv_flavor_money.setTextColor(Color.parseColor("#FFFFFF"));
                if (isSignal) {
                    ll_flavor_money.setBackgroundResource(R.drawable.bg_border_oval);
                    tv_flavor_money.setBackgroundResource(R.drawable.bg_noborder_dbdcdc);
                } else {
                    ll_flavor_money.setBackgroundResource(R.drawable.bg_border);
                    tv_flavor_money.setBackgroundColor(Color.parseColor("#DBDCDC"));
                }

            }
        } else {
            // Without a price ll_flavor_money is left as it is, and only the name's colour and
            // background change.
            if (isSelect) {
                tv_flavor_name.setTextColor(Color.parseColor("#FFFFFF"));
                if (isSignal) {
                    tv_flavor_name.setBackgroundResource(R.drawable.bg_oval_blue);
                } else {
                    tv_flavor_name.setBackgroundColor(Color.parseColor("#00A0E9"));

                }
            } else {
                tv_flavor_name.setTextColor(Color.parseColor("#898989"));
                if (isSignal) {
                    tv_flavor_name.setBackgroundResource(R.drawable.bg_border_oval);
                } else {
                    tv_flavor_name.setBackgroundResource(R.drawable.bg_border);
                }

            }
        }

    }


}
