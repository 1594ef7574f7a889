/*
 * Order detail page for member card recharge orders, judged by its fields: a key/value table of
 * order, card, payment and gift data, and a two-column coupon list. initData builds both
 * collections from responseBean when the view is created and again on each onRefresh triggered by
 * setData.
 */
package net.meldarix.app.shop.orderdetail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.orderdetail.adapter.CommonAdapter;
import net.meldarix.app.shop.orderdetail.adapter.DetailListAdapter;
import net.meldarix.app.shop.orderdetail.bean.DataBean;
import net.meldarix.app.shop.orderdetail.bean.OrderDetailResponseBean;
import net.meldarix.app.shop.utils.CommonUtil;

public class OrderDetailForMemberStoreFragment extends OrderDetailBaseFragment {
    @Nullable
    @Override
    public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_member_store_order_detail, null);

        // The id rcv_order_detail holds the key/value table, and rcv_order_detail_content holds
        // the coupon list.
        rcv_common = root.findViewById(R.id.rcv_order_detail);
        rcv_order_detail = root.findViewById(R.id.rcv_order_detail_content);

        rcv_common.setHasFixedSize(true);
        rcv_common.setNestedScrollingEnabled(false);
        rcv_order_detail.setHasFixedSize(true);
        rcv_order_detail.setNestedScrollingEnabled(false);

        // Filled before the adapters are built, so a bean the base class took from the activity
        // shows on first render.
        initData();

        rcv_common.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Replaces the adapters the base class created, over the same arrays and detailList
        // instances.
        commonAdapter = new CommonAdapter(arrays, getContext());
        rcv_common.setAdapter(commonAdapter);

        detailListAdapter = new DetailListAdapter(detailList, getContext());
        detailListAdapter.setTitle(getTitles());
        rcv_order_detail.setLayoutManager(new LinearLayoutManager(getActivity()));
        rcv_order_detail.setAdapter(detailListAdapter);


        return root;
    }

    @Override
    public void onRefresh() {
        initData();
    }

    /**
     * Column headers for the coupon list, coupon name and quantity, matching the two cells each
     * coupon row gets.
     */
    @Override
    public String[] getTitles() {
        return new String[]{"优惠券名称", "数量"};
    }

    private void initData() {
        // Without an order nothing is rebuilt and the previous rows stay.
        if (responseBean == null || responseBean.order == null) {
            return;
        }
        // Cleared first because setData calls this again after each reload.
        arrays.clear();
        arrays.put("订单号：", CommonUtil.changeNullToLine(responseBean.order.oid));
        arrays.put("下单时间：", CommonUtil.getYearDayHourMinbyTime(responseBean.order.createTime));
        arrays.put("卡类型：", CommonUtil.changeNullToLine(responseBean.order.memberCardName));
        // A card number of exactly "0" is shown as "--"; any other value goes through
        // changeNullToLine.
        if (responseBean.order.memberCardNumber != null && responseBean.order.memberCardNumber.equals("0")) {
            arrays.put("会员卡号：", "--");
        } else {
            arrays.put("会员卡号：", CommonUtil.changeNullToLine(responseBean.order.memberCardNumber));
        }

        arrays.put("手机号：", CommonUtil.changeNullToLine(responseBean.order.mobile));
        arrays.put("会员姓名：", CommonUtil.changeNullToLine(responseBean.order.memberName));
        arrays.put("充值金额：", "¥" + CommonUtil.changeNullToLine(responseBean.order.rechargeAmount));
        arrays.put("支付金额：", "¥" + CommonUtil.changeNullToLine(responseBean.order.payment));

        // Joins payment names with "/" and trims the final slash: ["Cash", "Card"] gives
        // "Cash/Card/" and then "Cash/Card"; no payments leaves an empty string.
        String payName = "";
        if (responseBean.payList != null && responseBean.payList.size() > 0) {
            for (OrderDetailResponseBean.PayList payList : responseBean.payList) {
                payName += payList.name + "/";
            }
            payName = payName.substring(0, payName.length() - 1);
        }

        arrays.put("支付方式：", CommonUtil.changeNullToLine(payName));
        arrays.put("支付状态：", CommonUtil.changeNullToLine(responseBean.order.orderStatusName));
        arrays.put("操作人：", CommonUtil.changeNullToLine(responseBean.order.staffName));

        arrays.put("赠送总额：", "¥" + CommonUtil.changeNullToLine(responseBean.orderDetail.money));
        arrays.put("赠送积分：", CommonUtil.changeNullToLine(responseBean.orderDetail.point));

        // Stops here when there are no coupons; detailList is cleared only when at least one
        // coupon exists.
        if (responseBean.orderDetail.couponList == null || responseBean.orderDetail.couponList.size() < 1) {
            return;
        }

        detailList.clear();
        // One two-cell row per coupon, name then count, matching getTitles.
        for (int x = 0; x < responseBean.orderDetail.couponList.size(); x++) {
            DataBean dataBean = new DataBean();
            List<String> data = new ArrayList<>();
            data.add(responseBean.orderDetail.couponList.get(x).name);
            data.add(responseBean.orderDetail.couponList.get(x).num);
            dataBean.data = data;
            detailList.add(dataBean);
        }
    }
}
