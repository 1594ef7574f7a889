/*
 * Declares the View, Model and Presenter interfaces for the order checkout screen. The Model sends
 * requests and reports back through the callback interfaces nested in it rather than through
 * return values. The View exposes the hooks that display results, errors and navigation. None of
 * the three interfaces has an access modifier, so only code in the checktask package can implement
 * or refer to them.
 */
package net.meldarix.app.shop.checktask;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import net.meldarix.app.shop.base.BasePresenter;
import net.meldarix.app.shop.base.BaseView;
import net.meldarix.app.shop.entity.Coupon;
import net.meldarix.app.shop.entity.Credit;
import net.meldarix.app.shop.entity.Discount;
import net.meldarix.app.shop.entity.Order;
import net.meldarix.app.shop.entity.Pay;
import net.meldarix.app.shop.entity.ReturnDish;
import net.meldarix.app.shop.entity.TableCard;
import net.meldarix.app.shop.entity.VipMember;
import net.meldarix.app.shop.manager.PrinterManager;
import net.meldarix.app.shop.utils.LocationUtil;

import org.json.JSONObject;

public class CheckContract {


    /**
     * Display side of the contract; it also hands out its Activity through getActivity for code
     * that needs a Context.
     */
    interface View extends BaseView {
        void setOrder(Order o);
        void showHintText(String text);

        void detailRefreshView(Order order);
        void finishActivity();
        void refreshDiscountAdapter(List<Discount> discounts, int type);
        Activity getActivity();
        /**
         * The two flags tell the view whether coupons and integral were returned by the
         * cancellation, so it can report each separately.
         */
        void cancelSuccess(boolean ifReturnCoupons, boolean ifReturnIntegral);
        void cancelError(String message);
        void useSuccess(boolean isCoupon);
        void useError(String message);
        void setVipMember(VipMember vipMember);
        void goToOrderActivity();
        /**
         * LinkedHashMap keeps its keys in insertion order, so dishes grouped per key are shown in
         * the order the caller added them.
         */
        void couponFood(LinkedHashMap<String, List<ReturnDish>> dishInfo,Coupon coupon);
        void showHideDialog(Coupon coupon);
        /**
         * The payMap and payList pair is passed back unchanged through checkOrder, judgeBankPay,
         * requestDianBaiQuScanCodeSuccess and requestPayOnlineCode. The view therefore gets the
         * payment breakdown with each result instead of keeping its own copy.
         */
        void checkOrder(int type, int payId, HashMap<Integer, Double> payMap, List<Pay> payList);
        void judgeBankPay(PrinterManager printerManager, HashMap<Integer, Double> payMap, List<Pay> payList, String fOrderId, String memberId);
        void CheckoutSuccessful();
        void refreshpay();
        void setJFText(boolean amount);
        void goToJFSwipeActivity(String amount);
        void requestDianBaiQuScanCodeSuccess(String text, int type,HashMap<Integer, Double> payMap, List<Pay> payList);
        void requestDianBaiQuScanCodeWait();
        void clickDianBaiQuBank();
        void setMerchantCodeAndOrg(String merchantCode);
        void dismissSetTableNumDialog();
        void scanCodeClick();
        void requestPayOnlineCode(int payWay,HashMap<Integer, Double> payMap, List<Pay> payList);
    }

    /**
     * Request side; every method returns void and delivers its outcome only through the callback
     * argument it takes.
     */
    interface Model {
        void sendOrderDetailRequest(String shopOid, OrderDetailCallBack callBack);
        interface OrderDetailCallBack {
            /**
             * Delivers all five parts of the order detail in one call, so the receiver can refresh
             * lists, coupons, members and the order together.
             */
            void onSuccess(List<ReturnDish> returnDishList, List<Discount> discountList, List<Coupon> couponList, List<VipMember> vipMemberList, Order order);
            void onFailure(String message);
        }


