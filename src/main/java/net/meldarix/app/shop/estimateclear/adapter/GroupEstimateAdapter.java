/*
 * Shows each Good as a selectable group chip whose label is the text inside the last parentheses
 * of its goods name. A status of 1 draws the chip as selected (yellow border, orange text, icon
 * shown); any other status draws it unselected. Tapping a chip flips the status stored in the
 * shared list between 1 and 0 and reports the tap to the registered OnItemListener.
 */
package net.meldarix.app.shop.estimateclear.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.entity.Good;

public class GroupEstimateAdapter extends RecyclerView.Adapter<GroupEstimateAdapter.GroupViewHolder> {
    private Context mContext;
    /**
     * Kept by reference, so status changes made by taps are visible to whoever passed the list in;
     * a null list is replaced by an empty one.
     */
    private List<Good> mGoods;
    private OnItemListener onItemListener;

    public void setOnItemListener(OnItemListener onItemListener) {
        this.onItemListener = onItemListener;
    }

    public GroupEstimateAdapter(Context context, List<Good> list) {
        this.mContext = context;
        if (list != null) {
            this.mGoods = list;
        }else {
            this.mGoods = new ArrayList<>();
        }
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_estimate_group, parent, false);
        return new GroupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GroupViewHolder holder, int position) {
        String goodsName = mGoods.get(position).getGoodsName();
        // Takes the text between the last "(" and the final character, e.g. "Combo (Lunch)" gives
        // "Lunch"; with no "(" lastIndexOf returns -1, so the whole name minus its last character
        // is shown.
        String s = goodsName.substring(goodsName.lastIndexOf("(")+1, goodsName.length()-1);
        holder.groupName.setText(s);
        if (mGoods.get(position).getStatus() == 1) {
            holder.rlGroup.setBackgroundResource(R.drawable.bg_border_yellow1);
            holder.groupName.setTextColor(mContext.getResources().getColor(R.color.color_F08E03));
            holder.groupImg.setVisibility(View.VISIBLE);
        } else {
            holder.rlGroup.setBackgroundResource(R.drawable.bg_border_white);
            holder.groupName.setTextColor(mContext.getResources().getColor(R.color.color_6E6E6E));
            holder.groupImg.setVisibility(View.GONE);
        }
        holder.rlGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only 1 and 0 toggle; any other status is left unchanged, yet the listener below
                // is still called.
                if (mGoods.get(position).getStatus() == 1) {
                    mGoods.get(position).setStatus(0);
                } else if (mGoods.get(position).getStatus() == 0) {
                    mGoods.get(position).setStatus(1);
                }
                // Always passes true; the listener learns neither the position nor the new status,
                // which it must read from the list.
                onItemListener.isOnClickGroup(true);
            }
        });
    }

    @Override
    public int getItemCount() {
        if (mGoods == null) {
            return 0;
        }
        return mGoods.size();
    }

    class GroupViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout rlGroup;
        private TextView groupName;
        private ImageView groupImg;

        public GroupViewHolder(View itemView) {
            super(itemView);
            rlGroup = (RelativeLayout) itemView.findViewById(R.id.rl_group);
            groupName = (TextView) itemView.findViewById(R.id.group_name);
            groupImg = (ImageView) itemView.findViewById(R.id.ic_group);
        }
    }

    /**
     * Must be set through setOnItemListener before any chip is tapped, since onClick calls it
     * without a null check.
     */
    public interface OnItemListener {
        void isOnClickGroup(boolean isOnClickGroup);
    }
}
