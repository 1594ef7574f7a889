/*
 * Shows the shopping cart of a table, or of a fast-login order, split into three tabs: not
 * ordered, waiting for confirmation and ordered. Each tab is backed by a fragment that is created
 * the first time its tab is shown, added once to the shared container, and then only hidden or
 * shown. initData reads the table, oid and source from the intent. onResume fetches the cart with
 * GetOrderTrolley each time. The back callback parses the reply into responseBean and rebuilds the
 * local lists through setLocalData, and the updateUI callback, on a zero result, pushes
 * responseBean to the fragments and rewrites the tab counts. The remark dialog, the tab switches
 * and the fetch callbacks all share responseBean, the local goods lists and the customer order
 * count.
 */
package net.meldarix.app.shop.shopcar;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.meldarix.app.shop.MyApplication;
import net.meldarix.app.shop.R;
import net.meldarix.app.shop.base.BaseActivity;
import net.meldarix.app.shop.db.SQLManager;
import net.meldarix.app.shop.entity.Flavor;
import net.meldarix.app.shop.entity.Good;
import net.meldarix.app.shop.entity.PackageTag;
import net.meldarix.app.shop.entity.Table;
import net.meldarix.app.shop.http.HttpCallBack;
import net.meldarix.app.shop.manager.UserInfoManager;
import net.meldarix.app.shop.requestCollection.RequestCollection;
import net.meldarix.app.shop.requestCollection.beans.ClearTrolleyBean;
import net.meldarix.app.shop.requestCollection.beans.OidRequestBean;
import net.meldarix.app.shop.requestCollection.beans.SetOrderTrolleyBean;
import net.meldarix.app.shop.requestCollection.response.Trolley.AttrDetail;
import net.meldarix.app.shop.requestCollection.response.Trolley.DroppedGoods;
import net.meldarix.app.shop.requestCollection.response.Trolley.GetOrderTrolleyResponseBean;
import net.meldarix.app.shop.requestCollection.response.Trolley.Goods;
import net.meldarix.app.shop.requestCollection.response.Trolley.OrderConfirm;
import net.meldarix.app.shop.requestCollection.response.Trolley.PackageGoods;
import net.meldarix.app.shop.requestCollection.response.Trolley.Packages;
import net.meldarix.app.shop.service.DatabaseManager;
import net.meldarix.app.shop.shopcar.fragment.OrderedFragment;
import net.meldarix.app.shop.shopcar.fragment.ShoppingCarBaseFragment;
import net.meldarix.app.shop.shopcar.fragment.UnOrderedFragment;
import net.meldarix.app.shop.shopcartask.dialog.DFGoodRemark;
import net.meldarix.app.shop.utils.ButtonUtil;
import net.meldarix.app.shop.utils.CommonUtil;
import net.meldarix.app.shop.utils.DoubleUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车界面
 */
