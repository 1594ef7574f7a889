/*
 * Shows the details of one prepaid-mode order, named by the "oid" fragment argument, and can print
 * its checkout summary. createView binds the views, sets up empty discount, payment and goods
 * lists, and asks the presenter for the detail. The presenter answers through getData, which fills
 * the text views and adapters and then copies filtered data into the fields that printOrder reads
 * later. printOrder prints locally when a printer setting is stored for the current shop, and
 * otherwise asks the presenter to have the server print. setData separately shows the order status
 * from a response bean kept in the base class.
 */
package net.meldarix.app.shop.orderdetail;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.meldarix.app.shop.MyApplication;
import net.meldarix.app.shop.R;
import net.meldarix.app.shop.entity.Discount;
import net.meldarix.app.shop.entity.Order;
import net.meldarix.app.shop.entity.Pay;
import net.meldarix.app.shop.entity.Printer;
import net.meldarix.app.shop.entity.ReturnDish;
import net.meldarix.app.shop.entity.VipMember;
import net.meldarix.app.shop.manager.PrinterManager;
import net.meldarix.app.shop.manager.UserInfoManager;
import net.meldarix.app.shop.orderdetail.bean.OrderDetailResponseBean;
import net.meldarix.app.shop.orderdetailtask.view.PrepaidModeCheckOrderDetailActivity;
import net.meldarix.app.shop.prepaidmodeordertask.PrepaidModeOrder2DetailsContract;
import net.meldarix.app.shop.prepaidmodeordertask.adapter.OrderDiscountAdapter;
import net.meldarix.app.shop.prepaidmodeordertask.adapter.OrderPayAdapter;
import net.meldarix.app.shop.prepaidmodeordertask.adapter.PrepaidModeOrder2DetailsGoodsAdapter;
import net.meldarix.app.shop.prepaidmodeordertask.presenter.PrepaidModeOrder2DetailsPresenter;
import net.meldarix.app.shop.utils.CommonUtil;
import net.meldarix.app.shop.utils.LoadDialogUtil;

/**
 * 储值订单详情
 */

