/*
 * Defines the MVP contract for an order details screen, keyed by an order id string. The presenter
 * receives an id for a detail request or a print request and hands it to the model. The model
 * reports back through OrderData or SF. A successful detail load carries the order, a checkout
 * flag, a payment total, discount, return, member and payment data. The view's getData takes that
 * same set in the same order, so a presenter can pass the values straight through.
 */
package net.meldarix.app.shop.prepaidmodeordertask;

import androidx.annotation.NonNull;

import java.util.List;

import net.meldarix.app.shop.base.BasePresenter;
import net.meldarix.app.shop.base.BaseView;
import net.meldarix.app.shop.entity.Discount;
import net.meldarix.app.shop.entity.Order;
import net.meldarix.app.shop.entity.Pay;
import net.meldarix.app.shop.entity.ReturnDish;
import net.meldarix.app.shop.entity.VipMember;

public interface PrepaidModeOrder2DetailsContract {
    interface Model {
        /**
         * Detail results arrive asynchronously through the callback rather than as a return value,
         * and orderData is declared non-null.
         */
        void setRequesetDetail(String oid, @NonNull OrderData orderData);

        /**
         * Print outcome is reported only as success or a failure message through SF; no data comes
         * back.
         */
        void sendPrintOrder(String oid, @NonNull SF orderData);


        interface OrderData {
            void successData(Order order, boolean isCheckOut, double paymentTotal, List<Discount> orderDiscountList, List<ReturnDish> backList, VipMember vipMember, List<Discount> totalDiscountList, List<Pay> payList);

            void failureData(String message);
        }

        interface SF {

            void success();

            void failure(String msg);
        }
    }

    interface View extends BaseView {
        /**
         * Same parameter list and order as OrderData.successData, so the two must be changed
         * together.
         */
        void getData(Order order, boolean isCheckOut, double paymentTotal, List<Discount> orderDiscountList, List<ReturnDish> backList, VipMember vipMember, List<Discount> totalDiscountList, List<Pay> payList);

        void showToast(String message);

    }

    interface Presenter extends BasePresenter {
        void setRequesetDetail(String oid);

        void sendPrintOrder(String oid);

    }
}
