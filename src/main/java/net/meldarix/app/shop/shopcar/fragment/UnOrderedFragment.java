/*
 * Shows one view of a table's shopping cart: the unconfirmed items or, when the constructor flag
 * is set, the items waiting for confirmation, with controls to place or confirm the order.
 * onCreateView calls initView and initData, which bind a NewShopCarAdapter to the list the flag
 * selects; onRefreshData repeats that binding after responseBean changes. If invalid goods remain,
 * the right button first asks before deleting them, runs clearDroppedGoods, and then calls
 * confirmOrder from that request's callback. The setters supply the remark, source, customer goods
 * and customer count, which are read later, at refresh or click time.
 */
package net.meldarix.app.shop.shopcar.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.http.HttpCallBack;
import net.meldarix.app.shop.manager.TableManager;
import net.meldarix.app.shop.manager.UserInfoManager;
import net.meldarix.app.shop.orderdetailtask.view.PrepaidModeCheckOrderDetailActivity;
import net.meldarix.app.shop.ordertask.view.OrderActivity;
import net.meldarix.app.shop.requestCollection.RequestCollection;
import net.meldarix.app.shop.requestCollection.beans.ClearDroppedTrolleyBean;
import net.meldarix.app.shop.requestCollection.beans.ConfirmTrolleyBean;
import net.meldarix.app.shop.requestCollection.response.Trolley.DroppedGoods;
import net.meldarix.app.shop.requestCollection.response.Trolley.GetOrderTrolleyResponseBean;
import net.meldarix.app.shop.requestCollection.response.Trolley.OrderConfirm;
import net.meldarix.app.shop.shopcar.CustomerShoppingCarActivity;
import net.meldarix.app.shop.shopcar.adapter.NewShopCarAdapter;
import net.meldarix.app.shop.utils.CommonUtil;
import net.meldarix.app.shop.utils.DoubleUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UnOrderedFragment extends ShoppingCarBaseFragment {

    private View root;
    private RecyclerView rv_shopcar;
    private Button bt_Left;
    private Button bt_right;
    private Button bt_confirm;
    private LinearLayout ll_customer;
    private LinearLayout ll_un_confirm;
    private NewShopCarAdapter newShopCarAdapter;
    private String source;
    /**
     * Customer goods handed in by setLocalCustomerGoods; read only when the customer entry is
     * tapped, so a later call still takes effect.
     */
    private List<OrderConfirm> localCustomerGoods = new ArrayList<>();
    /**
     * Remark copied into the request built by either confirm path; starts empty, so a request
     * carries null only if null is set.
     */
    private String mOrderRemark = "";

    public void setOrderRemark(String remark) {
        this.mOrderRemark = remark;
    }

    /**
     * Customer order count shown in tv_customer_num; it also gates the customer entry, which
     * appears only when this is above zero.
     */
    private double customerOrderSize = 0;

    /**
     * Fixed at construction; selects the list and price shown and which bottom controls are
     * visible.
     */
    private boolean isWaiteConfirmed;

    public UnOrderedFragment(GetOrderTrolleyResponseBean data, boolean isWaiteConfirmed) {
        super(data);
        this.isWaiteConfirmed = isWaiteConfirmed;
    }

    @Override
    public void onRefreshData() {
        // The adapter is rebuilt rather than updated, so it picks up whatever list and
        // droppedGoods the shared fields hold now.
        newShopCarAdapter = new NewShopCarAdapter(isWaiteConfirmed ? responseBean.waitConfirmed : responseBean.unconfirmed, getActivity(), oid, droppedGoods);
        newShopCarAdapter.setOnClearListener(onClearListener);
        // A null price shows as "￥0"; for example, a waitConfirmedPrice of "12.5" shows "￥12.5".
        rv_shopcar.setAdapter(newShopCarAdapter);
        ((TextView) root.findViewById(R.id.tv_total)).setText("￥" + (isWaiteConfirmed ? (responseBean.waitConfirmedPrice != null ? responseBean.waitConfirmedPrice : "0") : (responseBean.unconfirmedPrice != null ? responseBean.unconfirmedPrice : "0")));
        ((TextView) root.findViewById(R.id.tv_customer_num)).setText("(" + DoubleUtils.removeZero(customerOrderSize) + ")");
        // The customer entry is visible only with at least one customer order, outside fast login
        // mode, and on the unconfirmed view; a count of 0 hides it.
        if (customerOrderSize > 0 && !UserInfoManager.getInstance().isFastLoginMode() && !isWaiteConfirmed) {
            ll_customer.setVisibility(View.VISIBLE);
        } else {
            ll_customer.setVisibility(View.GONE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // root must be set before initView, which looks up every view through it.
        root = View.inflate(getContext(), R.layout.activity_shop_car, null);
        initView();
        return root;
    }

    private void initView() {
        rv_shopcar = (RecyclerView) root.findViewById(R.id.rv_shopcar);
        bt_Left = (Button) root.findViewById(R.id.bt_bottom_left);
        bt_right = (Button) root.findViewById(R.id.bt_bottom_right);
        bt_confirm = (Button) root.findViewById(R.id.bt_bottom_confirm);
        ll_customer = (LinearLayout) root.findViewById(R.id.ll_customer);
        ll_un_confirm = (LinearLayout) root.findViewById(R.id.ll_un_confirm);
        // The unconfirmed view shows the left and right buttons and the navigation bar; the
        // waiting view shows only the single confirm button.
        ll_un_confirm.setVisibility(isWaiteConfirmed ? View.GONE : View.VISIBLE);
        bt_confirm.setVisibility(isWaiteConfirmed ? View.VISIBLE : View.GONE);
        // The customer-count check at the end of initView overrides this and decides the final
        // visibility.
        ll_customer.setVisibility(isWaiteConfirmed ? View.GONE : View.VISIBLE);
        root.findViewById(R.id.rl_nav).setVisibility(isWaiteConfirmed ? View.GONE : View.VISIBLE);

        bt_Left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When opened from the order screen, finishing returns there instead of stacking a
                // new order screen.
                if (source != null && source.equals("order")) {// 外部调用过来了
                    getActivity().finish();
                } else {
                    // Opens a new order screen with the table and a "shopping_car" source, then
                    // finishes this screen.
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), OrderActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("table", table);
                    bundle.putSerializable("source", "shopping_car");
                    intent.putExtras(bundle);
                    startActivity(intent);
                    getActivity().finish();
                }
            }
        });

        bt_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With invalid goods left, the order goes out only if the user accepts their
                // deletion: OK runs the clear with isConfirmOrder true, and Cancel only closes the
                // dialog.
                if (droppedGoods != null && droppedGoods.size() > 0) {
                    showDialog("下单会删除失效商品，是否继续", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            clearDroppedGoods(true);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });

                } else {
                    confirmOrder();
                }

            }
        });

        bt_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request is sent only when TableManager finds a table for tableId; otherwise
                // the tap does nothing.
                if (TableManager.getTableBytableId(tableId) != null) {
                    ConfirmTrolleyBean confirmTrolleyBean = new ConfirmTrolleyBean();
                    confirmTrolleyBean.oid = responseBean.oid;
                    confirmTrolleyBean.basketType = UserInfoManager.getInstance().getBasketType();
                    // Fast login mode sends channel "4", otherwise "1"; this path sends alone as
                    // "0", while confirmOrder sends "1".
                    confirmTrolleyBean.channelId = UserInfoManager.getInstance().isFastLoginMode() ? "4" : "1";
                    confirmTrolleyBean.remark = mOrderRemark;
                    confirmTrolleyBean.alone = "0";
                    RequestCollection.ConfirmOrderTrolley(new HttpCallBack() {
                        @Override
                        public void updateUI(int code, String msg) {
                            // Only failures give feedback here, as a toast of the server message;
                            // success changes nothing on this screen.
                            if (code != 0) {
                                CommonUtil.showToast(msg);
                            }
                        }

                        @Override
                        public void back(JSONObject jsonObject, String object) {
                        }
                    }, confirmTrolleyBean);
                }
            }
        });

        ll_customer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CustomerShoppingCarActivity.class);
                // Puts the customer goods in the unconfirmed list of a new response bean together
                // with the current oid, so the customer cart screen receives the same bean type as
                // a server response.
                GetOrderTrolleyResponseBean bean = new GetOrderTrolleyResponseBean();
                bean.oid = responseBean.oid;
                bean.unconfirmed = localCustomerGoods;
                intent.putExtra("data", bean);
                intent.putExtra("table", table);
                startActivity(intent);
            }
        });
        initData();

        // Runs after initData, so it uses the count that setCustomerOrderSize set before the view
        // was created.
        if (customerOrderSize > 0 && !UserInfoManager.getInstance().isFastLoginMode() && !isWaiteConfirmed) {
            ll_customer.setVisibility(View.VISIBLE);
        } else {
            ll_customer.setVisibility(View.GONE);
        }
    }

    private void initWaiteConfirmView() {
        bt_Left.setVisibility(View.GONE);
        bt_right.setBackgroundResource(R.drawable.bg_oval_circle_yellow);
        bt_right.setText("确认下单");
    }

    private void initData() {
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_shopcar.setLayoutManager(manager);
        // Without a response bean, no adapter is set and the labels keep their layout text.
        if (responseBean != null) {
            newShopCarAdapter = new NewShopCarAdapter(isWaiteConfirmed ? responseBean.waitConfirmed : responseBean.unconfirmed, getActivity(), oid, droppedGoods);
            newShopCarAdapter.setOnClearListener(onClearListener);
            rv_shopcar.setAdapter(newShopCarAdapter);
            ((TextView) root.findViewById(R.id.tv_total)).setText("￥" + (isWaiteConfirmed ? (responseBean.waitConfirmedPrice != null ? responseBean.waitConfirmedPrice : "0") : (responseBean.unconfirmedPrice != null ? responseBean.unconfirmedPrice : "0")));
            ((TextView) root.findViewById(R.id.tv_customer_num)).setText("(" + DoubleUtils.removeZero(customerOrderSize) + ")");
        }

        LinearLayoutManager manager1 = new LinearLayoutManager(getContext());
        manager1.setOrientation(LinearLayoutManager.VERTICAL);


    }

    /**
     * Attached to every adapter this fragment builds; a clear requested from the adapter reaches
     * clearDroppedGoods without placing an order.
     */
    private NewShopCarAdapter.Callback onClearListener =new NewShopCarAdapter.Callback() {
        @Override
        public void onClearDroppedGoods() {
            clearDroppedGoods();

        }

        @Override
        public void refreshData() {

        }
    };

    public void setLocalCustomerGoods(List<OrderConfirm> customerOrders) {
        this.localCustomerGoods = customerOrders;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Read only in initView and onRefreshData, so a new count shows after the next refresh.
     */
    public void setCustomerOrderSize(double size) {
        customerOrderSize = size;

    }

    /**
     * 清除失效商品
     */
    public void clearDroppedGoods() {
        // Clears the invalid goods without placing an order afterwards.
        clearDroppedGoods(false);
    }

    /**
     * 清除失效商品
     */
    public void clearDroppedGoods(final Boolean isConfirmOrder) {
        // isConfirmOrder must not be null because the callback unboxes it; the shown callers pass
        // a literal. obid is sent empty, and createStatus is sent as "1".
        ClearDroppedTrolleyBean clearDroppedTrolleyBean = new ClearDroppedTrolleyBean();
        clearDroppedTrolleyBean.basketType = UserInfoManager.getInstance().getBasketType();
        clearDroppedTrolleyBean.oid = responseBean.oid;
        clearDroppedTrolleyBean.obid = "";

        // Splits the invalid goods into package and non-package ids, putting a comma after each
        // one, the last included: goods 5 and 7 with package 9 give gid "5,7," and pid "9,".
        // droppedGoods must be non-null to iterate.
        StringBuilder gids = new StringBuilder();
        StringBuilder pids = new StringBuilder();
        for (DroppedGoods droppedGoods : droppedGoods) {
            if (droppedGoods.isPackage) {
                pids.append(droppedGoods.id);
                pids.append(",");
            } else {
                gids.append(droppedGoods.id);
                gids.append(",");
            }
        }
        clearDroppedTrolleyBean.pid = pids.toString();
        clearDroppedTrolleyBean.gid = gids.toString();
        clearDroppedTrolleyBean.createStatus = "1";

        RequestCollection.ClearDroppedOrderTrolley(new HttpCallBack() {
            @Override
            public void updateUI(int code, String msg) {
                // The local list is emptied only when the clear succeeds, so a failed clear leaves
                // those entries in place for another attempt.
                if (code == 0) {
                    droppedGoods.clear();
                }
                // The order is placed whenever isConfirmOrder is set, whether or not the clear
                // succeeded.
                if (isConfirmOrder) {
                    confirmOrder();
                }
            }

            @Override
            public void back(JSONObject jsonObject, String object) {
            }
        }, clearDroppedTrolleyBean);
    }

    /**
     * Places the order for responseBean.oid with the current remark; errors are shown as a toast,
     * and in fast login mode a success opens the prepaid detail screen.
     */
    private void confirmOrder() {

        ConfirmTrolleyBean confirmTrolleyBean = new ConfirmTrolleyBean();
        confirmTrolleyBean.oid = responseBean.oid;
        confirmTrolleyBean.basketType = UserInfoManager.getInstance().getBasketType();
        confirmTrolleyBean.channelId = UserInfoManager.getInstance().isFastLoginMode() ? "4" : "1";
        confirmTrolleyBean.remark = mOrderRemark;
        confirmTrolleyBean.alone = "1";
        RequestCollection.ConfirmOrderTrolley(new HttpCallBack() {
            @Override
            public void updateUI(int code, String msg) {
                if (code != 0) {
                    CommonUtil.showToast(msg);
                } else {

                    // In fast login mode a successful order opens the prepaid order detail using
                    // the oid field as it stands when this runs, if this tab is still on its screen.
                    if (UserInfoManager.getInstance().isFastLoginMode() && getActivity() != null) {
                        Intent intent = new Intent(getActivity(), PrepaidModeCheckOrderDetailActivity.class);
                        intent.putExtra("type", 0);
                        intent.putExtra("oid", oid);
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void back(JSONObject jsonObject, String object) {

                // In fast login mode, the server's oid replaces the shared oid field; without an
                // "oid" key, or if reading it throws a JSONException, the stack trace is printed
                // where relevant and the old oid is kept.
                if (UserInfoManager.getInstance().isFastLoginMode() && jsonObject != null && jsonObject.has("oid")) {
                    try {
                        oid = jsonObject.getString("oid");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, confirmTrolleyBean);
    }

    /**
     * Builds and shows a dialog with OK and Cancel buttons; a listener that does nothing simply
     * lets the dialog close.
     */
    private void showDialog(String msg, DialogInterface.OnClickListener confirmListener, DialogInterface.OnClickListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setMessage(msg)
                .setPositiveButton("确定", confirmListener)
                .setNegativeButton("取消", cancelListener);
        builder.create().show();
    }
}
