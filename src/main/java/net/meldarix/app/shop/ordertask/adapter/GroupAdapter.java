/*
 * Shows group goods as selectable tiles, each with a short name, a price and an estimate badge for
 * goods with status 1. The constructor and refreshData copy the incoming lists into the adapter's
 * own lists. The initial selection is the first good with status 0. A click on a selectable tile
 * records its position and passes the good to OnItemListener.selectGroup, and the tile at
 * selectPosition is drawn highlighted.
 */
package net.meldarix.app.shop.ordertask.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.entity.Good;

public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.GroupViewHolder> {

    private Context mContext;
    /**
     * Both lists are the adapter's own copies, so edits to the caller's lists have no effect until
     * refreshData is called.
     */
    private List<Good> mGoods = new ArrayList<>();
    private List<Good> mShiJiaList = new ArrayList<>();
    /**
     * selectPosition stays 0 when no good has status 0 or the list is empty.
     */
    private int selectPosition = 0;


    public GroupAdapter(Context context, List<Good> allGoods, List<Good> shiJiaList) {
        this.mContext = context;
        mGoods.clear();
        if (allGoods != null) {
            mGoods.addAll(allGoods);
        }

        // Preselect the first group that is on sale
        for (int i = 0; i < mGoods.size(); i++) {
            if (mGoods.get(i).getStatus() == 0) {
                selectPosition = i;
                break;
            }
        }

        mShiJiaList.clear();
        if (shiJiaList != null) {
            mShiJiaList.addAll(shiJiaList);
        }
    }

    private OnItemListener onItemListener;

    public void setOnItemListener(OnItemListener onItemListener) {
        this.onItemListener = onItemListener;
    }

    /**
     * refreshData replaces both lists but keeps selectPosition as an index, so the highlight stays
     * on the same position even if a different good now sits there.
     */
    public void refreshData(List<Good> allGoods, List<Good> shiJiaList) {
        mGoods.clear();
        if (allGoods != null) {
            mGoods.addAll(allGoods);
        }

        mShiJiaList.clear();
        if (shiJiaList != null) {
            mShiJiaList.addAll(shiJiaList);
        }
        notifyDataSetChanged();
    }


    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GroupViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_group, parent, false));
    }

    @Override
    public void onBindViewHolder(GroupViewHolder holder, final int position) {
        String name = mGoods.get(position).getGoodsName();
        // Group name is the text inside the last parentheses
        String subName = name.substring(name.lastIndexOf("(") + 1, name.length() - 1);
        holder.groupName.setText(subName);
        // The base price is specialPrice when isSpecial is 1, otherwise price. A good in
        // mShiJiaList with the same id then overrides it, and since the loop does not break, the
        // last match wins. For example, a base of 20.0 with a matching entry priced 18.5 shows
        // 18.5.
        double price = mGoods.get(position).getIsSpecial() ==
                1 ? mGoods.get(position).getSpecialPrice() : mGoods.get(position).getPrice();
        if (mShiJiaList != null) {
            for (Good good : mShiJiaList) {
                if (good.getId() == mGoods.get(position).getId()) {
                    price = good.getPrice();
                }
            }
        }
        // The double is concatenated as is, so 12 shows as "￥12.0".
        holder.groupPrice.setText("￥" + price);
        if (mGoods.get(position).getStatus() == 1) {
            holder.rlEstimate.setVisibility(View.VISIBLE);
        } else {
            holder.rlEstimate.setVisibility(View.GONE);
        }

        // Both branches reset background and text colours because recycled holders keep the style
        // of the row they last showed.
        if (selectPosition == position) {
            holder.rlGroup.setBackgroundResource(R.drawable.bg_blue);
            holder.groupName.setTextColor(Color.WHITE);
            holder.groupPrice.setTextColor(Color.WHITE);
        } else {
            holder.rlGroup.setBackgroundResource(R.drawable.bg_border);
            holder.groupName.setTextColor(mContext.getResources().getColor(R.color.color_898989));
            holder.groupPrice.setTextColor(mContext.getResources().getColor(R.color.color_898989));
        }

        holder.rlGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tiles with status 1, the ones showing the estimate badge, ignore clicks and
                // leave the selection unchanged.
                if (mGoods.get(position).getStatus() == 1) {
                    return;
                }
                // The listener's refreshData rebinds the rows, so the highlight moves at once.
                // Clicking before setOnItemListener throws on the null listener.
                selectPosition = position;
                onItemListener.selectGroup(mGoods.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {

        return mGoods == null ? 0 : mGoods.size();
    }

    public interface OnItemListener {
        void selectGroup(Good good);
    }


    /**
     * Looks up the tile's four views once per holder so that binding only sets text, colours and
     * visibility.
     */
    class GroupViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout rlGroup;
        private TextView groupName;
        private TextView groupPrice;
        private RelativeLayout rlEstimate;

        public GroupViewHolder(View itemView) {
            super(itemView);
            rlGroup = itemView.findViewById(R.id.rl_group);
            rlEstimate = itemView.findViewById(R.id.rl_estimate);
            groupName = itemView.findViewById(R.id.group_name);
            groupPrice = itemView.findViewById(R.id.group_price);

        }
    }
}
