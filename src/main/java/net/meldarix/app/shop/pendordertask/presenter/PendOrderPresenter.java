/*
 * Drives the pending-order list screen: it loads the list through PendOrderModel, optionally
 * matched by a keyword, and discards an order with a reason. It shows a loading dialog for each
 * request and dismisses it in every callback. start loads with an empty keyword. After removeView
 * clears the view and model, new requests are ignored, and callbacks that arrive later return
 * without touching the view.
 */
package net.meldarix.app.shop.pendordertask.presenter;

import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.entity.Order;
import net.meldarix.app.shop.pendordertask.PendOrderContract;
import net.meldarix.app.shop.pendordertask.model.PendOrderModel;

/**
 * 挂单任务
 */
public class PendOrderPresenter implements PendOrderContract.Presenter {
    private PendOrderContract.View mPendOrderView;
    private PendOrderModel mPendOrderModel;

    public PendOrderPresenter(PendOrderContract.View mPendOrderView) {
        this.mPendOrderView = mPendOrderView;
        mPendOrderModel = new PendOrderModel();
    }

    @Override
    public void start() {
        sendPendOrderHttp("");
    }

    /**
     * 通过挂单id，丢弃原因丢弃挂单
     * @param pendId 挂单id
     * @param discardReason 丢弃原因
     */
    @Override
    public void sendDiscardReason(String pendId, String discardReason) {
        if (mPendOrderModel != null && mPendOrderView != null) {
            mPendOrderView.showLoadDialog(R.string.neting);
            // The model sends nothing for a null or empty pendId, and discardPendResult is then
            // never called.
            mPendOrderModel.getDiscardPendOrder(pendId, discardReason, new PendOrderContract.Model.DiscardPendOrderCallBack() {
                @Override
                public void discardPendResult(boolean result) {
                    if (mPendOrderView == null) {
                        return;
                    }
                    mPendOrderView.dismissLoadDialog();
                    mPendOrderView.showDiscardResult(result);
                }
            });
        }
    }

    /**
     * 按照关键词搜索挂单列表
     * @param content 搜索内容
     */
    @Override
    public void sendSearchResult(String content) {
        // A null keyword becomes an empty one, which is the same request start makes.
        if (content == null) {
            content = "";
        }
        sendPendOrderHttp(content);
    }

    @Override
    public void removeView() {
        mPendOrderView = null;
        mPendOrderModel = null;
    }

    //拉取订单数据，并做展示
    private void sendPendOrderHttp(String content) {
        if (mPendOrderModel != null && mPendOrderView != null) {
            mPendOrderView.showLoadDialog(R.string.neting);
            mPendOrderModel.getPendOrderData(content, new PendOrderContract.Model.PendOrderCallBack() {
                @Override
                public void pendOrderData(List<Order> pendOrderList) {
                    if (mPendOrderView == null) {
                        return;
                    }
                    mPendOrderView.dismissLoadDialog();
                    mPendOrderView.showPendOrderList(pendOrderList);
                }

                @Override
                public void errorMessage(String error) {
                    if (mPendOrderView == null) {
                        return;
                    }
                    mPendOrderView.dismissLoadDialog();
                    // An empty message is not shown; only the dialog is closed.
                    if (error != null && error.length() > 0) {
                        mPendOrderView.showHttpErrorMsg(error);
                    }
                }

                @Override
                public void noPendOrder() {
                    if (mPendOrderView == null) {
                        return;
                    }
                    mPendOrderView.dismissLoadDialog();
                    mPendOrderView.showNoPendHint();
                }
            });
        }
    }
}
