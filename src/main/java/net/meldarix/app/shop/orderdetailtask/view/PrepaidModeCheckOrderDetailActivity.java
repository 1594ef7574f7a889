/*
 * Shows the detail of an order checked out in prepaid mode, in one of two modes set by the intent
 * extra type: 1 for a reverse-checkout view, any other value for the normal detail view. onCreate
 * reads the extras, builds the views, listeners and list adapter, then creates the presenter.
 * onResume asks the presenter for the detail, after a prepayment check in mode 1.
 * getOrderDtailData then fills the totals, the adapter and, outside mode 1, the print data. Item
 * operations from the adapter go back through the presenter, which reloads the detail on success.
 */
package net.meldarix.app.shop.orderdetailtask.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.meldarix.app.shop.MyApplication;
import net.meldarix.app.shop.R;
import net.meldarix.app.shop.base.BaseActivity;
import net.meldarix.app.shop.checktask.CheckActivity;
import net.meldarix.app.shop.entity.Discount;
import net.meldarix.app.shop.entity.Order;
import net.meldarix.app.shop.entity.Pay;
import net.meldarix.app.shop.entity.Printer;
import net.meldarix.app.shop.entity.ReturnDish;
import net.meldarix.app.shop.entity.VipMember;
import net.meldarix.app.shop.fastchecktask.FastCheckActivity;
import net.meldarix.app.shop.fragment.RefundSelectFragment;
import net.meldarix.app.shop.http.HttpCallBack;
import net.meldarix.app.shop.manager.DetailManager;
import net.meldarix.app.shop.manager.PrinterManager;
import net.meldarix.app.shop.manager.UserInfoManager;
import net.meldarix.app.shop.orderdetailtask.PrepaidModeCheckOrderDetailContract;
import net.meldarix.app.shop.orderdetailtask.adapter.PrepaidModeCheckOrderDetailAdapter;
import net.meldarix.app.shop.orderdetailtask.presenter.PrepaidModeCheckOrderDetailPresenter;
import net.meldarix.app.shop.ordertask.view.OrderActivity;
import net.meldarix.app.shop.utils.CommonUtil;
import net.meldarix.app.shop.utils.DoubleUtils;
import net.meldarix.app.shop.utils.LoadDialogUtil;
import net.meldarix.app.shop.widget.TitleView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describe  预付模式结账后订单详情
 */
public class PrepaidModeCheckOrderDetailActivity extends BaseActivity implements PrepaidModeCheckOrderDetailContract.View{

    private PrepaidModeCheckOrderDetailAdapter mAdapter;
    private LinearLayout mAllLl;
    private RecyclerView mRv;
    private TextView mAllNumTv;
    private TextView mAllPriceTv;
    private TextView mZdTv;
    private TextView mCheckTv;
    private TitleView mTitleView;

    /**
     * Order id from the intent; the key for every presenter request, and passed on to
     * OrderActivity and FastCheckActivity.
     */
    private String mOid;
    /**
     * Starts as the Order from the intent and is replaced by each non-null order a reload
     * delivers; CheckActivity receives whichever is current.
     */
    private Order mOrder;
    /**
     * These three lists are print copies of the goods, order discounts and payments, rebuilt by
     * printDataManage on each reload outside mode 1 and read by printOrder.
     */
    private List<ReturnDish> mGoodDataList = new ArrayList<>();
    private List<Discount> mOrderDiscountList = new ArrayList<>();
    private ArrayList<Pay> mPayList = new ArrayList<>();
    private VipMember mVipMember;
    /**
     * Created only outside mode 1, and unbound in onDestroy.
     */
    private PrinterManager printerManager;

    //是订单详情还是反结账订单详情
    private int type = 0;

    private PrepaidModeCheckOrderDetailPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prepaid_mode_check_order_detail_activity);
        Intent mIntent = getIntent();
        if (mIntent != null) {
            if (mIntent.hasExtra("order")) {
                mOrder = (Order) mIntent.getSerializableExtra("order");
            }
            if (mIntent.hasExtra("oid")) {
                mOid = mIntent.getStringExtra("oid");
            }
            // Defaults to 0, so an intent without the extra opens the normal detail mode.
            type = mIntent.getIntExtra("type", 0);
        }
        // type must be read before initView, which retitles the screen for mode 1, and initView
        // must run before initEvent and initRv because both use the views it looks up.
        initView();
        initEvent();
        initRv();
        if (type != 1) {
            printerManager = new PrinterManager(this);
        }
        //MVP架构
        mPresenter = new PrepaidModeCheckOrderDetailPresenter(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(mPresenter != null){
            // Runs on every resume, so returning to this screen refetches the order.
            if(type == 1){ //判断是否是进入反结账订单详情
                //判断是否有预付款，有预付款不能进行反结账
                mPresenter.startReverse(mOid, new PrepaidModeCheckOrderDetailContract.Presenter.SuccessCall() {
                    @Override
                    public void successCall(double makeUpPrices) {
                        // For example, makeUpPrices 12.5 closes the screen with a toast, while 0
                        // goes on to load the detail.
                        if (makeUpPrices > 0) {//有预付款不能反结账
                            CommonUtil.showToast("该订单有预付款不能反结账");
                            finish();
                        } else {//无预付款
                            mPresenter.sendOrderDetail(mOid,type);
                        }
                    }
                });
            }else{
                mPresenter.sendOrderDetail(mOid,type);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mPresenter != null){
            // Detaching first means replies still in flight skip their UI updates.
            mPresenter.removeView();
            mPresenter = null;
        }
        if (printerManager != null) {
            printerManager.unBindService();
            printerManager = null;
        }
    }

    //初始化RecyclerView
    private void initRv() {
        LinearLayoutManager mManager = new LinearLayoutManager(this);
        mManager.setOrientation(RecyclerView.VERTICAL);
        mRv.setLayoutManager(mManager);
        // The adapter starts with no data and is filled through setRefreshData after each load.
        // Every callback passes the activity's type so the presenter's reload stays in the same
        // mode.
        mAdapter = new PrepaidModeCheckOrderDetailAdapter(this, null, type, new PrepaidModeCheckOrderDetailAdapter.Success() {
            @Override
            public void present(ReturnDish returnDish, int isTemporary, String count) {
                if(mPresenter != null){
                    // Gift requests carry an empty reason and no fragment; only the return path
                    // passes a reason id and the selection fragment for the presenter to close on
                    // success.
                    mPresenter.sendOptionNet(returnDish, type, isTemporary, count, "",null);
                }
            }

            @Override
            public void retreat(ReturnDish returnDish, int isTemporary, String count, int reasonId, RefundSelectFragment fragment) {
                if(mPresenter != null){
                    // reasonId is sent as text, so 3 becomes "3".
                    mPresenter.sendOptionNet(returnDish, type, isTemporary, count, reasonId+"", fragment);
                }
            }

            @Override
            public void goodDiscount(ReturnDish returnDish, String rate) {
                if(mPresenter != null){
                    mPresenter.sendeDiscountNet(returnDish, type, rate);
                }
            }

            @Override
            public void noPresent(ReturnDish returnDish, int isTemporary, String count) {
                if(mPresenter != null){
                    mPresenter.sendOptionNet(returnDish, type, isTemporary, count, "",null);
                }
            }
        });
        mRv.setAdapter(mAdapter);
    }

    //初始化事件
    private void initEvent() {
        if (type != 1) {
            mTitleView.setRightImage2(true, R.mipmap.print);
        }
        mTitleView.setBackOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In mode 1 back just closes; otherwise it reopens OrderActivity for the same
                // order in add-order mode.
                if (type == 1) {
                    finish();
                } else {
                    gotoOrder();
                }
            }
        });
        mTitleView.setRightImage2OnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                printOrder();
            }
        });
        mCheckTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 1 continues reverse checkout in FastCheckActivity by order id, while the
                // normal mode hands the full Order to CheckActivity; both close this screen.
                if (type == 1) {
                    Intent intent = new Intent(PrepaidModeCheckOrderDetailActivity.this, FastCheckActivity.class);
                    intent.putExtra("mOid", mOid);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(PrepaidModeCheckOrderDetailActivity.this, CheckActivity.class);
                    intent.putExtra("order", mOrder);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }


    //初始化View
    private void initView() {
        mTitleView = (TitleView) findViewById(R.id.title_view);
        mRv = (RecyclerView) findViewById(R.id.rv);
        mAllLl = (LinearLayout) findViewById(R.id.all_ll);
        mAllNumTv = (TextView) findViewById(R.id.all_num_tv);
        mAllPriceTv = (TextView) findViewById(R.id.all_price_tv);
        mZdTv = (TextView) findViewById(R.id.zd_tv);
        mCheckTv = (TextView) findViewById(R.id.check_tv);
        // Mode 1 replaces the title and the check button label; the normal mode's title is set
        // later from the order's serial number.
        if (type == 1) {
            mTitleView.setTitleText("反结账");
            mCheckTv.setText("下一步");
        }
    }

    @Override
    public void showLoadDialog(@StringRes int id) {
        LoadDialogUtil.getInstance().showLoadDialog(this,id);
    }

    @Override
    public void dismissLoadDialog() {
        LoadDialogUtil.getInstance().dismissLoadDialog();
    }

    @Override
    public void showToast(String message) {
        CommonUtil.showToast(MyApplication.getContext(), message);
    }

    @Override
    public void getOrderDtailData(Order mOrder, boolean hasZd, double zdAmount, List<Discount> mGoodDiscountList, List<ReturnDish> mGoodDataList, VipMember mVipMember, List<Discount> mOrderDiscountList, List<Discount> mPayList) {
        // A null order keeps the previous title and totals, and the adapter below is then
        // refreshed with the order already held.
        if(mOrder != null){
            this.mOrder = mOrder;
            if (type != 1) {
                mTitleView.setTitleText(getString(R.string.serial_number, mOrder.getSerialNum()));
            }
            mAllNumTv.setText("共" + DoubleUtils.removeZero(mOrder.getGoodsNum()) + "份");
            mAllPriceTv.setText("合计" + DoubleUtils.removeZero(mOrder.getPrice()) + "元");
        }

        // The extra line is shown only when hasZd is set, with zdAmount formatted through the
        // price_zd resource, and is hidden again when a later reload reports none.
        if (hasZd) {
            if (mZdTv.getVisibility() == View.GONE) {
                mZdTv.setVisibility(View.VISIBLE);
            }
            if (mZdTv.getVisibility() == View.VISIBLE) {
                mZdTv.setText(getString(R.string.price_zd, zdAmount));
            }
        } else {
            if (mZdTv.getVisibility() == View.VISIBLE) {
                mZdTv.setVisibility(View.GONE);
            }
        }


        mAdapter.setRefreshData(mGoodDataList, this.mOrder);

        // Print data is prepared only outside mode 1, matching where printerManager exists.
        if (type != 1) {
            printDataManage(mVipMember, mGoodDataList,mOrderDiscountList,mPayList);
        }
    }

    private void gotoOrder(){
        // Reopens the order screen for this order with isAddOrder set, then closes this one.
        Intent intent = new Intent(PrepaidModeCheckOrderDetailActivity.this, OrderActivity.class);
        intent.putExtra("isAddOrder",true);
        intent.putExtra("mOid",mOid);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back-key presses are consumed in both modes. Outside mode 1 they lead to OrderActivity;
        // in mode 1 nothing happens, leaving the title-bar back button as the way out.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (type != 1) {
                gotoOrder();
            }
            return true;
        }

        return super.dispatchKeyEvent(event);
    }


    //打印数据处理
    private void printDataManage(VipMember mVipMember,  List<ReturnDish> mGoodDataList, List<Discount> mOrderDiscountList, List<Discount> mPayList){
        this.mVipMember = mVipMember;
        // Clearing first keeps repeated reloads from piling up duplicate rows.
        this.mGoodDataList.clear();
        if(mGoodDataList != null && mGoodDataList.size() > 0){
            for(ReturnDish returnDish : mGoodDataList){
                //过滤掉特殊商品id
                String goodId = returnDish.getGoodId();
                // Goods with these three ids are left out of the printed list only; the on-screen
                // adapter received the unfiltered list.
                if ("-10010".equals(goodId) || "-10011".equals(goodId) || "-10012".equals(goodId)) {
                    continue;
                }
                this.mGoodDataList.add(returnDish);
            }
        }

        this.mOrderDiscountList.clear();
        if(mOrderDiscountList != null && mOrderDiscountList.size() > 0){
            // Sorts the caller's list in place by Discount's natural ordering before filtering.
            Collections.sort(mOrderDiscountList);
            for(Discount discount : mOrderDiscountList){
                //跳过类型为10014的优惠
                if (discount.getType() == 10014) {
                    continue;
                }
                this.mOrderDiscountList.add(discount);
            }
        }

        this.mPayList.clear();
        if(mPayList != null && mPayList.size() > 0){
            for(Discount discount : mPayList){
                // Payments arrive as Discount rows and are converted to Pay, carrying only name
                // and amount, for printerManager.setPayWay.
                Pay pay = new Pay();
                pay.setPayName(discount.getName());
                pay.setPaymoney(discount.getPrice());
                this.mPayList.add(pay);
            }
        }
    }


    //打印订单
    public void printOrder() {
        //先从本地取小票打印Printer
        Printer.PrintSet printSet = Printer.pramsePrinter(CommonUtil.getSharedPreferences("v1_printer" + UserInfoManager.getInstance().getShopId()), 1);
        // Printer settings are stored per shop under "v1_printer" plus the shop id. If they parse
        // into a PrintSet, the receipt prints locally from the data printDataManage prepared;
        // otherwise the server is asked to print.
        if (printSet != null) {
            printerManager.setPayWay(mPayList);
            printerManager.printOrder(mOrder,null, mGoodDataList, mOrderDiscountList, mVipMember, 1, printSet);
        } else {
            // Without an order id there is nothing to request, so the fallback stops silently.
            if (mOid == null || mOid.equals("")) {
                return;
            }
            if(mPresenter != null){
                mPresenter.sendPrintOrder(mOid);
            }
        }
    }


    public void sendOrderDetail() {
        // Fetches the order directly over HTTP from pos/order/showOrderDetail with isPay=1 instead
        // of through the presenter; the reply only replaces mOrder and does not refresh the views.
        showLoadingDialog("请求数据中...");
        CommonUtil.makeThreadGetForUI(new HttpCallBack() {
            @Override
            public void updateUI(int code, String errorMsg) {
                // Dismisses the dialog opened above whatever the result code.
                dismissLoadDialog();
            }

            @Override
            public void back(JSONObject data, String msg) {
                detailDate(data);
            }
        }, true, this, false, "pos/order/showOrderDetail", "shopId=" + UserInfoManager.getInstance().getShopId(), "oid=" + mOid,"isPay=1");
    }

    //解析数据
    private void detailDate(JSONObject data) {
        // mOrder is replaced only when the reply holds an "order" object; a parse error is printed
        // and the previous order is kept.
        if (data != null && data.has("order")) {
            try {
                mOrder = DetailManager.parseDataOrder(data.getJSONObject("order"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void showLoadingDialog(String msg) {
        // Text-message variant of the loading dialog, backed by the same LoadDialogUtil singleton
        // as showLoadDialog.
        LoadDialogUtil.getInstance().showLoadDialog(this, msg);
    }

    @Override
    public void dismissLoadingDialog() {
        LoadDialogUtil.getInstance().dismissLoadDialog();
    }
}
