/*
 * Shows flavor category tabs, each with a shortened name, a badge with its selected-item count,
 * and a highlight on one chosen tab. lastPosition holds the chosen index. It is set either by
 * setFreshData or by a tap, and each change rebinds every row so the old and new tabs swap colors.
 * A tap is passed to the optional listener before the highlight moves.
 */
package net.meldarix.app.shop.adapter;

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
import net.meldarix.app.shop.entity.Flavor;

public class FlavorTagAdapter extends RecyclerView.Adapter<FlavorTagAdapter.FlavorViewHolder> {

    private Context mContext;
    private List<Flavor> flavorList = new ArrayList<>();
    /**
     * This is the highlighted tab index, starting at the first tab. It is not range-checked, so a
     * value outside the list highlights no tab.
     */
    private int lastPosition = 0;
    private OnSingleClickListener onSingleClickListener;

    public FlavorTagAdapter(List<Flavor> datas, Context context) {
        if (datas != null) {
            // Items are copied into the adapter's own list, so later changes to the caller's list
            // show only after setFreshData.
            flavorList.clear();
            flavorList.addAll(datas);
        }
        mContext = context;
    }

    /**
     * Unlike the constructor, a null list here clears all tabs. The given position becomes the
     * highlighted tab.
     */
    public void setFreshData(List<Flavor> datas, int position) {
        flavorList.clear();
        if (datas != null) {
            flavorList.addAll(datas);
        }
        lastPosition = position;
        this.notifyDataSetChanged();
    }

    @Override
    public FlavorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.item_flavor_tag, parent, false);
        return new FlavorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FlavorViewHolder holder, final int position) {
        String tag = flavorList.get(position).getName();

        if (tag != null && !tag.isEmpty()) {
            // Shortening depends on the tab count. With three or more tabs, any name of 3 or more
            // characters keeps its first three plus an ellipsis, so "Spicy" becomes "Spi…" and
            // "Hot" becomes "Hot…". With exactly two tabs, names longer than 5 characters are cut
            // to five plus an ellipsis. A single tab shows the full name.
            if (flavorList.size() >= 3) {
                holder.tv_tag_name.setText(flavorList.get(position).getName().length() >= 3 ? flavorList.get(position).getName().substring(0, 3) + "…" : flavorList.get(position).getName());
            } else if (flavorList.size() >= 2) {
                holder.tv_tag_name.setText(flavorList.get(position).getName().length() > 5 ? flavorList.get(position).getName().substring(0, 5) + "…" : flavorList.get(position).getName());
            } else {
                holder.tv_tag_name.setText(flavorList.get(position).getName());
            }
        } else {
            holder.tv_tag_name.setText(flavorList.get(position).getName());
        }
        int num = flavorList.get(position).getItemSelectNum();
        // The badge appears only when at least one item is selected. GONE removes it from the
        // layout entirely.
        if (num > 0) {
            holder.tv_sum.setVisibility(View.VISIBLE);
            holder.tv_sum.setText(num + "");
        } else {
            holder.tv_sum.setVisibility(View.GONE);
        }
        // The highlighted tab gets a light background, blue text and the left marker view. Every
        // other tab gets a grey background with white text.
        if (lastPosition == position) {
            holder.rl_tag_name.setBackgroundColor(Color.parseColor("#E3E3E3"));
            holder.tv_tag_name.setTextColor(Color.parseColor("#00A0E9"));
            holder.v_left.setVisibility(View.VISIBLE);
        } else {
            holder.rl_tag_name.setBackgroundColor(Color.parseColor("#9FA0A0"));
            holder.tv_tag_name.setTextColor(Color.parseColor("#FFFFFF"));
            holder.v_left.setVisibility(View.GONE);
        }

        // The tag stores the bound position, and the click handler parses it back for the
        // listener.
        holder.rl_tag_name.setTag(position);
        holder.rl_tag_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSingleClickListener != null) {
                    int position = Integer.parseInt(v.getTag().toString());
                    onSingleClickListener.ItemClick(position);
                }
                // The position used here is the captured bind parameter, because the parsed local
                // exists only inside the if block. The highlight moves even when no listener is
                // set. The full refresh rebinds the previous tab so it loses its highlight.
                lastPosition = position;
                FlavorTagAdapter.this.notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return flavorList.size();
    }

    /**
     * The callback receives the index of the tapped tab before the adapter updates its highlight.
     */
    public interface OnSingleClickListener {
        void ItemClick(int position);
    }

    public void setOnSingleClickListener(OnSingleClickListener clickListener) {
        onSingleClickListener = clickListener;
    }

    class FlavorViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rl_tag_name;
        private TextView tv_tag_name;
        private TextView tv_sum;
        private View v_left;

        public FlavorViewHolder(View view) {
            super(view);
            rl_tag_name = (RelativeLayout) view.findViewById(R.id.rl_tag_name);
            tv_tag_name = (TextView) view.findViewById(R.id.tv_tag_name);
            tv_sum = (TextView) view.findViewById(R.id.tv_sum);
            v_left = view.findViewById(R.id.v_left);
        }
    }
}
