/*
 * Shows the detail of a takeaway order in one of two layouts, chosen by the "type" argument, where
 * "3" selects the third-party layout. createView inflates the layout, reads that flag, binds the
 * views, fills them from the inherited responseBean and attaches the two inherited adapters;
 * onRefresh repeats the fill. initData writes header text views directly, rebuilds the inherited
 * arrays of label-to-value summary entries and rebuilds detailList for the item table, whose
 * headers come from getTitles. The flag must be set before initView and initData run, because both
 * branch on it.
 */
package net.meldarix.app.shop.orderdetail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.orderdetail.bean.DataBean;
import net.meldarix.app.shop.orderdetail.bean.OrderDetailResponseBean;
import net.meldarix.app.shop.utils.CommonUtil;
import net.meldarix.app.shop.utils.DoubleUtils;

public class OrderDetailForOutTakerFragment extends OrderDetailBaseFragment {

    /**
     * Set once in createView from the arguments and read by initView and initData; it stays false
     * when no arguments are given, which selects the self-run takeaway layout.
     */
    private boolean isThirdOutTaker = false;//是否是第三方外卖的标志位

    private TextView tvOrderNum, tvTime, tvStatus, tvCustomerName, tvOrderMakerName, tvMobile, tvAddress,
            tvOrderMakeTime, tvEndTime, tvLogoSelf, tvLogoThird, tvGift, tvTotalNum,tvAddressKey;

    private LinearLayout llRight, llOrderMakeTime, llCustomerName,llOrderMakeAndEndTime, llOrderMakerName;

    private View viewEndLine;

