/*
 * Serves two modes from one row layout. In list mode, from the first constructor, there is one row
 * per OrderConfirm, showing the basket creator's name and avatar, a clear control that reports the
 * row index through Callback, and a nested list backed by a second instance of this class in
 * detail mode. In detail mode, from the second constructor, the adapter is fixed to one
 * OrderConfirm and shows its single goods first, then its packages, each with attributes or
 * package contents in further nested adapters. Each bind switches the title, nested list and
 * detail block on or off by isDetail.
 */
package net.meldarix.app.shop.shopcar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.requestCollection.response.Trolley.Goods;
import net.meldarix.app.shop.requestCollection.response.Trolley.OrderConfirm;
import net.meldarix.app.shop.requestCollection.response.Trolley.Packages;
import net.meldarix.app.shop.utils.DoubleUtils;

public class CustomerShoppingCardAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Held by reference, not copied, so the owner's in-place changes show after
     * notifyDataSetChanged.
     */
    private List<OrderConfirm> orders;
    private Callback callback;
    /**
     * Chooses the mode; false for the list-mode constructor.
     */
    private boolean isDetail;
    /**
     * Order shown in detail mode; set only by the detail constructor and null in list mode, where
     * it is not read.
     */
    private OrderConfirm orderConfirm;

    public CustomerShoppingCardAdapter(Context context, List<OrderConfirm> orders) {
        this.context = context;
        this.orders = orders;
        isDetail = false;
    }

    /**
     * position must be a valid index into orders; the order is read once here, so a later change
     * to orders at that index does not reach this instance.
     */
    public CustomerShoppingCardAdapter(Context context, List<OrderConfirm> orders, int position, boolean isDetail) {
        this.context = context;
        this.orders = orders;
        this.isDetail = isDetail;
        orderConfirm = orders.get(position);
    }

    /**
     * Only list-mode rows use the callback; without one, taps on clear do nothing.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.adapter_customer_shopping_car, viewGroup, false));
    }

    /**
     * The same layout serves both modes, so every bind sets the visibility of the parts of both
     * modes before filling one of them.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        ((Holder) viewHolder).ll_detail.setVisibility(isDetail ? View.VISIBLE : View.GONE);
        ((Holder) viewHolder).rl_title.setVisibility(isDetail ? View.GONE : View.VISIBLE);
        ((Holder) viewHolder).recyclerView.setVisibility(isDetail ? View.GONE : View.VISIBLE);
        // List mode hides the blocks used only in detail rows, then fills the header and nested
        // list from orders[position].
        if (!isDetail) {
            ((Holder) viewHolder).rl_detail_attr.setVisibility(View.GONE);
            ((Holder) viewHolder).rcv_package_goods.setVisibility(View.GONE);
            OrderConfirm orderConfirm = orders.get(position);
            ((Holder) viewHolder).tv_server_name.setText(orderConfirm.basket.createName);
            // Glide shows icon_avatar while loading and on failure, and crops the avatar to a
            // circle.
            Glide.with(context).load(orderConfirm.basket.headImgUrl)
                    .apply(RequestOptions.placeholderOf(R.drawable.icon_avatar))
                    .apply(RequestOptions.errorOf(R.drawable.icon_avatar))
                    .apply(RequestOptions.bitmapTransform(new CircleCrop())).into(((Holder) viewHolder).img_server);
            ((Holder) viewHolder).ll_clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the bound position; the activity uses it both to find the basket id
                    // and to remove the row.
                    if (callback != null) {
                        callback.clear(position);
                    }
                }
            });
            // A new layout manager and a new detail adapter for this order are set on every bind.
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            ((Holder) viewHolder).recyclerView.setLayoutManager(layoutManager);
            // Rows are rebound, so the divider is added only on the first bind of this nested
            // list.
            if (((Holder) viewHolder).recyclerView.getItemDecorationCount() == 0) {
                ((Holder) viewHolder).recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
            }
            ((Holder) viewHolder).recyclerView.setAdapter(new CustomerShoppingCardAdapter(context, orders, position, true));
        } else {
            // Example: 2 goods and 1 package give rows 0 and 1 as goods and row 2 as package 0,
            // since packagePosition is 2 - 2.
            int goodSize = orderConfirm.basketDetail.goods == null ? 0 : orderConfirm.basketDetail.goods.size();
            if (position < goodSize) {
                ((Holder) viewHolder).tv_name.setText(orderConfirm.basketDetail.goods.get(position).itemName);
                ((Holder) viewHolder).tv_price.setText(DoubleUtils.removeZero(orderConfirm.basketDetail.goods.get(position).itemPrice));
                ((Holder) viewHolder).tv_number.setText(DoubleUtils.removeZero(orderConfirm.basketDetail.goods.get(position).itemNum));
                showAttrs(((Holder) viewHolder), orderConfirm.basketDetail.goods.get(position));
            } else {
                // packages are listed after the single goods
                int packagePosition = position - goodSize;
                ((Holder) viewHolder).tv_name.setText(orderConfirm.basketDetail.packages.get(packagePosition).packageBase.packageName);
                ((Holder) viewHolder).tv_price.setText(DoubleUtils.removeZero(orderConfirm.basketDetail.packages.get(packagePosition).packageBase.price));
                ((Holder) viewHolder).tv_number.setText(DoubleUtils.removeZero(orderConfirm.basketDetail.packages.get(packagePosition).packageBase.num));
                showPackageGoods(((Holder) viewHolder), orderConfirm.basketDetail.packages.get(packagePosition));
            }
        }
    }

    /**
     * Hides the attribute block when the goods have no attributes; otherwise shows them through a
     * new CustomerShoppingCarAttrAdapter.
     */
    private void showAttrs(Holder holder, Goods goods) {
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
     * Hides the nested list when the package has no goods; otherwise hands the whole package to
     * CustomerShoppingCarPackageGoodAdapter, which groups its goods by tag.
     */
    private void showPackageGoods(Holder holder, Packages packages) {
        if (packages.packageGoods == null || packages.packageGoods.size() == 0) {
            holder.rcv_package_goods.setVisibility(View.GONE);
            return;
        }
        holder.rcv_package_goods.setVisibility(View.VISIBLE);
        holder.rcv_package_goods.setLayoutManager(new LinearLayoutManager(context));
        holder.rcv_package_goods.setAdapter(new CustomerShoppingCarPackageGoodAdapter(context, packages));
    }

    @Override
    public int getItemCount() {
        // Detail mode counts goods (0 when null) plus packages; list mode counts orders. Example:
        // 3 goods and 2 packages give 5 rows.
        return isDetail ? (orderConfirm.basketDetail.goods == null ? 0 : orderConfirm.basketDetail.goods.size()) + orderConfirm.basketDetail.packages.size() : orders.size();
    }

    private class Holder extends RecyclerView.ViewHolder {
        private TextView tv_name;
        private TextView tv_price;
        private TextView tv_number;
        private TextView tv_server_name;
        private TextView tv_clear;
        private ImageView img_server;
        private ImageView img_clear;
        private LinearLayout ll_detail;
        private LinearLayout ll_clear;
        private RelativeLayout rl_title;
        private RelativeLayout rl_detail_attr;
        private RecyclerView recyclerView;
        private RecyclerView rcv_attr;
        private RecyclerView rcv_package_goods;

        public Holder(@NonNull View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_price = itemView.findViewById(R.id.tv_price);
            tv_number = itemView.findViewById(R.id.tv_number);
            tv_server_name = itemView.findViewById(R.id.tv_server_name);
            tv_clear = itemView.findViewById(R.id.tv_clear);
            img_server = itemView.findViewById(R.id.img_serve);
            img_clear = itemView.findViewById(R.id.img_clear);
            ll_detail = itemView.findViewById(R.id.ll_detail);
            ll_clear = itemView.findViewById(R.id.ll_clear);
            rl_title = itemView.findViewById(R.id.rl_title);
            rl_detail_attr = itemView.findViewById(R.id.rl_detail_attr);
            recyclerView = itemView.findViewById(R.id.rcv);
            rcv_attr = itemView.findViewById(R.id.rcv_attr);
            rcv_package_goods = itemView.findViewById(R.id.rcv_package_goods);
        }
    }

    /**
     * Implemented by the owner to clear the order at a list-mode row index.
     */
    public interface Callback {
        public void clear(int position);
    }
}
