/*
 * Shows flavour options in a RecyclerView. Each item is labelled with its name, plus its price
 * when the price is positive, and a tap on a row is passed to the listener given to
 * setAreaItemOnClick together with the row's container and position. The adapter keeps no
 * selection state of its own; the listener decides what a tap means.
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
import net.meldarix.app.shop.entity.Flavor;

public class FlavorAdapter extends RecyclerView.Adapter<FlavorAdapter.FlavorViewHolder> {

    private Context mContext;

    /**
     * 口味集合
     */
    private List<Flavor.FlavorItem> flavorslist;

    /**
     * 选中的item
     */
    private int clickTemp = -1;

    /**
     * 监听接口
     */
    private AreaItemOnClick areaItemOnClick;

    public void setAreaItemOnClick(AreaItemOnClick areaItemOnClick) {
        this.areaItemOnClick = areaItemOnClick;
    }


    /**
     * A null list is replaced by an empty one. A non-null list is kept by reference, so each bind
     * reads the caller's list as it is at that time.
     */
    public FlavorAdapter(Context mContext, List<Flavor.FlavorItem> flavors) {
        this.mContext = mContext;
        if (flavors == null) {
            flavors = new ArrayList<>();
        }
        this.flavorslist = flavors;
    }

    /**
     * Shows the list passed in, which is kept as the constructor keeps its list; a null or empty
     * list leaves the shown flavours unchanged.
     */
    public void setRefeshData(List<Flavor.FlavorItem> Data) {
        if (Data == null || Data.size() == 0) {
            return;
        }
        if (Data != null) {
            this.flavorslist = Data;
        }
        notifyDataSetChanged();
    }

    @Override
    public FlavorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FlavorViewHolder(LayoutInflater.from(mContext).
                inflate(R.layout.flavor_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final FlavorViewHolder holder, final int position) {
        // Example: "Spicy" priced 2.5 shows "Spicy:￥2.50". A price of 0 or less shows the name
        // alone. String.format uses the default locale for the decimal separator.
        if (flavorslist.get(position).getPrice() > 0) {
            holder.typeName.setText(flavorslist.get(position).getItemName() + ":￥" + String.format("%.2f", flavorslist.get(position).getPrice()));
        } else {
            holder.typeName.setText(flavorslist.get(position).getItemName());
        }

        // The listener is rebuilt on each bind and passes the position captured at that bind.
        holder.area_lv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (areaItemOnClick != null) {
                    areaItemOnClick.itemClick(holder.area_lv, position);
                }
            }
        });
        // The text colour is set to the same grey on every bind, so no row keeps a colour from an
        // earlier use.
        holder.typeName.setTextColor(mContext.getResources().getColor(R.color.color_595757));
    }

    @Override
    public int getItemCount() {
        return flavorslist.size();
    }


    class FlavorViewHolder extends RecyclerView.ViewHolder {

        protected TextView typeName;

        protected LinearLayout area_lv;

        public FlavorViewHolder(View itemView) {
            super(itemView);

            typeName = (TextView) itemView.findViewById(R.id.grid_type);
            area_lv = (LinearLayout) itemView.findViewById(R.id.dish_type_lv);
        }
    }

    /**
     * Receives the tapped row's container and its bound position.
     */
    public interface AreaItemOnClick {
        void itemClick(LinearLayout view, int position);
    }

}
