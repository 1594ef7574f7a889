/*
 * Shows an order's cart as a vertical list with one row per basket in data. Each basket row has
 * the creator's name, a round avatar and a nested ShopCarAdapter list of its goods. When
 * droppedGoods is non-empty, the baskets are followed by one row per invalid item and a final row
 * holding a clear button. A nested list can raise a quantity, delete, flavor or wait change; each
 * one becomes a SetOrderTrolleyBean carrying oid and is sent through
 * RequestCollection.SetOrderTrolley. On success the registered Callback's refreshData is called,
 * so the owner can reload and pass fresh lists to setData.
 */
package net.meldarix.app.shop.shopcar.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.adapter.ShopCarAdapter;
import net.meldarix.app.shop.entity.Good;
import net.meldarix.app.shop.http.HttpCallBack;
import net.meldarix.app.shop.manager.UserInfoManager;
import net.meldarix.app.shop.requestCollection.RequestCollection;
import net.meldarix.app.shop.requestCollection.beans.SetOrderTrolleyBean;
import net.meldarix.app.shop.requestCollection.response.Trolley.DroppedGoods;
import net.meldarix.app.shop.requestCollection.response.Trolley.OrderConfirm;
import net.meldarix.app.shop.shopcar.interfaces.OnShopCarClickListener;
import net.meldarix.app.shop.utils.CommonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单界面购物车adapter
 */
public class NewShopCarAdapter extends RecyclerView.Adapter {
    /**
     * Baskets are shown first. getItemViewType and getItemCount both read its size, so it must be
     * non-null before the list is laid out.
     */
    private List<OrderConfirm> data;
    private FragmentActivity activity;
    /**
     * Order id written into every request bean this adapter sends.
     */
    private String oid;
    /**
     * Holds the nested adapter built by the latest normalViewHolder call; each basket bind
     * replaces it.
     */
    private ShopCarAdapter shopCarAdapter;
    private Callback callback;//回调
    /**
     * View type for a basket row; onCreateViewHolder builds a DroppedGoodHolder for any other type
     * value.
     */
    private final int TYPE_NORMAL = 0;
    private final int TYPE_DROPPED = 1;

    //失效菜品集合
    private List<DroppedGoods> droppedGoods = new ArrayList<>();

    public NewShopCarAdapter(List<OrderConfirm> data, FragmentActivity activity, String oid, List<DroppedGoods> droppedGoods) {
        this.data = data;
        this.activity = activity;
        this.oid = oid;
        // A null list is treated as empty, which leaves only the basket rows.
        if (droppedGoods != null){
            this.droppedGoods.addAll(droppedGoods);
        }
    }

    public void setData(List<OrderConfirm> data, FragmentActivity activity, String oid, List<DroppedGoods> droppedGoods){
        this.data = data;
        this.activity = activity;
        this.oid = oid;

        // Cleared before refilling so entries from the previous order do not remain;
        // notifyDataSetChanged then redraws every row.
        this.droppedGoods.clear();
        if (droppedGoods != null){
            this.droppedGoods.addAll(droppedGoods);
        }
        notifyDataSetChanged();
    }

