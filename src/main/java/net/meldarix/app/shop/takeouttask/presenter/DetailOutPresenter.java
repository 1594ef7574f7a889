/*
 * Loads one delivery order with its returned dishes for the detail screen, either the latest order
 * or one chosen by id. Both requests check that the view and model are attached and show a loading
 * dialog. In the model callback, each passes the order and dishes to getOrderData, then dismisses
 * the dialog.
 */
package net.meldarix.app.shop.takeouttask.presenter;

import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.entity.DeliveryOrders;
import net.meldarix.app.shop.entity.ReturnDish;
import net.meldarix.app.shop.takeouttask.TakeOutContract;
import net.meldarix.app.shop.takeouttask.TakeOutModel;

public class DetailOutPresenter implements TakeOutContract.DetailPresenter {

    private TakeOutContract.DetailView mDetailView;
    private TakeOutModel mTakeOutModel;

    public DetailOutPresenter(TakeOutContract.DetailView view) {
        this.mDetailView = view;
        mTakeOutModel = new TakeOutModel();
    }

    @Override
    public void removeView() {
        mDetailView = null;
        // After this, checkNoNull blocks any new requests. Callbacks still in flight find a null
        // view and do nothing.
        mTakeOutModel = null;
    }

    @Override
    public void start() {

    }

    @Override
    public void sendLastOrder() {
        if (checkNoNull()) {
            mDetailView.showLoadDialog(R.string.loading);
            mTakeOutModel.httpLastOrder(new TakeOutContract.Model.LastOrderCallBack() {
                @Override
                public void jsonData(DeliveryOrders deliveryOrder, List<ReturnDish> dishes) {
                    // Returns when removeView ran during the request, so a detached view is never
                    // touched.
                    if (mDetailView == null) return;
                    mDetailView.getOrderData(deliveryOrder, dishes);
                    mDetailView.dismissLoadDialog();
                }
            });
        }
    }

    @Override
    public void sendOrderDetail(String orderId) {
        // orderId goes to the model unchecked. The display steps that follow match sendLastOrder.
        if (checkNoNull()) {
            mDetailView.showLoadDialog(R.string.loading);
            mTakeOutModel.httpOrderDetail(orderId, new TakeOutContract.Model.OrderDetailCallBack() {
                @Override
                public void jsonData(DeliveryOrders deliveryOrder, List<ReturnDish> dishes) {
                    if (mDetailView == null) return;
                    mDetailView.getOrderData(deliveryOrder, dishes);
                    mDetailView.dismissLoadDialog();
                }
            });
        }
    }

    private boolean checkNoNull() {
        return mDetailView != null && mTakeOutModel != null;
    }
}