public class ShoppingCarActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tags passed to setLocalData(list, tag); they decide which local lists are reset and which
     * list the matched goods are appended to.
     */
    private static final int TAG_NOT_CONFIRM = 0; // 未确认
    private static final int TAG_WAIT_CONFIRM = 1; // 待确认
    private static final int TAG_ORDERED = 2; // 已下单
    /**
     * Each tab has a front and a back text. The show methods make only the selected tab's front
     * text visible, while the count methods write to both texts so that the label reads the same
     * in either state.
     */
    private TextView tv_not_order_front;
    private TextView tv_not_order_back;
    private TextView tv_wait_confirm_front;
    private TextView tv_wait_confirm_back;
    private TextView tv_ordered_front;
    private TextView tv_ordered_back;
    /**
     * The three tab click targets. The line layouts are separators that each show method turns on
     * or off to match the selected tab.
     */
    private RelativeLayout rl_not_order;
    private RelativeLayout rl_wait_confirm;
    private RelativeLayout rl_ordered;
    private RelativeLayout rl_line_one;
    private RelativeLayout rl_line_two;
    /**
     * Support fragment manager bound in initView; every show method opens a new transaction on it,
     * so initView must run before any tab is shown.
     */
    private FragmentManager manager;
    /**
     * Same fragment class as unOrderedFragment, but created with a second constructor argument of
     * true, and without customer goods or a customer count.
     */
    private UnOrderedFragment waitConfirmFragment;
    private UnOrderedFragment unOrderedFragment;
    public static final String FLAG_INTENT_OID = "ShoppingCarActivityOid";
    private OrderedFragment orderedFragment;
    /**
     * Comes from the intent in fast-login mode, otherwise from the table, or "" when there is no
     * table; it is passed to every fragment and to the remark request.
     */
    private String oid;
    private int tableId;
    private Table table;
    /**
     * Intent extra that may be null; only the unconfirmed and wait-confirm fragments receive it.
     */
    private String source;
    /**
     * 未确认商品
     */
    private List<Good> localUnConfirmGoods = new ArrayList<>();
    /**
     * 待确认
     */
    private List<Good> localWaitConfirmGoods = new ArrayList<>();

    /**
     * 总菜品信息
     */
    private GetOrderTrolleyResponseBean responseBean;
    /**
     * 客户端下单的商品
     */
    private List<OrderConfirm> localCustomerGoods = new ArrayList<>();
    /**
     * 客户端下单的商品数量
     */
    private double customerOrderSize = 0;
    /**
     * Built once in initData and sent again on every GetOrderTrolley call, so oid and basketType
     * stay fixed for the life of the activity.
     */
    private OidRequestBean requestBean = new OidRequestBean();
    /**
     * Order-level remark kept across openings of the remark dialog: it pre-fills DFGoodRemark and
     * is replaced as a whole by the dialog callback.
     */
    private StringBuilder mOrderRemarkSB = new StringBuilder("");

    /**
     * Cart entries whose goods id or package id has no match in the local caches. setLocalData
     * clears and refills both lists in place, and refreshShowNum subtracts the unconfirmed ones
     * from the tab count.
     */
    List<DroppedGoods> unConfirmDroppedGoods = new ArrayList<>();
    List<DroppedGoods> waitConfirmDroppedGoods = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(R.color.color_F9F9F8);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_car);
        // initData must come first because showWhatFragment reads table, and initView must come
        // before showWhatFragment because the show methods use the tab views and manager.
        initData();
        initView();
        // The refresh callback fetches the cart again through getShopCarData, and the closeTable
        // callback ends this screen.
        registerOrderTrolley(new TrolleyCallback() {
            @Override
            public void refresh() {
                getShopCarData();
            }

            @Override
            public void closeTable() {
                finish();
            }
        });
        //根据桌台上的数量显示对应界面
        showWhatFragment();
        // Pairs with removeActivity in onDestroy.
        MyApplication.addActivity(this);
    }

    private void initView() {
        tv_not_order_front = findViewById(R.id.tv_not_order_front);
        tv_not_order_back = findViewById(R.id.tv_not_order_back);
        tv_wait_confirm_front = findViewById(R.id.tv_wait_confirm_front);
        tv_wait_confirm_back = findViewById(R.id.tv_wait_confirm_back);
        tv_ordered_front = findViewById(R.id.tv_ordered_front);
        tv_ordered_back = findViewById(R.id.tv_ordered_back);
        rl_not_order = findViewById(R.id.rl_not_order);
        rl_wait_confirm = findViewById(R.id.rl_wait_confirm);
        rl_ordered = findViewById(R.id.rl_ordered);
        rl_line_one = findViewById(R.id.rl_line_one);
        rl_line_two = findViewById(R.id.rl_line_two);
        rl_not_order.setOnClickListener(this);
        rl_wait_confirm.setOnClickListener(this);
        rl_ordered.setOnClickListener(this);
        findViewById(com.wanxingrowth.pos.R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tip).setOnClickListener(this);
        findViewById(R.id.clear).setOnClickListener(this);
        findViewById(R.id.img_person).setOnClickListener(this);
        findViewById(R.id.img_print).setOnClickListener(this);
        findViewById(R.id.ll_shop_car_title).setVisibility(UserInfoManager.getInstance().isFastLoginMode() ? View.GONE : View.VISIBLE);//非快速登录模式才显示
        manager = getSupportFragmentManager();
    }

    /**
     * Chooses the starting tab in this order: wait-confirm, then unconfirmed, then confirmed, with
     * unconfirmed as the fallback. For example, waitConfirmedNum "0", unconfirmedNum null and
     * confirmedNum "3" open the ordered tab. The counts are parsed with Double.valueOf, so a
     * non-numeric string throws NumberFormatException. This runs from onCreate before the first
     * fetch, so the fragment created here receives a null responseBean.
     */
    private void showWhatFragment() {
        if (table == null) {
            showUnOrderedFragment();
        } else if (table.getWaitConfirmedNum() != null && Double.valueOf(table.getWaitConfirmedNum()) > 0) {
            //有待确认数
            showWaiteOrderFragment();
        } else if (table.getUnconfirmedNum() != null && Double.valueOf(table.getUnconfirmedNum()) > 0) {
            //有未下单数
            showUnOrderedFragment();
        } else if (table.getConfirmedNum() != null && Double.valueOf(table.getConfirmedNum()) > 0) {
            //有已下单数
            showOrderedFragment();
        } else {
            showUnOrderedFragment();
        }
    }

    private void initData() {
        // Null when the intent has no "table" extra; the oid and tableId lines below fall back for
        // that case, and the null table is still passed to the fragments.
        table = (Table) getIntent().getSerializableExtra("table");
        //fast login mode takes the oid from the intent
        oid = UserInfoManager.getInstance().isFastLoginMode() ? getIntent().getStringExtra("oid") : (table == null ? "" : table.getOid());
        requestBean.oid = oid;
        // "2" marks fast-login mode and "1" the table mode; addRemark repeats the same rule, while
        // clearShoppingCar asks UserInfoManager.getBasketType instead.
        requestBean.basketType = UserInfoManager.getInstance().isFastLoginMode() ? "2" : "1";
        // tableId takes the table's id, and 0 without a table.
        tableId = table == null ? 0 : table.getId();
        source = getIntent().getStringExtra("source");
    }

    @Override
    public void onClick(View v) {
        // The tab clicks only switch fragments; none of them fetch the cart again.
        switch (v.getId()) {
            case R.id.rl_not_order://未下单
                showUnOrderedFragment();
                break;
            case R.id.rl_wait_confirm://待确认
                showWaiteOrderFragment();
                break;
            case R.id.rl_ordered://已下单
                // The ordered tab stays closed until a fetch has succeeded and the confirmed count
                // is non-zero; for example "0.00" parses to 0 and shows the toast.
                if (responseBean == null || Double.valueOf(responseBean.confirmedNum) == 0) {
                    CommonUtil.showToast("订单尚未下单");
                    return;
                }
                showOrderedFragment();
                break;
            case com.wanxingrowth.pos.R.id.iv_back:
                finish();
                break;
            case R.id.tip:
                showGoodRemarkDf();
                break;
            case R.id.clear:
                clearShoppingCar();
                break;
            case R.id.img_person:
                orderedFragment.onPersonClick();
                break;
            case R.id.img_print:
                // ButtonUtil is asked with the detail_titleview id as its key, and printing is
                // skipped when it reports a fast double click.
                if (!ButtonUtil.isFastDoubleClick(R.id.detail_titleview)) {
                    orderedFragment.printOrder();
                }
                break;
        }
    }

    /**
     * Transaction shared by the show methods and hideFragment. Each show method assigns a fresh
     * transaction before calling hideFragment, which reads this field, so hideFragment is only
     * valid after beginTransaction.
     */
    FragmentTransaction ft;

    /**
     * 显示未下单Fragment
     */
    private void showUnOrderedFragment() {
        // In the shown code, the tip, clear and ll_tv views are made visible only by this tab.
        tv_not_order_front.setVisibility(View.VISIBLE);
        tv_wait_confirm_front.setVisibility(View.GONE);
        tv_ordered_front.setVisibility(View.GONE);
        rl_line_one.setVisibility(View.GONE);
        rl_line_two.setVisibility(View.VISIBLE);
        findViewById(R.id.tip).setVisibility(View.VISIBLE);
        findViewById(R.id.clear).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_tv).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_img).setVisibility(View.GONE);
        ft = manager.beginTransaction();
        hideFragment();
        // The setters inside run only when the fragment is created. After that, data reaches it
        // through setLocalData and refreshResponse.
        if (unOrderedFragment == null) {
            // responseBean is still null when this runs from onCreate, before the first fetch has
            // returned.
            unOrderedFragment = new UnOrderedFragment(responseBean, false);
            unOrderedFragment.setOid(oid);
            unOrderedFragment.setTableId(tableId);
            unOrderedFragment.setTable(table);
            unOrderedFragment.setSource(source);
            unOrderedFragment.setCustomerOrderSize(customerOrderSize);
            ft.add(R.id.frame_layout, unOrderedFragment);
        }
        // Set again on every show. These are the activity's own lists, which setLocalData clears
        // and refills in place.
        unOrderedFragment.setDroppedGoods(unConfirmDroppedGoods);
        unOrderedFragment.setLocalCustomerGoods(localCustomerGoods);
        ft.show(unOrderedFragment);
        // commit() is asynchronous: the add, hide and show steps are applied later on the main
        // thread, not by the time this method returns.
        ft.commit();
    }

    /**
     * 显示待确认Fragment
     */
    private void showWaiteOrderFragment() {
        tv_wait_confirm_front.setVisibility(View.VISIBLE);
        tv_not_order_front.setVisibility(View.GONE);
        tv_ordered_front.setVisibility(View.GONE);
        // Both separators are hidden for this tab. The tip and clear views are not touched here,
        // so they keep whatever visibility they last had.
        rl_line_two.setVisibility(View.GONE);
        rl_line_one.setVisibility(View.GONE);
        findViewById(R.id.ll_tv).setVisibility(View.GONE);
        findViewById(R.id.ll_img).setVisibility(View.GONE);
        ft = manager.beginTransaction();
        hideFragment();
        if (waitConfirmFragment == null) {
            // No customer goods or customer count are given to this instance, because setLocalData
            // collects customer orders only from the unconfirmed list.
            waitConfirmFragment = new UnOrderedFragment(responseBean, true);
            waitConfirmFragment.setOid(oid);
            waitConfirmFragment.setTableId(tableId);
            waitConfirmFragment.setTable(table);
            waitConfirmFragment.setSource(source);
            ft.add(R.id.frame_layout, waitConfirmFragment);
        }
        waitConfirmFragment.setDroppedGoods(waitConfirmDroppedGoods);
        ft.show(waitConfirmFragment);
        ft.commit();
    }

    /**
     * 显示已下单Fragment
     */
    private void showOrderedFragment() {
        tv_wait_confirm_front.setVisibility(View.GONE);
        tv_not_order_front.setVisibility(View.GONE);
        tv_ordered_front.setVisibility(View.VISIBLE);
        rl_line_two.setVisibility(View.GONE);
        rl_line_one.setVisibility(View.VISIBLE);
        findViewById(R.id.ll_tv).setVisibility(View.GONE);
        // ll_img (person and print icons) is made visible only on this tab.
        findViewById(R.id.ll_img).setVisibility(View.VISIBLE);
        ft = manager.beginTransaction();
        hideFragment();
        // The ordered fragment receives no dropped-goods lists; it gets its data only from
        // responseBean.
        if (orderedFragment == null) {
            orderedFragment = new OrderedFragment(responseBean);
            orderedFragment.setTableId(tableId);
            orderedFragment.setOid(oid);
            orderedFragment.setTable(table);
            ft.add(R.id.frame_layout, orderedFragment);
        }
        ft.show(orderedFragment);
        ft.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on the first launch right after onCreate and on every return to the foreground, so
        // each time the cart data arrives after a tab is already on screen.
        getShopCarData();
    }

    /**
     * 清空购物车
     */
    private void clearShoppingCar() {
        ClearTrolleyBean request = new ClearTrolleyBean();
        // Needs responseBean to be loaded; before the first successful fetch it does nothing.
        if (responseBean == null) {
            return;
        }
        // Takes the oid from the fetched responseBean rather than from the oid field. obid, status
        // and createStatus are sent as the fixed values shown.
        request.oid = responseBean.oid;
        request.obid = "0";
        request.basketType = UserInfoManager.getInstance().getBasketType();
        request.status = "0";
        request.createStatus = "1";
        // Both callbacks are empty, so the cart on screen is not fetched again here; it changes
        // only on the next getShopCarData call.
        RequestCollection.ClearOrderTrolley(new HttpCallBack() {
            @Override
            public void updateUI(int result, String content) {

            }

            @Override
            public void back(JSONObject jsonObject, String content) {

            }
        }, request);
    }

    /**
     * 隐藏所有Fragment
     */
    private void hideFragment() {
        // Hides every fragment created so far within the current transaction. The caller then
        // shows its own fragment in the same transaction, which leaves exactly one visible.
        if (unOrderedFragment != null) {
            ft.hide(unOrderedFragment);
        }
        if (waitConfirmFragment != null) {
            ft.hide(waitConfirmFragment);
        }
        if (orderedFragment != null) {
            ft.hide(orderedFragment);
        }
    }

    /**
     * 设置未下单数量
     *
     * @param result 未下单数量
     */
    private void setUnOrderNum(String result) {
        // Writes the same label into the front and back texts so the count matches whichever one
        // is visible.
        tv_not_order_front.setText("未下单（" + result + "）");
        tv_not_order_back.setText("未下单（" + result + "）");
    }

    /**
     * 设置待确认数量
     *
     * @param result 待确认数量
     */
    private void setWaitConfirmNum(String result) {
        tv_wait_confirm_front.setText("待确认（" + result + "）");
        tv_wait_confirm_back.setText("待确认（" + result + "）");
    }

    /**
     * 设置已下单数量
     *
     * @param result 已下单数量
     */
    private void setOrderedNum(String result) {
        tv_ordered_front.setText("已下单（" + result + "）");
        tv_ordered_back.setText("已下单（" + result + "）");
    }

    private void showGoodRemarkDf() {
        // The dialog receives the current unconfirmed local goods and the previous remark, so it
        // opens pre-filled.
        DFGoodRemark goodRemark = DFGoodRemark.newInstance(localUnConfirmGoods, mOrderRemarkSB.toString());
        goodRemark.setGoodRemarkListener(new DFGoodRemark.DFGoodRemarkCallback() {
            @Override
            public void callBack(String orderRemark, int odId) {
                // Clearing and appending replaces the remark while keeping the same builder
                // object.
                mOrderRemarkSB.setLength(0);
                mOrderRemarkSB.append(orderRemark);
                try {
                    // A JSONException while building the request is only printed; the remark is
                    // still kept and still passed to the fragment below.
                    addRemark();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (null != unOrderedFragment) {
                    unOrderedFragment.setOrderRemark(mOrderRemarkSB.toString());
                }
            }
        });
        goodRemark.show(getSupportFragmentManager(), "DFGoodRemark");
    }

    private void addRemark() throws JSONException {
        JSONArray array = new JSONArray();
        // Each unconfirmed local good is converted with formatGoodAndPackage and an empty list.
        // With no unconfirmed goods, detail is sent as "[]".
        for (Good good : localUnConfirmGoods) {
            array.put(CommonUtil.formatGoodAndPackage(good, new ArrayList<>()));
        }

        SetOrderTrolleyBean request = new SetOrderTrolleyBean();
        request.basketType = UserInfoManager.getInstance().isFastLoginMode() ? "2" : "1";
        // operateType "2" is sent as is; the detail below is the JSON array text built above.
        request.operateType = "2";
        // The oid comes from the oid field, which covers fast-login mode without a table.
        request.oid = oid;
        request.detail = array.toString();

        RequestCollection.SetOrderTrolley(new HttpCallBack() {
            @Override
            public void updateUI(int result, String content) {
                // A non-zero result shows the server's content as a toast; a success is silent and
                // nothing is fetched again.
                if (result != 0) {
                    CommonUtil.showToast(content);
                }
            }

            @Override
            public void back(JSONObject jsonObject, String content) {

            }
        }, request);
    }

    /**
     * Public so that the trolley refresh callback registered in onCreate can call it as well as
     * onResume.
     */
    public void getShopCarData() {
        showLoadingDialog("获取购物车信息中...");
        RequestCollection.GetOrderTrolley(new HttpCallBack() {
            @Override
            public void updateUI(int result, String content) {
                dismissLoadingDialog();
                // The loading dialog is closed whatever the result. On a non-zero result, the
                // fragments and tab counts keep their previous data.
                if (result == 0) {
                    refreshFragmentData();
                    refreshShowNum();
                }
            }

            @Override
            public void back(JSONObject jsonObject, String content) {
                // Called before parsing; setLocalData then looks goods up through
                // DatabaseManager's getLocalGoodList and getLocalPackageGoodList.
                DatabaseManager.getInstance().setLocalGoodList();
                // A null jsonObject leaves the previous responseBean and local lists as they were.
                if (jsonObject != null) {
                    Gson gson = new Gson();
                    // Gson builds a new bean from the JSON text and replaces the previous one
                    // entirely, including its unconfirmed and waitConfirmed lists.
                    responseBean = gson.fromJson(jsonObject.toString(), GetOrderTrolleyResponseBean.class);
                    // 数据不为空，将待确认和未确认集合封装
                    setLocalData();
                }
            }
        }, requestBean);
    }


    /**
     * 处理数据
     */
    private void setLocalData() {
        // 处理未确认商品和待确认商品
        setLocalData(responseBean.unconfirmed, TAG_NOT_CONFIRM);
        // Both calls change responseBean's lists in place: customer orders and dropped entries are
        // removed from them as they are processed.
        setLocalData(responseBean.waitConfirmed, TAG_WAIT_CONFIRM);
    }

    /**
     * 添加本地商品
     *
     * @param list 未确认商品或者待确认商品
     * @param tag  标志位，表示是未确认商品还是待确认商品
     */
    private void setLocalData(List<OrderConfirm> list, int tag) {
        // Sums price × count over the restaurant goods and packages, including dropped ones,
        // because each is summed before its lookup. Customer orders are left out, because they
        // take the other branch. The total is stored only for the unconfirmed list.
        Double totalPrice = 0.0;
        // Only the unconfirmed pass resets the customer count and lists; the wait-confirm pass
        // resets only its dropped list.
        if (tag == TAG_NOT_CONFIRM) {
            //清空未下单
            customerOrderSize = 0;

            //清空未下单
            unConfirmDroppedGoods.clear();

            //清空未下单
            localCustomerGoods.clear();//客户端

            //清空未下单
            localUnConfirmGoods.clear();
        } else if (tag == TAG_WAIT_CONFIRM) {
            //清空待确认
            waitConfirmDroppedGoods.clear();
        }


        // An explicit iterator is needed because customer orders are removed during the loop;
        // calling list.remove inside a for-each would throw ConcurrentModificationException.
        Iterator<OrderConfirm> localConfirmIterator = list.iterator();
        while (localConfirmIterator.hasNext()) {
            OrderConfirm localOrder = localConfirmIterator.next();

            //第一步 分开客户端下单和餐厅下单
            if (localOrder.basket.createStatus.equals("2") && tag == TAG_NOT_CONFIRM) {
                //如果是客户端下单，且当前是未下单
                localCustomerGoods.add(localOrder);
                //客户端下单计算数量
                if (localOrder.basketDetail.goods != null) {
                    // Counts every item and package of a customer order. For example, goods with
                    // itemNum "2" and "1" plus a package with num "1" add 4.0.
                    for (Goods goods : localOrder.basketDetail.goods) {
                        customerOrderSize += Double.valueOf(goods.itemNum);
                    }

                }

                if (localOrder.basketDetail.packages != null) {
                    for (Packages packages : localOrder.basketDetail.packages) {
                        customerOrderSize += Double.valueOf(packages.packageBase.num);
                    }
                }
                // After this, responseBean.unconfirmed holds only restaurant entries, and customer
                // orders live only in localCustomerGoods. Customer orders are never checked
                // against the local caches.
                localConfirmIterator.remove(); //删除 客单，单独列出显示
            } else {
                //第二步 处理普通单品
                if (localOrder.basketDetail.goods != null) {
                    // Iterator again, so that dropped goods can be taken out of the response's
                    // goods list.
                    Iterator<Goods> goodsIterator = localOrder.basketDetail.goods.iterator();
                    while (goodsIterator.hasNext()) {
                        Goods goods = goodsIterator.next();
                        // Added before the existence check, so a dropped good still counts toward
                        // the total. For example, itemPrice "12.5" and itemNum "2" add 25.0.
                        totalPrice += (Double.valueOf(goods.itemPrice) * Double.valueOf(goods.itemNum));//单品总价
                        //如果菜品被删除
                        if (DatabaseManager.getInstance().getLocalGoodList().get(Integer.parseInt(goods.gid)) == null) {
                            //如果是待确认的时候，保留该菜品
                            if (tag == TAG_WAIT_CONFIRM) {
                                // A dropped good on the wait-confirm tab stays in the response and
                                // appears as a placeholder built by dealWithDroppedGood; continue
                                // skips the removal below.
                                localOrder.basketDetail.localGoods.add(dealWithDroppedGood(goods));
                                continue;
                            } else if (TAG_NOT_CONFIRM == tag) {
                                // A dropped unconfirmed good is recorded for the fragment and then
                                // removed from basketDetail.goods.
                                unConfirmDroppedGoods.add(DroppedGoods.getInstance(goods));
                            } else if (TAG_WAIT_CONFIRM == tag) {
                                waitConfirmDroppedGoods.add(DroppedGoods.getInstance(goods));
                            }
                            goodsIterator.remove(); //删除不存在菜品
                        } else {
                            // The setters below act on the object returned by clone(), not on the
                            // entry held in the cache map.
                            Good localGood = DatabaseManager.getInstance().getLocalGoodList().get(Integer.parseInt(goods.gid)).clone();
                            // 类型为2时使用购物车中的名称和价格
                            if (localGood.getType() == 2) {
                                // For type 2 goods, the cart's name and price replace the cached
                                // ones. A type 2 good that is also market-priced takes the cart
                                // price in both checks.
                                localGood.setGoodsName(goods.itemName);
                                localGood.setPrice(Double.valueOf(goods.itemPrice));
                            }

                            //如果是时价
                            if (localGood.getIsShiJia() == 1) {//时价菜
                                localGood.setPrice(Double.valueOf(goods.itemPrice));
                            }

                            // netOrderNum starts equal to the cart count.
                            localGood.setOrderNum(Double.valueOf(goods.itemNum));
                            localGood.netOrderNum = localGood.getOrderNum();
                            localGood.detailId = goods.detailId;
                            localGood.setGoodRemark(goods.remark);
                            // The call flag is true when waitNum parses above zero, for example
                            // "1" gives true and "0" gives false.
                            localGood.setCall((Double.valueOf(goods.waitNum) > 0));
                            setSelectedFlavor(localGood, goods.attrs);
                            localOrder.basketDetail.localGoods.add(localGood);
                        }
                    }
                }

                // 将获取的单品组合处理
                if (localOrder.basketDetail.packages != null) {
                    Iterator<Packages> packagesIterator = localOrder.basketDetail.packages.iterator();
                    while (packagesIterator.hasNext()) {
                        Packages packages = packagesIterator.next();
                        // Packages with a null or empty id are skipped entirely: they add nothing
                        // to the price and produce no local good.
                        if (packages.packageBase.id == null || packages.packageBase.id.isEmpty()) {
                            continue;
                        }
                        //整个组合的价格
                        totalPrice += (Double.valueOf(packages.packageBase.price) * Double.valueOf(packages.packageBase.num));//组合总价
                        //先判断该组合有没有存在
                        if (DatabaseManager.getInstance().getLocalPackageGoodList().get(Integer.parseInt(packages.packageBase.id)) == null) {
                            // As with single goods, wait-confirm keeps dropped packages as
                            // placeholders. The tag == TAG_WAIT_CONFIRM check inside the else branch
                            // can never be true there.
                            if (tag == TAG_WAIT_CONFIRM) {
                                localOrder.basketDetail.localGoods.add(dealWithDroppedPackage(packages));
                            } else {
                                if (tag == TAG_WAIT_CONFIRM) {
                                    waitConfirmDroppedGoods.add(DroppedGoods.getInstance(packages));
                                } else if (tag == TAG_NOT_CONFIRM) {
                                    unConfirmDroppedGoods.add(DroppedGoods.getInstance(packages));
                                }
                                // A dropped unconfirmed package is removed from the response after
                                // it has been recorded.
                                packagesIterator.remove();
                            }
                        } else {
                            // As with single goods, the setters below act on the object returned
                            // by clone().
                            Good localGood = DatabaseManager.getInstance().getLocalPackageGoodList().get(Integer.parseInt(packages.packageBase.id)).clone();
                            // The count goes through getTwoSize and is parsed back, so it is
                            // rounded by that helper before it is stored.
                            localGood.setOrderNum(Double.valueOf(DoubleUtils.getTwoSize(packages.packageBase.num)));
                            localGood.netOrderNum = localGood.getOrderNum();
                            localGood.setGoodRemark(packages.packageBase.remark);
                            localGood.setCall((Double.valueOf(packages.packageBase.waitNum) > 0));

                            // Tag groups for this package are read from SQLManager by package id;
                            // each tag holds the goods that can be chosen within it.
                            localGood.setPackageTagList(SQLManager.getInstance().queryPackageTagsBypackageId(localGood.getId()));

                            // 类型为2时使用购物车中的名称和价格
                            if (localGood.getType() == 2) {
                                localGood.setGoodsName(packages.packageBase.itemName);
                                localGood.setPrice(Double.valueOf(packages.packageBase.itemPrice));
                            }

                            //时价组合
                            if (localGood.getIsShiJia() == 1) {
                                localGood.setPrice(Double.valueOf(packages.packageBase.itemPrice));
                            }
                            // 匹配 组合中对应标签和单品
                            for (PackageTag packageTag : localGood.getPackageTagList()) {
                                // For each good in a tag, finds the cart packageGoods entry with
                                // the same gid and copies its count, call flag, detailId, name or
                                // price, and flavors onto it.
                                for (int i = 0; i < packageTag.getGoodList().size(); i++) {
                                    Good good = packageTag.getGoodList().get(i);
                                    for (PackageGoods packageGoods : packages.packageGoods) {
                                        // Integer.valueOf is unboxed here, so this compares
                                        // numeric values, not object references.
                                        if (good.getId() == Integer.valueOf(packageGoods.gid)) {
                                            good.setOrderNum(Double.valueOf(packageGoods.packageGoodsNum));
                                            good.setCall((Double.valueOf(packageGoods.waitNum) > 0));
                                            good.detailId = packageGoods.detailId;
                                            if (good.getType() == 2) {
                                                good.setGoodsName(packageGoods.goodsName);
                                                good.setPrice(Double.valueOf(packageGoods.itemPrice));
                                            }

                                            //时价菜
                                            if (good.getIsShiJia() == 1) {
                                                good.setPrice(Double.valueOf(packageGoods.itemPrice));
                                            }
                                            setSelectedFlavor(good, packageGoods.attrs);
                                        }
                                    }
                                    // Uses index i of the tag's goods to pick a packageGoods entry
                                    // and apply its attrs to the package itself. The bound check
                                    // prevents IndexOutOfBoundsException: with 3 tag goods and 2
                                    // packageGoods, i = 2 is skipped.
                                    if (i < packages.packageGoods.size()) {
                                        setSelectedFlavor(localGood, packages.packageGoods.get(i).attrs);
                                    }
                                }
                            }
                            localGood.detailId = packages.packageBase.detailId;
                            // The package-level attrs are applied last, after the per-index attrs
                            // from the loop above.
                            setSelectedFlavor(localGood, packages.packageAttrs);
                            localOrder.basketDetail.localGoods.add(localGood);
                        }
                    }
                }

                //第三步 将组合和单品加入本地列表
                if (tag == TAG_NOT_CONFIRM) {
                    // Appends the converted goods and packages, including any dropped
                    // placeholders, to the list used by the remark dialog and addRemark.
                    localUnConfirmGoods.addAll(localOrder.basketDetail.localGoods);
                } else if (tag == TAG_WAIT_CONFIRM) {
                    localWaitConfirmGoods.addAll(localOrder.basketDetail.localGoods);
                }
            }
        }

        // Identity comparison against responseBean's own lists tells which call this is, since
        // setLocalData() passes those fields directly.
        if (list == responseBean.unconfirmed) {
            if (unOrderedFragment != null) {
                unOrderedFragment.setDroppedGoods(unConfirmDroppedGoods);
                unOrderedFragment.setLocalCustomerGoods(localCustomerGoods);
                unOrderedFragment.setCustomerOrderSize(customerOrderSize);
                unOrderedFragment.setResponseBean(responseBean);
            }
            // Replaces the server's unconfirmedPrice with the local total. For example, 25.0 for
            // goods plus 30 × 1 for a package gives 55.0, formatted by getTwoSize.
            responseBean.unconfirmedPrice = DoubleUtils.getTwoSize(totalPrice);
        } else if (list == responseBean.waitConfirmed) {
            if (waitConfirmFragment != null) {
                waitConfirmFragment.setDroppedGoods(waitConfirmDroppedGoods);
                waitConfirmFragment.setResponseBean(responseBean);
            }
        }
    }

    /**
     * when user selected goods but goods dropped from local goods DB
     */
    private Good dealWithDroppedGood(Goods goods) {
        // Builds a placeholder from cart data alone: odid is the goods id, and name, count and
        // price come from the cart line. No flavors or detailId are set.
        Good droppedGood = new Good();
        droppedGood.setOdid(Integer.valueOf(goods.gid));
        droppedGood.setGoodsName(goods.itemName);
        droppedGood.setOrderNum(Double.valueOf(goods.itemNum));
        // A null waitNum is treated as not called.
        if (goods.waitNum != null && Double.valueOf(goods.waitNum) > 0)
            droppedGood.setCall(true);
        else
            droppedGood.setCall(false);
        droppedGood.setPrice(Double.valueOf(goods.itemPrice));
        return droppedGood;
    }

    /**
     * when user selected packages but packages dropped from local packages DB
     */
    private Good dealWithDroppedPackage(Packages packages) {
        // Same placeholder as for a dropped good, but it uses packageName and the package price
        // instead of itemName and itemPrice.
        Good droppedPackage = new Good();
        droppedPackage.setOdid(Integer.valueOf(packages.packageBase.id));
        droppedPackage.setGoodsName(packages.packageBase.packageName);
        droppedPackage.setOrderNum(Double.valueOf(packages.packageBase.num));
        if (packages.packageBase.waitNum != null && Double.valueOf(packages.packageBase.waitNum) > 0)
            droppedPackage.setCall(true);
        else
            droppedPackage.setCall(false);
        droppedPackage.setPrice(Double.valueOf(packages.packageBase.price));
        return droppedPackage;
    }

    /**
     * 套餐和单品选中属性
     */
    private void setSelectedFlavor(Good good, List<AttrDetail> attrsList) {
        // Returns without change when there are no attrs or the good has no flavors, so
        // setSelectFlavor is not called in those cases.
        if (attrsList == null || good.getFlavorList() == null || good.getFlavorList().isEmpty()) {
            return;
        }
        // 做属性选中
        for (AttrDetail attr : attrsList) {
            if (attr.id == null) {
                continue;
            }
            //属性
            for (Flavor flavor : good.getFlavorList()) {
                // The cart attr id is parsed from a string and compared with the flavor's numeric
                // id.
                if (flavor.getId() != Integer.valueOf(attr.id)) {
                    continue;
                }
                if (attr.name == null || attr.name.isEmpty()) {
                    continue;
                }
                //特征
                for (Flavor.FlavorItem item : flavor.getSelectedItemList()) {
                    boolean isSelected = false;
                    for (String name : attr.name) {
                        if (item.toString().replace("'", "").equals(name)) {
                            isSelected = true;
                            break;
                        } else {
                            isSelected = false;
                        }
                    }
                    item.setSelected(isSelected);
                }
            }
        }
        // Stores the whole flavor list as the selection, with its per-item selected flags, even
        // when no attr matched.
        good.setSelectFlavor(good.getFlavorList());
    }

    /**
     * Fragments not yet created are skipped by refreshSingleFragmentData.
     */
    private void refreshFragmentData() {
        refreshSingleFragmentData(orderedFragment);
        refreshSingleFragmentData(unOrderedFragment);
        refreshSingleFragmentData(waitConfirmFragment);
    }

    private void refreshShowNum() {
        if (responseBean != null) {
            // 未下单中已从本地删除的商品数量
            double sumUnconfirmedUnDroppedNum = 0;
            if (null != unConfirmDroppedGoods && !unConfirmDroppedGoods.isEmpty()) {
                for (DroppedGoods droppedGood : unConfirmDroppedGoods) {
                    // Each dropped entry's num string is parsed and summed.
                    sumUnconfirmedUnDroppedNum += Double.valueOf(droppedGood.num);
                }
            }

            double unOrderedNum = Double.valueOf(responseBean.unconfirmedNum);
            // The unconfirmed count is the server's unconfirmedNum minus customer items and
            // dropped items, floored at zero. For example, 10 − 4 − 1 = 5 shows the count with its
            // badge, while 3 − 4 gives 0, a plain label and a hidden badge.
            double unConfirmShow = (unOrderedNum - customerOrderSize - sumUnconfirmedUnDroppedNum);
            unConfirmShow = unConfirmShow <= 0 ? 0 : unConfirmShow;
            if (unConfirmShow > 0) {
                tv_not_order_front.setText("未下单（" + DoubleUtils.getTwoSize(unConfirmShow) + "）");
                tv_not_order_back.setText("未下单（" + DoubleUtils.getTwoSize(unConfirmShow) + "）");
                findViewById(R.id.img_not_order).setVisibility(View.VISIBLE);
            } else {
                tv_not_order_front.setText("未下单");
                tv_not_order_back.setText("未下单");
                findViewById(R.id.img_not_order).setVisibility(View.GONE);
            }
            // The wait-confirm and ordered tabs show the server counts directly, with no local
            // adjustment.
            if (Double.valueOf(responseBean.waitConfirmedNum) > 0) {
                tv_wait_confirm_front.setText("待确认（" + DoubleUtils.getTwoSize(responseBean.waitConfirmedNum) + "）");
                tv_wait_confirm_back.setText("待确认（" + DoubleUtils.getTwoSize(responseBean.waitConfirmedNum) + "）");
                findViewById(R.id.img_wait_confirm).setVisibility(View.VISIBLE);
            } else {
                tv_wait_confirm_front.setText("待确认");
                tv_wait_confirm_back.setText("待确认");
                findViewById(R.id.img_wait_confirm).setVisibility(View.GONE);
            }
            if (Double.valueOf(responseBean.confirmedNum) > 0) {
                tv_ordered_front.setText("已下单（" + DoubleUtils.getTwoSize(responseBean.confirmedNum) + "）");
                tv_ordered_back.setText("已下单（" + DoubleUtils.getTwoSize(responseBean.confirmedNum) + "）");
                findViewById(R.id.img_ordered).setVisibility(View.VISIBLE);
            } else {
                tv_ordered_front.setText("已下单");
                tv_ordered_back.setText("已下单");
                findViewById(R.id.img_ordered).setVisibility(View.GONE);
            }
        }
    }

    private void refreshSingleFragmentData(ShoppingCarBaseFragment fragment) {
        // Fragments are null until their tab is first shown.
        if (null != fragment)
            fragment.refreshResponse(responseBean);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addActivity in onCreate.
        MyApplication.removeActivity(this);
    }
}
