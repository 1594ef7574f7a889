/*
 * Sends the checkout screen's server requests and hands each result to a callback from the
 * CheckContract interface. Most methods pass an anonymous HttpCallBack to
 * CommonUtil.makeThreadGetForUI or makeThreadPostForUI. Its back method stores what it parses in
 * the callback's own fields, and updateUI then reports those fields, taking status value 0 as
 * success. Two methods use the OkHttpUtils builder instead, and one hands a parameter map to
 * RennemexPay.noCardPayTask. The only state kept across calls is codeToken and verifySuccess: each
 * verification call resets its field before the request, and its updateUI reads it back.
 */
package net.meldarix.app.shop.checktask;

import android.util.Log;

import com.renmenex.thor.okhttputils.OkHttpUtils;
import com.renmenex.thor.okhttputils.request.OkHttpRequest;
import com.rennemex.jfpalpay.pos.RennemexPay;
import com.rennemex.jfpalpay.pos.PayCallStateListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.bankpay.jfpay.JfBankPay;
import net.meldarix.app.shop.entity.Coupon;
import net.meldarix.app.shop.entity.Discount;
import net.meldarix.app.shop.entity.Order;
import net.meldarix.app.shop.entity.Pay;
import net.meldarix.app.shop.entity.ReturnDish;
import net.meldarix.app.shop.entity.TableCard;
import net.meldarix.app.shop.entity.VipMember;
import net.meldarix.app.shop.http.HttpCallBack;
import net.meldarix.app.shop.manager.DetailManager;
import net.meldarix.app.shop.manager.UserInfoManager;
import net.meldarix.app.shop.network.OkHttpCallback;
import net.meldarix.app.shop.utils.CommonUtil;
import net.meldarix.app.shop.utils.LocationUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 结账相关的数据请求
 */
public class CheckModel implements CheckContract.Model {
    /**
     * Tag for the CommonUtil.debug call in requestDianBaiQuScanCodeNet.
     */
    private final String TAG = getClass().getSimpleName();
    /**
     * Written by the last httpVipCheckCode response and reset to empty at the start of each such
     * call, so a token from an earlier request is never reported again.
     */
    private String codeToken = ""; // 验证码
    /**
     * Reset to false by every httpVipVerifyCode call, so a missing "res" key in the response
     * counts as a failed check.
     */
    private boolean verifySuccess = false; // 验证码是否验证成功

