/*
 * Lists the flavor options of an item, one text row each, showing the name and also a price when
 * the price is not zero. With no flavors it still reports one row, which shows a fixed placeholder
 * text.
 */
package net.meldarix.app.shop.coupontask.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.entity.Flavor;

public class CouponSelectFlavorAdapter extends RecyclerView.Adapter<CouponSelectFlavorAdapter.CouponFlavorViewHolder> {
    /**
     * The adapter's own copy of the constructor's list; a null list leaves it empty.
     */
    private ArrayList<Flavor.FlavorItem> mFlavorItems = new ArrayList<>();
    private Context mContext;

    public CouponSelectFlavorAdapter(Context mContext, ArrayList<Flavor.FlavorItem> mFlavorItems) {
        this.mContext = mContext;

        if(mFlavorItems != null){
            this.mFlavorItems.addAll(mFlavorItems);
        }
    }

    @Override
    public CouponFlavorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CouponFlavorViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_coupon_food_flavor, parent, false));
    }

    @Override
    public void onBindViewHolder(CouponFlavorViewHolder holder, int position) {
        if(mFlavorItems.isEmpty()){
            holder.tv_flavor_name.setText("无口味");
        }else{
            Flavor.FlavorItem flavorItem = mFlavorItems.get(position);
            // The price is appended only when it is not 0, with a ¥ sign and two decimals; for
            // example, price 3.5 gives the name followed by ¥3.50, and price 0 gives the name
            // alone. String.format uses the default locale, so the decimal separator follows the
            // device setting.
            holder.tv_flavor_name.setText(  flavorItem.getItemName()+""+(flavorItem.getPrice()==0?"":("¥"+String.format("%.2f",flavorItem.getPrice()))));
        }
    }

    @Override
    public int getItemCount() {
        // Returns 1 for an empty list so the placeholder row appears; onBindViewHolder checks for
        // emptiness first, so position 0 is never looked up in the empty list.
        return mFlavorItems.isEmpty()?1:mFlavorItems.size();
    }

    class CouponFlavorViewHolder extends RecyclerView.ViewHolder{
        private TextView tv_flavor_name;
        public CouponFlavorViewHolder(View itemView) {
            super(itemView);
            tv_flavor_name = itemView.findViewById(R.id.tv_flavor_name);
        }
    }
}
