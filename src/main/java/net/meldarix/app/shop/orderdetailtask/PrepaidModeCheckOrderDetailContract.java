package net.meldarix.app.shop.orderdetailtask;

import androidx.annotation.NonNull;

import java.util.List;

import net.meldarix.app.shop.base.BasePresenter;
import net.meldarix.app.shop.base.BaseView;
import net.meldarix.app.shop.entity.Discount;
import net.meldarix.app.shop.entity.Order;
import net.meldarix.app.shop.entity.ReturnDish;
import net.meldarix.app.shop.entity.VipMember;
import net.meldarix.app.shop.fragment.RefundSelectFragment;

/**
 * MVP contract for the prepaid order detail screen: the View shows results, the Presenter takes UI
 * actions, and the Model performs the requests and reports back through callbacks.
 */
public interface PrepaidModeCheckOrderDetailContract {
    interface View extends BaseView {

        /**
         * Toast 提示
         *
         * @param msg
         */
        void showToast(String msg);

        /**
         * @param order
         * @param isZd
         * @param zdPrice
         * @param discountlist
         * @param goodsData
         * @param vipData
         * @param dishList
         * @param discountLists
         */
        void getOrderDtailData(
                Order order,
                boolean isZd, double zdPrice, List<Discount> discountlist,
                List<ReturnDish> goodsData,
                VipMember vipData,
                List<Discount> dishList, List<Discount> discountLists
        );
    }

    /**
     * For every method here, type 1 selects the prepaid online endpoints and any other value the
     * regular order endpoints.
     */
    interface Presenter extends BasePresenter {
        /**
         * 网络请求 订单详情 1：先付线上订单 2：常规订单
         *
         * @param oid
         * @param type
         */
        void sendOrderDetail(String oid, int type);

        /**
         * 发送操作 1：先付线上退款  2： 常规订单退款
         *
         * @param dish
         * @param type
         * @param option
         * @param num
         * @param reason
         */
        void sendOptionNet(ReturnDish dish, int type, int option, String num, String reason, RefundSelectFragment fragment);

        /**
         * 预付模式  退款界面
         *
         * @param mRefundDish
         * @param refundDishMode
         * @param discount
         */
        void sendeDiscountNet(final ReturnDish mRefundDish, int refundDishMode, String discount);

        /**
         * 线上退款进入人工退款界面请求reservePrice
         *
         * @param oid
         * @param successCall 回调reservePrice
         */
        void startReverse(String oid, SuccessCall successCall);

        /**
         * 退款成功之后打印小票
         *
         * @param oid
         */
        void sendPrintOrder(String oid);

        /**
         * Presenter-side callback gives only the success value, unlike the Model callback, which
         * also reports failure.
         */
        interface SuccessCall {
            void successCall(double reservePrice);
        }
    }

    interface Model {
        /**
         * @param order
         * @param isZd
         * @param zdPrice
         * @param discountlist
         * @param goodsData
         * @param vipData
         * @param dishList
         * @param discountLists
         */
        interface OrderDetailData {

            void success(Order order,
                         boolean isZd, double zdPrice, List<Discount> discountlist,
                         List<ReturnDish> goodsData,
                         VipMember vipData,
                         List<Discount> dishList, List<Discount> discountLists);

            void failure(String msg);
        }

        /**
         * Plain success or failure result for edit, discount and print requests.
         */
        interface SF {

            void success();

            void failure(String msg);
        }

        /**
         * Returns reservePrice on success, or the error message on failure.
         */
        interface SuccessCall {
            void successCall(double reservePrice);

            void failureCall(String msg);
        }

        /**
         * 网络请求 订单详情 1：先付线上订单 2：常规订单
         *
         * @param oid
         * @param type
         * @param orderDetailData
         */
        void sendOrderDetail(String oid, int type, @NonNull OrderDetailData orderDetailData);

        /**
         * 发送操作 1：先付线上退款  2： 常规订单退款
         *
         * @param dish
         * @param type
         * @param option
         * @param num
         * @param reason
         * @param callback
         */
        void sendOptionNet(ReturnDish dish, int type, int option, String num, String reason, @NonNull SF callback);

        /**
         * 预付模式  退款界面
         *
         * @param mRefundDish
         * @param refundDishMode
         * @param discount
         * @param callback
         */
        void sendeDiscountNet(final ReturnDish mRefundDish, int refundDishMode, String discount, @NonNull SF callback);

        /**
         * 线上退款进入人工退款界面请求reservePrice
         *
         * @param oid
         * @param successCall
         */
        void startReverse(String oid, SuccessCall successCall);

        /**
         * 退款成功之后打印小票
         *
         * @param oid
         * @param callback
         */
        void sendPrintOrder(String oid, @NonNull SF callback);
    }
}