    @Override
    public void sendOrderDetailRequest(String oid, final OrderDetailCallBack orderDetailCallBack) {
        // With a null or empty oid no request is sent and orderDetailCallBack is never invoked, so
        // the caller gets neither success nor failure.
        if (oid == null || oid.length() <= 0) return;
        // The lists below live in this callback object and are filled by back; updateUI passes
        // them to onSuccess as they stand, so any that back did not fill arrive empty rather than
        // null.
        CommonUtil.makeThreadGetForUI(new HttpCallBack() {
            /**
             * 订单数据
             */
            Order mOrder;
            /**
             * 可使用的店铺税费
             */
            List<Coupon> shopCoupons = new ArrayList<>();
            /**
             * 退菜列表
             */
            List<ReturnDish> returnDishes = new ArrayList<>();
            /**
             * 您可进行的店铺促销活动折扣
             */
            List<Discount> discountList = new ArrayList<>();
            /**
             * 可绑定的会员列表
             */
            List<VipMember> vipMembers = new ArrayList<>();

            @Override
            public void updateUI(int value, String errorMsg) {
                if (value == 0) {
                    if (orderDetailCallBack != null) {
                        orderDetailCallBack.onSuccess(returnDishes, discountList, shopCoupons, vipMembers, mOrder);
                    }
                } else {
                    if (orderDetailCallBack != null) {
                        orderDetailCallBack.onFailure(errorMsg);
                    }
                }
            }

            @Override
            public void back(JSONObject data, String url) {
                // Cleared before parsing so dishes from the goods and package arrays are never
                // added twice if this callback is reused.
                returnDishes.clear();
                if (data != null) {
                    try {
                        if (data.has("order")) {
                            JSONObject orderObj = data.getJSONObject("order");
                            // The order is parsed first because its special-order flag is passed
                            // to both dish parsers below; with no "order" key, mOrder stays null
                            // and both parsers get flag 0.
                            mOrder = DetailManager.parseDataOrder(orderObj);
                        }

                        if (data.has("orderDetail")) {
                            JSONObject orderDetailObj = data.getJSONObject("orderDetail");
                            if (orderDetailObj.has("goods")) {
                                JSONArray noPackage = orderDetailObj.getJSONArray("goods");
                                // The flat goods list and the package list are parsed by different
                                // DetailManager methods, but both append to the same returnDishes
                                // list, goods first.
                                ArrayList<ReturnDish> items = DetailManager.parseDataReturnDishsforDatail(noPackage, mOrder != null ? mOrder.getIsSpecialOrder() : 0);
                                if (items != null && items.size() > 0) {
                                    returnDishes.addAll(items);
                                }
                            }
                            if (orderDetailObj.has("package")) {
                                JSONArray packageDetail = orderDetailObj.getJSONArray("package");
                                ArrayList<ReturnDish> items = DetailManager.packageReturnDishsForDetail(packageDetail, mOrder != null ? mOrder.getIsSpecialOrder() : 0);
                                if (items != null && items.size() > 0) {
                                    returnDishes.addAll(items);
                                }
                            }
                        }

                        // 可以使用的税费
                        List<Coupon> shopCs = Coupon.praseCoupon(data);
                        // The coupon list is replaced only when parsing returns a list, so a null
                        // result keeps whatever the list already held.
                        if (shopCs != null) {
                            shopCoupons.clear();
                            shopCoupons.addAll(shopCs);
                        }

                        // 会员绑定的列表
                        if (mOrder != null && mOrder.getIsVip() != 0 && data.has("newVip")) {
                            // Members are read only when the order exists, its VIP flag is
                            // non-zero and "newVip" is present; for example, an order with isVip 0
                            // always reports an empty member list.
                            List<VipMember> members = VipMember.parseVips(data, "newVip");
                            if (members != null) {
                                vipMembers.clear();
                                vipMembers.addAll(members);
                            }
                        }

                        // The discount list is emptied on each parse and refilled only from the
                        // "discount" array, so a response without that key yields an empty list.
                        if (discountList == null) {
                            discountList = new ArrayList<>();
                        } else {
                            discountList.clear();
                        }
                        if (data.has("discount")) {
                            List<Discount> discounts = DetailManager.parseDisCount(data.getJSONArray("discount"));
                            if (discounts != null) {
                                discountList.addAll(discounts);
                            }
                        }
                    } catch (JSONException e) {
                        // A JSON error stops the parse where it happened; lists filled up to that
                        // point are kept and still passed on by updateUI.
                        e.printStackTrace();
                    }
                }
            }
        }, "pos/order/showOrderDetail", "shopId=" + UserInfoManager.getInstance().getShopId(), "oid=" + oid, "isPay=1");
    }

    /**
     * Posts a discount to the order; the response body is ignored and the same type is echoed back
     * to onSuccess so the caller can tell which discount was applied.
     */
    @Override
    public void sendOrderDiscountRequest(String oid, String discountPrice, final int type, final OrderDiscountCallBack discountCallBack) {
        CommonUtil.makeThreadPostForUI(new HttpCallBack() {
            @Override
            public void updateUI(int value, String errorMsg) {
                if (value == 0) {
                    if (discountCallBack != null) {
                        discountCallBack.onSuccess(type);
                    }
                } else {
                    if (discountCallBack != null) {
                        discountCallBack.onFailure(errorMsg);
                    }
                }
            }

            @Override
            public void back(JSONObject data, String url) {

            }
        }, "pos/order/orderDiscount", "shopId=" + UserInfoManager.getInstance().getShopId(), "oid=" + oid, "discountPrice=" + discountPrice, "discount=" + type);

    }

