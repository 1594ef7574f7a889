/*
 * Connects the prepaid-mode order-detail screen to its model. Each request method shows the view's
 * loading dialog and hands the call to the model with an anonymous callback. On reply, the
 * callback pushes data, a toast or a dialog dismissal back to the view. Calls that change the
 * order (gift, return, discount) reload the whole detail through sendOrderDetail on success. Every
 * callback rechecks mView, so replies that arrive after removeView touch no UI.
 */
package net.meldarix.app.shop.orderdetailtask.presenter;

import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.entity.Discount;
import net.meldarix.app.shop.entity.Order;
import net.meldarix.app.shop.entity.ReturnDish;
import net.meldarix.app.shop.entity.VipMember;
import net.meldarix.app.shop.fragment.RefundSelectFragment;
import net.meldarix.app.shop.orderdetailtask.PrepaidModeCheckOrderDetailContract;
import net.meldarix.app.shop.orderdetailtask.model.PrepaidModeCheckOrderDetailModel;

public class PrepaidModeCheckOrderDetailPresenter implements PrepaidModeCheckOrderDetailContract.Presenter {

    /**
     * Created in the constructor and cleared by removeView, after which every request method
     * returns without calling the model.
     */
    private PrepaidModeCheckOrderDetailModel mModel;
    private PrepaidModeCheckOrderDetailContract.View mView;


    public PrepaidModeCheckOrderDetailPresenter(PrepaidModeCheckOrderDetailContract.View mView) {
        this.mView = mView;
        mModel = new PrepaidModeCheckOrderDetailModel();
    }

    @Override
    public void start() {


    }

    @Override
    public void removeView() {
        // Called from the activity's onDestroy. Clearing the view lets in-flight callbacks skip UI
        // work, and clearing the model turns later request calls into no-ops.
        this.mView = null;
        this.mModel = null;
    }

    @Override
    public void sendOrderDetail(String mOid, int type) {
        if (mView != null) {
            mView.showLoadDialog(R.string.neting);
        }
        if (mModel != null) {
            mModel.sendOrderDetail(mOid, type, new PrepaidModeCheckOrderDetailContract.Model.OrderDetailData() {
                @Override
                public void success(Order mOrder, boolean hasZd, double zdAmount, List<Discount> mGoodDiscountList, List<ReturnDish> mGoodDataList, VipMember mVipMember, List<Discount> mOrderDiscountList, List<Discount> mPayList) {
                    if (mView != null) {
                        // The data is handed over before the dialog is dismissed, so the view's
                        // getOrderDtailData runs while the loading dialog is still up.
                        mView.getOrderDtailData(mOrder, hasZd, zdAmount, mGoodDiscountList, mGoodDataList, mVipMember, mOrderDiscountList, mPayList);
                    }
                    if (mView != null) {
                        mView.dismissLoadDialog();
                    }
                }

                @Override
                public void failure(String errorMsg) {
                    if (mView != null) {
                        // The model's error text is shown as-is, and the screen keeps whatever
                        // data it last displayed.
                        mView.showToast(errorMsg);
                    }
                    if (mView != null) {
                        mView.dismissLoadDialog();
                    }
                }
            });
        }
    }

    @Override
    public void sendOptionNet(ReturnDish returnDish, int type, int isTemporary, String count, String reasonId, RefundSelectFragment fragment) {
        if (mView != null) {
            mView.showLoadDialog(R.string.neting);
        }
        if (mModel != null) {
            // Gift, ungift and return operations all use this call; the activity tells them apart
            // only by isTemporary, count, reasonId and whether a fragment is passed.
            mModel.sendOptionNet(returnDish, type, isTemporary, count, reasonId, new PrepaidModeCheckOrderDetailContract.Model.SF() {
                @Override
                public void success() {
                    // Only the return flow passes a RefundSelectFragment; gift calls pass null, so
                    // there is nothing to close.
                    if (fragment != null) {
                        fragment.dismiss();
                    }
                    if (mView != null) {
                        // Success does not dismiss the loading dialog here; the follow-up
                        // sendOrderDetail's own callback dismisses it once the refreshed order
                        // arrives. type is passed through so the reload uses the same detail mode
                        // as the request that changed the order.
                        sendOrderDetail(returnDish.getOid(), type);
                    }
                }

                @Override
                public void failure(String errorMsg) {
                    if (mView != null) {
                        mView.showToast(errorMsg);
                    }
                    if (mView != null) {
                        mView.dismissLoadDialog();
                    }
                }
            });
        }
    }

    @Override
    public void sendeDiscountNet(ReturnDish returnDish, int type, String rate) {
        if (mView != null) {
            mView.showLoadDialog(R.string.neting);
        }
        if (mModel != null) {
            mModel.sendeDiscountNet(returnDish, type, rate, new PrepaidModeCheckOrderDetailContract.Model.SF() {
                @Override
                public void success() {
                    if (mView != null) {
                        // As with sendOptionNet, the dialog stays up until the reload's callback
                        // dismisses it.
                        sendOrderDetail(returnDish.getOid(), type);
                    }
                }

                @Override
                public void failure(String errorMsg) {
                    if (mView != null) {
                        mView.showToast(errorMsg);
                    }
                    if (mView != null) {
                        mView.dismissLoadDialog();
                    }
                }
            });
        }
    }

    @Override
    public void sendPrintOrder(String mOid) {
        if (mView != null) {
            mView.showLoadDialog(R.string.print_data);
        }
        if (mModel != null) {
            mModel.sendPrintOrder(mOid, new PrepaidModeCheckOrderDetailContract.Model.SF() {
                @Override
                public void success() {
                    if (mView != null) {
                        mView.showToast("打印数据已发送！");
                    }
                    if (mView != null) {
                        mView.dismissLoadDialog();
                    }
                }

                @Override
                public void failure(String errorMsg) {
                    if (mView != null) {
                        mView.showToast(errorMsg);
                    }
                    if (mView != null) {
                        mView.dismissLoadDialog();
                    }
                }
            });
        }
    }

    @Override
    public void startReverse(String mOid, SuccessCall successCall) {
        if (mModel != null) {
            // Unlike the other requests, this shows no loading dialog and reports success through
            // the caller's SuccessCall rather than the view; the activity decides from
            // makeUpPrices whether to continue.
            mModel.startReverse(mOid, new PrepaidModeCheckOrderDetailContract.Model.SuccessCall() {
                @Override
                public void successCall(double makeUpPrices) {
                    if (mView != null) {
                        successCall.successCall(makeUpPrices);
                    }
                }

                @Override
                public void failureCall(String errorMsg) {
                    // On failure only a toast appears and the caller's callback is never invoked,
                    // so the activity neither loads the detail nor closes.
                    if (mView != null) {
                        mView.showToast(errorMsg);
                    }
                }
            });
        }
    }
}
