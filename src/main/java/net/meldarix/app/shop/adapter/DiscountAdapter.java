/*
 * Lists discount lines with their names, prices and badges. The styling of each row is chosen from
 * the discount's type and name, and a marker view is shown on row 0 and on the row set through
 * setIndex. The data is copied into the adapter's own list, both when it is created and on
 * refresh.
 */
package net.meldarix.app.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.entity.Discount;

public class DiscountAdapter extends RecyclerView.Adapter<DiscountAdapter.DiscountHolder> {

    private List<Discount> discountList = new ArrayList<>();

    private Context mContext;

    /**
     * The row that shows the iv_view marker, besides row 0. setIndex does not redraw, so the
     * caller must notify for the change to show.
     */
    private int index = 0;

    public DiscountAdapter(Context mContext, List<Discount> dishes) {
        this.mContext = mContext;
        if (dishes != null) {
            this.discountList.clear();
            this.discountList.addAll(dishes);
        }
    }

    /**
     * A null list is ignored: the data stays the same and no redraw happens.
     */
    public void refresUIData(List<Discount> discounts) {
        if (null != discounts) {
            this.discountList.clear();
            this.discountList.addAll(discounts);
            notifyDataSetChanged();
        }
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public DiscountHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DiscountHolder(LayoutInflater.from(mContext).inflate(R.layout.item_discount, parent, false));
    }

    @Override
    public void onBindViewHolder(DiscountHolder holder, int position) {
        Discount discount = discountList.get(position);
        if (null != discount) {
            // Example: with index 3, rows 0 and 3 show the marker and all other rows hide it.
            if (position == index || position == 0) {
                holder.iv_view.setVisibility(View.VISIBLE);
            } else {
                holder.iv_view.setVisibility(View.GONE);
            }
            // Types 1, 3, 5, 7, 11, 12 and 15 append the value as a percentage: name "Member" with
            // discount 90 shows "Member(90%)". Type 6 appends it with 分 instead, and every other
            // type shows the name alone.
            if (discount.getType() == 1 ||
                    discount.getType() == 3 ||
                    discount.getType() == 5 ||
                    discount.getType() == 7 ||
                    discount.getType() == 11 ||
                    discount.getType() == 12 ||
                    discount.getType() == 15) {
                holder.name.setText(discount.getName() + "(" + discount.getDiscount() + "%)");
            } else if (discount.getType() == 6) {
                holder.name.setText(discount.getName() + "(" + discount.getDiscount() + "分)");
            } else {
                holder.name.setText(discount.getName());
            }
            // An empty price string is shown as it is; any other price gets a ￥ prefix, for
            // example "12.00" becomes "￥12.00".
            if (discount.getPrice() != null && discount.getPrice().length() <= 0) {
                holder.price.setText(discount.getPrice());
            } else {
                holder.price.setText("￥" + discount.getPrice());
            }
            // There are three styles. A total row, whose name equals the discount_total string and
            // whose type is 0, gets a green badge and 14sp dark text. Types 16 and 17 get a blue
            // badge with the same text. Every other row gets a hidden badge and 12sp grey text.
            // Each branch sets all of these because holders are recycled.
            if (discount.getName() != null && discount.getName().equals(mContext.getString(R.string.discount_total)) && discount.getType() == 0) {
                holder.badge.setVisibility(View.VISIBLE);
                holder.badge.setBackgroundResource(R.drawable.badge_green);
                holder.name.setTextSize(14);
                holder.price.setTextSize(14);
                holder.name.setTextColor(mContext.getResources().getColor(R.color.color_3E3A39));
                holder.price.setTextColor(mContext.getResources().getColor(R.color.color_3E3A39));
            } else if (discount.getName() != null && (discount.getType() == 16 || discount.getType() == 17)) {
                holder.badge.setVisibility(View.VISIBLE);
                holder.badge.setBackgroundResource(R.drawable.badge_blue);
                holder.name.setTextSize(14);
                holder.price.setTextSize(14);
                holder.name.setTextColor(mContext.getResources().getColor(R.color.color_3E3A39));
                holder.price.setTextColor(mContext.getResources().getColor(R.color.color_3E3A39));
            } else {
                holder.badge.setVisibility(View.INVISIBLE);
                holder.name.setTextSize(12);
                holder.price.setTextSize(12);
                holder.name.setTextColor(mContext.getResources().getColor(R.color.color_898989));
                holder.price.setTextColor(mContext.getResources().getColor(R.color.color_898989));
            }
        }

    }

    @Override
    public int getItemCount() {
        if (discountList == null) {
            return 0;
        }
        return discountList.size();
    }

    class DiscountHolder extends RecyclerView.ViewHolder {

        protected TextView name;

        protected View badge;

        protected TextView price;

        protected View iv_view;

        public DiscountHolder(View itemView) {
            super(itemView);

            badge = itemView.findViewById(R.id.badge);
            iv_view = itemView.findViewById(R.id.iv_view);
            name = itemView.findViewById(R.id.discount_name);
            price = itemView.findViewById(R.id.discount_price);
        }
    }
}
