/*
 * Lists payment records with their name, amount and a colored badge, keeping its own copy of the
 * data, which refresUIData replaces wholesale.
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
import net.meldarix.app.shop.entity.Pay;

public class PayAdapter extends RecyclerView.Adapter<PayAdapter.DiscountHolder> {

    private List<Pay> payList;
    private Context mContext;

    public PayAdapter(Context context, List<Pay> dataList) {
        // Copies the given list, so the rows change only through refresUIData.
        payList = new ArrayList<>();
        this.mContext = context;
        if (dataList != null) {
            payList.clear();
            payList.addAll(dataList);
        }
    }

    /**
     * A null argument is ignored and the current rows stay. Otherwise the contents are replaced
     * and all rows are rebound.
     */
    public void refresUIData(List<Pay> dataLIst) {
        if (dataLIst != null) {
            payList.clear();
            payList.addAll(dataLIst);
            notifyDataSetChanged();
        }
    }

    @Override
    public DiscountHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DiscountHolder(LayoutInflater.from(mContext).inflate(R.layout.item_pay, parent, false));
    }

    @Override
    public void onBindViewHolder(DiscountHolder holder, int position) {
        Pay pay = payList.get(position);
        if (pay != null) {
            holder.name.setText(pay.getPayName());
            // The amount is parsed as a double and shown after the ￥ sign, so "12" displays as
            // ￥12.0. The text must be numeric, since Double.parseDouble throws
            // NumberFormatException otherwise. A null or empty amount leaves the money text
            // untouched.
            if (pay.getPaymoney() != null && pay.getPaymoney().length() > 0) {

                holder.money.setText("￥" + Double.parseDouble(pay.getPaymoney()));
            }
        }
        // Badge colors follow position % 5: 1 is green, 2 red, 3 blue and 4 orange, while 0 is
        // orange only for the first row and red after that. So positions 0 to 6 give orange,
        // green, red, blue, orange, red, green.
        if (position % 5 == 1) {
            holder.badge.setBackground(mContext.getResources().getDrawable(R.drawable.badge_green));
        } else if (position % 5 == 2) {
            holder.badge.setBackground(mContext.getResources().getDrawable(R.drawable.badge_red));
        } else if (position % 5 == 3) {
            holder.badge.setBackground(mContext.getResources().getDrawable(R.drawable.badge_blue));
        } else if (position % 5 == 4) {
            holder.badge.setBackground(mContext.getResources().getDrawable(R.drawable.badge_orange));
        } else {
            if (position == 0) {
                holder.badge.setBackground(mContext.getResources().getDrawable(R.drawable.badge_orange));
            } else {
                holder.badge.setBackground(mContext.getResources().getDrawable(R.drawable.badge_red));
            }
        }
    }

    @Override
    public int getItemCount() {
        return (payList==null? 0:payList.size());
    }

    class DiscountHolder extends RecyclerView.ViewHolder {

        protected View badge;
        protected TextView name;
        protected TextView money;

        public DiscountHolder(View itemView) {
            super(itemView);
            badge = itemView.findViewById(R.id.pay_badge);
            name = (TextView) itemView.findViewById(R.id.pay_name);
            money = (TextView) itemView.findViewById(com.wanxingrowth.pos.R.id.pay_money);
        }
    }
}
