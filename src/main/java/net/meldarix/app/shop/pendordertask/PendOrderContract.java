/*
 * Declares the contract between screens, presenters and the data layer for pending orders: a list
 * screen and a detail screen, each with its own View and Presenter, plus one Model. Presenters
 * take user input such as search text, a discard code and reason, or an order id. The Model's
 * methods return nothing and report each outcome through the callback object passed in. The
 * callback methods carry the same data shapes as the View methods, for example a List<Order> for
 * pendOrderData and showPendOrderList, or a List<Discount> for discountList and getDiscount.
 */
package net.meldarix.app.shop.pendordertask;

import java.util.List;

import net.meldarix.app.shop.base.BasePresenter;
import net.meldarix.app.shop.base.BaseView;
import net.meldarix.app.shop.entity.Discount;
import net.meldarix.app.shop.entity.Order;
import net.meldarix.app.shop.entity.ReturnDish;

public interface PendOrderContract {
    interface View extends BaseView {
        void showPendOrderList(List<Order> list);

        void showNoPendHint();

        void showHttpErrorMsg(String msg);

        void showDiscardResult(boolean isSuccessful);
    }

    interface Presenter extends BasePresenter {
        void sendSearchResult(String string);

        /**
         * Takes the discard reason as a code plus a text message, while Model.getDiscardPendOrder
         * takes an order id and a single reason string.
         */
        void sendDiscardReason(String code,String msg);
    }

    interface DetailView extends BaseView {
        void showPrintResult(boolean isSuccessful);

        void showPendOrderDetailList(List<ReturnDish> returnDists);

        void showPendOrderDetail(Order order);

        void showNoPendHint();

        void showHttpErrorMsg(String errorMsg);

        void getDiscount(List<Discount> discount);
    }

    interface DetailPresenter extends BasePresenter {
        void sendPendDetail(String string);

        void sendPrintOrder(String string);
    }

    interface Model {

        /**
         * Each Model call delivers its result only through the given callback, so callers must
         * pass a non-null callback to see any outcome.
         */
        void getPrintResult(String orderId,PrintOrderCallBack callBack);

        void getDiscardPendOrder(String oid,String cancelReason, DiscardPendOrderCallBack callBack);

        void getPendOrderDetail(String oid, PendDetailCallBack callBack);

        void getPendOrderData(String shopId, PendOrderCallBack callBack);

        interface PrintOrderCallBack {
            void printResult(boolean isSuccessful);
        }

        //自定义废单回调接口
        interface DiscardPendOrderCallBack {

            void discardPendResult(boolean isSuccessful);
        }

        //自定义挂单数据回调接口
        interface PendOrderCallBack {
            void pendOrderData(List<Order> pendOrders);

            void noPendOrder();

            void errorMessage(String errorMessage);
        }
        //自定义订单详情回调接口
        interface PendDetailCallBack {
            /**
             * The detail callback splits one request's data into item rows, the order header,
             * discounts, an empty case and an error, matching DetailView's separate show methods.
             */
            void pendOrderDetailList(List<ReturnDish> returnDishList);

            void pendOrderDetail(Order order);

            void noPendOrder();

            void errorMessage(String errorMessage);

            void discountList(List<Discount> discountList);
        }

    }
}
