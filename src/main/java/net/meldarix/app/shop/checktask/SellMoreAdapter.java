/*
 * Shows a list of SellType actions as rows of text in a RecyclerView and reports which action a
 * row stands for when its title is tapped. The caller supplies the list, often from
 * getDefaultData, and registers an OnRecycleClickListener; each bound row keeps its own SellType,
 * so the callback receives the enum constant rather than a position.
 */
package net.meldarix.app.shop.checktask;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.R;

public class SellMoreAdapter extends RecyclerView.Adapter<SellMoreAdapter.ViewHolder> {


    /**
     * Receives the SellType of the tapped row; it may be left unset, in which case taps do
     * nothing.
     */
    public interface OnRecycleClickListener {

        void onClick(SellMoreAdapter.SellType mSellType);
    }

    private Context mContext;
    /**
     * Held by reference; a null list is treated as empty by getItemCount.
     */
    private List<SellMoreAdapter.SellType> mSellMoreButtonList;

    private OnRecycleClickListener onRecycleClickListener;


    public SellMoreAdapter(Context mContext, List<SellType> mSellMoreButtonList) {
        this.mContext = mContext;
        this.mSellMoreButtonList = mSellMoreButtonList;

    }

    public void setOnRecycleClickListener(OnRecycleClickListener onRecycleClickListener) {
        this.onRecycleClickListener = onRecycleClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_sell_more, parent, false);
        ViewHolder myHolder = new ViewHolder(view);
        return myHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The item is captured in a final local so the click reports the entry bound to this row
        // at bind time, while the listener is read at click time, so one registered after binding
        // still receives taps. Only the title view is clickable, not the whole row.
        final SellType sellMoreButton = mSellMoreButtonList.get(position);
        holder.mTvMoreTitle.setText(sellMoreButton.name);
        holder.mTvMoreTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRecycleClickListener != null) {
                    onRecycleClickListener.onClick(sellMoreButton);
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        if (mSellMoreButtonList == null) {
            return 0;
        }
        return mSellMoreButtonList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mTvMoreTitle;

        public ViewHolder(View itemView) {
            super(itemView);
            mTvMoreTitle = (TextView) itemView.findViewById(R.id.tv_more_title);

        }
    }


    /**
     * Returns a new mutable list on each call with all nine SellType constants in declaration
     * order, so a caller can filter or reorder it without affecting other callers.
     */
    public static List<SellType> getDefaultData() {
        List<SellMoreAdapter.SellType> sellMoreList = new ArrayList<>();
        sellMoreList.add(SellType.PRINT_ORDER);
        sellMoreList.add(SellType.ADD_ORDER);
        sellMoreList.add(SellType.HANG_ORDER);
        sellMoreList.add(SellType.HANG_MONEY);
        sellMoreList.add(SellType.OTHER_PAY);
        sellMoreList.add(SellType.OTHER_DISCOUNT);
        sellMoreList.add(SellType.MEMBER_COUPON);
        sellMoreList.add(SellType.SERVICE);
        sellMoreList.add(SellType.ALL_DELETE);
        return sellMoreList;
    }


    /**
     * Each constant pairs the label shown in the row (name) with a numeric code from 1 to 9 that
     * follows declaration order.
     */
    public enum SellType {

        PRINT_ORDER("打印客户单", 1),
        ADD_ORDER("加单", 2),
        HANG_ORDER("挂单", 3),
        HANG_MONEY("挂账", 4),
        OTHER_PAY("其他支付", 5),
        OTHER_DISCOUNT("其他折扣", 6),
        MEMBER_COUPON("会员优惠券", 7),
        SERVICE("服务费", 8),
        ALL_DELETE("整单废止", 9);


        String name;
        int type;

        SellType(String name, int type) {
            this.name = name;
            this.type = type;
        }
    }
}
