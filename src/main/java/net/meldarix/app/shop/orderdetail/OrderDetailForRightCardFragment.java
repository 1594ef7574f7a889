/*
 * Shows the detail of an equity card purchase and lets staff reverse its checkout. createView
 * binds the views, fills the inherited arrays and detailList from responseBean through initData,
 * then creates both adapters on those collections and wires up the revert button. A click opens a
 * confirmation dialog; confirming sends a refund request, and on success the dialog closes and
 * updateData is called. onRefresh reruns initData, and onDestroy dismisses the dialog so it does
 * not outlive the page.
 */
package net.meldarix.app.shop.orderdetail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.dialogs.TipContentDialog;
import net.meldarix.app.shop.http.HttpCallBack;
import net.meldarix.app.shop.orderdetail.adapter.CommonAdapter;
import net.meldarix.app.shop.orderdetail.adapter.DetailListAdapter;
import net.meldarix.app.shop.orderdetail.bean.DataBean;
import net.meldarix.app.shop.orderdetail.bean.OrderDetailResponseBean;
import net.meldarix.app.shop.requestCollection.RequestCollection;
import net.meldarix.app.shop.requestCollection.beans.QuickPayRefundBean;
import net.meldarix.app.shop.utils.CommonUtil;
import net.meldarix.app.shop.utils.LoadDialogUtil;

import org.json.JSONObject;

public class OrderDetailForRightCardFragment extends OrderDetailBaseFragment {

    //权益卡反结账按钮
    private Button btRevert;
    /**
     * Created in createView on detailList; this adapter is the one attached to the item list.
     */
    private DetailListAdapter detailListAdapter;
    /**
     * Created at the end of createView, after the click listener that uses it is set; the listener
     * only reads it on a click, which comes after createView returns.
     */
    private TipContentDialog tipContentDialog;

