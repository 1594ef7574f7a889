/*
 * Lists table reservations for the open-table screen and lets the user pick at most one of them,
 * reporting the choice through OnClickItemListener. The constructor copies the given list, or
 * substitutes one placeholder Reserve whose roid is "-1" when the list is null or empty;
 * getItemViewType maps that placeholder to the no-data layout. The selected index lives in
 * mPosition, and each tap rebinds every row so that only the selected one gets the solid
 * background.
 */
package net.meldarix.app.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.entity.Reserve;
import net.meldarix.app.shop.utils.CommonUtil;

/**
 * 开台的 预约adapter
 */
public class OpenTableReserveAdapter extends RecyclerView.Adapter {
    private List<Reserve> mReserveList;
    private Context mContext;

    public void setOnClickItemListener(OnClickItemListener onClickItemListener) {
        this.onClickItemListener = onClickItemListener;
    }

    private OnClickItemListener onClickItemListener;
    /**
     * Index of the selected reservation, or -1 when none is selected.
     */
    private int mPosition = -1;

    public OpenTableReserveAdapter(Context mContext, List<Reserve> mReserveList) {
        // Copies into a new list, so later changes to the caller's list do not alter the rows.
        this.mReserveList = new ArrayList<>();
        this.mContext = mContext;
        // Null and empty input both end with a single placeholder item, so the list is never empty
        // and the no-data row is shown.
        if (mReserveList != null) {
            if (mReserveList.size() > 0) {
                this.mReserveList.addAll(mReserveList);
            } else {
                Reserve reserve = new Reserve();
                reserve.setRoid("-1");
                this.mReserveList.add(reserve);
            }
        } else {
            Reserve reserve = new Reserve();
            reserve.setRoid("-1");
            this.mReserveList.add(reserve);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type is the layout resource id itself, so it directly tells which layout to
        // inflate.
        if (viewType == R.layout.item_table_reserve) {
            return new TableReserveViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_table_reserve, parent, false));
        } else {
            return new TableReserveViewHolderNoData(LayoutInflater.from(mContext).inflate(R.layout.item_table_reserve_nodata, parent, false));
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof TableReserveViewHolder) {
            TableReserveViewHolder tableViewHolder = (TableReserveViewHolder) holder;
            Reserve reserve = mReserveList.get(position);
            // Each value is concatenated with an empty string to turn it into text for the string
            // resource's format argument.
            tableViewHolder.tv_money.setText(mContext.getString(R.string.reserve_money, reserve.getPrice() + ""));
            tableViewHolder.tv_name.setText(mContext.getString(R.string.reserve_name, reserve.getName() + ""));
            tableViewHolder.tv_person.setText(mContext.getString(R.string.reserve_person, reserve.getPerson() + ""));
            tableViewHolder.tv_phone.setText(mContext.getString(R.string.reserve_phone, reserve.getPhone() + ""));
            tableViewHolder.tv_time.setText(CommonUtil.getDayHourMinbyTime(reserve.getReserveTime() + ""));
            // The selected row gets bg_reserve; every other row gets bg_reserve_dash.
            if (mPosition == position) {
                tableViewHolder.ll_reserve.setBackgroundResource(R.drawable.bg_reserve);
            } else {
                tableViewHolder.ll_reserve.setBackgroundResource(R.drawable.bg_reserve_dash);
            }
            // Tapping the selected row clears the selection and reports null; tapping another row
            // selects it and reports that Reserve. notifyDataSetChanged then rebinds all rows so
            // the old and new backgrounds both update. With no listener set, a tap changes
            // nothing.
            tableViewHolder.ll_reserve.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickItemListener != null) {
                        if (mPosition == position) {
                            mPosition = -1;
                            onClickItemListener.onItemClick(null);
                        } else {
                            mPosition = position;
                            onClickItemListener.onItemClick(mReserveList.get(position));
                        }
                        notifyDataSetChanged();
                    }
                }
            });
        } else if (holder instanceof TableReserveViewHolderNoData) {
            TableReserveViewHolderNoData tableViewHolderNodata = (TableReserveViewHolderNoData) holder;
        }
    }

    @Override
    public int getItemCount() {
        return mReserveList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Placeholder items marked with roid "-1" map to the no-data layout; for example, a null
        // list yields one item of that type at position 0.
        if ("-1".equals(mReserveList.get(position).getRoid())) {
            return R.layout.item_table_reserve_nodata;
        } else {
            return R.layout.item_table_reserve;
        }
    }

    class TableReserveViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_money;
        private TextView tv_name;
        private TextView tv_person;
        private TextView tv_phone;
        private TextView tv_time;
        private LinearLayout ll_reserve;
        public TableReserveViewHolder(View itemView) {
            super(itemView);
            tv_money = itemView.findViewById(R.id.tv_money);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_person = itemView.findViewById(R.id.tv_person);
            tv_phone = itemView.findViewById(R.id.tv_phone);
            tv_time = itemView.findViewById(com.wanxingrowth.pos.R.id.tv_time);
            ll_reserve = itemView.findViewById(R.id.ll_reserve);
        }
    }

    /**
     * Holds no views, because nothing is bound into the no-data layout.
     */
    class TableReserveViewHolderNoData extends RecyclerView.ViewHolder {
        public TableReserveViewHolderNoData(View itemView) {
            super(itemView);
        }
    }

    public interface OnClickItemListener {
        void onItemClick(Reserve reserve);
    }
}
