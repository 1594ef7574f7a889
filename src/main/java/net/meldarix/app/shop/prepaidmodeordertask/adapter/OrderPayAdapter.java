/*
 * Lists the payment methods of an order using the same item_order_discount row layout as the
 * discount list. Every row hides the separator, bolds its name and amount, colours its dot by
 * payment id, and shows the paid amount through the price_dot2 string. Refresh swaps in a new list
 * and rebinds everything.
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
import net.meldarix.app.shop.entity.Pay;
import net.meldarix.app.shop.utils.CommonUtil;

/**
 * 显示支付方式的adapter
 */
public class OrderPayAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<Pay> payList;
    /**
     * Same palette as the discount list, but only entries 4 to 6 are used: id "1"→0xFF0097E9,
     * "2"→0xFFF08E02, "5"→0xFF1480A7.
     */
    private int[] color = {0xFF0DB20A, 0xFFFE5C2C, 0xFFFF0001, 0xFF5CFF02, 0xFF0097E9, 0xFFF08E02, 0xFF1480A7};

    public OrderPayAdapter(Context context, List<Pay> payList) {
        mContext = context;
        this.payList = payList;
    }


    /**
     * Swaps the reference rather than copying, so later changes to the caller's list show up on
     * the next bind.
     */
    public void Refresh(List<Pay> payList) {
        this.payList = payList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return payList == null ? 0 : payList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_order_discount, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        final Pay pay = payList.get(position);
        // The shared layout's separator line is never shown for payments.
        viewHolder.v.setVisibility(View.GONE);
        setDotStyle(viewHolder, pay);
        setNameStyle(viewHolder, pay);
        setPriceStyle(viewHolder, pay);
    }

    private void setDotStyle(ViewHolder holder, Pay pay) {
        ((GradientDrawable) holder.color_tv.getBackground().mutate()).setColor(pay.getId().equals("1") ? color[4] :
                pay.getId().equals("2") ? color[5] : pay.getId().equals("5") ? color[6] : new Random().nextInt(0xffffff) + 0xff000000);
        holder.name_tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        holder.price_tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }


    private void setNameStyle(ViewHolder holder, Pay pay) {
        holder.name_tv.setText(pay.payName);
    }

    private void setPriceStyle(ViewHolder holder, Pay pay) {
        LinearLayout.LayoutParams ml = (LinearLayout.LayoutParams) holder.ll.getLayoutParams();
        // Always a zero top margin here, unlike the discount list's 10dp case.
        ml.topMargin = CommonUtil.dp2px(mContext, 0);
        holder.ll.setLayoutParams(ml);
        // paymoney must parse as a double or parseDouble throws; for example, "12.5" is passed to
        // price_dot2 as 12.5.
        holder.price_tv.setText(mContext.getString(R.string.price_dot2, Double.parseDouble(pay.paymoney)));
    }


    static class ViewHolder extends RecyclerView.ViewHolder {
        private View v;
        private LinearLayout ll;
        private TextView color_tv;
        private TextView name_tv;
        private TextView price_tv;

        public ViewHolder(View itemView) {
            super(itemView);
            v = itemView.findViewById(R.id.v);
            ll = itemView.findViewById(R.id.ll);
            color_tv = itemView.findViewById(R.id.color_tv);
            name_tv = itemView.findViewById(R.id.name_tv);
            price_tv = itemView.findViewById(R.id.price_tv);
        }
    }
}
