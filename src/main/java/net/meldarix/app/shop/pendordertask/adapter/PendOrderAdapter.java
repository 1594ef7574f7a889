/*
 * Supplies rows for a list of pending orders, one per Order, showing creation time, order code,
 * serial number and amount. Each field falls back to "--", or to the no_serial_num text, when the
 * value is null or empty. A single selected position, set through setSelectItem, gets a darker
 * background than the other rows. The adapter copies the orders it is given and replaces them
 * through setData.
 */
package net.meldarix.app.shop.pendordertask.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.entity.Order;
import net.meldarix.app.shop.utils.CommonUtil;

public class PendOrderAdapter extends BaseAdapter {

    private Context mContext;

    private List<Order> mPendOrders;

    /**
     * -1 matches no row, because positions start at 0. setSelectItem does not call
     * notifyDataSetChanged, so a new highlight appears only when the rows are next drawn.
     */
    private int selectItem = -1;

    public PendOrderAdapter(List<Order> pendOrders, Context context) {
        // Copies the given orders into a new list, so a null or later-changed caller list does not
        // affect what is shown.
        this.mPendOrders = new ArrayList<>();
        this.mContext = context;
        if (pendOrders != null) {
            mPendOrders.addAll(pendOrders);
        }
    }

    public void setData(List<Order> pendOrders) {
        // A null argument keeps the current orders but still notifies the list to redraw.
        if (pendOrders != null) {
            mPendOrders.clear();
            mPendOrders.addAll(pendOrders);
        }
        notifyDataSetChanged();
    }

    public void setSelectItem(int select) {
        this.selectItem = select;
    }

    @Override
    public int getCount() {
        return mPendOrders == null ? 0 : mPendOrders.size();
    }

    @Override
    public Object getItem(int position) {
        return mPendOrders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row and replaces the incoming convertView; the holder is stored
        // as the row's tag.
        ViewHolder holder = new ViewHolder();
        convertView = LayoutInflater.from(mContext).inflate(R.layout.item_pend_order, parent, false);
        holder.pend_order = convertView.findViewById(R.id.pend_order);
        holder.order_time = convertView.findViewById(R.id.order_time);
        holder.order_number = convertView.findViewById(R.id.order_number);
        holder.serial_number = convertView.findViewById(R.id.serial_number);
        holder.order_money = convertView.findViewById(R.id.order_money);
        convertView.setTag(holder);

        // toDateString runs up to three times for the same value; if its result is null or empty,
        // "--" goes into pend_time.
        if (CommonUtil.toDateString(mPendOrders.get(position).getCreateTime()) != null &&
                CommonUtil.toDateString(mPendOrders.get(position).getCreateTime()).length() != 0) {
            holder.order_time.setText(mContext.getString(R.string.pend_time,
                    CommonUtil.toDateString(mPendOrders.get(position).getCreateTime())));
        } else {
            holder.order_time.setText(mContext.getString(R.string.pend_time, "--"));
        }

        // The order code is built the same way, through CommonUtil.outPutOid, with "--" as the
        // fallback.
        if (CommonUtil.outPutOid(mPendOrders.get(position).getOid()) != null &&
                CommonUtil.outPutOid(mPendOrders.get(position).getOid()).length() != 0) {
            holder.order_number.setText(mContext.getString(R.string.order_code,
                    CommonUtil.outPutOid(mPendOrders.get(position).getOid())));
        } else {
            holder.order_number.setText(mContext.getString(R.string.order_code, "--"));
        }

        // A null or empty serial number switches to the no_serial_num string instead of filling
        // serial_code.
        if (mPendOrders.get(position).getSerialNum() != null &&
                mPendOrders.get(position).getSerialNum().length() > 0) {
            holder.serial_number.setText(mContext.getString(R.string.serial_code, mPendOrders.get(position).getSerialNum()));
        } else {
            holder.serial_number.setText(mContext.getString(R.string.no_serial_num));
        }

        if (mPendOrders.get(position).getPrice() != null &&
                mPendOrders.get(position).getPrice().length() != 0) {
            holder.order_money.setText(mContext.getString(R.string.money_number,
                    mPendOrders.get(position).getPrice()));
        } else {
            holder.order_money.setText(mContext.getString(R.string.money_number, "--"));
        }

        // Example: a 10-character price such as "1234567.89" is drawn at size 11, and "99.50" at
        // size 12; TextView.setTextSize(float) uses scaled pixels.
        if (mPendOrders.get(position).getPrice() != null &&
                mPendOrders.get(position).getPrice().length() >= 10) {
            holder.order_money.setTextSize(11);
        } else {
            holder.order_money.setTextSize(12);
        }

        // When selectItem is -1 or outside the list, every row gets color_F2F2F2.
        if (position == selectItem) {
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.color_E1E1E1));
        } else {
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.color_F2F2F2));
        }
        return convertView;
    }

    public class ViewHolder {
        public LinearLayout pend_order;
        public TextView order_time, order_number, serial_number, order_money;
    }
}