        void sendVipOrderDetailRequest(String shopOid, String vipId, int payId, String url, OnSuccessCallBack callBack);
        void sendOrderDiscountRequest(String shopOid, String shopId, int discount, OrderDiscountCallBack callBack);
        /**
         * Shared by the discount, service, bill and table-number requests. The int passed to
         * onSuccess is the only value any of them reports back.
         */
        interface OrderDiscountCallBack {
            void onSuccess(int type);
            void onFailure(String message);
        }


        void sendOrderServiceRequest(String shopOid, int service, OrderDiscountCallBack callBack);



        void unlockOrder(String shopOid, OnSuccessCallBack callBack);
        /**
         * Extends OnFailureCallBack, so every implementer must handle both outcomes. JFMessage and
         * DianBaiQuScanCodeCallBack follow the same pattern.
         */
        interface OnSuccessCallBack extends OnFailureCallBack {
            void onSuccess();
        }

        interface OnFailureCallBack {
            void onFailure(String message);
        }

        void sendOrderBillRequest(String shopOid, String shopId, int memberId, OrderDiscountCallBack callBack);
        void sendCheckOrderRequest(HashMap<String, String> map, CheckOrderCallBack callBack);
        interface CheckOrderCallBack {
            void onSuccess(JSONObject jsonObject);
            void onFailure(String message);
        }


        void getOrderPayByOid(String orderId,GetOrderPayByOidCall call);

        interface GetOrderPayByOidCall {
            void successCall(List<Pay> payList);
            void failureCall(String message);
        }

        void scanCodePayment(String shopOid, String authCode, String shopId,String money, ScanCodePaymentCall call);

        interface ScanCodePaymentCall {
            /**
             * Unlike most callbacks here, success carries three values: order type, pay type and a
             * transaction number string.
             */
            void successCall(int orderType,int payType,String transactionNo);
            void failureCall(String message);
        }

        void requestJFId(String shopOid, JFId callBack);
        interface JFId {
            /**
             * Only a success path is declared; a failed request cannot be reported through this
             * interface. TableNumberCall and MemberInfoCallback also lack a failure method.
             */
            void getShopIDAndUid(String shopOid);
        }

        void requestJFMessage(String shopId, String uid, String brandId, JFMessage callBack);
        interface JFMessage extends OnFailureCallBack {
            void getMessage(String message);
        }


        void sendUseIntegralRequest(int useintegral, String shopOid, String vipId, IntegralCallBack callBack);
        interface IntegralCallBack {
            void onSuccess(int score);
            void onFailure(String message);
        }

        void sendCancelIntegralRequest(String shopOid, OnSuccessCallBack callBack);

        void requestDianBaiQuScanCodeNet(boolean ifGetOrgJump,String shopId, String shopOid, LocationUtil.Address address, String merchantCode, String scanCode, DianBaiQuScanCodeCallBack callBack);
        /**
         * Besides success with an order id and failure, this can report waitMethod, a third state
         * the view mirrors with requestDianBaiQuScanCodeWait.
         */
        interface DianBaiQuScanCodeCallBack extends OnFailureCallBack{
            void success(String orderId);
            void waitMethod();
        }


        void httpTableNumberData(TableNumberCall call);
        interface TableNumberCall{
            void tableNumber(List<TableCard> tableCards);
        }


        void httpVipCheckCode(String oid,VerifyCodeCheckCall call);
        interface VerifyCodeCheckCall{
            void verifyCodeToken(String token);
            void verifyCodeError(String message);
        }

        void httpVipVerifyCode(String token,String shopId,String code,VipPayVerifyCall call);
        interface VipPayVerifyCall{
            /**
             * Success and failure both arrive through this one method, told apart by the boolean;
             * there is no separate error method.
             */
            void verifyCodeSuccess(boolean isSuccess,String accountToken);
        }

        void getMemberInfoPrinter(String oid,MemberInfoCallback call);
        interface MemberInfoCallback{
            void onData(JSONObject jsonObject);
        }

