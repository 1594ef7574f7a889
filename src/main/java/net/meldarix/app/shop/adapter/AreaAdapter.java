/*
 * Shows area names as clickable rows and highlights the one row whose index matches the stored
 * selection. Taps are only reported to the caller's AreaItemOnClick. The highlight moves only when
 * the caller calls setSeclection and the rows are bound again.
 */
package net.meldarix.app.shop.adapter;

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
import net.meldarix.app.shop.entity.Area;

public class AreaAdapter extends RecyclerView.Adapter<AreaAdapter.AreaViewHolder> {

    private Context mContext;
    private List<Area> areaslist = new ArrayList<>();
    private AreaItemOnClick areaItemOnClick;
    /**
     * -1 matches no position, so no row is highlighted until setSeclection is called.
     */
    private int clickTemp = -1;

    public interface AreaItemOnClick {
        void itemClick(LinearLayout ratingbar, int position);
    }

    public AreaAdapter(Context context, List<Area> items) {
        this.mContext = context;
        if (null != items) {
            this.areaslist.addAll(items);
        }
    }

    public void setAreaItemOnClick(AreaItemOnClick areaItemOnClick) {
        this.areaItemOnClick = areaItemOnClick;
    }

    /**
     * Only stores the index; row colours change when rows are next bound, for example after
     * setRefeshData or a notify call.
     */
    public void setSeclection(int position) {
        clickTemp = position;
    }

    /**
     * A null list keeps the current items but still redraws, which also applies any new selection.
     */
    public void setRefeshData(List<Area> refreshitems) {
        if (null != refreshitems) {
            this.areaslist.clear();
            this.areaslist.addAll(refreshitems);
        }
        notifyDataSetChanged();

    }

    @Override
    public AreaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AreaViewHolder(LayoutInflater.from(mContext).inflate(R.layout.area_item, parent, false));
    }

    @Override
    public void onBindViewHolder(AreaViewHolder holder, int position) {

        holder.typeName.setText(areaslist.get(position).getAreaName());
        holder.area_lv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != areaItemOnClick) {
                    // Passes the row layout and the position captured at bind time. Nothing
                    // happens when no listener is set.
                    areaItemOnClick.itemClick(holder.area_lv, position);
                }

            }
        });
        // Both branches set a colour, so a recycled row that was highlighted before goes back to
        // the normal colour.
        if (clickTemp == position) {
            holder.typeName.setTextColor(mContext.getResources().getColor(R.color.color_00A0E9));
        } else {
            holder.typeName.setTextColor(mContext.getResources().getColor(R.color.color_898989));
        }

    }

    @Override
    public int getItemCount() {
        return areaslist.size();
    }

    class AreaViewHolder extends RecyclerView.ViewHolder {
        protected TextView typeName;
        protected LinearLayout area_lv;

        public AreaViewHolder(View itemView) {
            super(itemView);
            typeName = (TextView) itemView.findViewById(R.id.grid_type);
            area_lv = (LinearLayout) itemView.findViewById(R.id.dish_type_lv);
        }
    }


}