    /**
     * Posts the chosen service option for the order and echoes that option to onSuccess; the
     * response body is not read.
     */
    @Override
    public void sendOrderServiceRequest(String oid, final int option, final OrderDiscountCallBack discountCallBack) {
        CommonUtil.makeThreadPostForUI(new HttpCallBack() {
            @Override
            public void updateUI(int value, String errorMsg) {
                if (value == 0) {
                    if (discountCallBack != null) {
                        discountCallBack.onSuccess(option);
                    }
                } else {
                    if (discountCallBack != null) {
                        discountCallBack.onFailure(errorMsg);
                    }
                }
            }

            @Override
            public void back(JSONObject data, String url) {

            }
        }, "pos/order/chooseService", "shopId=" + UserInfoManager.getInstance().getShopId(), "oid=" + oid, "option=" + option);

    }

    @Override
    public void sendOrderBillRequest(String oid, String reason, final int type, final OrderDiscountCallBack discountCallBack) {
        // Type 0 posts to billOrder with billUser set to the UTF-8-encoded reason; any other type,
        // such as 1, posts to wasteOrder with delReason instead.
        String url = type == 0 ? "pos/order/billOrder" : "pos/order/wasteOrder";
        String param = (type == 0 ? "billUser=" : "delReason=") + CommonUtil.utf8Encode(reason);
        CommonUtil.makeThreadPostForUI(new HttpCallBack() {
            @Override
            public void updateUI(int value, String errorMsg) {
                if (value == 0) {
                    if (discountCallBack != null) {
                        discountCallBack.onSuccess(type);
                    }
                } else {
                    if (discountCallBack != null) {
                        discountCallBack.onFailure(errorMsg);
                    }
                }
            }

            @Override
            public void back(JSONObject data, String url) {

            }
        }, url, "shopId=" + UserInfoManager.getInstance().getShopId(), "oid=" + oid, param);
    }

    @Override
    public void sendPrintRequest(String oid) {
        // Asks the server to pre-print the order and shows a toast with the result instead of
        // calling back; isPrepay is "1" only in fast-login mode, and a null error message is shown
        // as an empty toast.
        CommonUtil.makeThreadGetForUI(new HttpCallBack() {
            @Override
            public void updateUI(int value, String errorMsg) {
                if (value == 0) {
                    CommonUtil.showToast(R.string.check_print_suc);
                } else {
                    CommonUtil.showToast(errorMsg == null ? "" : errorMsg);
                }
            }

            @Override
            public void back(JSONObject data, String url) {

            }
        }, "pos/order/prePrint", "shopId=" + UserInfoManager.getInstance().getShopId(), "oid=" + oid, "isPrepay=" + (UserInfoManager.getInstance().isFastLoginMode() ? "1" : "0"));
    }


    @Override
    public void sendCheckOrderRequest(HashMap<String, String> params, final CheckOrderCallBack checkOrderCallBack) {
        // The whole parameter map goes straight to "pos/order/pay", and the builder is asked to
        // show a loading dialog and error toasts itself.
        OkHttpUtils.post().params(params).url("pos/order/pay").isShowDialog(true).isShowToast(true).build().execute(new OkHttpCallback() {
            @Override
            public void onError(int code, String errorMsg, int id, OkHttpRequest request) {
                // The super call runs first so the base OkHttpCallback keeps its own error
                // handling before the caller is told.
                super.onError(code, errorMsg, id, request);
                if (checkOrderCallBack != null) {
                    checkOrderCallBack.onFailure(errorMsg);
                }
            }

            @Override
            public void onResponse(int code, Object response, int id) {
                super.onResponse(code, response, id);
                // A response that is not a JSONObject reaches neither onSuccess nor onFailure, so
                // the caller hears nothing.
                if (response instanceof JSONObject) {
                    JSONObject resultJson = (JSONObject) response;
                    if (checkOrderCallBack != null) {
                        checkOrderCallBack.onSuccess(resultJson);
                    }
                }
            }
        });
    }

