/*
 * Binds Logistics entries to NodeTimeView rows and tells each row whether it is the first and/or
 * last entry, so the row can draw its part of the timeline. Clicking the last row hands the
 * current list and show-all flag to the registered ItemOnClick. refreshLogisticsData swaps in new
 * data and rebinds every row.
 */
package net.meldarix.app.shop.takeouttask;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.R;

public class LogisticsAdapter  extends RecyclerView.Adapter<LogisticsAdapter.LogisticsHolder> {
    /**
     * The adapter's own copy: entries from the constructor or a refresh are copied in, so the
     * caller's list can change without affecting the adapter.
     */
    private List<Logistics> list = new ArrayList<>();
    private Context mContext;
    private ItemOnClick itemOnClick;
    private boolean isShowAll = false;
    public LogisticsAdapter(Context context, List<Logistics> list){
        this.mContext = context;
        if(list!=null){
            this.list.clear();
            this.list.addAll(list);
        }
    }


    public void setItemOnClick(ItemOnClick itemOnClick){
        this.itemOnClick = itemOnClick;
    }

    /**
     * A null list keeps the current entries, but the flag is still replaced and all rows are
     * rebound.
     */
    public void refreshLogisticsData(List<Logistics> list, boolean isShowAll){
        this.isShowAll = isShowAll;
        if(list!=null){
            this.list.clear();
            this.list.addAll(list);
        }
        notifyDataSetChanged();
    }
    @Override
    public LogisticsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.cash_item_logistics, parent, false);
        return new LogisticsHolder(view);
    }

    @Override
    public void onBindViewHolder(LogisticsHolder holder, final int position) {

        // Example with 3 entries: position 0 gets (first, not last), 1 gets (neither), 2 gets (not
        // first, last); a single entry gets both flags.
        if (position == list.size() - 1) {//最后一条
            if (position == 0) {//第一条
                holder.item_node_View.setTimeNodeData(list.get(position), true, true);
            } else {//不是第一条
                holder.item_node_View.setTimeNodeData(list.get(position), false, true);
            }
        }else{
            if (position == 0) {
                holder.item_node_View.setTimeNodeData(list.get(position), true, false);
            } else {
                holder.item_node_View.setTimeNodeData(list.get(position), false, false);
            }
        }
        holder.item_node_View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the last row reacts, and it reports the flag as it stands at click time,
                // not at bind time.
                if (position != list.size() - 1) {
                    return;
                }
                itemOnClick.isShowAll(list,isShowAll);
            }
        });

    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    class LogisticsHolder extends RecyclerView.ViewHolder{
        private NodeTimeView item_node_View;
        public LogisticsHolder(View itemView) {
            super(itemView);
            this.item_node_View = itemView.findViewById(R.id.item_node_View);
        }
    }

    public interface ItemOnClick{
        void isShowAll(List<Logistics> list,boolean isShowAll);
    }
}
