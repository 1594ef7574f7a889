/*
 * Shows a list of delivery orders as RecyclerView rows, one row per order in the adapter's own
 * list. The constructor and setData copy the caller's orders into that internal list.
 * onCreateViewHolder inflates a row, whose views the holder looks up once, and onBindViewHolder
 * fills them from the order at that position. Row taps are passed as positions to a listener
 * registered through setOnClickCounterListener.
 */
package net.meldarix.app.shop.takeouttask.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.entity.DeliveryOrders;
import net.meldarix.app.shop.utils.CommonUtil;

public class DeliverOrdersAdapter extends RecyclerView.Adapter<DeliverOrdersAdapter.CounterCheckoutAdapterHolder> {
    /**
     * Internal copy of the orders. The constructor creates it, so it is never null, and a null
     * argument leaves the adapter empty rather than failing.
     */
    private List<DeliveryOrders> mDeliveryOrderses;
    private Context mContext;
    /**
     * Optional listener; when it is null at bind time, bound rows get no click handler.
     */
    private onClickCounterListener mOnClickCounterListener;

    public DeliverOrdersAdapter(Context context, List<DeliveryOrders> deliveryOrderses) {
        // A fresh list is made so that later changes to the caller's list do not alter the rows
        // without a notify call.
        mDeliveryOrderses = new ArrayList<>();
        this.mContext = context;
        if (deliveryOrderses != null) {
            mDeliveryOrderses.clear();
            mDeliveryOrderses.addAll(deliveryOrderses);
        }
    }

    @Override
    public CounterCheckoutAdapterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_deliver_orders, parent, false);
        return new CounterCheckoutAdapterHolder(view);
    }

    @Override
    public void onBindViewHolder(CounterCheckoutAdapterHolder holder, int position) {
        CommonUtil.debug("1--", mDeliveryOrderses.get(position).toString());
        // Forces each row's container to fill the parent's width and wrap its content's height,
        // whatever the inflated layout declared.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        holder.ll_order.setLayoutParams(params);

        holder.tvOrderNum.setText(mContext.getString(R.string.order_orderId, CommonUtil.outPutOid(mDeliveryOrderses.get(position).getOid())));
        // Only type 1 orders show a table name. Other types set the view to GONE, which also
        // clears a table line left on a recycled row by an earlier type 1 order.
        if (mDeliveryOrderses.get(position).getType() == 1) {

            holder.tvOrderSeatNum.setVisibility(View.VISIBLE);
            holder.tvOrderSeatNum.setText(mContext.getString(R.string.order_location_table, mDeliveryOrderses.get(position).getTableName()));
        } else {
            holder.tvOrderSeatNum.setVisibility(View.GONE);
        }

        holder.tvOrderPeopleName.setText(mContext.getString(R.string.order_personName, mDeliveryOrderses.get(position).getName()));
        holder.tvSeatGathering.setText(mContext.getString(R.string.order_money, mDeliveryOrderses.get(position).getPrice()));
        holder.tvOrderTime.setText(mContext.getString(R.string.order_times, CommonUtil.toDateString(mDeliveryOrderses.get(position).getTime())));
        // The label and the type name are joined directly, so any spacing between them must come
        // from the string resource or from getTypeToName.
        holder.tv_order_type.setText(mContext.getString(R.string.order_type) + mDeliveryOrderses.get(position).getTypeToName());

        // A listener set after a row is bound takes effect only when that row is bound again, for
        // example after setData. The handler reports the position given to this bind call.
        if (mOnClickCounterListener != null) {
            holder.ll_order.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnClickCounterListener.onClick(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        if (mDeliveryOrderses == null) {
            return 0;
        } else {
            return mDeliveryOrderses.size();
        }
    }

    /**
     * A null list keeps the current rows, but notifyDataSetChanged still runs, so the list is
     * redrawn either way.
     */
    public void setData(List<DeliveryOrders> deliveryOrderses) {
        if (deliveryOrderses != null) {
            mDeliveryOrderses.clear();
            mDeliveryOrderses.addAll(deliveryOrderses);
        }
        notifyDataSetChanged();
    }

    /**
     * Caches a row's views so that binding avoids repeated lookups. The casts assume these ids in
     * item_deliver_orders are TextViews and a LinearLayout.
     */
    class CounterCheckoutAdapterHolder extends RecyclerView.ViewHolder {
        private TextView tvOrderNum;
        private TextView tvOrderSeatNum;
        private TextView tvOrderPeopleName;
        private TextView tvSeatGathering;
        private TextView tvOrderTime;
        private TextView tv_order_type;
        private LinearLayout ll_order;

        public CounterCheckoutAdapterHolder(View itemView) {
            super(itemView);
            ll_order = (LinearLayout) itemView.findViewById(R.id.ll_order);
            tvOrderNum = (TextView) itemView.findViewById(R.id.tv_order_num);
            tvOrderSeatNum = (TextView) itemView.findViewById(R.id.tv_order_seat_num);
            tvOrderPeopleName = (TextView) itemView.findViewById(R.id.tv_order_people_name);
            tvSeatGathering = (TextView) itemView.findViewById(R.id.tv_seat_gathering);
            tvOrderTime = (TextView) itemView.findViewById(R.id.tv_order_time);
            tv_order_type = (TextView) itemView.findViewById(R.id.tv_order_type);
        }
    }

    /**
     * Receives the adapter position of a tapped row, which indexes the list last passed to the
     * constructor or setData.
     */
    public interface onClickCounterListener {
        void onClick(int position);
    }

    public void setOnClickCounterListener(onClickCounterListener onClickCounterListener) {
        mOnClickCounterListener = onClickCounterListener;
    }
}
