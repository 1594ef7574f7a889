/*
 * Lists the goods inside one package tag, one row per PackageGoods with its name, price, quantity
 * and, when it has any, a nested list of its attribute names from CustomerShoppingCarAttrAdapter.
 */
package net.meldarix.app.shop.shopcar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.requestCollection.response.Trolley.PackageGoods;
import net.meldarix.app.shop.utils.DoubleUtils;

public class CustomerShoppingCarPackageGoodDetailAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<PackageGoods> data = new ArrayList<>();

    /**
     * Copies the given element references into its own list, so later changes to the caller's list
     * do not change the rows; a null list gives zero rows.
     */
    public CustomerShoppingCarPackageGoodDetailAdapter(Context context, List<PackageGoods> data) {
        this.context = context;
        if (data != null) {
            this.data.clear();
            this.data.addAll(data);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.adapter_customer_shopping_car_package_detail, viewGroup, false));
    }

    /**
     * Sets visibility in both branches because rows are reused: a row that showed attributes must
     * hide the block again when rebound to goods without any. Each bind with attributes creates a
     * new layout manager and attribute adapter.
     */
    private void showAttrs(Holder holder, PackageGoods goods) {
        if (goods.attrs == null || goods.attrs.size() == 0) {
            holder.rl_detail_attr.setVisibility(View.GONE);
            return;
        }
        holder.rl_detail_attr.setVisibility(View.VISIBLE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        holder.rcv_attr.setLayoutManager(layoutManager);
        holder.rcv_attr.setAdapter(new CustomerShoppingCarAttrAdapter(context, goods.attrs));
    }

    /**
     * Fills name, price and quantity, the last two formatted by DoubleUtils.removeZero, then the
     * attribute block.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        ((Holder) viewHolder).tv_name.setText(data.get(i).goodsName);
        ((Holder) viewHolder).tv_price.setText(DoubleUtils.removeZero(data.get(i).itemPrice));
        ((Holder) viewHolder).tv_number.setText(DoubleUtils.removeZero(data.get(i).itemNum));
        showAttrs(((Holder) viewHolder), data.get(i));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    private class Holder extends RecyclerView.ViewHolder {
        private TextView tv_name;
        private TextView tv_price;
        private TextView tv_number;
        private RecyclerView rcv_attr;
        private RelativeLayout rl_detail_attr;

        public Holder(@NonNull View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_price = itemView.findViewById(R.id.tv_price);
            tv_number = itemView.findViewById(R.id.tv_number);
            rcv_attr = itemView.findViewById(R.id.rcv_attr);
            rl_detail_attr = itemView.findViewById(R.id.rl_detail_attr);
        }
    }
}
