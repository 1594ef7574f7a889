/*
 * Binds a list of flavor items to rows inflated from item_flavor_selected, each showing text in a
 * single TextView. The mode value passed as from decides whether a positive price is appended to
 * the item name. The list given to the constructor or setData is kept by reference rather than
 * copied, so changes made to it appear only after the adapter is notified.
 */
package net.meldarix.app.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.entity.Flavor;

public class FlavorItemAdapter extends RecyclerView.Adapter<FlavorItemAdapter.FlavorItemViewHolder> {

    private List<Flavor.FlavorItem> mFlavorItems = new ArrayList<>();
    private Context mContext;
    private int mFrom;

    public FlavorItemAdapter(Context context, List<Flavor.FlavorItem> datas, int from) {
        mContext = context;
        mFrom = from;
        // A null list keeps the empty default list, so getItemCount returns 0 instead of throwing.
        if (datas != null) {
            mFlavorItems = datas;
        }
    }

    public void setData(List<Flavor.FlavorItem> datas) {
        // Null input is ignored, which keeps the current list and skips the refresh.
        if (datas == null)
            return;
        mFlavorItems = datas;
        this.notifyDataSetChanged();
    }

    @Override
    public FlavorItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.item_flavor_selected, parent, false);
        return new FlavorItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FlavorItemViewHolder holder, final int position) {
        // When mFrom is 1, only the name is shown. Any other mode adds the price when it is above
        // zero: name "Ice" with price 2 becomes "Ice: ￥2", while a price of 0 shows just "Ice".
        if (mFrom == 1) {
            holder.tv_select_flavor.setText(mFlavorItems.get(position).getItemName());
        } else {
            if (mFlavorItems.get(position).getPrice() > 0) {
                holder.tv_select_flavor.setText(mFlavorItems.get(position).getItemName() + ": ￥" + mFlavorItems.get(position).getPrice());
            } else {
                holder.tv_select_flavor.setText(mFlavorItems.get(position).getItemName());
            }
        }
    }

    @Override
    public int getItemCount() {
        return mFlavorItems.size();
    }

    class FlavorItemViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_select_flavor;

        public FlavorItemViewHolder(View view) {
            super(view);
            tv_select_flavor = (TextView) view.findViewById(R.id.tv_select_flavor);
        }
    }
}
