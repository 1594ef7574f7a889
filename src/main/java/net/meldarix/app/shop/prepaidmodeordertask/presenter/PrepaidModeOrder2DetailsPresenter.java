/*
 * Loads one order's detail through PrepaidModeOrder2DetailsModel and asks the server to print it,
 * showing a loading dialog around each call and handing results or messages to the view. The model
 * answers through callbacks. A successful detail load stores the order in mOrder, which getOrder
 * then returns. After removeView both the view and the model are null, so later calls only pass
 * their guard checks, and callbacks that arrive late skip every view update.
 */
package net.meldarix.app.shop.prepaidmodeordertask.presenter;

import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.entity.Discount;
import net.meldarix.app.shop.entity.Order;
import net.meldarix.app.shop.entity.Pay;
import net.meldarix.app.shop.entity.ReturnDish;
import net.meldarix.app.shop.entity.VipMember;
import net.meldarix.app.shop.prepaidmodeordertask.PrepaidModeOrder2DetailsContract;
import net.meldarix.app.shop.prepaidmodeordertask.model.PrepaidModeOrder2DetailsModel;

/**
 * 预付模式订单详情 (pos/order/getHistoryOrderDetail) and its server print; keeps the last loaded
 * order for the "查看订单" button.
 */
public class PrepaidModeOrder2DetailsPresenter implements PrepaidModeOrder2DetailsContract.Presenter {

    private PrepaidModeOrder2DetailsContract.View mView;
    private PrepaidModeOrder2DetailsModel mModel;
    /**
     * Replaced on each successful detail load; a failed load leaves the previous order in place.
     */
    private Order mOrder;

    public PrepaidModeOrder2DetailsPresenter(PrepaidModeOrder2DetailsContract.View view) {
        this.mView = view;
        mModel = new PrepaidModeOrder2DetailsModel();
    }

    @Override
    public void start() {

    }

    @Override
    public void removeView() {
        // Dropping both references makes callbacks that arrive later skip all view work, and makes
        // new requests do nothing.
        mView = null;
        mModel = null;
    }

    /**
     * The order of the last successful detail load, or null before one has arrived.
     */
    public Order getOrder() {
        return mOrder;
    }

    @Override
    public void setRequesetDetail(String oid) {
        if (mView != null) {
            mView.showLoadDialog(R.string.neting);
        }
        if (mModel != null) {
            mModel.setRequesetDetail(oid, new PrepaidModeOrder2DetailsContract.Model.OrderData() {
                @Override
                public void successData(Order order, boolean isCheckOut, double paymentTotal, List<Discount> orderDiscountList, List<ReturnDish> backList, VipMember vipMember, List<Discount> totalDiscountList, List<Pay> payList) {
                    // Stored before the view check, so the order is kept even when the view has
                    // already been removed.
                    mOrder = order;
                    if (mView != null) {
                        // The view gets the data before the dialog is closed; each callback path
                        // closes the dialog its request opened.
                        mView.getData(order, isCheckOut, paymentTotal, orderDiscountList, backList, vipMember, totalDiscountList, payList);
                        mView.dismissLoadDialog();
                    }
                }

                @Override
                public void failureData(String message) {
                    if (mView != null) {
                        mView.showToast(message);
                        mView.dismissLoadDialog();
                    }
                }
            });
        }
    }

    @Override
    public void sendPrintOrder(String oid) {
        if (mView != null) {
            mView.showLoadDialog(R.string.print_data);
        }
        if (mModel != null) {
            mModel.sendPrintOrder(oid, new PrepaidModeOrder2DetailsContract.Model.SF() {
                @Override
                public void success() {
                    if (mView != null) {
                        // The print callback carries no message on success, so the toast text is
                        // fixed here.
                        mView.showToast("打印成功");
                        mView.dismissLoadDialog();
                    }
                }

                @Override
                public void failure(String msg) {
                    if (mView != null) {
                        mView.showToast(msg);
                        mView.dismissLoadDialog();
                    }
                }
            });
        }
    }
}