    @Nullable
    @Override
    public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_detail_out_take, null);
        if (getArguments() != null) {
            // Only the exact string "3" marks a third-party order; any other value, such as "1",
            // leaves the flag false.
            isThirdOutTaker = getArguments().getString("type").equals("3");
        }
        // initView must run first: it assigns the text views and layouts that initData writes
        // into, and both methods rely on the flag read above.
        initView(view);
        initData();
        rcv_common.setLayoutManager(new LinearLayoutManager(getActivity()));
        rcv_common.setAdapter(commonAdapter);

        // The item table gets its four headers before its adapter is attached.
        detailListAdapter.setTitle(getTitles());
        rcv_order_detail.setLayoutManager(new LinearLayoutManager(getActivity()));
        rcv_order_detail.setAdapter(detailListAdapter);
        return view;
    }

    @Override
    public void onRefresh() {
        // Re-reads responseBean into the same views and lists; the views are not looked up again.
        initData();
    }

    @Override
    public String[] getTitles() {
        // Four headers for the four strings each detail row holds: name, unit price, quantity and
        // line total.
        return new String[]{"餐品(不支持优惠)", "单价", "数量", "总价"};
    }

    /**
     * Finds every view once and sets the visibility that depends only on the order kind;
     * visibility that depends on the order's values is set later, in initData.
     */
    private void initView(View view) {
        rcv_common = (RecyclerView) view.findViewById(R.id.rcv_order_detail);
        rcv_order_detail = (RecyclerView) view.findViewById(R.id.rcv_order_detail_content);
        // Both lists have nested scrolling turned off, so they move with their scrolling parent.
        rcv_order_detail.setHasFixedSize(true);
        rcv_order_detail.setNestedScrollingEnabled(false);
        rcv_common.setHasFixedSize(true);
        rcv_common.setNestedScrollingEnabled(false);

        tvOrderNum = (TextView) view.findViewById(R.id.tv_order_num);
        tvTime = (TextView) view.findViewById(com.wanxingrowth.pos.R.id.tv_time);
        tvStatus = (TextView) view.findViewById(R.id.tv_status);
        tvCustomerName = (TextView) view.findViewById(R.id.tv_customer_name);
        tvOrderMakerName = (TextView) view.findViewById(R.id.tv_order_maker_name);
        tvMobile = (TextView) view.findViewById(R.id.tv_mobile);
        tvAddress = (TextView) view.findViewById(R.id.tv_address);
        tvOrderMakeTime = (TextView) view.findViewById(R.id.tv_order_make_time);
        llCustomerName = (LinearLayout) view.findViewById(R.id.ll_customer_name);

        tvEndTime = (TextView) view.findViewById(R.id.tv_end_time);
        tvLogoSelf = (TextView) view.findViewById(R.id.tv_logo_self);
        tvLogoThird = (TextView) view.findViewById(R.id.tv_logo_third);
        tvGift = (TextView) view.findViewById(R.id.tv_gift);
        tvTotalNum = (TextView) view.findViewById(R.id.tv_total_num);
        llRight = (LinearLayout) view.findViewById(R.id.ll_right);
        llOrderMakeTime = (LinearLayout) view.findViewById(R.id.ll_time);
        llOrderMakeAndEndTime = (LinearLayout) view.findViewById(R.id.ll_order_make_complete_time);
        llOrderMakerName = (LinearLayout) view.findViewById(R.id.ll_order_maker);
        tvAddressKey = (TextView) view.findViewById(R.id.tv_address_name);
        // Third-party orders show the third-party badge and hide the order-time and customer-name
        // rows. Self-run orders show their own badge and the order-time row. The other badge keeps
        // whatever visibility the layout gives it.
        if (isThirdOutTaker) {
            tvLogoThird.setVisibility(View.VISIBLE);
            llOrderMakeTime.setVisibility(View.GONE);
            llCustomerName.setVisibility(View.GONE);
        } else {
            tvLogoSelf.setVisibility(View.VISIBLE);
            llOrderMakeTime.setVisibility(View.VISIBLE);
        }
    }

    private void initData() {
        // Nothing is filled until order data exists; when called with no data, the method returns
        // and leaves the views as they were inflated.
        if (responseBean == null || responseBean.order == null) {
            return;
        }
        tvOrderNum.setText(CommonUtil.changeNullToLine(responseBean.order.oid));
        tvTime.setText(CommonUtil.getYearDayHourMinbyTime(responseBean.order.createTime));
        tvStatus.setText(CommonUtil.changeNullToLine(responseBean.order.orderStatusName));
        // For third-party orders the mobile field comes from mobile and the customer field from
        // memberName alone; the self-run branch uses phone, and memberName plus a member tag.
        if (isThirdOutTaker) {
            tvOrderMakerName.setText(responseBean.order.consignee);
            tvLogoThird.setText("外卖-" + CommonUtil.changeNullToLine(responseBean.order.seatName));
            tvEndTime.setText(CommonUtil.getYearDayHourMinbyTime(responseBean.order.finishTime));
            tvOrderMakeTime.setText(CommonUtil.getYearDayHourMinbyTime(responseBean.order.createTime));
            tvCustomerName.setText(CommonUtil.changeNullToLine(responseBean.order.memberName));
            tvMobile.setText(CommonUtil.changeNullToLine(responseBean.order.mobile));
        } else {
            // The self-run badge prefers the seat name; when there is none it shows the pickup
            // number, so pickupNo "12" gives "#12".
            if (!(CommonUtil.isNullOrEmpty(responseBean.order.seatName))) {
                tvLogoSelf.setText(CommonUtil.changeNullToLine(responseBean.order.seatName));
            } else {
                tvLogoSelf.setText("#" + CommonUtil.changeNullToLine(responseBean.order.pickupNo));
            }
            llOrderMakeAndEndTime.setVisibility(View.GONE);
            llOrderMakerName.setVisibility(View.GONE);
            String isMember ="";
            // A null, empty or "0" memberId counts as a non-member, so memberId "0" with
            // memberName "A" shows "A | 非会员".
            if (CommonUtil.isNullOrEmpty(responseBean.order.memberId) || responseBean.order.memberId.equals("0")) {
                isMember = "非会员";
            } else{
                isMember = "会员";
            }
            tvCustomerName.setText(CommonUtil.changeNullToLine(responseBean.order.memberName) + " | " + isMember);
            tvMobile.setText(CommonUtil.changeNullToLine(responseBean.order.phone));
        }
        tvAddress.setText(CommonUtil.changeNullToLine(responseBean.order.address));


        // The summary entries are rebuilt from scratch on each call, so entries from earlier data
        // or from the other branch are not carried over.
        arrays.clear();
        arrays.put("消费金额：", "¥" + CommonUtil.changeNullToLine(responseBean.order.originalPrice));

        // Third-party orders list platform-side amounts and show the right-hand panel with the
        // total and gift counts.
        if (isThirdOutTaker) {
            arrays.put("配送费：", "¥" + CommonUtil.changeNullToLine(responseBean.order.deliverFee));
            arrays.put("优惠总计：", "¥" + CommonUtil.changeNullToLine(responseBean.order.activityFee));
            arrays.put("餐盒费：", "¥" + CommonUtil.changeNullToLine(responseBean.order.packageFee));
            arrays.put("平台优惠：", "¥" + CommonUtil.changeNullToLine(responseBean.order.nonShopPart));
            arrays.put("平台手续费：", "¥" + CommonUtil.changeNullToLine(responseBean.order.serviceFee));
            arrays.put("退款手续费：", "¥" + CommonUtil.changeNullToLine(responseBean.order.partRefundServiceFee));
            arrays.put("订单实收金额：", "¥" + CommonUtil.changeNullToLine(responseBean.order.payment));

            llRight.setVisibility(View.VISIBLE);
            tvTotalNum.setText(CommonUtil.changeNullToLine(responseBean.order.totalNum));
            tvGift.setText(CommonUtil.changeNullToLine(responseBean.order.discountNum));

        } else {
            // Self-run orders relabel the address row and list member, coupon and points
            // deductions instead.
            tvAddressKey.setText("配送地址：");
            arrays.put("会员折扣：", "¥" + CommonUtil.changeNullToLine(responseBean.order.memberDiscountCash));
            arrays.put("优惠券金额：", "¥" + CommonUtil.changeNullToLine(responseBean.order.couponCash));
            arrays.put("积分抵扣：", "¥" + CommonUtil.changeNullToLine(responseBean.order.point));
            arrays.put("顾客实付：", "¥" + CommonUtil.changeNullToLine(responseBean.order.payment));

            String desc = "";
            // Payment names are joined with slashes and the trailing slash is cut off: names "A"
            // and "B" give "A/B/", then "A/B". The size check keeps substring from running on an
            // empty string.
            if (responseBean.payList != null && responseBean.payList.size() > 0) {
                Iterator<OrderDetailResponseBean.PayList> it = responseBean.payList.iterator();
                while (it.hasNext()) {
                    desc += it.next().name + "/";
                }
                desc = desc.substring(0, desc.length() - 1);
            }
            arrays.put("支付方式：", CommonUtil.changeNullToLine(desc));
            arrays.put("配送费：", "¥" + CommonUtil.changeNullToLine(responseBean.order.moveFee));
        }

        // The item table is rebuilt the same way: loose goods first, then each package followed by
        // its own goods.
        detailList.clear();
        if (responseBean.orderDetail.goods != null) {
            for (OrderDetailResponseBean.OrderDetail.Goods good : responseBean.orderDetail.goods) {
                DataBean dataBean = new DataBean();
                List<String> goodDetail = new ArrayList<>();
                // Third-party goods carry their name in goodsName and self-run goods in name; the
                // price, quantity and line-total columns are the same for both.
                goodDetail.add(isThirdOutTaker ? good.goodsName : good.name);
                goodDetail.add(good.price);
                goodDetail.add(good.num);
                // The line total is whatever DoubleUtils.mul returns for the price and quantity
                // strings, converted back to text.
                goodDetail.add(String.valueOf(DoubleUtils.mul(good.price, good.num)));
                dataBean.data = goodDetail;
                detailList.add(dataBean);
                // addAttrs runs right after the goods row is added, so anything it appends to the
                // list sits directly under that row.
                addAttrs(good);
            }
        }
        if (responseBean.orderDetail.packages != null) {
            for (OrderDetailResponseBean.OrderDetail.Packages packages : responseBean.orderDetail.packages) {
                DataBean dataBean = new DataBean();
                List<String> packageDetail = new ArrayList<>();
                packageDetail.add(packages.packageName);
                packageDetail.add(packages.price);
                packageDetail.add(packages.num);
                packageDetail.add(String.valueOf(DoubleUtils.mul(packages.price, packages.num)));
                dataBean.data = packageDetail;
                // The package header row is flagged isPackage false and given a gray background,
                // while the goods rows beneath it are flagged true, so the two kinds of rows carry
                // different flags.
                dataBean.isPackage = false;
                dataBean.backgroundColor = R.color.list_title_bg_gray;
                detailList.add(dataBean);
                if (packages.goods != null) {
                    for (OrderDetailResponseBean.OrderDetail.Goods pgood : packages.goods) {
                        List<String> goodsDetail = new ArrayList<>();
                        DataBean pdataBean = new DataBean();
                        // Goods inside a package always use name, even for third-party orders.
                        goodsDetail.add(pgood.name);
                        goodsDetail.add(pgood.price);
                        goodsDetail.add(pgood.num);
                        goodsDetail.add(String.valueOf(DoubleUtils.mul(pgood.price, pgood.num)));
                        pdataBean.data = goodsDetail;
                        pdataBean.isPackage = true;
                        detailList.add(pdataBean);
                        addAttrs(pgood);
                    }
                }

            }
        }
    }

}
