/*
 * Shows a list of Discount rows in the shared item_order_discount layout. Each row's level doubles
 * as its view type. Binding runs four steps in order: dot colour and weight, separator line, name
 * text, price text and margin. The separator step shares the mIsHasPay flag across binds, and
 * refresh clears it. totalType set to 1 switches level-1 rows to plain styling and highlights the
 * row named 优惠总计 in orange at 17sp.
 */
package net.meldarix.app.shop.prepaidmodeordertask.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Random;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.entity.Discount;
import net.meldarix.app.shop.utils.CommonUtil;

public class OrderDiscountAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<Discount> mOrderDiscountList;
    /**
     * Palette chosen by sort: 1→[0], 8→[1], 9→[2], 10→[3], 11→[4], 12→[5], 13→[6]. Any other sort
     * gets nextInt(0xffffff)+0xff000000, a fully opaque random RGB that changes on every bind. For
     * example, sort 11 gives 0xFF0097E9.
     */
    private int[] color = {0xFF0DB20A, 0xFFFE5C2C, 0xFFFF0001, 0xFF5CFF02, 0xFF0097E9, 0xFFF08E02, 0xFF1480A7};
    /**
     * Set once a row with sort 9..15 has been handled by setUpLine, and cleared only by refresh.
     * Only the first such row bound after a refresh (and not at position 0) turns its separator
     * on.
     */
    private boolean mIsHasPay = false;
    /**
     * Besides the total row's colour, a value of 1 also sends level-1 rows down the plain branch
     * of setDotStyle.
     */
    private int totalType = 0; //为1时优惠总计显示不同

    public OrderDiscountAdapter(Context context, List<Discount> orderList, int type) {
        mContext = context;
        mOrderDiscountList = orderList;
        totalType = type;
    }


    /**
     * Swaps the list reference and clears mIsHasPay so the separator rule starts over for the new
     * data.
     */
    public void refresh(List<Discount> orderList) {
        mIsHasPay = false;
        mOrderDiscountList = orderList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return mOrderDiscountList == null ? 0 : mOrderDiscountList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every view type inflates the same layout; the level is read back in onBindViewHolder to
        // pick the dot styling.
        return mOrderDiscountList.get(position).getLevel();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_order_discount, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        final int viewType = getItemViewType(position);
        final Discount discount = mOrderDiscountList.get(position);
        setDotStyle(viewHolder, viewType, discount);
        setUpLine(viewHolder, discount, position);
        setNameStyle(viewHolder, discount);
        setPriceStyle(viewHolder, discount);
    }

    private void setDotStyle(ViewHolder holder, int viewType,Discount discount) {
        // Only level-1 rows get the coloured, bold dot, and only when totalType is not 1. mutate()
        // keeps the colour change from being shared with other views using the same background
        // drawable.
        if (viewType == 1 && totalType != 1) {
            ((GradientDrawable) holder.txvColor.getBackground().mutate()).setColor(1 == discount.getSort() ? color[0] : 8 == discount.getSort() ? color[1] : 9 == discount.getSort() ? color[2] :
                    10 == discount.getSort() ? color[3] : 11 == discount.getSort() ? color[4] : 12 == discount.getSort() ? color[5] : 13 == discount.getSort() ? color[6] : new Random().nextInt(0xffffff) + 0xff000000);
            holder.txvName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            holder.txvPrice.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            if (holder.txvColor.getVisibility() == View.VISIBLE) {
                // INVISIBLE rather than GONE keeps the dot's space in the row.
                holder.txvColor.setVisibility(View.INVISIBLE);
            }
            holder.txvName.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            holder.txvPrice.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
    }


    /**
     * Shows the separator view above the first sort-8 row and above the first row whose sort is in
     * 9..15, except at position 0. For example, with sorts [1, 8, 9, 10], row 1 and row 2 show the
     * line; row 3 leaves it as it was because mIsHasPay is already true.
     */
    private void setUpLine(ViewHolder holder, Discount mYFmountDetailList, int position) {
        if (mYFmountDetailList.getSort() == 8) {
            if (position == 0) {
                return;
            }
            if (holder.view.getVisibility() == View.GONE) {
                holder.view.setVisibility(View.VISIBLE);
            }
        } else if (mYFmountDetailList.getSort() >= 9 && mYFmountDetailList.getSort() <= 15) {
            if (position == 0) {
                mIsHasPay = true;
                return;
            }
            if (!mIsHasPay) {
                mIsHasPay = true;
                if (holder.view.getVisibility() == View.GONE) {
                    holder.view.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // All other sorts hide the separator.
            if (holder.view.getVisibility() == View.VISIBLE) {
                holder.view.setVisibility(View.GONE);
            }
        }
    }


    private void setNameStyle(ViewHolder holder, Discount discount) {
        if (discount.getType() == 6) {
            // Type 6 shows its discount value as whole points: "5.0" becomes "name(5分)".
            // Double.parseDouble throws on a null or non-numeric discount.
            holder.txvName.setText(String.format("%s(%d分)", discount.getName(), (int) Double.parseDouble(discount.getDiscount())));
        } else if (1 == discount.getType() || 3 == discount.getType() || 5 == discount.getType() || 7 == discount.getType() || 11 == discount.getType() || 12 == discount.getType() || 15 == discount.getType()) {
            if (discount.getDiscount() != null && !discount.getDiscount().isEmpty()) {
                holder.txvName.setText(String.format("%s(%d%%)", discount.getName(), (int) Double.parseDouble(discount.getDiscount())));
            }
        } else {
            // Only in totalType 1, the row named 优惠总计 gets the orange colour and 17sp text.
            if(totalType == 1&&"优惠总计".equals(discount.getName())){
                holder.txvName.setTextColor(mContext.getResources().getColor(R.color.color_FF9800));
                holder.txvName.setTextSize(17);

            }
            holder.txvName.setText(discount.getName());
        }
    }

    private void setPriceStyle(ViewHolder holder, Discount discount) {

        // A type-10011 row with a zero price shows no amount and gets a 10dp top margin. getPrice
        // must parse as a double for every row.
        if(Double.parseDouble(discount.getPrice()) == 0 && 10011 ==(discount.getType())) {
            LinearLayout.LayoutParams ml = (LinearLayout.LayoutParams) holder.ll.getLayoutParams();
            ml.topMargin = CommonUtil.dp2px(mContext, 10);
            holder.ll.setLayoutParams(ml);
            holder.txvPrice.setText("");
        }else {
            LinearLayout.LayoutParams ml = (LinearLayout.LayoutParams) holder.ll.getLayoutParams();
            // The margin is reset to 0 because holders are reused across rows that may have had
            // the 10dp margin.
            ml.topMargin = CommonUtil.dp2px(mContext, 0);
            holder.ll.setLayoutParams(ml);
            holder.txvPrice.setText(mContext.getString(R.string.price_dot2, Double.parseDouble(discount.getPrice())));
            if(totalType == 1&&"优惠总计".equals(discount.getName())){
                holder.txvPrice.setTextColor(mContext.getResources().getColor(R.color.color_FF9800));
                holder.txvPrice.setTextSize(17);

            }
        }
    }


     /**
      * Caches the row's views; view is the separator line and txvColor is the coloured dot.
      */
     static class ViewHolder extends RecyclerView.ViewHolder {
        private View view;
        private LinearLayout ll;
        private TextView txvColor;
        private TextView txvName;
        private TextView txvPrice;

        public ViewHolder(View itemView) {
            super(itemView);
            view = itemView.findViewById(R.id.v);
            ll = itemView.findViewById(R.id.ll);
            txvColor = itemView.findViewById(R.id.color_tv);
            txvName = itemView.findViewById(R.id.name_tv);
            txvPrice = itemView.findViewById(R.id.price_tv);
        }
    }
}
