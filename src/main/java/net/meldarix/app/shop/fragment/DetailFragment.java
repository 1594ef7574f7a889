/*
 * Shows one table's bill. It loads the order, its goods and packages, the member and the discount
 * rows from pos/order/showOrderDetail and lists them in a RecyclerView, split into a section
 * without discounts and a section with them. sendOrderDetail drives this: its back callback parses
 * the reply through detailDate, and its updateUI callback regroups discountList and calls
 * setRVShow, which sums discount types, runs filterGoodData and addDishesTagData to insert title
 * and subtotal rows, and redraws the totals. Item actions chosen in the adapter post to
 * editOrderDetail or discountOne and then call sendOrderDetail again, so every change is shown by
 * reloading the whole bill. The shared state is returndishs, mOrder, discountList, vipMember and
 * selectPostion, and printOrder prints the bill from that same state or asks the server to print
 * it.
 */
package net.meldarix.app.shop.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.MyApplication;
import net.meldarix.app.shop.R;
import net.meldarix.app.shop.activity.ChangeOneActivity;
import net.meldarix.app.shop.adapter.NewOrderDetailAdapter;
import net.meldarix.app.shop.base.BaseFragment;
import net.meldarix.app.shop.checktask.CheckActivity;
import net.meldarix.app.shop.entity.Discount;
import net.meldarix.app.shop.entity.NewShopCarBean;
import net.meldarix.app.shop.entity.Order;
import net.meldarix.app.shop.entity.Printer;
import net.meldarix.app.shop.entity.ReturnDish;
import net.meldarix.app.shop.entity.Table;
import net.meldarix.app.shop.entity.VipMember;
import net.meldarix.app.shop.http.CallBack;
import net.meldarix.app.shop.http.HttpCallBack;
import net.meldarix.app.shop.manager.DetailManager;
import net.meldarix.app.shop.manager.PrinterManager;
import net.meldarix.app.shop.manager.UserInfoManager;
import net.meldarix.app.shop.ordertask.view.OrderActivity;
import net.meldarix.app.shop.requestCollection.response.Trolley.GetOrderTrolleyResponseBean;
import net.meldarix.app.shop.utils.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账单： 已点详情界面
 */
public class DetailFragment extends BaseFragment {
    /**
     * Bundle key under which newInstance stores the Serializable Table itself; onCreate reads it
     * back.
     */
    private static final String ARG_TABLEID = "tableId";
    private Table mTable;
    /**
     * Id of mTable, or 0 when there is no table argument; it is passed on to ChangeOneActivity.
     */
    private int mTableId;
    private LinearLayout linearDetail, linear_goods;
    private RecyclerView listDetail;
    private TextView textTotalNum;
    private TextView textTotalNum2;
    private Button btnOrder;
    private Button btnCheck;
    //已点菜品集合
    private ArrayList<ReturnDish> returndishs = new ArrayList<>();
    /**
     * Adapter position of the row whose operation bar is open; -1 means none, and taps outside the
     * rows or finished operations reset it to -1.
     */
    private int selectPostion;
    /**
     * Order parsed from the last showOrderDetail reply; it is null until the first reply, and
     * checkout does nothing while it is null.
     */
    private Order mOrder;
    private double returnMoney;
    private NewOrderDetailAdapter newOrderDetailAdapter;
    /**
     * Message codes that the prePrint callback sends to handler to report the server print result.
     */
    private final int PRINT_S = 0, PRINT_F = 1;
    /**
     * Created in onCreate and unbound in onDestroy.
     */
    private PrinterManager printerManager;
    //优惠
    private List<Discount> discountList = new ArrayList<>();
    //会员
    private VipMember vipMember;
    /**
     * After every load, detailDate points each bean's returnDishes at the returndishs list object.
     */
    private List<NewShopCarBean> newShopCarBeans = new ArrayList<>();
    //专享券优惠金额
    private double mZyhqPrice = 0;
    /**
     * Set by the host through setGetOrderTrolleyResponseBean; a waitConfirmedNum above zero blocks
     * checkout.
     */
    private GetOrderTrolleyResponseBean getOrderTrolleyResponseBean;


