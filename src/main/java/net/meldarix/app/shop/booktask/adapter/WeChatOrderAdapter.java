/*
 * Lists the dishes of an order, mixing header rows and dish rows in one RecyclerView. Each entry's
 * goodStatus is its view type. ReturnDish.GOOD_TAG makes a header that shows only the name. Any
 * other value makes a dish row with name, unit price, line total, quantity and an optional
 * horizontal strip of flavours. onCreateViewHolder and onBindViewHolder test the same value, which
 * keeps each holder cast matched to its layout.
 */
package net.meldarix.app.shop.booktask.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.adapter.FlavorAdapter;
import net.meldarix.app.shop.entity.ReturnDish;
import net.meldarix.app.shop.utils.CommonUtil;

public class WeChatOrderAdapter extends RecyclerView.Adapter {
    private List<ReturnDish> mReturnDishes = new ArrayList<>();
    private Context mContext;



    /**
     * returndish must be non-null, since addAll on null throws NullPointerException; its entries
     * are copied into the adapter's own list, and no method here replaces them afterwards.
     */
    public WeChatOrderAdapter(Context context, List<ReturnDish> returndish) {
        mContext = context;
        mReturnDishes.clear();
        mReturnDishes.addAll(returndish);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType != ReturnDish.GOOD_TAG) {
            view = LayoutInflater.from(mContext).inflate(R.layout.wechat_activity_adapter_item, parent, false);
            return new WeChatOrderItemViewHolder(view);
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.wechat_activity_adapter_tag, parent, false);
            return new WeChatOrderTagViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) != ReturnDish.GOOD_TAG) {
            WeChatOrderItemViewHolder weChatOrderItemViewHolder = (WeChatOrderItemViewHolder) holder;
            ReturnDish orderItem = mReturnDishes.get(position);
            // Entries whose packageId is 子菜 are indented by five spaces so they sit under their
            // package; packageId must be non-null here.
            if(!orderItem.getPackageId().equals("子菜")){
                weChatOrderItemViewHolder.wechatAdapterItemName.setText(orderItem.getName());
            }else{
                weChatOrderItemViewHolder.wechatAdapterItemName.setText("     "+orderItem.getName());
            }

            weChatOrderItemViewHolder.wechatAdapterItemPrice.setText(orderItem.getItemPrice());
            weChatOrderItemViewHolder.wechatAdapterItemAllprice.setText(orderItem.getItemTotal());
            // The quantity is the number formatted by CommonUtil.Decima3lFormat, with the unit
            // text appended and no space between them.
            weChatOrderItemViewHolder.wechatAdapterItemNum.setText(CommonUtil.Decima3lFormat(orderItem.getItem_num())+orderItem.getItem_unit());
            // A null or empty flavour list hides the strip. Otherwise the strip is shown and gets
            // a new horizontal layout manager and FlavorAdapter on each bind, so a recycled row
            // never keeps another dish's flavours.
            if (orderItem.getFlavor() != null && orderItem.getFlavor().size() != 0) {
                weChatOrderItemViewHolder.backFlavor.setVisibility(View.VISIBLE);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                weChatOrderItemViewHolder.backRv.setLayoutManager(linearLayoutManager);
                FlavorAdapter flavorAdapter = new FlavorAdapter(mContext, orderItem.getFlavor());
                weChatOrderItemViewHolder.backRv.setAdapter(flavorAdapter);
            } else {
                weChatOrderItemViewHolder.backFlavor.setVisibility(View.GONE);
            }
        } else {
            WeChatOrderTagViewHolder weChatOrderTagViewHolder = (WeChatOrderTagViewHolder) holder;
            ReturnDish orderTag = mReturnDishes.get(position);
            weChatOrderTagViewHolder.tv.setText(orderTag.getName());

        }
    }



    @Override
    public int getItemCount() {
        return mReturnDishes.size();
    }

    /**
     * Returns goodStatus unchanged, so every value other than GOOD_TAG shares the dish layout.
     */
    @Override
    public int getItemViewType(int position) {
        return mReturnDishes.get(position).getGoodStatus();
    }

    /**
     * The id is the position itself, so an entry's id changes if it moves in the list.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public class WeChatOrderItemViewHolder extends RecyclerView.ViewHolder {
        private TextView wechatAdapterItemName;
        private TextView wechatAdapterItemPrice;
        private TextView wechatAdapterItemNum;
        private TextView wechatAdapterItemAllprice;
        private RecyclerView backRv;
        private RelativeLayout backFlavor;
        private View view;

        public WeChatOrderItemViewHolder(View itemView) {
            super(itemView);
            wechatAdapterItemName = (TextView) itemView.findViewById(R.id.wechat_adapter_item_name);
            wechatAdapterItemPrice = (TextView) itemView.findViewById(R.id.wechat_adapter_item_price);
            wechatAdapterItemNum = (TextView) itemView.findViewById(R.id.wechat_adapter_item_num);
            wechatAdapterItemAllprice = (TextView) itemView.findViewById(R.id.wechat_adapter_item_allprice);
            backFlavor = (RelativeLayout) itemView.findViewById(R.id.back_flavor);
            view = itemView.findViewById(R.id.view);
            backRv = (RecyclerView) itemView.findViewById(R.id.back_rv);

        }
    }

    public class WeChatOrderTagViewHolder extends RecyclerView.ViewHolder {
        private TextView tv;

        public WeChatOrderTagViewHolder(View itemView) {
            super(itemView);
            tv = (TextView) itemView.findViewById(R.id.text_tagName);
        }
    }
}