    @Nullable
    @Override
    public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_detail_right_card, null);
        rcv_common = (RecyclerView) view.findViewById(R.id.rcv_order_detail);
        rcv_order_detail = (RecyclerView) view.findViewById(R.id.rcv_order_detail_content);
        rcv_common.setHasFixedSize(true);
        rcv_common.setNestedScrollingEnabled(false);
        rcv_order_detail.setHasFixedSize(true);
        rcv_order_detail.setNestedScrollingEnabled(false);

        btRevert = (Button) view.findViewById(R.id.revert);
        // initData runs before the adapters are made, so each adapter is built on lists that
        // already hold the current order data.
        initData();

        rcv_common.setLayoutManager(new LinearLayoutManager(getActivity()));
        commonAdapter = new CommonAdapter(arrays, getContext());
        rcv_common.setAdapter(commonAdapter);

        detailListAdapter = new DetailListAdapter(detailList, getContext());
        detailListAdapter.setTitle(getTitles());
        rcv_order_detail.setLayoutManager(new LinearLayoutManager(getActivity()));
        rcv_order_detail.setAdapter(detailListAdapter);

        btRevert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without order data there is nothing to reverse, so the click is ignored.
                if (responseBean == null || responseBean.order == null) {
                    return;
                }
                String mContent_tips = "";
                // A non-empty isUse other than "0" means some benefit has already been used and
                // picks the stronger warning; null, empty or "0" gives the plain one.
                if (!CommonUtil.isNullOrEmpty(responseBean.order.isUse) && !responseBean.order.isUse.equals("0")) {
                    mContent_tips = "注意：已有权益被使用，确认全单反结账吗？ 确认后，相关权益内容会被清空";
                } else {
                    mContent_tips = "注意：确认后相关权益内容会被清空";
                }
                // The dialog shows the order price, the same value that is sent as the refund
                // amount below.
                tipContentDialog.setTitle("反结账")
                        .setContent(responseBean.order.price)
                        .setContent_tips(mContent_tips)
                        .setOnClickListener(new TipContentDialog.OnClickListener() {
                            @Override
                            public void onConfirm() {
                                showLoadDialog("反结账中");
                                QuickPayRefundBean quickPayRefundBean = new QuickPayRefundBean();
                                quickPayRefundBean.refundPrice = responseBean.order.price;
                                quickPayRefundBean.oid = responseBean.order.oid;
                                // The request refunds the full order.price with type "6" and is
                                // tied to the order by its oid.
                                quickPayRefundBean.type = "6";
                                RequestCollection.QuickPayRefund(new HttpCallBack() {
                                    @Override
                                    public void back(JSONObject object, String source) {

                                    }

                                    @Override
                                    public void updateUI(int backCode, String msg) {
                                        // The loading dialog closes on both outcomes. backCode 0
                                        // counts as success; any other code shows the message
                                        // after the failure prefix and leaves the confirmation
                                        // dialog open.
                                        dismissLoadDialog();
                                        if (backCode == 0) {
                                            tipContentDialog.dismiss();
                                            updateData();
                                            CommonUtil.showToast("反结账成功");
                                        } else {
                                            CommonUtil.showToast("反结账失败：" + msg);
                                        }
                                    }
                                }, quickPayRefundBean);
                            }

                            @Override
                            public void onCancel() {
                                // Cancelling only closes the dialog; no request is sent.
                                tipContentDialog.dismiss();
                            }
                        });
                tipContentDialog.showDialog();
            }
        });
        tipContentDialog = new TipContentDialog(getContext());
        return view;
    }

    @Override
    public void onRefresh() {
        initData();
    }

    @Override
    public String[] getTitles() {
        // Three headers for the three strings in each row: item name, count and use status.
        return new String[]{"权益内容", "数量", "使用状态"};
    }

    private void initData() {
        // Returns before touching the views or lists when no order data has arrived.
        if (responseBean == null || responseBean.order == null) {
            return;
        }
        // The summary entries are rebuilt from scratch on each call.
        arrays.clear();
        arrays.put("订单号：", CommonUtil.changeNullToLine(responseBean.order.oid));
        arrays.put("下单时间：", CommonUtil.getYearDayHourMinbyTime(responseBean.order.createTime));
        arrays.put("权益卡名称：", CommonUtil.changeNullToLine(responseBean.order.equityCardName));
        arrays.put("手机号：", CommonUtil.changeNullToLine(responseBean.order.mobile));
        arrays.put("会员姓名：", CommonUtil.changeNullToLine(responseBean.order.memberName));
        arrays.put("支付金额：", "¥" + CommonUtil.changeNullToLine(responseBean.order.payment));
        String desc = "";
        // Names are joined with slashes and the last slash is removed, so "A" and "B" give "A/B";
        // a null or empty payList leaves desc empty for changeNullToLine.
        if (responseBean.payList != null && responseBean.payList.size() > 0) {
            Iterator<OrderDetailResponseBean.PayList> it = responseBean.payList.iterator();
            while (it.hasNext()) {
                desc += it.next().name + "/";
            }
            desc = desc.substring(0, desc.length() - 1);
        }

        arrays.put("支付方式：", CommonUtil.changeNullToLine(desc));
        arrays.put("支付状态：", CommonUtil.changeNullToLine(responseBean.order.orderStatusName));
        arrays.put("操作人：", CommonUtil.changeNullToLine(responseBean.order.staffName));

        // Only status "4" shows the revert button; any other status hides it, so a reload whose
        // status is no longer "4" hides the button.
        if (responseBean.order.status.equals("4")) {
            btRevert.setVisibility(View.VISIBLE);
        } else {
            btRevert.setVisibility(View.GONE);
        }
        // A null or empty item list ends the method here, before detailList is cleared.
        if (responseBean.orderDetail.item == null || responseBean.orderDetail.item.size() < 1) {
            return;
        }
        detailList.clear();
        // One row per item, in list order, with the three columns named by getTitles.
        for (int i = 0; i < responseBean.orderDetail.item.size(); i++) {
            DataBean dataBean = new DataBean();
            List<String> goodDetail = new ArrayList<>();
            goodDetail.add(responseBean.orderDetail.item.get(i).name);
            goodDetail.add(responseBean.orderDetail.item.get(i).num);
            goodDetail.add(responseBean.orderDetail.item.get(i).useStatus);

            dataBean.data = goodDetail;
            detailList.add(dataBean);
        }
    }

    /**
     * 显示加载dialog
     */
    public void showLoadDialog(String message) {
        // Uses the shared LoadDialogUtil instance with this fragment's activity; the request
        // callback closes it through dismissLoadDialog.
        LoadDialogUtil.getInstance().showLoadDialog(getActivity(), message);
    }

    /**
     * 隐藏加载dialog
     */
    public void dismissLoadDialog() {
        LoadDialogUtil.getInstance().dismissLoadDialog();
    }

    /**
     * 销毁页面，关闭提示弹窗
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers the case where createView never ran; dismissing here keeps the
        // dialog from staying on screen after the page is destroyed.
        if (tipContentDialog != null) {
            tipContentDialog.dismiss();
        }
    }
}