    /**
     * Puts the table into the fragment arguments, so onCreate can read it again when the system
     * re-creates the fragment.
     */
    public static DetailFragment newInstance(Table table) {
        DetailFragment fragment = new DetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_TABLEID, table);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The printer service bound here is released in onDestroy.
        printerManager = new PrinterManager(getActivity());
        mTableId = 0;
        selectPostion = -1;

        if (getArguments() != null) {
            mTable = (Table) getArguments().getSerializable(ARG_TABLEID);
            mTableId = mTable != null ? mTable.getId() : 0;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_detail, container, false);
        initView(view);
        return view;
    }

    //页面初始化
    private void initView(View view) {
        // Drops rows left from an earlier view before the reload on the next line starts; the
        // reply comes back through callbacks, after the views below are bound.
        returndishs.clear();
        sendOrderDetail();
        listDetail = view.findViewById(R.id.list_detail);
        textTotalNum = view.findViewById(R.id.tv_total);
        textTotalNum2 = view.findViewById(R.id.text_totalNum2);
        btnOrder = view.findViewById(R.id.bt_bottom_left);
        btnCheck = view.findViewById(R.id.bt_bottom_right);
        linearDetail = view.findViewById(R.id.linear_detail);
        linear_goods = view.findViewById(R.id.linear_goods);
        View tag_ll = view.findViewById(R.id.tag_ll);
        tag_ll.setVisibility(View.VISIBLE);
        TextView tag_tv = view.findViewById(R.id.tag_tv);
        tag_tv.setText("商品名(不支持优惠)");

        // With no order loaded yet this shows ￥0.00.
        showTotalNum();

        // The adapter holds the same returndishs list object, so in-place changes followed by a
        // notify are shown without building a new adapter.
        newOrderDetailAdapter = new NewOrderDetailAdapter(mOrder, returndishs, getActivity(), newOrderDetailAdapterCallback);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);//滑动方向
        listDetail.setLayoutManager(linearLayoutManager);
        listDetail.setAdapter(newOrderDetailAdapter);

        // 商品列表
        linear_goods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectPostion != -1) {
                    selectPostion = -1;
                    newOrderDetailAdapter.refreshDetailPosition(selectPostion);
                }
            }
        });

        //去点餐
        btnOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mTable) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), OrderActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("table", mTable);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    getActivity().finish();
                }
            }
        });

        btnCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checkout is refused while the trolley reports orders waiting for confirmation; a
                // missing bean or count lets it through.
                if (getOrderTrolleyResponseBean != null && getOrderTrolleyResponseBean.waitConfirmedNum != null && Double.valueOf(getOrderTrolleyResponseBean.waitConfirmedNum) > 0) {
                    CommonUtil.showToast("存在待确认的订单，无法结账");
                    return;
                }
                // Opens checkout with the order and table, finishes the host, then asks
                // MyApplication to remove and close the entry named by OrderActivity.
                if (null != mOrder) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), CheckActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("order", mOrder);
                    bundle.putSerializable("table", mTable);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    getActivity().finish();

                    MyApplication.removeAndCloseActivity(OrderActivity.class.getName());
                }
            }
        });

        linearDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectPostion != -1) {
                    selectPostion = -1;
                    newOrderDetailAdapter.refreshDetailPosition(selectPostion);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        selectPostion = -1;
        sendOrderDetail();// 重新刷新详情页
    }

    /**
     * Entry point for the host to reload the bill.
     */
    public void refreshData() {
        sendOrderDetail();
    }

    //展示金额
    private void showTotalNum() {
        if (null != textTotalNum) {
            String price_total = "0.00";
            if (null != mOrder && null != mOrder.getPrice() && mOrder.getPrice().length() > 0) {
                price_total = CommonUtil.DecimalFormat(Double.parseDouble(mOrder.getPrice()) + mOrder.getReservePrice() - mOrder.getReserveReturnPrice());
            }
            textTotalNum.setText("￥" + String.format("%.2f", Double.parseDouble(price_total)));
        }
    }

    //点餐详情
    public void sendOrderDetail() {
        // Without a table or an attached activity no request is sent.
        if (null != mTable && getActivity() != null) {
            CommonUtil.makeThreadGetForUI(new HttpCallBack() {
                @Override
                public void updateUI(int what, String msg) {
                    // Rebuilds only when what is 0 and the fragment is still attached, working on
                    // mOrder and discountList as detailDate left them.
                    if (what == 0 && getActivity() != null) {
                        String discountPrice = "";
                        if (mOrder != null && mOrder.getPrice() != null) {
                            discountPrice = mOrder.getDiscountPrice();
                        }

                        if (discountList != null) {
                            // The size and the category splits are taken first, because the list
                            // is cleared and refilled in place below.
                            int discountListSize = discountList.size();
                            List<Discount> coupon = Discount.cateListData(discountList, 0);//优惠券
                            List<Discount> discountList1 = Discount.cateListData(discountList, 1);
                            Discount discountVoucher = Discount.discountVoucher(discountList);
                            Discount discountSpecial = Discount.discountSpecial(discountList);

                            discountList.clear();

                            // Summary row carrying the order's discountPrice; it goes first, and
                            // only when the reply had any discount rows.
                            Discount discount_total = new Discount();
                            discount_total.setName(getString(R.string.discount_total));
                            discount_total.setPrice(discountPrice);
                            discount_total.setType(0);
                            discount_total.setDiscount("");
                            if (discountListSize > 0) {
                                discountList.add(discount_total);
                            }
                            if (null != discountList1 && discountList1.size() > 0) {
                                discountList.addAll(discountList1);
                            }
                            // Title row of type -1 placed before the coupons, only when coupons
                            // exist; its empty price is never parsed, since setRVShow parses only
                            // types 2, 9, 16, 14 and 17.
                            Discount discount_coupon = new Discount();
                            discount_coupon.setName(getString(R.string.discount_coupon));
                            discount_coupon.setPrice("");
                            discount_coupon.setType(-1);//优惠券
                            discount_coupon.setDiscount("");

                            if (null != coupon && coupon.size() > 0) {
                                discountList.add(discount_coupon);
                                discountList.addAll(coupon);
                            }
                            // The resulting order is: summary, type-1 category rows, coupon title
                            // and coupons, then voucher and special discount when present.
                            if (null != discountVoucher) {
                                discountList.add(discountVoucher);
                            }
                            if (null != discountSpecial) {
                                discountList.add(discountSpecial);
                            }
                        }
                        setRVShow();
                    }
                }

                @Override
                public void back(JSONObject result, String err) {
                    detailDate(result);
                }
            }, true, getActivity(), false, "pos/order/showOrderDetail",
                    "shopId=" + UserInfoManager.getInstance().getShopId(), "oid=" + mTable.getOid(), "isPay=1");
        }
    }

    private void setRVShow() {
        // Adds the prices of type 2, 9 and 16 rows into discountTotal and of type 14 and 17 rows
        // into mZyhqPrice; for example a type 2 row at "5" and a type 14 row at "3" give 5 and 3.
        // Each price of those types must parse as a number.
        double discountTotal = 0;
        boolean isHasValue = false;
        mZyhqPrice = 0;
        if (discountList.size() > 0) {
            for (int i = 0; i < discountList.size(); i++) {
                Discount discount = discountList.get(i);
                if (discount.getType() == 2 || discount.getType() == 9 || discount.getType() == 16) {
                    // isHasValue true 展示2个总计
                    discountTotal += Double.parseDouble(discount.getPrice());
                    isHasValue = true;
                } else if (discount.getType() == 14 || discount.getType() == 17) {
                    mZyhqPrice += Double.parseDouble(discount.getPrice());
                }
            }
        }

        // mZyhqPrice has to be computed before this call, because addDishesTagData subtracts it
        // from the discounted section's subtotal.
        filterGoodData();
        // The order is passed again because the adapter was built with the order known at view
        // creation, which may have been null.
        newOrderDetailAdapter.setDetailRefreshData(returndishs, mOrder);

        showTotalNum();
        //显示二次展示
        if (isHasValue) {
            if (textTotalNum2.getVisibility() == View.GONE) {
                textTotalNum2.setVisibility(View.VISIBLE);
            }
            if (textTotalNum2.getVisibility() == View.VISIBLE) {
                textTotalNum2.setText(getActivity().getString(R.string.price_zd, discountTotal));
            }
        } else {
            if (textTotalNum2.getVisibility() == View.VISIBLE) {
                textTotalNum2.setVisibility(View.GONE);
            }
        }

        textTotalNum2.setVisibility(View.GONE);
    }


    //菜品操作
    private void sendOperation(ReturnDish returnDish, int operType, double num, int reasonId) {
        this.sendOperation(returnDish, operType, num, reasonId, null);
    }

    /**
     * Posts one item operation: option is the operation code, status the row's send status, num
     * the quantity and reason the reason id. On what 0 the refund dialog, if given, is dismissed
     * and the bill reloaded; on any other result nothing changes and the dialog stays open.
     */
    private void sendOperation(ReturnDish returnDish, int operType, double num, int reasonId, RefundSelectFragment fragment) {
        if (null != mTable && getActivity() != null) {
            if (null != returnDish) {
                CommonUtil.makeThreadPostForUI(new HttpCallBack() {

                    @Override
                    public void updateUI(int what, String msg) {
                        if (what == 0) {
                            if (fragment != null) {
                                fragment.dismiss();
                            }
                            sendOrderDetail();
                        }
                    }

                    @Override
                    public void back(JSONObject result, String err) {

                    }
                }, true, getActivity(), false, "pos/order/editOrderDetail",
                        "shopId=" + UserInfoManager.getInstance().getShopId(),
                        "odid=" + returnDish.getOdid(),
                        "oid=" + returnDish.getOid(),
                        "option=" + operType,
                        "status=" + returnDish.getSendStatus(),
                        "num=" + num,
                        "reason=" + reasonId);
            }
        }
    }

    //打折
    private void sendDiscount(ReturnDish returnDish, String percent) {
        if (null != mTable && getActivity() != null) {
            if (null != returnDish) {
                CommonUtil.makeThreadPostForUI(new HttpCallBack() {
                    @Override
                    public void updateUI(int what, String msg) {
                        sendOrderDetail();
                    }

                    @Override
                    public void back(JSONObject result, String err) {

                    }
                }, true, getActivity(), false, "pos/order/discountOne",
                        "shopId=" + UserInfoManager.getInstance().getShopId(),
                        "oid=" + mTable.getOid(),
                        "odid=" + returnDish.getOdid(),
                        "percent=" + percent);
            }
        }
    }

    /**
     * Turns adapter clicks into selection changes and operation requests.
     */
    private NewOrderDetailAdapter.NewOrderDetailAdapterCallback newOrderDetailAdapterCallback = new NewOrderDetailAdapter.NewOrderDetailAdapterCallback() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Rows with goodId -10010, -10011 or -10012 are the title and subtotal rows added by
            // addDishesTagData, and they are ignored.
            ReturnDish returnDish = returndishs.get(position);
            String goodId = returnDish.getGoodId();//-10010不支持优惠标题 -10011支持优惠标题 -10012小计
            if (!"-10010".equals(goodId) && !"-10011".equals(goodId) && !"-10012".equals(goodId)) {
                if (returnDish!=null&&returnDish.getIsRefund()==0&&(returnDish.getStatus() == 2||returnDish.getStatus()==4)) {
                    // Setting 0 here makes the check below clear the selection instead of opening
                    // this row, so a non-refund row with status 2 or 4 only shows the no-option
                    // toast.
                    selectPostion = 0;
                    CommonUtil.showToast(getActivity(), getString(R.string.no_option));
                }
            } else {
                return;
            }
            // Otherwise a tap toggles: it closes any open row, or opens the tapped row when none
            // is open, so tapping another row while one is open only closes the first.
            if (selectPostion != -1) {
                selectPostion = -1;
                newOrderDetailAdapter.refreshDetailPosition(selectPostion);
            } else {
                selectPostion = position;
                newOrderDetailAdapter.refreshDetailPosition(position);
            }
        }

        @Override
        public void onOperationItemClick(int operationType, int position) {
            if (returndishs != null && returndishs.size() >= position) {
                final ReturnDish returnDish = returndishs.get(position);

                if (returnDish != null) {
                    switch (operationType) {
                        case 1:
                            // Cases 1, 3, 6 and 11 use the full item_num; cases 4, 5 and 7 use
                            // need_num and send nothing when it is not above zero.
                            sendOperation(returnDish, 1, Double.valueOf(returnDish.getItem_num()), 0);
                            break;
                        case 2:
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), ChangeOneActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("tableId", mTableId);
                            bundle.putSerializable("returnDish", returnDish);

                            intent.putExtras(bundle);
                            //使用startActivityForResult，返回后在onActivityResult中刷新
                            startActivityForResult(intent, 2);
                            break;
                        case 3:
                            sendOperation(returnDish, 3, Double.valueOf(returnDish.getItem_num()), 0);
                            break;
                        case 4:
                            if (Double.valueOf(returnDish.getNeed_num()) > 0) {
                                // Refund rows first ask through RefundSelectFragment: submit sends
                                // option 8 when subtracting, otherwise 4, and passes the dialog so
                                // it is closed only after the server accepts.
                                if (returnDish.getIsRefund() == 1) {
                                    final RefundSelectFragment refundSelectFragment = new RefundSelectFragment();
                                    refundSelectFragment.show(DetailFragment.this.getFragmentManager(), "refundSelectFragment");
                                    refundSelectFragment.setRefundSelectCallback(new RefundSelectFragment.RefundSelectCallback() {
                                        @Override
                                        public void cancel() {
                                            refundSelectFragment.dismiss();

                                        }

                                        @Override
                                        public void submit(boolean isSubtract) {
                                            sendOperation(returnDish, isSubtract ? 8 : 4, Double.valueOf(returnDish.getNeed_num()), returnDish.getReasonId(), refundSelectFragment);
                                        }
                                    });


                                    // Returns so that the plain option 4 request below is not also
                                    // sent.
                                    return;
                                }
                                sendOperation(returnDish, 4, Double.valueOf(returnDish.getNeed_num()), returnDish.getReasonId());
                            }


                            break;
                        case 5:
                            if (Double.valueOf(returnDish.getNeed_num()) > 0) {
                                sendOperation(returnDish, 5, Double.valueOf(returnDish.getNeed_num()), returnDish.getReasonId());
                            }

                            break;
                        case 6:
                            sendOperation(returnDish, 6, Double.valueOf(returnDish.getItem_num()), 0);
                            break;
                        case 7:
                            if (Double.valueOf(returnDish.getNeed_num()) > 0) {
                                sendOperation(returnDish, 7, Double.valueOf(returnDish.getNeed_num()), returnDish.getReasonId());
                            }

                            break;
                        case 8:
                            //打折
                            sendDiscount(returnDish, returnDish.getDiscount_num());
                            break;
                        case 9:
                            selectPostion = -1;
                            newOrderDetailAdapter.refreshDetailPosition(selectPostion);
                            break;
                        case 10:
                            //没有可选操作
                            selectPostion = -1;
                            newOrderDetailAdapter.refreshDetailPosition(selectPostion);
                            CommonUtil.showToast(getActivity(), getString(R.string.no_option));
                            break;
                        case 11:
                            sendOperation(returnDish, 9, Double.valueOf(returnDish.getItem_num()), 0);
                            break;
                    }
                }
            }
        }
    };

    /**
     * Shows a toast for PRINT_S or PRINT_F; messages that arrive after the fragment is detached
     * show nothing.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (null != getActivity()) {
                if (msg.what == PRINT_S) {
                    CommonUtil.showToast(getActivity(), getString(R.string.check_print_suc));
                } else if (msg.what == PRINT_F) {
                    CommonUtil.showToast(getActivity(), getString(R.string.check_print_f));
                }
            }
        }
    };

    //账单列表接口数据解析
    private void detailDate(JSONObject result) {
        // loadedDishs is null only when result is null, and then returndishs keeps its rows; any
        // non-null reply replaces them, even with no rows.
        final ArrayList<ReturnDish> loadedDishs = result != null ? new ArrayList<ReturnDish>() : null;
        if (result != null) {
            try {

                if (result.has("order")) {
                    JSONObject orderJson = result.getJSONObject("order");
                    // The order is parsed first because goods and package parsing read
                    // isSpecialOrder from mOrder, using 0 when it is absent.
                    mOrder = DetailManager.parseDataOrder(orderJson);


                }
                if (result.has("orderDetail")) {
                    JSONObject orderDetailJson = result.getJSONObject("orderDetail");
                    if (orderDetailJson.has("goods")) {
                        ArrayList<ReturnDish> returndish = DetailManager.parseDataReturnDishsforDatail(orderDetailJson.getJSONArray("goods"), mOrder != null ? mOrder.getIsSpecialOrder() : 0);

                        if (null != returndish && returndish.size() > 0) {
                            loadedDishs.addAll(returndish);
                        }

                    }
                    if (orderDetailJson.has("package")) {
                        ArrayList<ReturnDish> packages = DetailManager.packageReturnDishsForDetail(orderDetailJson.getJSONArray("package"), mOrder != null ? mOrder.getIsSpecialOrder() : 0);
                        if (null != packages && packages.size() > 0) {
                            loadedDishs.addAll(packages);
                        }
                    }
                }

                // A member is kept only for a VIP order whose reply has newVip. Each entry with
                // selected 1 replaces vipMember, so the last one wins, and the first entry is used
                // only when vipMember is still null after the loop; in all other cases vipMember
                // is set to null.
                if (mOrder != null && mOrder.getIsVip() != 0 && result.has("newVip")) {
                    List<VipMember> vipMemberList = VipMember.parseVips(result, "newVip");
                    if (null != vipMemberList && vipMemberList.size() > 0) {
                        for (VipMember vipMember1 : vipMemberList) {
                            if (vipMember1 != null && vipMember1.getSelected() == 1) {
                                vipMember = vipMember1;
                            }
                        }
                        if (vipMember == null) {
                            vipMember = vipMemberList.get(0);
                        }
                    } else {
                        vipMember = null;
                    }
                } else {
                    vipMember = null;
                }
                // Discounts are replaced on every reply; a JSONException part way through leaves
                // what was parsed up to that point.
                if (discountList == null) {
                    discountList = new ArrayList<>();
                } else {
                    discountList.clear();
                }
                if (result.has("discount")) {
                    if (DetailManager.parseDisCount(result.getJSONArray("discount")) != null) {
                        discountList.addAll(DetailManager.parseDisCount(result.getJSONArray("discount")));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The beans get the shared list object, so they also see the refill below.
        for (NewShopCarBean shopCarBean : newShopCarBeans) {
            shopCarBean.returnDishes = returndishs;
        }

        // back() can run off the main thread, so the list is refilled and the adapter notified
        // on the UI thread.
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Only the raw rows are put back here; the section title and subtotal rows are added by
        // setRVShow.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadedDishs != null) {
                    returndishs.clear();
                    returndishs.addAll(loadedDishs);
                }
                newOrderDetailAdapter.notifyDataSetChanged();
            }
        });
    }

    //对列表中的数据进行筛选
    private void filterGoodData() {
        // Rebuilds returndishs in place, with the section without discounts before the discounted
        // one; an empty section is left out.
        List<ReturnDish> disCountDatas = new ArrayList<>();
        List<ReturnDish> datas = new ArrayList<>();
        disCountDatas.clear();
        datas.clear();
        boolean direct = true;
        boolean isDiscount = false;//当前套餐是否支持优惠
        // One pass splits rows into two lists. A plain goods row is placed by its own isDiscount
        // flag. A package header row (GOOD_PACKAGE) sets isDiscount from its own flag, and every
        // following non-goods row (the package's contents) inherits that flag until the next
        // package header, so a package and its items always land in the same section. It goes
        // through a copy of the list.
        for (ReturnDish returnDish : new ArrayList<>(returndishs)) {
            if (returnDish.getGoodStatus() == ReturnDish.GOOD_GOOD) {
                if (direct) {
                    direct = false;
                }
                if (returnDish.getIsDiscount() == 1) {//支持优惠
                    disCountDatas.add(returnDish);
                } else {
                    datas.add(returnDish);
                }
            } else {
                if (!direct) {
                    direct = true;
                }
                // Non-goods rows that come before any package header keep the starting isDiscount
                // of false and go to the section without discounts.
                if (ReturnDish.GOOD_PACKAGE == returnDish.getGoodStatus()) {
                    if (returnDish.getIsDiscount() == 1) {
                        if (!isDiscount) {
                            isDiscount = true;
                        }
                    } else {
                        if (isDiscount) {
                            isDiscount = false;
                        }
                    }
                }
                if (isDiscount) {
                    disCountDatas.add(returnDish);
                } else {
                    datas.add(returnDish);
                }
            }
        }
        // The list is cleared only after the loop, which read from a copy.
        returndishs.clear();
        addDishesTagData(returndishs, datas, false);
        addDishesTagData(returndishs, disCountDatas, true);
    }

    //重新组装数据
    public void addDishesTagData(List<ReturnDish> newDataList, List<ReturnDish> dataList, boolean isShowTotal) {
        if (dataList.size() > 0) {
            ReturnDish dishTag = new ReturnDish();
            if (isShowTotal) {
                dishTag.setGoodId("-10011");
            } else {
                dishTag.setGoodId("-10010");
            }
            newDataList.add(dishTag);
            newDataList.addAll(dataList);
            double dishsTotalPrice = 0;
            for (ReturnDish returnDish : dataList) {
                // Only goods and package rows whose status is not 2, 3 or 4 and whose itemTotal is
                // non-empty are added, so package content rows add nothing; for example discounted
                // rows of 30 and 20 with mZyhqPrice 8 give a subtotal of 42 and attrTotal 8.
                if (returnDish.getGoodStatus() == ReturnDish.GOOD_GOOD || returnDish.getGoodStatus() == ReturnDish.GOOD_PACKAGE) {
                    if (returnDish.getStatus() != 4 && returnDish.getStatus() != 2 && returnDish.getStatus() != 3) {
                        if (returnDish.getItemTotal() != null && returnDish.getItemTotal().length() > 0) {

                            dishsTotalPrice += Double.parseDouble(returnDish.getItemTotal());
                        }
                    }
                }
            }
            ReturnDish totalAndNum = new ReturnDish();
            totalAndNum.setGoodId("-10012");
            if (isShowTotal) {
                dishsTotalPrice -= mZyhqPrice;
                totalAndNum.setAttrTotal(mZyhqPrice);
            } else {
                // The section without discounts carries no exclusive-coupon amount.
                totalAndNum.setAttrTotal(0);
            }
            totalAndNum.setItemTotal(CommonUtil.DecimalFormat(dishsTotalPrice));
            newDataList.add(totalAndNum);
        }
    }

    /**
     * 封装打印数据
     */
    public void printOrder() {
        // Printer settings are read from the shared preference named v1_printer plus the shop id,
        // with 1 as the second argument to pramsePrinter.
        Printer.PrintSet printSetCash = Printer.pramsePrinter(CommonUtil.getSharedPreferences("v1_printer"
                        + UserInfoManager.getInstance().getShopId()),
                1);
        if (printSetCash != null) {

            ArrayList<ReturnDish> printReturnDish = new ArrayList<>();
            // The title and subtotal rows are dropped so that only real items are printed.
            for (ReturnDish returnDish : returndishs) {
                if (!returnDish.getGoodId().equals("-10011") && !returnDish.getGoodId().equals("-10010") && !returnDish.getGoodId().equals("-10012")) {
                    printReturnDish.add(returnDish);
                }
            }
            // With QR printing on, a payment URL is fetched first and printing happens in that
            // callback.
            if (printSetCash.getIsQrcode() == 1) {
                getPaymentUrl(printSetCash, printReturnDish);
            } else {
                printerManager.printOrder(mOrder, mTable, printReturnDish, discountList, vipMember, 1, printSetCash);
            }
        } else {
            // Without local printer settings the server is asked to print through prePrint, and
            // its res flag is reported through handler; a missing reply or a parse error counts as
            // failure, and a reply without res sends no message.
            if (null == mTable) {
                return;
            }
            CommonUtil.makeThreadGetRequest(new CallBack() {
                @Override
                public void back(JSONObject result, String err) {
                    if (result != null) {
                        try {
                            if (result.has("res")) {
                                if (result.getBoolean("res")) {
                                    handler.sendEmptyMessage(PRINT_S);
                                } else {
                                    handler.sendEmptyMessage(PRINT_F);
                                }
                            }
                        } catch (Exception e) {
                            handler.sendEmptyMessage(PRINT_F);
                        }
                    } else {
                        handler.sendEmptyMessage(PRINT_F);
                    }
                }
            }, true, "pos/order/prePrint",
                    "shopId=" + UserInfoManager.getInstance().getShopId(),
                    "oid=" + mTable.getOid());
        }
    }


    /**
     * Needs a non-null mOrder for its oid. hasPaymentUrl is set in back and decides in updateUI
     * whether the server message is toasted, which happens only when no URL came back; in that
     * case the bill is still printed, without a URL.
     */
    private void getPaymentUrl(final Printer.PrintSet printSet, final List<ReturnDish> printReturnDish) {
        CommonUtil.makeThreadGetForUI(new HttpCallBack() {
                                          boolean hasPaymentUrl = false;

                                          @Override
                                          public void updateUI(int what, String msg) {
                                              if (!hasPaymentUrl) {
                                                  CommonUtil.showToast(msg);
                                              }
                                          }

                                          @Override
                                          public void back(JSONObject result, String err) {
                                              if (result != null && result.has("data")) {
                                                  hasPaymentUrl = true;
                                                  try {
                                                      String paymentUrl = result.getString("data");
                                                      printerManager.printOrder(mOrder, mTable, printReturnDish, discountList, vipMember, 1, printSet, null, paymentUrl);
                                                  } catch (JSONException e) {
                                                      e.printStackTrace();
                                                  }
                                              } else {
                                                  hasPaymentUrl = false;
                                                  printerManager.printOrder(mOrder, mTable, printReturnDish, discountList, vipMember, 1, printSet, null, null);
                                              }
                                          }
                                      }
                , "pos/order/getPaymentUrl", "oid=" + mOrder.getOid(), "shopId=" + UserInfoManager.getInstance().getShopId());

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the printer service bound by the PrinterManager created in onCreate.
        printerManager.unBindService();
    }

    /**
     * The host has to set this for the waiting-order check at checkout to apply.
     */
    public void setGetOrderTrolleyResponseBean(GetOrderTrolleyResponseBean getOrderTrolleyResponseBean) {
        this.getOrderTrolleyResponseBean = getOrderTrolleyResponseBean;
    }
}