    /**
     * Registers the Callback used both for the refresh after a successful change and for the clear
     * button; with null, neither fires.
     */
    public void setOnClearListener(Callback callback){
        this.callback = callback;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        if (type == TYPE_NORMAL){
            // Inflated with no parent, so the Holder constructor gives the row its own
            // RecyclerView layout params.
            return new Holder(View.inflate(activity, R.layout.adapter_new_shop_car, null));
        }else {
            // Inflated against parent without attaching, which keeps the layout's own params.
            View view = LayoutInflater.from(activity).inflate(R.layout.adapter_shop_car_droped, parent, false);
            return new DroppedGoodHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof Holder) {
            Holder h = (Holder) viewHolder;
            // The title bar is set visible on every bind, so a recycled row always shows it.
            h.rl_title.setVisibility(View.VISIBLE);
            normalViewHolder(h, position);
        }else {
            droppedViewHolder((DroppedGoodHolder)viewHolder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 2 baskets and 3 dropped goods, positions 0 and 1 are baskets and positions
        // 2 through 5 use the dropped layout.
        if (position < data.size()){
            return TYPE_NORMAL;
        }
        return TYPE_DROPPED;
    }

    @Override
    public int getItemCount() {
        // One extra row holds the clear button, so 2 baskets and 3 dropped goods give 2 + 3 + 1 =
        // 6. With no dropped goods, neither the dropped rows nor the clear row appear.
        if (droppedGoods.size() != 0){
            return data.size() + droppedGoods.size() + 1;
        }
        return data.size();
    }

    private void normalViewHolder(Holder h, final int basketPosition){
        h.tvName.setText(data.get(basketPosition).basket.createName);
        Glide.with(activity)
                .load(data.get(basketPosition).basket.headImgUrl)
                .apply(RequestOptions.placeholderOf(R.drawable.icon_avatar))
                .apply(RequestOptions.errorOf(R.drawable.icon_avatar))
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(h.imgIcon);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        h.recyclerView.setLayoutManager(layoutManager);
        // Each bind builds a new nested adapter over this basket's localGoods. The listener
        // callbacks capture basketPosition, so they index the basket bound here.
        shopCarAdapter = new ShopCarAdapter(activity, data.get(basketPosition).basketDetail.localGoods, null, null, 0, activity, new OnShopCarClickListener() {
            @Override
            public void onNumChange(int position, String newNum) {
                // Ignores positions past the end of the basket's goods, for example a callback
                // arriving after data was replaced with a shorter list.
                if (data == null || data.isEmpty() || data.get(basketPosition).basketDetail.localGoods.size() <= position){
                    return;
                }
                // newNum is parsed as a number and compared with netOrderNum. An equal value sends
                // nothing, so only real changes reach the server.
                Double a = Double.valueOf(newNum);
                if (data.get(basketPosition).basketDetail.localGoods.get(position).netOrderNum == a.doubleValue()){
                    return;
                }
                changeGoodToServer(data.get(basketPosition).basketDetail.localGoods.get(position));
            }

            @Override
            public void onDelete(String code, int position) {
                changeGoodToServer(data.get(basketPosition).basketDetail.localGoods.get(position));
            }

            @Override
            public void onWaitChange(int position, Good g, boolean isAdd) {
                // g may be null, in which case changWaitForPackage looks up the good at position
                // in this basket.
                changWaitForPackage(basketPosition, position, g, isAdd);
            }

            @Override
            public void addFlavor(int position, Good packageG, Good subGood) {
                // When a package is given, the flavor change belongs to its sub-good, which is
                // sent alone; otherwise the whole good at position is sent.
                if (packageG != null){
                    changeGoodToServer(subGood);
                }else {
                    changeGoodToServer(data.get(basketPosition).basketDetail.localGoods.get(position));
                }
            }
        });
        h.recyclerView.setAdapter(shopCarAdapter);
        shopCarAdapter.setOnClearListener(new ShopCarAdapter.onClearListener() {
            @Override
            public void onClearDroppedGoods() {
                // Clearing inside the nested list only redraws that list.
                shopCarAdapter.notifyDataSetChanged();
            }
        });
        shopCarAdapter.setOnChangeListener(new ShopCarAdapter.OnChangeListener() {
            @Override
            public void onChange(List<Good> data) {

            }
        });
    }

    /**
     * 设置失效菜品界面
     * @param viewHolder viewHolder
     * @param position 当前item的位置
     */
    private void droppedViewHolder(DroppedGoodHolder viewHolder, int position){
        // Index into droppedGoods: position 3 with 2 baskets gives index 1, and an index equal to
        // droppedGoods.size() is the trailing clear row.
        int index = position - data.size();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.normalLayout.getLayoutParams();
        if (index < droppedGoods.size()){
            // Only the first dropped row gets a 10dp top margin, separating it from the baskets.
            // Other rows reset it to 0 because a recycled view may still carry the earlier margin.
            if (index == 0){
                params.topMargin = CommonUtil.dp2px(activity, 10);
            }else{
                params.topMargin = CommonUtil.dp2px(activity, 0);
            }
            viewHolder.normalLayout.setLayoutParams(params);
            viewHolder.normalLayout.setVisibility(View.VISIBLE);
            viewHolder.ll_clear.setVisibility(View.GONE);
            viewHolder.name.setText(droppedGoods.get(index).name);
            viewHolder.price.setText("¥"+ droppedGoods.get(index).price);
            viewHolder.status.setText("失效");
        }else {
            // Clear row: the item layout is hidden and the clear button is shown instead.
            viewHolder.normalLayout.setVisibility(View.GONE);
            viewHolder.ll_clear.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the wait state for a package and its goods as one detail array. The first entry holds
     * the package's detailId and waitNum, followed by one id and waitNum entry for each element of
     * the formatted goods array.
     */
    private void changWaitForPackage(int basketPosition, int goodPosition, Good g, boolean isAdd){
        // A null g means the caller named the good only by position, so it is looked up in the
        // basket.
        if (g == null){
            g = data.get(basketPosition).basketDetail.localGoods.get(goodPosition);
        }
        SetOrderTrolleyBean bean = new SetOrderTrolleyBean();
        // Basket type is "2" in fast login mode and "1" otherwise; operateType is always "2" here.
        bean.basketType = UserInfoManager.getInstance().isFastLoginMode() ? "2" : "1";
        bean.operateType = "2";
        bean.oid = oid;
        JSONArray array = new JSONArray();
        JSONObject json = null;
        try {
            ArrayList<Good> pg = new ArrayList<Good>();
            // formatGoodAndPackage turns the good into JSON; pg is a fresh empty list on each
            // call.
            json = CommonUtil.formatGoodAndPackage(g, pg);
            JSONObject packageJson = new JSONObject();
            packageJson.put("id", g.detailId);
            packageJson.put("waitNum", json.get("waitNum"));
            array.put(packageJson);
            // org.json's getJSONArray throws when "goods" is absent, so that case lands in the
            // catch with only the package entry in array.
            JSONArray goods = json.getJSONArray("goods");
            if (goods != null){
                for (int j = 0; j < goods.length(); j++) {
                    JSONObject goodJson = goods.getJSONObject(j);
                    JSONObject jj = new JSONObject();
                    jj.put("id", goodJson.get("id"));
                    jj.put("waitNum", goodJson.get("waitNum"));
                    array.put(jj);
                }
            }
        } catch (JSONException e) {
            // A JSON failure is only printed; the request below is still sent with whatever
            // entries were added before it.
            e.printStackTrace();
        }

        bean.detail = array.toString();
        RequestCollection.SetOrderTrolley(new HttpCallBack() {
            @Override
            public void updateUI(int code, String message) {
                // Code 0 means success and triggers the owner's refresh; any other code shows the
                // server message as a toast.
                if (code == 0){
                    if (callback != null){
                        callback.refreshData();
                    }
                }else {
                    CommonUtil.showToast(message);
                }
            }

            @Override
            public void back(JSONObject jo, String message) {

            }
        }, bean);
    }

    /**
     * Sends one good as a single-element detail array built from its formatted JSON. It uses the
     * same basket type, operateType and response handling as changWaitForPackage.
     */
    private void changeGoodToServer(Good good){
        SetOrderTrolleyBean bean = new SetOrderTrolleyBean();
        bean.basketType = UserInfoManager.getInstance().isFastLoginMode() ? "2" : "1";
        bean.operateType = "2";
        bean.oid = oid;
        JSONArray array = new JSONArray();
        JSONObject json = null;
        try {
            ArrayList<Good> pg = new ArrayList<Good>();
            json = CommonUtil.formatGoodAndPackage(good, pg);
            // The good's detailId is used as id only when the formatted JSON lacks one.
            if (!json.has("id")){
                json.put("id", good.detailId);
            }
            array.put(json);
            bean.detail = array.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestCollection.SetOrderTrolley(new HttpCallBack() {
            @Override
            public void updateUI(int code, String message) {
                if (code == 0){
                    if (callback != null){
                        callback.refreshData();
                    }
                }else {
                    CommonUtil.showToast(message);
                }
            }

            @Override
            public void back(JSONObject jo, String message) {

            }
        }, bean);
    }

    private class Holder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private ImageView imgIcon;
        private RecyclerView recyclerView;
        private RelativeLayout rl_title;

        public Holder(@NonNull View itemView) {
            super(itemView);
            // Makes the row full width with content height, since View.inflate with a null parent
            // gives it no layout params.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tvName = (TextView) itemView.findViewById(R.id.tv_server_name);
            imgIcon = (ImageView) itemView.findViewById(R.id.img_serve);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.rcv);
            rl_title = (RelativeLayout) itemView.findViewById(R.id.rl_title);
        }
    }

    /**
     * 创建失效菜品ViewHolder
     */
    private class DroppedGoodHolder extends RecyclerView.ViewHolder{
        public TextView name;
        public TextView price;
        public Button clear;
        public TextView status;
        public LinearLayout normalLayout;
        public LinearLayout ll_clear;

        public DroppedGoodHolder(@NonNull View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.name);
            price = itemView.findViewById(R.id.price);
            status = itemView.findViewById(R.id.status);

            normalLayout = itemView.findViewById(com.wanxingrowth.pos.R.id.ll_normal);

            clear = itemView.findViewById(R.id.bt_end);
            ll_clear = itemView.findViewById(R.id.ll_clear);

            // Wired once per holder, but callback is read at click time, so a Callback set after
            // the holder was created still receives the click.
            clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null){
                        callback.onClearDroppedGoods();
                    }
                }
            });
        }
    }

    /**
     * Implemented by the list's owner: refreshData runs after a successful cart change, and
     * onClearDroppedGoods runs when the clear row's button is tapped.
     */
    public interface Callback{
        void refreshData();
        void onClearDroppedGoods();
    }
}
