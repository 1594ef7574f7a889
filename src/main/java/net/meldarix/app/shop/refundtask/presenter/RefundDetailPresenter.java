/*
 * Connects the refund detail screen to RefundAuditModel, both to load a refund's items and to
 * refund a single item. requestData shows the loading dialog and forwards the model's hint and
 * item list to the view, closing the dialog when the items arrive. requestRefund first rejects an
 * empty serial id with a hint. It then shows the dialog and passes the model's success flag and
 * message to the caller's callback. After removeView drops the view and the model, later requests
 * return early.
 */
package net.meldarix.app.shop.refundtask.presenter;

import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.entity.Refund;
import net.meldarix.app.shop.refundtask.RefundAuditContract;
import net.meldarix.app.shop.refundtask.model.RefundAuditModel;

public class RefundDetailPresenter implements RefundAuditContract.RefundPresenter {

    private RefundAuditContract.RefundView mRefundView;
    private RefundAuditModel mModel;

    public RefundDetailPresenter(RefundAuditContract.RefundView view) {
        this.mRefundView = view;
        this.mModel = new RefundAuditModel();
    }

    @Override
    public void start() {
    }

    @Override
    public void removeView() {
        mRefundView = null;
        mModel = null;
    }

    @Override
    public void requestData(String oid) {
        if (mRefundView == null || mModel == null) {
            return;
        }
        mRefundView.showLoadDialog(R.string.loading);

        mModel.httpRefundDetail(oid, new RefundAuditContract.Model.RefundDetailCallBack() {
            @Override
            public void hintMessage(String msg) {
                if (mRefundView != null) {
                    mRefundView.hintMessage(msg);
                }
            }

            @Override
            public void getRefundItems(List<Refund.RefundItem> data) {
                if (mRefundView != null) {
                    mRefundView.dismissLoadDialog();
                    mRefundView.refreshAdapter(data);
                }
            }
        });
    }

    @Override
    public void requestRefund(String serialId, final RefundResultCallBack refundResultCallBack) {
        // A null or empty serial id never reaches the model. The check runs before the view/model
        // check, so the hint still appears whenever a view is attached.
        if (serialId == null || serialId.length() <= 0) {
            if (mRefundView != null) {
                mRefundView.hintMessage("此条信息有误，请重新获取信息");
            }
            return;
        }
        if (mRefundView == null || mModel == null) {
            return;
        }
        mRefundView.showLoadDialog(R.string.loading);

        mModel.httpRefund(serialId, new RefundAuditContract.Model.RefundResultCallBack() {
            @Override
            public void isRefundSuccess(boolean isSuccess, String hint) {
                if (mRefundView != null) {
                    mRefundView.dismissLoadDialog();
                }
                // The caller's callback runs even after removeView; only the dialog dismissal
                // depends on the view still being attached.
                refundResultCallBack.isRefundSuccess(isSuccess, hint);
            }
        });
    }
}
