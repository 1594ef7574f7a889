/*
 * Connects the refund-audit list screen to RefundAuditModel and orders the refunds it returns.
 * requestData shows the loading dialog, asks the model for the list, and forwards hints and
 * results to the view. It closes the dialog when the list arrives. After removeView clears both
 * the view and the model, requestData returns at once, and callbacks from requests already sent do
 * nothing.
 */
package net.meldarix.app.shop.refundtask.presenter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.entity.Refund;
import net.meldarix.app.shop.refundtask.RefundAuditContract;
import net.meldarix.app.shop.refundtask.model.RefundAuditModel;

public class RefundAuditPresenter implements RefundAuditContract.Presenter {

    private RefundAuditContract.View refundsView;
    private RefundAuditModel refundAuditModel;

    public RefundAuditPresenter(RefundAuditContract.View view) {
        this.refundsView = view;
        this.refundAuditModel = new RefundAuditModel();
    }

    @Override
    public void start() {
    }

    @Override
    public void removeView() {
        refundsView = null;
        refundAuditModel = null;
    }

    @Override
    public void requestData(int type, long start, long end, String oid) {
        if (!checkNoNull()) {
            return;
        }
        // The only dismissLoadDialog call is in getRefunds, so the dialog closes when the model
        // delivers the list.
        refundsView.showLoadDialog(R.string.loading);

        refundAuditModel.httpRefundList(type, start, end, oid, new RefundAuditContract.Model.RefundsCallBack() {
            @Override
            public void hintMessage(String msg) {
                if (refundsView != null) {
                    refundsView.hintMessage(msg);
                }
            }

            @Override
            public void getRefunds(List<Refund> data) {
                if (refundsView != null) {
                    refundsView.dismissLoadDialog();
                    refundsView.refreshAdapter(data);
                }
            }
        });
    }

    @Override
    public List<Refund> bubbleSort(List<Refund> list) {
        List<Refund> refunds = new ArrayList<>();
        // A list of zero or one entry is copied without sorting.
        if (list.size() <= 1) {
            refunds.addAll(list);
        } else {
            Refund[] a = list.toArray(new Refund[list.size()]);
            // Each outer pass moves the smallest remaining time to the end, so the inner loop
            // stops i places earlier.
            for (int i = 0; i < a.length - 1; i++) {
                for (int j = 0; j < a.length - i - 1; j++) {
                    try {
                        if (Long.parseLong(a[j].getOpenTableTime()) < Long.parseLong(a[j + 1].getOpenTableTime())) {
                            Refund temp = a[j];
                            a[j] = a[j + 1];
                            a[j + 1] = temp;
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
            refunds.addAll(Arrays.asList(a));
        }
        return refunds;
    }

    private boolean checkNoNull() {
        return refundsView != null && refundAuditModel != null;
    }
}