public class PrepaidModeOrder2DetailsFragment extends OrderDetailBaseFragment implements
    PrepaidModeOrder2DetailsContract.View{

  private View root;
  private TextView mWaiterTv;
  private TextView mOrderNumberTv;
  private TextView mStartTimeTv;
  private TextView mEndTimeTv;
  private TextView mTableNumberTv;
  private TextView mSerialNumberTv;
  private TextView mConsumptionAmountTv;
  private RecyclerView mDiscountsRv;
  private RecyclerView mPaysRv;
  private RecyclerView mGoodRv;
  private LinearLayout mAllLl;
  private TextView mAllNumTv;
  private TextView mAllPriceTv;
  private TextView mZdTv;
  private PrinterManager printerManager;
  private PrepaidModeOrder2DetailsGoodsAdapter mPrepaidModeOrder2DetailsGoodsAdapter;
  /**
   * Goods to be printed, cleared and rebuilt by printDataManage on each getData call, with dishes
   * of three fixed goodId values left out.
   */
  private List<ReturnDish> mGoodDataList = new ArrayList<>();

  private List<Discount> mOrderDiscountList = new ArrayList<>();//打印结账明细（折扣列表）
  private ArrayList<Pay> mPayList = new ArrayList<>();//支付明细

  /**
   * Stays null until getData receives a non-null order; printOrder reads it from there.
   */
  private Order mOrder;
  private VipMember mVipMember;
  private OrderDiscountAdapter mOrderDiscountAdapter;
  private OrderPayAdapter mOrderPayAdapter;
  /**
   * Created in createView and set to null in onDestroy; the click listener and printOrder call it,
   * so they must not run after destruction.
   */
  private PrepaidModeOrder2DetailsPresenter mPresenter;
  private String mOid;
  private TextView mSsTV;
  private TextView mYsTv;
  private TextView mZlTv;
  private TextView txv_remark;
  private Button check_order;
  private TextView mOrderStatusTv;

  @Override
  public String[] getTitles() {
    return new String[0];
  }

  @Override
  public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    // Every view lookup in initView goes through root, so it must be inflated first; with a null
    // parent, the inflater applies no layout params from the XML root.
    root = LayoutInflater.from(getActivity()).inflate(R.layout.prepaid_mode_order_2detail_activity,null);
    // Arguments must be present. mOid is used for the detail request, for the check-order screen
    // and for server-side printing.
    mOid = getArguments().getString("oid");
    // Views are bound before initRv and initEvent because those use the view fields. The detail
    // request is sent last, so the adapters and printerManager already exist when the presenter
    // calls back.
    initView();
    initRv();
    initEvent();
    printerManager = new PrinterManager(getActivity());
    mPresenter = new PrepaidModeOrder2DetailsPresenter(this);
    mPresenter.setRequesetDetail(mOid);
    return root;
  }

  @Override
  public void onRefresh() {

  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Detaches this fragment from the presenter before dropping the reference; from here on
    // mPresenter is null.
    mPresenter.removeView();
    mPresenter = null;
  }

  private void initEvent() {
    check_order.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        //查看订单
        if(mPresenter.getOrder()!=null){
          Intent intent=new Intent(getActivity(), PrepaidModeCheckOrderDetailActivity.class);
          intent.putExtra("order",mPresenter.getOrder());
          intent.putExtra("oid",mOid);
          intent.putExtra("type",1);
          startActivity(intent);
        }
      }
    });
  }

  private void initRv() {
    //优惠列表
    LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getActivity());
    mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    mDiscountsRv.setLayoutManager(mLinearLayoutManager);
    // All three adapters start with null data and are filled only when getData runs.
    mOrderDiscountAdapter = new OrderDiscountAdapter(getActivity(),null,0);
    mDiscountsRv.setAdapter(mOrderDiscountAdapter);
    //支付列表
    LinearLayoutManager mLinearLayoutManager2 = new LinearLayoutManager(getActivity());
    mLinearLayoutManager2.setOrientation(LinearLayoutManager.VERTICAL);
    mPaysRv.setLayoutManager(mLinearLayoutManager2);
    mOrderPayAdapter = new OrderPayAdapter(getActivity(),null);
    mPaysRv.setAdapter(mOrderPayAdapter);
    //商品列表
    LinearLayoutManager mLinearLayoutManager3 = new LinearLayoutManager(getActivity());
    mLinearLayoutManager3.setOrientation(LinearLayoutManager.VERTICAL);
    mGoodRv.setLayoutManager(mLinearLayoutManager3);
    mPrepaidModeOrder2DetailsGoodsAdapter = new PrepaidModeOrder2DetailsGoodsAdapter(getActivity(),
        null);
    mGoodRv.setAdapter(mPrepaidModeOrder2DetailsGoodsAdapter);
  }

  private void initView() {
    mWaiterTv = root.findViewById(R.id.waiter_tv);
    mOrderNumberTv = root.findViewById(R.id.order_number_tv);
    mOrderStatusTv = root.findViewById(R.id.order_status_tv);
    mStartTimeTv = root.findViewById(R.id.start_time_tv);
    mEndTimeTv = root.findViewById(R.id.end_time_tv);
    mTableNumberTv = root.findViewById(R.id.table_number_tv);
    mSerialNumberTv = root.findViewById(R.id.serial_number_tv);
    txv_remark = (TextView) root.findViewById(R.id.txv_remark);
    mConsumptionAmountTv = root.findViewById(R.id.consumption_amount_tv);
    mDiscountsRv = root.findViewById(R.id.discounts_rv);
    mPaysRv = root.findViewById(R.id.pays_rv);
    mSsTV = root.findViewById(R.id.ss_tv);
    mYsTv = root.findViewById(R.id.ys_tv);
    mZlTv = root.findViewById(R.id.zl_tv);
    mGoodRv = root.findViewById(R.id.good_rv);
    mAllLl = root.findViewById(R.id.all_ll);
    mAllNumTv = root.findViewById(R.id.all_num_tv);
    mAllPriceTv = root.findViewById(R.id.all_price_tv);
    mZdTv = root.findViewById(R.id.zd_tv);

    check_order = root.findViewById(R.id.check_order);
  }

  @Override
  public void showLoadDialog(@StringRes int resId) {
    LoadDialogUtil.getInstance().showLoadDialog(getActivity(),resId);
  }

  @Override
  public void dismissLoadDialog() {
    LoadDialogUtil.getInstance().dismissLoadDialog();
  }

  @Override
  public void showToast(String toast) {
    CommonUtil.showToast(MyApplication.getContext(),toast);
  }

  @Override
  public void getData(Order order, boolean isShowZd, double zd, List<Discount> discounts,
      List<ReturnDish> dishes,
      VipMember vipMember,List<Discount> printDiscounts, List<Pay> pays) {
    // A null order returns at once, leaving the views and the print fields as they were.
    if (order == null) {
      return;
    }
    mOrder = order;

    //查看订单按钮的显示
    if(UserInfoManager.getInstance().isSell()){
        if(mOrder.getIntegral() != null && !mOrder.getIntegral().equals("0")){
          CommonUtil.setShowModel(check_order,View.GONE);
        }else{
          CommonUtil.setShowModel(check_order,View.VISIBLE);
        }
    }else{
      CommonUtil.setShowModel(check_order,View.GONE);
    }
    //订单信息
    mWaiterTv.setText(mOrder.getStaffName());//员工昵称
    mOrderNumberTv.setText(getString(R.string.order_number2,mOrder.getOid()));//订单号
    mStartTimeTv.setText(getString(R.string.order_start_time,
        CommonUtil.getTimes(mOrder.getCreateTime(), "yyyy/MM/dd HH:mm:ss")));//开台时间
    //结台时间描述
    if (CommonUtil.isNullOrEmpty(mOrder.getUpdateTime()) || mOrder.getUpdateTime()
        .equals("0")) {
      mEndTimeTv.setText(getString(R.string.order_end_time,"--"));
    } else {
      mEndTimeTv.setText(getString(R.string.order_end_time,
          CommonUtil.getTimes(mOrder.getUpdateTime(), "yyyy/MM/dd HH:mm:ss")));
    }
    String areaTable = (mOrder.getAreaName() == null ? "无" : mOrder.getAreaName()) + "_"
        + (mOrder.getTableName() == null ? "无" : mOrder.getTableName());//服务区域和桌台
    mTableNumberTv.setText("桌台号："+mOrder.getSeatName());//桌台号
    mSerialNumberTv.setText(getString(R.string.serial_number,mOrder.getSerialNum()));//流水号
    //备注
    String remark = mOrder.getRemark();
    // A null or empty remark hides the remark line; otherwise it is formatted through the remark
    // string.
    if (TextUtils.isEmpty(remark)) {
      txv_remark.setVisibility(View.GONE);
    } else {
      txv_remark.setText(getString(R.string.remark, remark));
    }
    // These four amounts are parsed with Double.parseDouble, so each must be a numeric string:
    // null throws NullPointerException and text such as "abc" throws NumberFormatException. For
    // example, "12.5" is passed on as 12.5 to price_dot2.
    mConsumptionAmountTv.setText(
        getString(R.string.price_dot2, Double.parseDouble(mOrder.getOriginalPrice())));//消费总金额
    mSsTV.setText(
        getString(R.string.price_dot2, Double.parseDouble(mOrder.getPayment())));//实收
    mYsTv.setText(getString(R.string.price_dot2, Double.parseDouble(mOrder.getPrice())));//应收
    mZlTv.setText(getString(R.string.price_dot2, Double.parseDouble(mOrder.getChange())));//找零

    mAllNumTv.setText(getString(R.string.order_good_number,mOrder.getGoodsNum()));//商品总数
    // Unlike the amounts above, the goods total passes the price string on without parsing.
    mAllPriceTv.setText(getString(R.string.order_good_all_price,mOrder.getPrice()));//商品合计

    //赠送
    if (isShowZd){
      if (mZdTv.getVisibility()==View.GONE) {
        mZdTv.setVisibility(View.VISIBLE);
      }
      if (mZdTv.getVisibility()==View.VISIBLE) {
        mZdTv.setText(getString(R.string.price_zd, zd));
      }
    }else {
      if (mZdTv.getVisibility()==View.VISIBLE) {
        mZdTv.setVisibility(View.GONE);
      }
    }
    //优惠列表
    mOrderDiscountAdapter.refresh(discounts);
    //支付列表
    mOrderPayAdapter.Refresh(pays);
    //商品列表
    mPrepaidModeOrder2DetailsGoodsAdapter.setRefreshData(dishes);

    // Printing uses printDiscounts, not the discounts list shown on screen.
    printDataManage(order,vipMember,dishes,pays,printDiscounts);
  }

  /**
   * 打印结账明细管理数据
   *
   * @param discounts 折扣列表
   * @param pays 支付列表
   */
  private void printDataManage(Order order,VipMember vipMember,

      List<ReturnDish> dishes,List<Pay> pays,List<Discount> discounts){
    // Each list is cleared before refilling, so repeated getData calls replace the print data
    // instead of appending to it.
    mOrder = order;
    mVipMember = vipMember;
    mGoodDataList.clear();
    if(dishes != null && dishes.size()>0){
      for(ReturnDish dish : dishes){
        String goodId = dish.getGoodId();
        // The constants call equals, so a dish with a null goodId is kept for printing.
        if(!("-10010".equals(goodId)||"-10011".equals(goodId)||"-10012".equals(goodId))){
          mGoodDataList.add(dish);
        }
      }
    }
    mOrderDiscountList.clear();
    if(discounts != null && discounts.size()>0){
      // Sorts the caller's list in place by Discount's natural ordering, which also reorders the
      // list the presenter passed in.
      Collections.sort(discounts);
      for(Discount discount : discounts){
        if(discount.getType()==10014){
          //折扣类型10014不加入打印明细
          continue;
        }
        mOrderDiscountList.add(discount);
      }
    }
    mPayList.clear();
    if(pays != null && pays.size() > 0 ){
      // The payment entries are added as the same objects, not copied.
      mPayList.addAll(pays);
    }
  }

  /**
   * 打印
   */
  public void printOrder(){
    // Reads the stored printer setting under "v1_printer" plus the current shop id; a null result
    // sends printing to the server instead.
    Printer.PrintSet printSet = Printer.pramsePrinter(CommonUtil
            .getSharedPreferences("v1_printer" + UserInfoManager.getInstance().getShopId()), 0);
    if(printSet != null){
      //初始化支付方式
      printerManager.setPayWay(mPayList);
      printerManager.printOrder(mOrder,null,mGoodDataList,
              mOrderDiscountList, mVipMember, 3, printSet);
    }else{
      //请求后台打印
      if(mOid == null || "".equals(mOid)){
        return;
      }
      mPresenter.sendPrintOrder(mOid);
    }
  }

  @Override
  public void setData(OrderDetailResponseBean responseBean) {
    this.responseBean = responseBean;
    // Both responseBean and its order must be non-null; the status name is appended to a fixed
    // label.
    mOrderStatusTv.setText("订单状态："+responseBean.order.orderStatusName);
  }
}
