/*
 * Runs the order-list and order-detail requests of PrepaidModeOrderModel for the list screen,
 * showing the loading dialog before each one and closing it when the model answers. Results go not
 * to the view's own methods but to the callback object the caller passed with the request, so each
 * caller decides what to do with them. After removeView the model is null, so new requests return
 * at once. Answers that arrive after the view is gone are dropped without reaching the caller's
 * callback.
 */
package net.meldarix.app.shop.prepaidmodeordertask.presenter;

import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.entity.CounterCheck;
import net.meldarix.app.shop.prepaidmodeordertask.PrepaidModeOrderContract;
import net.meldarix.app.shop.prepaidmodeordertask.model.PrepaidModeOrderModel;

/**
 * Presenter of the prepaid-mode order list: wraps each model request with the loading dialog and
 * hands the result to the callback passed with the request.
 */
public class PrepaidModeOrderPresenter implements PrepaidModeOrderContract.Presenter {

    private PrepaidModeOrderContract.View mView;
    private PrepaidModeOrderModel mModel;

    public PrepaidModeOrderPresenter(PrepaidModeOrderContract.View view) {
        this.mView = view;
        mModel = new PrepaidModeOrderModel();
    }

    @Override
    public void start() {

    }

    @Override
    public void removeView() {
        mView = null;
        mModel = null;
    }

    @Override
    public void setRequestOrderList(final boolean init, long beginTime, long endTime, String key, int pageIndex, final OrderListResult result) {
        // Checked before the dialog is shown, so a request after removeView opens no dialog that
        // nothing would close.
        if (mModel == null) {
            return;
        }
        if (mView != null) {
            mView.showLoadDialog(R.string.neting);
        }
        // init is not sent to the model; it is handed back unchanged with the results for the
        // caller to use.
        mModel.setRequestOrderList(beginTime, endTime, key, pageIndex, new PrepaidModeOrderContract.Model.OrderListData() {
            @Override
            public void getSuccess(List<CounterCheck> prepaidOrders, String firstOid, String lastOid, int pageCount) {
                if (mView == null) {
                    return;
                }
                mView.dismissLoadDialog();
                if (result != null) {
                    result.getOrderList(init, prepaidOrders, firstOid, lastOid, pageCount);
                }
            }

            @Override
            public void getFailure(String msg) {
                if (mView == null) {
                    return;
                }
                mView.dismissLoadDialog();
                // Null or empty messages give no toast, but the caller is still told of the error.
                if (msg != null && msg.length() > 0) {
                    mView.showToast(msg);
                }
                if (result != null) {
                    result.requestError();
                }
            }
        });
    }

    @Override
    public void setRequesetDetail(String oid, final OrderDetailResult detailResult) {
        if (mModel == null) {
            return;
        }
        if (mView != null) {
            mView.showLoadDialog(R.string.neting);
        }
        mModel.setRequesetDetail(oid, new PrepaidModeOrderContract.Model.OrderDetailResult() {
            @Override
            public void success() {
                if (mView == null) {
                    return;
                }
                mView.dismissLoadDialog();
                if (detailResult != null) {
                    detailResult.success();
                }
            }

            @Override
            public void error(String msg) {
                if (mView == null) {
                    return;
                }
                mView.dismissLoadDialog();
                // Unlike the list failure, no toast is shown here; the message is only passed on
                // to the caller.
                if (detailResult != null) {
                    detailResult.error(msg);
                }
            }
        });
    }
}