        /**
         * Takes no callback, so the caller receives no result or error from this request.
         */
        void sendPrintRequest(String shopOid);

        void sendSetTableNumRequest(String orderId, String tableNumber, OrderDiscountCallBack callBack);

    }

    /**
     * Presenter methods that share a name with Model methods use different parameters:
     * scanCodePayment takes an int payId where the Model takes a money string.
     */
    interface Presenter extends BasePresenter {
        void initData(Intent intent);
        List<Coupon> getShopCoupons();
        int discountOverFlow();
        void shopCouponOnClick(int isUse, Coupon coupon, String orderId);
        void initOtherPays(boolean deleteMemberPay);

        void sendOrderDetail();
        /**
         * Overloads the no-argument form. The extra flag and member id let a caller pass a resume
         * state and a member for the request.
         */
        void sendOrderDetail(boolean ifResume, int memberId);
        void unlockOrder(String orderId);
        void notifypay();

        void optOrderDiscount(String orderId, String shopId, int discount);
        void optOrderService(String orderId, int discount);
        void optVipOrderDetail(int payId);
        /**
         * Takes both payMap and payList along with password and ids, so one call carries
         * everything the checkout request needs.
         */
        void optCheckOrder(PrinterManager printerManager,HashMap<Integer, Double> payMap, List<Pay> payList, String memberId, String fOrderId, int payId, String orderId, String password);
        void optBillOrder(PrinterManager printerManager,String shopOid, String fOrderId, int memberId);

        void scanCodePayment(String shopOid, String authCode, int payId, String shopId,ScanCodePaymentCall call);

        interface ScanCodePaymentCall{
            /**
             * Narrower than the Model's ScanCodePaymentCall: it declares no failure method, so
             * failures must be handled inside the presenter.
             */
            void successCall(int orderType, int payType, String transactionNo);
        }

        void getOrderPayByOid(String orderId,GetOrderPayByOidCall call);
        interface GetOrderPayByOidCall{
            void successCall(List<Pay> payList);
            /**
             * Unlike the Model's version, failureCall takes no message, so the caller learns only
             * that the lookup failed.
             */
            void failureCall();
        }

        void hasJFPayment(String orderId);
        void useShopCoupon(Coupon coupon, String orderId, int payId, String url);
        List<ReturnDish> getReturnDishList();
        void cancelShopCoupon(Coupon coupon, String orderId);
        void optUseIntegral(int score, String orderId);
        void optCancelIntegral();
        void getJFMessage(String shopId, String uid, String brandId);
        void optPrint();

        void dianBaiQuScanCode(boolean ifGetOrgJump,String shopId, int payId,String scanCode, String orderId,HashMap<Integer, Double> payMap, List<Pay> payList);

        void printTheCashRegister(PrinterManager printerManager,ArrayList<Pay> payList);

        void sendVipCheckCode(String oid,VerifyCodePayCall call);
        interface VerifyCodePayCall{
            /**
             * Mirrors Model.VerifyCodeCheckCall method for method, so a presenter can pass results
             * straight through.
             */
            void verifyCodeToken(String token);
            void verifyCodeError(String message);
        }

        void sendVipVerifyCode(String token,String shopId,String code,VerifyCodeResultCall call);
        interface VerifyCodeResultCall{
            void verifyCodeSuccess(boolean isSuccess,String accountToken);
        }

        void sendTableNumberData(TableNumberResultCall call);
        interface TableNumberResultCall{
            void tableNumber(List<TableCard> tableCards);
        }

        /**
         * Takes an ArrayList rather than a List for payments, as do printTheCashRegister and
         * optPrintByType, so callers must supply that concrete type.
         */
        void sendMemberInfo(boolean isSuang,PrinterManager printerManager,String oid, VipMember memberBean, ArrayList<Pay> payList);
        void optPrintByType(PrinterManager printerManager,int type, ArrayList<Pay> payList, Credit credit);

    }
}
