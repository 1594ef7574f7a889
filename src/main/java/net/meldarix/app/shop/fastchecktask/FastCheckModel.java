/*
 * Sends the reverse-checkout requests for one order through CommonUtil's GET and POST helpers and
 * turns each reply into a call on the contract callback. Every request carries the current shop id
 * from UserInfoManager and the order id; the discount, service and pay requests also send
 * reverse=1. Each HttpCallBack has two parts: back receives the JSON and updateUI decides success
 * or failure and calls the caller's callback. Only the order-detail request reads the JSON body;
 * the others judge the outcome from status or err alone.
 */
package net.meldarix.app.shop.fastchecktask;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.entity.Discount;
import net.meldarix.app.shop.entity.Order;
import net.meldarix.app.shop.entity.ReturnDish;
import net.meldarix.app.shop.http.HttpCallBack;
import net.meldarix.app.shop.manager.DetailManager;
import net.meldarix.app.shop.manager.UserInfoManager;
import net.meldarix.app.shop.utils.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FastCheckModel implements FastCheckContract.Model {

    @Override
    public void sendOrderDetail(String orderId, @NonNull OrderDetailData call) {
        // Results are built in these locals and the one-element array because the anonymous
        // callback can only capture effectively final variables; back fills them and updateUI
        // passes them to call.
        List<Discount> discounts = new ArrayList<>();
        List<ReturnDish> dishes = new ArrayList<>();
        Order[] order = {null};
        CommonUtil.makeThreadGetForUI(new HttpCallBack() {
            @Override
            public void back(JSONObject object, String err) {
                if (object != null) {
                    try {

                        if (object.has("order")) {
                            // The order is parsed first because its isSpecialOrder flag, or 0 when
                            // no order came back, is passed to both dish parsers below.
                            order[0] = DetailManager.parseDataOrder(object.getJSONObject("order"));
                        }
                        if (dishes != null) {
                            dishes.clear();
                        }
                        // Plain goods and package dishes end up in one list, goods first, then
                        // package entries.
                        if (object.has("orderDetail")) {
                            JSONObject jsonObject = object.getJSONObject("orderDetail");
                            if (jsonObject.has("goods")) {
                                List<ReturnDish> itemShoppingBags = DetailManager.parseDataReturnDishsforDatail(jsonObject.getJSONArray("goods"), order[0] != null ? order[0].getIsSpecialOrder() : 0);
                                if (itemShoppingBags != null && itemShoppingBags.size() > 0) {
                                    dishes.addAll(itemShoppingBags);
                                }
                            }
                            if (jsonObject.has("package")) {//套餐
                                List<ReturnDish> packageShoppingBags = DetailManager.packageReturnDishsForDetail(jsonObject.getJSONArray("package"), order[0] != null ? order[0].getIsSpecialOrder() : 0);
                                if (packageShoppingBags != null && packageShoppingBags.size() > 0) {
                                    dishes.addAll(packageShoppingBags);
                                }
                            }
                        }
                        if (object.has("discount")) {
                            List<Discount> data = DetailManager.parseDisCount(object.getJSONArray("discount"));
                            if (data != null) {
                                discounts.addAll(DetailManager.parseDisCount(object.getJSONArray("discount")));
                            }
                        }
                    } catch (JSONException e) {
                        // The exception is only printed; anything parsed before it stays in the
                        // lists and is still reported by updateUI.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void updateUI(int status, String err) {
                // Success depends only on err being empty, so a reply without order data still
                // reaches success with a null order and empty lists.
                if (err.equals("")) {
                    call.success(order[0], discounts, dishes);
                } else {
                    call.failure(err);
                }
            }
        }, "pos/reverse/showOrderDetail",
                "shopId=" + UserInfoManager.getInstance().getShopId(),
                "oid=" + orderId,
                "isPay=" + 1);
    }

    @Override
    public void sendOrderDiscountRequest(String oid, String newPrice, int modify, OrderDiscountCallBack callBack) {
        // Each trailing argument is a ready "name=value" pair, e.g. modify 2 is sent as
        // "discount=2".
        CommonUtil.makeThreadPostForUI(new HttpCallBack() {
            @Override
            public void back(JSONObject object, String err) {

            }

            @Override
            public void updateUI(int status, String err) {
                // The response body is ignored; status 0 means success, and the requested modify
                // is echoed back so the caller knows which discount type was applied.
                if (status == 0) {
                    // A null callBack is allowed; the result is then dropped.
                    if (callBack != null) {
                        callBack.onSuccess(modify);
                    }
                } else {
                    if (callBack != null) {
                        callBack.onFailure(err);
                    }
                }
            }
        }, "pos/reverse/orderDiscount",
                "shopId=" + UserInfoManager.getInstance().getShopId(),
                "oid=" + oid,
                "discountPrice=" + newPrice,
                "discount=" + modify,
                "reverse=" + 1);
    }

    @Override
    public void sendOrderServiceRequest(String oid, int iseat, OrderDiscountCallBack callBack) {
        CommonUtil.makeThreadPostForUI(new HttpCallBack() {
            @Override
            public void back(JSONObject object, String err) {

            }

            @Override
            public void updateUI(int status, String err) {
                if (status == 0) {
                    if (callBack != null) {
                        // The service choice iseat travels back in the modify slot of the shared
                        // OrderDiscountCallBack.
                        callBack.onSuccess(iseat);
                    }
                } else {
                    if (callBack != null) {
                        callBack.onFailure(err);
                    }
                }
            }
        }, "pos/reverse/chooseService",
                "shopId=" + UserInfoManager.getInstance().getShopId(),
                "oid=" + oid,
                "option=" + iseat,
                "reverse=" + 1);
    }

    @Override
    public void sendOrderPay(String oid, String cash, String bank,
                             String other, String vip, String reasonId,
                             @NonNull PayCall payCall) {
        CommonUtil.makeThreadPostForUI(new HttpCallBack() {
            @Override
            public void back(JSONObject object, String err) {

            }

            @Override
            public void updateUI(int status, String err) {
                // Unlike the discount and service requests, this one judges by err instead of
                // status: a null or empty err counts as success.
                if (!(err != null && err.length() > 0)) {
                    payCall.successCall();
                } else {
                    payCall.failureCall(err);
                }
            }
        }, "pos/reverse/pay",
                "shopId=" + UserInfoManager.getInstance().getShopId(),
                "oid=" + oid,
                "cash=" + cash,
                "bank=" + bank,
                "other=" + other,
                "vip=" + vip,
                "reasonId=" + reasonId,
                "reverse=" + 1);
    }
}
