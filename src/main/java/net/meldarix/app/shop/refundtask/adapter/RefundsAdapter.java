/*
 * Binds a list of Refund records into item_refund_audit rows showing order id, open time, head
 * count, payment count, paid and due amounts, and table name. Its list is a private copy, filled
 * by the constructor and replaced by refreshData. Tapping a row starts RefundDetailActivity with
 * that row's Refund under the extra key "refund", which is how the detail screen gets its data.
 */
package net.meldarix.app.shop.refundtask.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.entity.Refund;
import net.meldarix.app.shop.refundtask.view.RefundDetailActivity;
import net.meldarix.app.shop.utils.CommonUtil;

public class RefundsAdapter extends RecyclerView.Adapter<RefundsAdapter.RefundsViewHolder> {

    private Context mContext;
    /**
     * Created here and never reassigned, so it is never null; only its contents change.
     */
    private List<Refund> refunds = new ArrayList<>();

    /**
     * Entries are copied, so later changes to the caller's list are not shown until refreshData is
     * called; a null argument gives an empty list.
     */
    public RefundsAdapter(Context context, List<Refund> refunds) {
        this.mContext = context;
        this.refunds.clear();
        if (refunds != null) {
            this.refunds.addAll(refunds);
        }
    }

    public void refreshData(List<Refund> refunds) {
        this.refunds.clear();
        if (refunds != null) {
            this.refunds.addAll(refunds);
        }
        // Redraws all rows, since the new list may differ entirely from the old one.
        notifyDataSetChanged();
    }

    @Override
    public RefundsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RefundsViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_refund_audit, parent, false));
    }

    @Override
    public void onBindViewHolder(final RefundsViewHolder holder, final int position) {

        // A null entry still gets a row, with empty texts and zero counts and amounts, so no field
        // keeps text left over from a recycled row.
        if (refunds.get(position) == null) {
            holder.order_number.setText(mContext.getString(R.string.order_orderId, ""));
            holder.open_table_time.setText(mContext.getString(R.string.open_times, ""));
            holder.person_num.setText(mContext.getString(R.string.person, 0));
            holder.real_count.setText(mContext.getString(R.string.real_count, 0));
            holder.real_money.setText(mContext.getString(R.string.real_refund_money, 0.0));
            holder.seat_number.setText(mContext.getString(R.string.order_location_table, ""));
            holder.should_money.setText(mContext.getString(R.string.should_money, 0.0));
        } else {
            holder.order_number.setText(mContext.getString(R.string.order_orderId, refunds.get(position).getOid()));
            holder.open_table_time.setText(mContext.getString(R.string.open_times, CommonUtil.toDateString(refunds.get(position).getOpenTableTime())));
            holder.person_num.setText(mContext.getString(R.string.person, refunds.get(position).getPerson()));
            holder.real_count.setText(mContext.getString(R.string.real_count, refunds.get(position).getPayCount()));
            holder.real_money.setText(mContext.getString(R.string.real_refund_money, refunds.get(position).getTotalPrice()));
            holder.seat_number.setText(mContext.getString(R.string.order_location_table, refunds.get(position).getTableName()));
            holder.should_money.setText(mContext.getString(R.string.should_money, refunds.get(position).getPrice()));
        }

        // The listener reads the item at the bound position when the tap happens, so a null entry
        // is sent as a null extra.
        holder.item_refund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the launch when the adapter was built without a context.
                if (mContext != null) {
                    Intent intent = new Intent(mContext, RefundDetailActivity.class);
                    // The cast compiles for any Refund and succeeds at run time only if Refund
                    // implements Serializable.
                    intent.putExtra("refund", (Serializable) refunds.get(position));
                    mContext.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        if (refunds == null) {
            return 0;
        }
        return refunds.size();
    }

    /**
     * Caches the eight views of one row, so binding only sets their text and click listener.
     */
    class RefundsViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout item_refund;
        private TextView open_table_time;
        private TextView person_num;
        private TextView order_number;
        private TextView should_money;
        private TextView real_money;
        private TextView real_count;
        private TextView seat_number;

        public RefundsViewHolder(View itemView) {
            super(itemView);

            item_refund = (LinearLayout) itemView.findViewById(R.id.item_refund);
            open_table_time = (TextView) itemView.findViewById(R.id.open_table_time);
            order_number = (TextView) itemView.findViewById(R.id.order_number);
            should_money = (TextView) itemView.findViewById(R.id.should_money);
            seat_number = (TextView) itemView.findViewById(R.id.seat_number);
            person_num = (TextView) itemView.findViewById(R.id.person_num);
            real_count = (TextView) itemView.findViewById(R.id.real_count);
            real_money = (TextView) itemView.findViewById(R.id.real_money);
        }
    }
}
