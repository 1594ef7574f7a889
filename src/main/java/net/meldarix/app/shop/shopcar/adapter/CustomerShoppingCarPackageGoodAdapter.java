/*
 * Shows the contents of one package grouped by tag: one row per PackageTag with the tag name and a
 * nested list of the goods in that tag. The constructor groups the goods by tag once in
 * dealWithPackages, and each bind creates a new CustomerShoppingCarPackageGoodDetailAdapter for
 * that tag's goods.
 */
package net.meldarix.app.shop.shopcar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.requestCollection.response.Trolley.PackageGoods;
import net.meldarix.app.shop.requestCollection.response.Trolley.PackageTag;
import net.meldarix.app.shop.requestCollection.response.Trolley.Packages;

public class CustomerShoppingCarPackageGoodAdapter extends RecyclerView.Adapter {
    private Context context;

    private List<PackageTag> packageTags = new ArrayList<>();
    /**
     * Goods per tag, keyed by the same PackageTag objects held in packageTags.
     */
    private Map<PackageTag, List<PackageGoods>> goods = new HashMap<>();

    public CustomerShoppingCarPackageGoodAdapter(Context context, Packages packageList) {
        this.context = context;
        dealWithPackages(packageList);
    }

    /**
     * Without tags nothing is shown, even if goods exist. Tags are added before the goods check,
     * so when there are no goods each tag still appears as a row: the map has no entry, get
     * returns null and the detail adapter treats null as empty. Goods match a tag when
     * packageTagId equals its id, and goods matching no tag are not shown. Example: tags A (id 1)
     * and B (id 2) with goods g1 (1), g2 (2), g3 (1) map A to [g1, g3] and B to [g2].
     */
    private void dealWithPackages(Packages packages) {
        if (packages == null || (packages.packageTag == null || packages.packageTag.size() == 0)) {
            return;
        }
        packageTags.addAll(packages.packageTag);
        if (packages.packageGoods == null || packages.packageGoods.size() == 0) {
            return;
        }
        for (PackageTag packageTag : packages.packageTag) {
            List<PackageGoods> goods1 = new ArrayList<>();
            for (PackageGoods packageGoods : packages.packageGoods) {
                if (packageGoods.packageTagId.equals(packageTag.id)) {
                    goods1.add(packageGoods);
                }
            }
            goods.put(packageTag, goods1);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.adapter_shopping_car_package_good, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        ((Holder) viewHolder).tv_package_tag.setText(packageTags.get(i).tagName);
        ((Holder) viewHolder).rcv_package_goods.setLayoutManager(new LinearLayoutManager(context));
        // Rows are rebound, so the divider is added only on the first bind of each nested list.
        if (((Holder) viewHolder).rcv_package_goods.getItemDecorationCount() == 0) {
            ((Holder) viewHolder).rcv_package_goods.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        }
        ((Holder) viewHolder).rcv_package_goods.setAdapter(new CustomerShoppingCarPackageGoodDetailAdapter(context, goods.get(packageTags.get(i))));
    }

    @Override
    public int getItemCount() {
        return packageTags.size();
    }

    private class Holder extends RecyclerView.ViewHolder {
        public TextView tv_package_tag;
        public RecyclerView rcv_package_goods;

        public Holder(@NonNull View itemView) {
            super(itemView);
            tv_package_tag = itemView.findViewById(R.id.tv_package_tag);
            rcv_package_goods = itemView.findViewById(R.id.rcv_package_goods);
        }
    }
}
