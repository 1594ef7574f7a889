/*
 * Binds a list of Refund.RefundItem into item_refund_detail rows for a RecyclerView, showing
 * index, buyer, pay type, amount, time and a refund button. The adapter keeps its own list, filled
 * by the constructor and replaced by refreshData, so later changes to the caller's list are not
 * seen until refreshData is called again. Tapping a row's button shows a toast for an item with
 * status 2, or else hands the item to the OnRefundListener set through setOnRefundListener.
 */
package net.meldarix.app.shop.refundtask.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.entity.Refund;
import net.meldarix.app.shop.utils.CommonUtil;

public class RefundDetailAdapter extends RecyclerView.Adapter<RefundDetailAdapter.RefundsViewHolder> {

    private Context mContext;
    /**
     * Created here and only cleared and refilled, never reassigned, so it is never null.
     */
    private List<Refund.RefundItem> refunds = new ArrayList<>();
    private OnRefundListener onRefundListener;

    /**
     * Must be set before a user taps the button of an item whose status is not 2, because the
     * click handler calls it without a null check.
     */
    public void setOnRefundListener(OnRefundListener onRefundListener) {
        this.onRefundListener = onRefundListener;
    }

    public RefundDetailAdapter(Context context, List<Refund.RefundItem> refunds) {
        this.mContext = context;
        // Copies the entries rather than keeping the caller's list; a null argument leaves the
        // adapter empty.
        this.refunds.clear();
        if (refunds != null) {
            this.refunds.addAll(refunds);
        }
    }

    public void refreshData(List<Refund.RefundItem> refunds) {
        this.refunds.clear();
        if (refunds != null) {
            this.refunds.addAll(refunds);
        }
        // Redraws every row, since the new list may differ in size and order from the old one.
        notifyDataSetChanged();
    }

    @Override
    public RefundsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RefundsViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_refund_detail, parent, false));
    }

    @Override
    public void onBindViewHolder(final RefundsViewHolder holder, final int position) {
        if (refunds.get(position) == null) {
            // Shown numbers are one-based, so position 0 reads as 1.
            holder.pay_index.setText(mContext.getString(R.string.pay_index, (position + 1)));
            holder.pay_user.setText(mContext.getString(R.string.pay_user, ""));
            holder.pay_method.setText(mContext.getString(R.string.pay_method, ""));
            holder.pay_money.setText(mContext.getString(R.string.pay_money, 0.0));
            holder.pay_time.setText(mContext.getString(R.string.pay_times, ""));
        } else {
            holder.pay_index.setText(mContext.getString(R.string.pay_index, (position + 1)));
            String getBuyerId = refunds.get(position).getBuyerId();
            if (getBuyerId != null && getBuyerId.length() > 0) {
                holder.pay_user.setText(mContext.getString(R.string.pay_user, getBuyerId));
            } else {
                // A null or empty buyer id is shown as a fixed placeholder text instead of a
                // blank.
                holder.pay_user.setText(mContext.getString(R.string.pay_user, "无"));
            }
            holder.pay_method.setText(mContext.getString(R.string.pay_method, refunds.get(position).getPayType()));
            holder.pay_money.setText(mContext.getString(R.string.pay_money, refunds.get(position).getPrice()));
            holder.pay_time.setText(mContext.getString(R.string.pay_times, CommonUtil.toDateString(refunds.get(position).getCreateTime())));
        }

        // Null entries are rendered as not yet refunded. Status 2 is rendered as already refunded.
        if (refunds.get(position) != null && refunds.get(position).getStatus() == 2) {
            holder.btn_refund.setBackgroundResource(R.drawable.bg_oval_blue1);
            holder.btn_refund.setText(mContext.getString(R.string.refunded));
            holder.btn_refund.setTextColor(mContext.getResources().getColor(R.color.color_EDEEED));
        } else {
            holder.btn_refund.setBackgroundResource(R.drawable.bg_oval_blue);
            holder.btn_refund.setText(mContext.getString(R.string.refund));
            holder.btn_refund.setTextColor(mContext.getResources().getColor(R.color.white));
        }

        // The listener keeps the position passed to this bind and reads the item from the list
        // again when the tap happens.
        holder.btn_refund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null entry has nothing to refund.
                if (refunds.get(position) == null) {
                    return;
                }
                if (refunds.get(position).getStatus() == 2) {
                    CommonUtil.showToast(R.string.have_refunded);
                } else {
                    onRefundListener.refundCallback(refunds.get(position));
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
     * Looks up the six views once per inflated row, so binding only sets their text and style.
     */
    class RefundsViewHolder extends RecyclerView.ViewHolder {

        private TextView pay_index;
        private TextView pay_user;
        private TextView pay_method;
        private TextView pay_money;
        private TextView pay_time;
        private TextView btn_refund;

        public RefundsViewHolder(View itemView) {
            super(itemView);

            pay_index = (TextView) itemView.findViewById(R.id.pay_index);
            pay_user = (TextView) itemView.findViewById(R.id.pay_user);
            pay_method = (TextView) itemView.findViewById(R.id.pay_method);
            pay_money = (TextView) itemView.findViewById(com.wanxingrowth.pos.R.id.pay_money);
            pay_time = (TextView) itemView.findViewById(R.id.pay_time);
            btn_refund = (TextView) itemView.findViewById(R.id.btn_refund);
        }
    }

    /**
     * Implemented by the screen that owns the adapter. It receives the tapped item only when that
     * item is non-null and its status is not 2.
     */
    public interface OnRefundListener {
        void refundCallback(Refund.RefundItem refundItem);
    }
}
