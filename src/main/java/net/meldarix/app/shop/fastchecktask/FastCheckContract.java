package net.meldarix.app.shop.fastchecktask;

import androidx.annotation.NonNull;

import java.util.List;

import net.meldarix.app.shop.base.BasePresenter;
import net.meldarix.app.shop.base.BaseView;
import net.meldarix.app.shop.entity.Discount;
import net.meldarix.app.shop.entity.Order;
import net.meldarix.app.shop.entity.ReturnDish;

/**
 * Contract for the reverse-checkout screen: the view shows order details, the presenter drives
 * requests and the model talks to the server.
 */
public interface FastCheckContract {

    interface View extends BaseView {

        /**
         * 返回订单详情
         *
         * @param o         订单信息
         * @param list      订单优惠详情
         * @param total     优惠券分组之前的条目数
         */
        void getOrderDetailData(Order o, List<Discount> list, int total);

        /**
         * 弹出toast
         *
         * @param msg       内容
         */
        void showToast(String msg);

    }

    interface Presenter extends BasePresenter {

        /**
         * 获取订单详情
         *
         * @param orderId   订单ID
         */
        void sendOrderDetail(String orderId);

        /**
         * 点击优惠
         *
         * @param oid           订单ID
         * @param newPrice      新的总价
         * @param modify        优惠类型
         */
        void optOrderDiscount(String oid, String newPrice, int modify);

        /**
         * 处理是否收取服务费
         *
         * @param oid           订单ID
         * @param iseat         是否收取服务费
         */
        void optOrderService(String oid, int iseat);

        /**
         * 处理订单支付
         *
         * @param oid           订单ID
         * @param cash          现金
         * @param bank          刷卡
         * @param other         其他支付
         * @param vip           会员支付
         * @param reasonId      反结账理由ID
         * @param payCall       数据回调
         */
        void sendOrderPay(String oid, String cash, String bank, String other,String vip
                , String reasonId, @NonNull PayCall payCall);

        /**
         * Presenter-level payment callback, kept separate from the model's PayCall so the view
         * does not depend on the model.
         */
        interface PayCall {

            /**
             * 支付成功数据回调
             */
            void successCall();

            /**
             * 支付失败数据回调
             *
             * @param err   异常信息
             */
            void failureCall(String err);
        }
    }

    interface Model {

        /**
         * 获取订单详情
         *
         * @param orderId   订单ID
         * @param call      数据回调
         */
        void sendOrderDetail(String orderId, @NonNull OrderDetailData call);

        /**
         * 点击优惠
         *
         * @param oid           订单ID
         * @param newPrice      新的总价
         * @param modify        优惠类型
         * @param callBack      优惠回调
         */
        void sendOrderDiscountRequest(String oid, String newPrice, int modify, OrderDiscountCallBack callBack);

        /**
         * 处理是否收取服务费
         *
         * @param oid           订单ID
         * @param iseat         是否收取服务费
         * @param callBack      请求回调
         */
        void sendOrderServiceRequest(String oid, int iseat, OrderDiscountCallBack callBack);

        /**
         * 处理订单支付
         *
         * @param oid           订单ID
         * @param cash          现金
         * @param bank          刷卡
         * @param other         其他支付
         * @param vip           会员支付
         * @param reasonId      反结账理由ID
         * @param payCall       数据回调
         */
        void sendOrderPay(String oid, String cash, String bank, String other,String vip
                , String reasonId, @NonNull PayCall payCall);

        /**
         * Shared by the discount and service-fee requests; onSuccess hands back the requested
         * discount type or service option.
         */
        interface OrderDiscountCallBack {

            /**
             * 请求成功回调
             *
             * @param modify        优惠类型
             */
            void onSuccess(int modify);

            /**
             * 请求失败回调
             *
             * @param err           异常信息
             */
            void onFailure(String err);
        }

        /**
         * Delivers the parsed order, its discounts and its goods and packages together in one
         * call.
         */
        interface OrderDetailData {

            /**
             * 请求成功回调
             *
             * @param o             订单信息
             * @param list          优惠信息
             * @param goodsData     商品信息
             */
            void success(Order o, List<Discount> list
                    , List<ReturnDish> goodsData);

            /**
             * 请求失败回调
             *
             * @param err   异常信息
             */
            void failure(String err);
        }

        interface PayCall {

            /**
             * 请求成功回调
             */
            void successCall();

            /**
             * 请求失败回调
             *
             * @param err   异常信息
             */
            void failureCall(String err);
        }
    }
}
