/*
 * Lists the attribute names of one item as text rows. The constructor flattens the name lists of
 * every AttrDetail into one list of strings, skipping null or empty names, so a row is one name
 * rather than one AttrDetail. Example: details with names [a, b] and [empty, c] give three rows a,
 * b, c.
 */
package net.meldarix.app.shop.shopcar.adapter;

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
import net.meldarix.app.shop.requestCollection.response.Trolley.AttrDetail;

public class CustomerShoppingCarAttrAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<String> attrs = new ArrayList<>();

    /**
     * A null list leaves the adapter with zero rows; the names go into this adapter's own list, so
     * later changes to the AttrDetail name lists do not reach the rows.
     */
    public CustomerShoppingCarAttrAdapter(Context context, List<AttrDetail> attrs) {
        this.context = context;
        if (attrs != null) {
            this.attrs.clear();
            for (AttrDetail attrDetail : attrs) {
                if (attrDetail.name != null && attrDetail.name.size() > 0) {
                    for (String name : attrDetail.name) {
                        if (name != null && !name.isEmpty()) {
                            this.attrs.add(name);
                        }
                    }
                }
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.adapter_customer_shop_car_attr, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        ((Holder) viewHolder).tv_select_flavor.setText(attrs.get(i));
    }

    @Override
    public int getItemCount() {
        return attrs.size();
    }

    private class Holder extends RecyclerView.ViewHolder {
        private TextView tv_select_flavor;

        public Holder(@NonNull View itemView) {
            super(itemView);
            tv_select_flavor = itemView.findViewById(R.id.tv_select_flavor);
        }
    }
}
