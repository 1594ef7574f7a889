/*
 * Lists an order's print records and lets the user view each record's print data or ask the server
 * to reprint it. The response bean comes through setData, which may run before or after the view
 * exists. onCreateView feeds whatever bean is already held to the adapter, and setData pushes new
 * data only once the adapter exists. A successful reprint request has the activity callback, if
 * set, reload the order data.
 */
package net.meldarix.app.shop.orderdetail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.http.HttpCallBack;
import net.meldarix.app.shop.orderdetail.adapter.PrintRecorderAdapter;
import net.meldarix.app.shop.orderdetail.bean.OrderDetailResponseBean;
import net.meldarix.app.shop.printlogtask.view.PrinterOrderDetail;
import net.meldarix.app.shop.requestCollection.RequestCollection;
import net.meldarix.app.shop.requestCollection.beans.PrintAgainRequestBean;
import net.meldarix.app.shop.utils.CommonUtil;
import net.meldarix.app.shop.utils.LoadDialogUtil;
import net.meldarix.app.shop.widget.SwipeRecycler;

import org.json.JSONObject;

/**
 * 打印记录
 */

public class PrintRecorderFragment extends Fragment {
    private View root;
    private OrderDetailResponseBean responseBean;
    private SwipeRecycler rcv;
    private PrintRecorderAdapter adapter;
    /**
     * Optional; when null, a successful reprint only shows the toast and nothing is reloaded.
     */
    private OrderDetailActivity.OrderActivityCallBack orderActivityCallBack;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_print_recorder, null);
        rcv = root.findViewById(R.id.rcv);
        rcv.setDispatchEvent(false);
        rcv.addItemDecoration(new DividerItemDecoration(getActivity(),DividerItemDecoration.VERTICAL));
        adapter = new PrintRecorderAdapter(getActivity(), new PrintRecorderAdapter.OnItemClickListener() {
            @Override
            public void onDetailClick(int position) {
                // The position indexes responseBean.printerDataList directly, so the adapter rows
                // must match that list one to one and in order.
                new PrinterOrderDetail().show(getFragmentManager(), responseBean.printerDataList.get(position).printData);
            }

            @Override
            public void onReprintClick(int position) {
                // The reprint request carries only the chosen record's eid and status.
                PrintAgainRequestBean requestBean = new PrintAgainRequestBean();
                OrderDetailResponseBean.PrinterDataList printerDataList = responseBean.printerDataList.get(position);
                requestBean.eid = printerDataList.eid;
                requestBean.status = printerDataList.status;
                // The dialog is dismissed in updateUI for both success and failure.
                showLoadingDialog("重打印发送中。。。");
                RequestCollection.RePrintRequest(new HttpCallBack() {
                    @Override
                    public void updateUI(int code, String message) {
                        dismissLoadingDialog();
                        // Only code 0 counts as success; any other code shows the server message
                        // after the failure prefix.
                        if (code == 0) {
                            CommonUtil.showToast("请求发送成功");
                            if (orderActivityCallBack != null) {
                                orderActivityCallBack.updateData();
                            }
                        } else {
                            CommonUtil.showToast("重打印失败：" + message);
                        }
                    }

                    @Override
                    public void back(JSONObject json, String msg) {

                    }
                }, requestBean);
            }
        });
        // The bean may not have arrived yet, in which case the adapter is given a null list.
        adapter.setData(responseBean != null ? responseBean.printerDataList : null, false);
        rcv.setAdapter(adapter);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
    }



    private void showLoadingDialog(String msg) {
        LoadDialogUtil.getInstance().showLoadDialog(getActivity(), msg);
    }

    private void dismissLoadingDialog() {
        LoadDialogUtil.getInstance().dismissLoadDialog();
    }



    public void setData(OrderDetailResponseBean responseBean) {
        this.responseBean = responseBean;
        if (adapter != null) {
            // Before onCreateView the adapter is null, and the stored bean is picked up there
            // instead. Unlike onCreateView, this path requires a non-null responseBean.
            adapter.setData(responseBean.printerDataList);
        }
    }

    public void setOrderActivityCallBack(OrderDetailActivity.OrderActivityCallBack orderActivityCallBack){
        this.orderActivityCallBack=orderActivityCallBack;
    }
}
