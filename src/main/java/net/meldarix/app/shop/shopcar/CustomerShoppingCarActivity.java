/*
 * Shows a customer's shopping cart for one table and lets the user clear it, either one order at a
 * time or all at once. On creation it builds the request from the table in the intent, loads the
 * cart with getShopCarData and lists the unconfirmed orders through CustomerShoppingCardAdapter.
 * The orders list is shared with the adapter, so each reload or clear changes it in place and then
 * notifies the adapter. Single-order clears come from the adapter callback and whole-cart clears
 * from the clear button, both through clearGoods. A trolley callback registered with the base
 * activity reloads the cart or closes the screen.
 */
package net.meldarix.app.shop.shopcar;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.MyApplication;
import net.meldarix.app.shop.R;
import net.meldarix.app.shop.base.BaseActivity;
import net.meldarix.app.shop.entity.Table;
import net.meldarix.app.shop.http.HttpCallBack;
import net.meldarix.app.shop.manager.UserInfoManager;
import net.meldarix.app.shop.requestCollection.RequestCollection;
import net.meldarix.app.shop.requestCollection.beans.ClearTrolleyBean;
import net.meldarix.app.shop.requestCollection.beans.OidRequestBean;
import net.meldarix.app.shop.requestCollection.response.Trolley.GetOrderTrolleyResponseBean;
import net.meldarix.app.shop.requestCollection.response.Trolley.OrderConfirm;
import net.meldarix.app.shop.service.DatabaseManager;
import net.meldarix.app.shop.shopcar.adapter.CustomerShoppingCardAdapter;
import net.meldarix.app.shop.utils.CommonUtil;
import net.meldarix.app.shop.utils.LoadDialogUtil;

import org.json.JSONObject;

public class CustomerShoppingCarActivity extends BaseActivity {
    /**
     * Table passed under the "table" intent extra; when it is null the order id is sent as an
     * empty string.
     */
    private Table table;
    /**
     * Last cart response parsed in back; updateUI copies its unconfirmed orders into orders.
     */
    private GetOrderTrolleyResponseBean responseBean;
    /**
     * Request parameters for loading the cart, filled once in initData and reused by every
     * getShopCarData call; clearGoods also takes its oid.
     */
    private OidRequestBean requestBean = new OidRequestBean();

    private CustomerShoppingCardAdapter adapter;

    /**
     * The same list instance the adapter holds, so it is cleared and refilled, never reassigned,
     * or the adapter would keep showing the old list.
     */
    private List<OrderConfirm> orders = new ArrayList<>();
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(R.color.color_F9F9F8);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_shopping_car);
        initData();
        initView();

        // Reloads the cart on refresh and closes this screen on closeTable.
        registerOrderTrolley(new BaseActivity.TrolleyCallback() {
            @Override
            public void refresh() {
                getShopCarData();
            }

            @Override
            public void closeTable() {
                finish();
            }
        });
        // Paired with removeActivity in onDestroy.
        MyApplication.addActivity(this);
    }

    private void initData() {
        table = (Table) getIntent().getSerializableExtra("table");
        requestBean.oid = table == null ? "" : table.getOid();
        requestBean.createStatus = "2";
        // basketType is "2" in fast-login mode and "1" otherwise; clearGoods reads its basket type
        // from UserInfoManager.getBasketType.
        if (UserInfoManager.getInstance().isFastLoginMode()) {
            requestBean.basketType = "2";
        } else {
            requestBean.basketType = "1";
        }
        // Loads the cart as soon as the request fields are set.
        getShopCarData();
    }

    private void initView() {
        recyclerView = findViewById(R.id.rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CustomerShoppingCardAdapter(this, orders);
        adapter.setCallback(new CustomerShoppingCardAdapter.Callback() {
            @Override
            public void clear(int position) {
                // Sends that row's basket id and passes the index so the same row can be removed
                // on success.
                clearGoods(orders.get(position).basket.id, position);
            }
        });
        recyclerView.setAdapter(adapter);
        findViewById(com.wanxingrowth.pos.R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null id clears the whole cart; the position is then unused.
                clearGoods(null, 0);
            }
        });
    }


    /**
     * Clears one basket when obId is set, or the whole cart when obId is null (sent as "0"). With
     * no orders listed it only shows a toast and sends nothing. The local list changes only when
     * the server answers with code 0, so a failed request leaves the rows in place. Example: obId
     * "17" at position 2 removes orders[2]; obId null empties orders.
     */
    private void clearGoods(String obId, int position) {
        if (orders == null || orders.isEmpty()) {
            CommonUtil.showToast("当前无菜品，清空无效 ");
            return;
        }
        ClearTrolleyBean clearTrolleyBean = new ClearTrolleyBean();
        clearTrolleyBean.oid = requestBean.oid;
        clearTrolleyBean.obid = obId == null ? "0" : obId;
        clearTrolleyBean.basketType = UserInfoManager.getInstance().getBasketType();
        clearTrolleyBean.status = "0";
        clearTrolleyBean.createStatus = "2";
        RequestCollection.ClearOrderTrolley(new HttpCallBack() {
            @Override
            public void updateUI(int requestCode, String msg) {
                if (requestCode == 0) {
                    CommonUtil.showToast("清空菜品成功");
                    if (obId == null) {
                        orders.clear();
                        adapter.notifyDataSetChanged();
                    } else {
                        orders.remove(position);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void back(JSONObject jsonObject, String msg) {

            }
        }, clearTrolleyBean);
    }

    /**
     * Shows the loading dialog, then requests the cart with requestBean. back parses the JSON into
     * responseBean; updateUI hides the dialog and, on code 0, replaces orders with
     * responseBean.unconfirmed, leaving the list empty when the response or that field is null.
     * Also called by the trolley refresh callback.
     */
    public void getShopCarData() {
        showLoadingDialog("获取购物车信息中...");
        RequestCollection.GetOrderTrolley(new HttpCallBack() {
            @Override
            public void updateUI(int requestCode, String msg) {
                dismissLoadingDialog();
                if (requestCode == 0) {
                    orders.clear();
                    if (responseBean != null && responseBean.unconfirmed != null) {
                        orders.addAll(responseBean.unconfirmed);
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void back(JSONObject jsonObject, String msg) {
                // Runs on every reply, before and regardless of the null check on the JSON body.
                DatabaseManager.getInstance().setLocalGoodList();
                if (jsonObject != null) {
                    Gson gson = new Gson();
                    responseBean = gson.fromJson(jsonObject.toString(), GetOrderTrolleyResponseBean.class);
                }
            }
        }, requestBean);
    }

    /**
     * Both dialog methods go through the LoadDialogUtil singleton; showing passes this activity
     * in.
     */
    @Override
    public void showLoadingDialog(String msg) {
        LoadDialogUtil.getInstance().showLoadDialog(this, msg);
    }

    @Override
    public void dismissLoadingDialog() {
        LoadDialogUtil.getInstance().dismissLoadDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.removeActivity(this);
    }
}