    /**
     * Binds a VIP member and member card to the order; the isSlient argument is sent as the
     * "option" parameter.
     */
    @Override
    public void sendVipOrderDetailRequest(String oid, String vipId, final int isSlient, String mid, final OnSuccessCallBack onSuccessCallBack) {
        CommonUtil.makeThreadPostForUI(new HttpCallBack() {
            @Override
            public void updateUI(int value, String errorMsg) {
                if (value == 0) {
                    if (onSuccessCallBack != null) {
                        onSuccessCallBack.onSuccess();
                    }
                } else {
                    if (onSuccessCallBack != null) {
                        onSuccessCallBack.onFailure(errorMsg);
                    }
                }
            }

            @Override
            public void back(JSONObject data, String url) {

            }
        }, "pos/order/chooseVip", "shopId=" + UserInfoManager.getInstance().getShopId(), "oid=" + oid, "vipId=" + vipId, "option=" + isSlient, "memberCardId=" + mid);
    }

    @Override
    public void sendUseIntegralRequest(int integralIsEnable, String oid, String amount, final IntegralCallBack integralCallBack) {
        // num stays 0 unless the response carries an integer "integral", so onSuccess can report 0
        // even after a success status.
        CommonUtil.makeThreadPostForUI(new HttpCallBack() {
            int num;

            @Override
            public void updateUI(int value, String errorMsg) {
                if (integralCallBack != null) {
                    if (value == 0) {
                        integralCallBack.onSuccess(num);
                    } else {
                        integralCallBack.onFailure(errorMsg);
                    }
                }
            }

            @Override
            public void back(JSONObject data, String url) {
                // Any JSON error while reading "integral" is only printed, and num keeps its
                // default of 0.
                if (data != null && data.has("integral")) {
                    try {
                        num = data.getInt("integral");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, "pos/order/integralDeduction", "shopId=" + UserInfoManager.getInstance().getShopId(), "type=" + integralIsEnable
                , "oid=" + oid, ("".equals(amount) ? "" : "cash=" + amount));
    }

    @Override
    public void sendCancelIntegralRequest(String oid, final OnSuccessCallBack onSuccessCallBack) {
        CommonUtil.makeThreadPostForUI(new HttpCallBack() {
            @Override
            public void updateUI(int value, String errorMsg) {
                // Same contract as the other callbacks, with the branches in the other order:
                // non-zero status fails, and 0 calls onSuccess.
                if (value != 0) {
                    if (onSuccessCallBack != null) {
                        onSuccessCallBack.onFailure(errorMsg);
                    }
                } else {
                    if (onSuccessCallBack != null) {
                        onSuccessCallBack.onSuccess();
                    }
                }
            }

            @Override
            public void back(JSONObject data, String url) {

            }
        }, "pos/order/cancelPoints", "shopId=" + UserInfoManager.getInstance().getShopId(), "oid=" + oid);
    }

    @Override
    public void sendSetTableNumRequest(String tableNum, String oid, final OrderDiscountCallBack orderDiscountCallBack) {
        CommonUtil.makeThreadPostForUI(new HttpCallBack() {
            @Override
            public void updateUI(int value, String errorMsg) {
                // With a null callback nothing happens, not even the error toast; on success
                // onSuccess always receives 0.
                if (orderDiscountCallBack != null) {
                    if (value != 0) {
                        CommonUtil.showToast(errorMsg);
                        orderDiscountCallBack.onFailure(errorMsg);
                    } else {
                        orderDiscountCallBack.onSuccess(0);
                    }
                }
            }

            @Override
            public void back(JSONObject data, String url) {

            }
        }, "pos/prepay/setTableNum", "oid=" + oid, "tableNum=" + CommonUtil.utf8Encode(tableNum), "shopId=" + UserInfoManager.getInstance().getShopId());
    }

    @Override
    public void scanCodePayment(String uid, String str, String specialChannel, String payList, final ScanCodePaymentCall scanCodePaymentCall) {
        // Posts the scanned authCode for the order, passed here as uid, with the channel and
        // payment list; the dialog and toast are handled by the builder.
        OkHttpUtils.post().url("pos/Payment/barPay").addParam("oid", uid).addParam("authCode", str).addParam("channel", specialChannel).addParam("payList", payList).isShowDialog(true).isShowToast(true).build().execute(new OkHttpCallback() {
            @Override
            public void onError(int code, String errorMsg, int id, OkHttpRequest request) {
                super.onError(code, errorMsg, id, request);
                // scanCodePaymentCall is used without a null check on both the error and response
                // paths, so callers must always pass one.
                scanCodePaymentCall.failureCall(errorMsg);
            }

            @Override
            public void onResponse(int code, Object response, int id) {
                super.onResponse(code, response, id);
                // A null or non-JSONObject response is reported as a payment failure rather than
                // being ignored.
                if (response != null && response instanceof JSONObject) {
                    JSONObject resultJson = (JSONObject) response;
                    //支付渠道
                    int payType = -1;
                    //2->付款失败
                    int status = -1;
                    String serialId = "";
                    try {
                        if (resultJson.has("payType")) {
                            payType = resultJson.getInt("payType");
                        }
                        if (resultJson.has("status")) {
                            status = resultJson.getInt("status");
                        }
                        if (resultJson.has("serialId")) {
                            serialId = resultJson.getString("serialId");
                        }
                        // Only status 2 counts as a failed payment; any other status, including -1
                        // when the key is missing, is passed on as success together with payType
                        // and serialId, which may be -1 and "".
                        if (status == 2) {
                            scanCodePaymentCall.failureCall("支付失败！");
                        } else {
                            scanCodePaymentCall.successCall(payType, status, serialId);
                        }
                    } catch (JSONException e) {
                        // A JSON error here calls neither successCall nor failureCall.
                        e.printStackTrace();
                    }
                } else {
                    scanCodePaymentCall.failureCall("支付失败！");
                }
            }
        });
    }

    @Override
    public void getOrderPayByOid(String oid, final GetOrderPayByOidCall getOrderPayByOidCall) {
        // Each entry of the "pay" array becomes a Pay object; any of id, payNum or paymentName
        // that is missing is left unset on it.
        CommonUtil.makeThreadGetForUI(new HttpCallBack() {
            List<Pay> mPayList = new ArrayList<>();

            @Override
            public void updateUI(int value, String errorMsg) {
                // Records already parsed count as success even when the status is non-zero; for
                // example, status 1 with two records still calls successCall with both.
                if (value == 0 || mPayList.size() > 0) {
                    getOrderPayByOidCall.successCall(mPayList);
                } else {
                    getOrderPayByOidCall.failureCall(errorMsg);
                }
            }

            @Override
            public void back(JSONObject data, String url) {
                try {
                    if (data != null && data.has("pay")) {
                        JSONArray payArray = data.getJSONArray("pay");
                        for (int i = 0; i < payArray.length(); i++) {
                            JSONObject jsonObject = payArray.getJSONObject(i);
                            Pay pay = new Pay();
                            if (jsonObject.has("id")) {
                                pay.setId(jsonObject.getString("id"));
                            }
                            if (jsonObject.has("payNum")) {
                                pay.setPaymoney(jsonObject.getString("payNum"));
                            }
                            if (jsonObject.has("paymentName")) {
                                pay.setPayName(jsonObject.getString("paymentName"));
                            }
                            mPayList.add(pay);
                        }
                    }
                } catch (JSONException e) {
                    // A bad entry ends the loop, and the Pay objects read before it are kept.
                    e.printStackTrace();
                }
            }
        }, "pos/Order/getOrderPayByOid", "shopId=" + UserInfoManager.getInstance().getShopId(), "oid=" + oid);
    }

    @Override
    public void unlockOrder(String oid, final OnSuccessCallBack onSuccessCallBack) {
        // unlockSuccess comes from the boolean "res" in the response; a response without it leaves
        // the value false.
        CommonUtil.makeThreadGetForUI(new HttpCallBack() {
            boolean unlockSuccess = false;

            @Override
            public void updateUI(int value, String errorMsg) {
                if (value == 0) {
                    // A success status is not enough: the server must also return res true,
                    // otherwise onFailure receives the fixed unlock-failed message.
                    if (unlockSuccess) {
                        if (onSuccessCallBack != null) {
                            onSuccessCallBack.onSuccess();
                        }
                    } else {
                        onSuccessCallBack.onFailure("解锁失败!");
                    }
                } else {
                    onSuccessCallBack.onFailure(errorMsg);
                }
            }

            @Override
            public void back(JSONObject data, String url) {
                try {
                    if (data != null && data.has("res")) {
                        unlockSuccess = data.getBoolean("res");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, "pos/Order/unlock", "shopId=" + UserInfoManager.getInstance().getShopId(), "oid=" + oid);
    }

    @Override
    public void httpVipCheckCode(String mobile, final VerifyCodeCheckCall verifyCodeCheckCall) {
        // The field is reset before the request so that updateUI reports a token only if this
        // response set one.
        codeToken = "";
        CommonUtil.makeThreadPostForUI(new HttpCallBack() {
            @Override
            public void updateUI(int value, String errorMsg) {
                // A token takes priority over any error message; when there is neither, no
                // callback method is invoked at all.
                if (codeToken != null && codeToken.length() > 0) {
                    verifyCodeCheckCall.verifyCodeToken(codeToken);
                } else if (errorMsg != null && errorMsg.length() > 0) {
                    verifyCodeCheckCall.verifyCodeError(errorMsg);
                }
            }

            @Override
            public void back(JSONObject data, String url) {
                if (data != null && data.has("codeToken")) {
                    try {
                        codeToken = data.getString("codeToken");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, "pos/order/sendCodeNew", "shopId=" + UserInfoManager.getInstance().getShopId(), "mobile="
                + mobile, "isPayment=1");
    }

    /**
     * The codeToken parameter, not the field, is sent here; it is expected to be the token that
     * httpVipCheckCode delivered earlier.
     */
    @Override
    public void httpVipVerifyCode(String verifyCode, String codeToken, String oid, final VipPayVerifyCall vipPayVerifyCall) {
        verifySuccess = false;
        CommonUtil.makeThreadPostForUI(new HttpCallBack() {
            @Override
            public void updateUI(int value, String errorMsg) {
                // verifyCodeSuccess always receives exactly one result: true with an empty
                // message, or false with the server's error message or an empty one.
                if (verifySuccess) {
                    vipPayVerifyCall.verifyCodeSuccess(true, "");
                } else if (errorMsg != null && errorMsg.length() > 0) {
                    vipPayVerifyCall.verifyCodeSuccess(false, errorMsg);
                } else {
                    vipPayVerifyCall.verifyCodeSuccess(false, "");
                }
            }

            @Override
            public void back(JSONObject data, String url) {
                if (data != null && data.has("res")) {
                    try {
                        verifySuccess = data.getBoolean("res");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, "pos/order/paymentCheck", "oid=" + oid, "code=" + verifyCode, "codeToken=" + codeToken, "shopId=" + UserInfoManager.getInstance().getShopId());
    }

    @Override
    public void getMemberInfoPrinter(String oid, final MemberInfoCallback memberInfoCallback) {
        // The raw response object is passed on whatever the status, so onData can receive null
        // when back was given no data.
        CommonUtil.makeThreadGetForUI(new HttpCallBack() {
            JSONObject jsonObject = null;

            @Override
            public void updateUI(int value, String errorMsg) {
                if (memberInfoCallback != null) {
                    memberInfoCallback.onData(jsonObject);
                }
            }

            @Override
            public void back(JSONObject data, String url) {
                jsonObject = data;
            }
        }, "pos/Member/getMemberInfo", "shopId=" + UserInfoManager.getInstance().getShopId(), "oid=" + oid);
    }

    @Override
    public void httpTableNumberData(final TableNumberCall tableNumberCall) {
        // The list is created fresh for each call and captured by the callback, so results from
        // separate calls never mix.
        List<TableCard> tableCards = new ArrayList<>();
        CommonUtil.makeThreadPostForUI(new HttpCallBack() {
            @Override
            public void updateUI(int value, String errorMsg) {
                // The callback always receives a list, which is empty on failure or when "data" is
                // absent; the status and error message are ignored.
                tableNumberCall.tableNumber(tableCards);
            }

            @Override
            public void back(JSONObject data, String url) {
                if (data != null && data.has("data")) {
                    List<TableCard> tableCardList = TableCard.jsonToBeanData(data);
                    if (tableCardList != null) {
                        tableCards.addAll(tableCardList);
                    }
                }
            }
        }, "shop/Tablecard/getTablecardList", "shopId=" + UserInfoManager.getInstance().getShopId());
    }

    @Override
    public void requestJFMessage(String oid, String secondToFlag, String bankTerminalCode, final JFMessage jfMessage) {
        // Fetches the message string for the bank-card payment; with a success status but no
        // "data" key, getMessage receives an empty string.
        CommonUtil.makeThreadPostForUI(new HttpCallBack() {
            String jFMessage = "";

            @Override
            public void updateUI(int value, String errorMsg) {
                if (value == 0) {
                    jfMessage.getMessage(jFMessage);
                } else {
                    jfMessage.onFailure(errorMsg);
                }
            }

            @Override
            public void back(JSONObject data, String url) {
                try {
                    if (data != null && data.has("data")) {
                        jFMessage = data.getString("data");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "pos/pay/jfbPayMessage", "shopId=" + UserInfoManager.getInstance().getShopId(), "oid=" + oid, "secondToFlag=" + secondToFlag, "bankTerminalCode=" + bankTerminalCode);
    }

    @Override
    public void requestJFId(String paymentId, final JFId jfId) {
        // merchantCode stays null until a "businessNum" is found, and updateUI calls back only in
        // that case, so a failed lookup reaches no callback.
        CommonUtil.makeThreadGetForUI(new HttpCallBack() {
            String merchantCode;

            @Override
            public void updateUI(int value, String errorMsg) {
                if (merchantCode != null && jfId != null) {
                    jfId.getShopIDAndUid(merchantCode);
                }
            }

            @Override
            public void back(JSONObject data, String url) {
                try {
                    if (data != null && data.has("payConfig")) {
                        String payConfig = data.getString("payConfig");
                        // payConfig arrives as a JSON string nested inside the response, so it is
                        // parsed a second time to reach businessNum.
                        JSONObject payConfigJSON = new JSONObject(payConfig);
                        if (payConfigJSON.has("businessNum")) {
                            merchantCode = payConfigJSON.getString("businessNum");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "shop/Payment/getConfigById", "shopId=" + UserInfoManager.getInstance().getShopId(), "paymentId=" + paymentId);
    }

    @Override
    public void requestDianBaiQuScanCodeNet(final boolean isScanCodeOrQR, String message, String merchantCode, LocationUtil.Address address,
                                            String authCode, String inputStreamHTString, final DianBaiQuScanCodeCallBack codeCallBack) {
        // Builds the parameter map for RennemexPay.noCardPayTask from the message, merchant code,
        // location and fixed network settings; address must not be null because its coordinates
        // are read at once.
        final HashMap<String, Object> payParams = new HashMap<>();
        payParams.put(JfBankPay.PARAMS_MERCHANTMESSAGE, message);
        payParams.put(JfBankPay.PARAMS_MERCHANTCODE, merchantCode);
        // 经纬度
        payParams.put(JfBankPay.PARAMS_LONGITUDE, address.getLongitude());
        payParams.put(JfBankPay.PARAMS_LATITUDE, address.getLatitude());
        // 配置商品名称
        payParams.put("merchantName", "商品名称");
        payParams.put("goodsDesc", "商品描述");
        // authCode is added only for the scan-code flow; when isScanCodeOrQR is false it is left
        // out, and the response is expected to carry a code image URL.
        if (isScanCodeOrQR) {
            payParams.put("authCode", authCode);
        }
        payParams.put("sdk_net_orgCode", "170711171707");
        payParams.put("sdk_net_url", "rc-server/openpay/trans");
        payParams.put("sdk_net_bizCode", inputStreamHTString);
        RennemexPay.getInstance().noCardPayTask(payParams, new PayCallStateListener() {
            String sysOrderId = "";

            @Override
            public void onCallPayOrder(String s) {
                super.onCallPayOrder(s);
                Log.e("onCallPayOrder->", s + ";");
                // In the scan-code flow the order id arrives through this callback; in the QR flow
                // it is read later from the result JSON.
                if (isScanCodeOrQR) {
                    sysOrderId = s;
                }
            }

            @Override
            public void onSuccessCall(final String arg0, Object... arg1) {
                CommonUtil.debug(TAG, "onSuccessCall->" + arg0 + ";");
                // Results that arrive after the pay instance has been destroyed are dropped
                // without calling codeCallBack.
                if (RennemexPay.getInstance().isDestroy()) {
                    return;
                }
                // Any parse error, including a missing "result", "code" or "mate" key, is
                // reported to the caller as a failure.
                try {
                    Log.e("RENNEMEX-DEBUG:result->", arg0);
                    JSONObject orgJsonObject = new JSONObject(arg0);
                    // The "result" value is itself a JSON string, so it is parsed into its own
                    // object before the outer "code" is checked.
                    JSONObject resultObject = new JSONObject(orgJsonObject.getString("result"));
                    final String codeOut = orgJsonObject.getString("code");
                    // Two levels of code must both be "0000" for success: the outer code and the
                    // one inside "mate"; if the inner one differs, the failure text includes
                    // mate's msg.
                    if (codeOut.equals("0000")) {
                        JSONObject mateObject = resultObject.getJSONObject("mate");
                        String code = "";
                        if (mateObject.has("code")) {
                            code = mateObject.getString("code");
                        }
                        String msg = "";
                        if (mateObject.has("msg")) {
                            msg = mateObject.getString("msg");
                        }
                        if (code.equals("0000")) {
                            JSONObject resultJson = resultObject.getJSONObject("result");
                            String codeImgUrl = "";
                            if (resultJson.has("codeImgUrl")) {
                                codeImgUrl = resultJson.getString("codeImgUrl");
                            }
                            // The QR flow takes its order id from the result here, because
                            // onCallPayOrder stores it only in the scan-code flow.
                            if (!isScanCodeOrQR) {
                                if (resultJson.has("sysOrderId")) {
                                    sysOrderId = resultJson.getString("sysOrderId");
                                }
                            }
                            // The pay instance is destroyed before success is reported, so later
                            // callbacks return early through the isDestroy check above.
                            if (!RennemexPay.getInstance().isDestroy())
                                RennemexPay.getInstance().destroy();
                            codeCallBack.success(codeImgUrl);
                        } else {
                            codeCallBack.onFailure("失败，" + msg + "！");
                        }
                    } else if (codeOut.equals("0001")) {
                        // Outer code "0001" means wait, but only once an order id is known; with
                        // no id, and for any outer code other than "0000" or "0001", codeCallBack
                        // is never invoked.
                        if (!"".equals(sysOrderId)) {
                            codeCallBack.waitMethod();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    codeCallBack.onFailure("支付失败！");
                }
            }
        });
    }


}
