/*
 * Sends the coupon requests for an order to the shop server and turns each reply into one of the
 * contract's callbacks. Most requests go through CommonUtil helpers with an HttpCallBack: back()
 * parses the JSON root and stores the result, then updateUI() combines it with the result code and
 * message to pick a callback. httpUseMemberCoupon instead uses the OkHttpUtils builder, deciding
 * success in parseNetworkResponse. Six boolean fields, one per use or cancel request, carry each
 * result from back() to updateUI(). A coupon field is shared by the code lookup and the
 * used-coupon read, and every request sends the shop id from UserInfoManager.
 */
package net.meldarix.app.shop.coupontask;

import com.renmenex.thor.okhttputils.OkHttpUtils;
import com.renmenex.thor.okhttputils.request.OkHttpRequest;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.meldarix.app.shop.entity.Coupon;
import net.meldarix.app.shop.http.HttpCallBack;
import net.meldarix.app.shop.manager.UserInfoManager;
import net.meldarix.app.shop.network.OkHttpCallback;
import net.meldarix.app.shop.utils.CommonUtil;

import okhttp3.Response;

import org.json.JSONObject;

public class CouponModel implements CouponContract.Model {


    /**
     * Flags are fields rather than locals because the anonymous callbacks cannot assign captured
     * locals; each is written by back() of one request kind and read by the updateUI() of the same
     * request.
     */
    private boolean useShop = false;
    private boolean useMember = false;
    private boolean cancelMember = false;
    private boolean cancelShop = false;
    private boolean useCodeCoupon = false;
    private boolean cancelCodeCoupon = false;


    /**
     * Success is judged by the value of the "boolean" key; an empty or
     * null message on failure means no callback fires at all.
     */
    @Override
    public void httpUseShopCoupon(Coupon coupon, String odid, int useNum, String oid,
                                  final UseShopCouponCallBack useShopCouponCallBack) {
        // back() runs before updateUI() unless there was no network or it timed out; so
        // updateUI() reads the flag only for a reply that came back (code 0).
        CommonUtil.makeThreadPostForUI(new HttpCallBack() {
            @Override
            public void updateUI(int code, String message) {
                // Example: code 0 with {"boolean":true} gives useSuccess whatever the message;
                // code 0 with {"boolean":false} and message "x" gives useError("x").
                if (code == 0 && useShop) {
                    useShopCouponCallBack.useSuccess();
                } else {
                    if (message != null && message.length() > 0) {
                        useShopCouponCallBack.useError(message);
                    }
                }
            }

            @Override
            public void back(JSONObject rootObject, String message) {
                // Clearing the flag when the root is null keeps the result of an earlier
                // shop-coupon use on this instance from being reported for this reply.
                if (rootObject != null) {
                    try {
                        // getBoolean() throws if the value is not a boolean, which counts as
                        // failure.
                        useShop = rootObject.has("boolean") && rootObject.getBoolean("boolean");
                    } catch (Exception e) {
                        useShop = false;
                    }
                } else {
                    useShop = false;
                }
            }
        }, "pos/coupon/useShopCoupon",
                "shopId=" + UserInfoManager.getInstance().getShopId(),
                "oid=" + oid,
                "activityId=" + coupon.getActivityId(),
                "couponId=" + coupon.getCouponId(),
                "odid=" + odid,
                "type=" + coupon.getType(),
                "useNum=" + useNum);
    }

    @Override
    public void httpUseMemberCoupon(Coupon coupon, String odid, String oid, int vipId, int memberCardId,
                                    final UseMemberCouponCallBack useMemberCouponCallBack) {

        // LinkedHashMap keeps the parameters in the order they are put, and concatenating an empty
        // string turns the coupon values and ids into text.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("code", coupon.getCode() + "");
        map.put("couponId", coupon.getCouponId() + "");
        map.put("activityId", coupon.getActivityId() + "");
        map.put("odid", odid);
        map.put("vipId", vipId + "");
        map.put("oid", oid);
        map.put("memberCardId", memberCardId + "");
        // Unlike the other requests here, this one goes through the OkHttpUtils builder, so
        // success is decided in parseNetworkResponse and reaches onResponse as its data argument.
        OkHttpUtils.post()
                .url("pos/coupon/useMemberCoupon")
                .params(map)
                .build()
                .execute(new OkHttpCallback() {
                    @Override
                    public void onResponse(int code, Object data, int id) {
                        super.onResponse(code, data, id);
                        // A null result from parseNetworkResponse, which happens when the
                        // parent parse yields no object, is treated as failure.
                        if (Boolean.TRUE.equals(data)) {
                            useMemberCouponCallBack.useSuccess();
                        } else {
                            // Fixed user-facing text shown when the server answers false or
                            // the reply cannot be parsed.
                            useMemberCouponCallBack.useError("使用会员优惠券失败！");
                        }
                    }

                    @Override
                    public void onError(int error, String msg, int id, OkHttpRequest request) {
                        super.onError(error, msg, id, request);
                        // Transport errors forward the library message as given, with no check for
                        // an empty message as the helper-based requests make.
                        useMemberCouponCallBack.useError(msg);
                    }

                    @Override
                    public Object parseNetworkResponse(Response response, int id, OkHttpRequest request) throws Exception {
                        JSONObject object = (JSONObject) super.parseNetworkResponse(response, id, request);
                        if (object == null) {
                            return null;
                        }
                        // Returns a Boolean; has() keeps a missing key from throwing, so a reply
                        // without it yields false and onResponse reports the fixed failure text.
                        return object.has("boolean") && object.getBoolean("boolean");
                    }
                });
    }

    @Override
    public void httpCancelShopCoupon(Coupon coupon, String oid, final CancelShopCouponCallBack cancelShopCouponCallBack) {
        // Same success rule as the use-shop call: "boolean" must be present and true to count
        // as cancelled.
        CommonUtil.makeThreadPostForUI(new HttpCallBack() {
            @Override
            public void updateUI(int code, String message) {
                // Example: code 0 with {"boolean":true} gives cancelSuccess; {"boolean":false}
                // with message "m" gives cancelError("m").
                if (code == 0 && cancelShop) {
                    cancelShopCouponCallBack.cancelSuccess();
                } else {
                    if (message != null && message.length() > 0) {
                        cancelShopCouponCallBack.cancelError(message);
                    }
                }
            }

            @Override
            public void back(JSONObject rootObject, String message) {
                // As in the use request, the flag is cleared on a null root so an earlier
                // successful cancel is not reported again.
                if (rootObject != null) {
                    try {
                        cancelShop = rootObject.has("boolean") && rootObject.getBoolean("boolean");
                    } catch (Exception e) {
                        cancelShop = false;
                    }
                } else {
                    cancelShop = false;
                }
            }
        }, "pos/coupon/cancelShopCoupon",
                "shopId=" + UserInfoManager.getInstance().getShopId(),
                "oid=" + oid, "activityId=" + coupon.getActivityId(),
                "couponId=" + coupon.getCouponId());
    }

    @Override
    public void httpCancelMemberCoupon(String oid, int vipId, int memberCardId, final CancelMemberCouponCallBack cancelMemberCouponCallBack) {
        // Same success rule; a reply without a true "boolean", or a null root, reports an
        // error only when a message exists.
        CommonUtil.makeThreadPostForUI(new HttpCallBack() {
            @Override
            public void updateUI(int code, String message) {
                if (code == 0 && cancelMember) {
                    cancelMemberCouponCallBack.cancelSuccess();
                } else {
                    if (message != null && message.length() > 0) {
                        cancelMemberCouponCallBack.cancelError(message);
                    }
                }
            }

            @Override
            public void back(JSONObject rootObject, String message) {
                // The request carries only oid, vipId and memberCardId, with no coupon or activity
                // id, unlike the shop cancel.
                if (rootObject != null) {
                    try {
                        cancelMember = rootObject.has("boolean") && rootObject.getBoolean("boolean");
                    } catch (Exception e) {
                        cancelMember = false;
                    }
                } else {
                    cancelMember = false;
                }
            }
        }, "pos/coupon/cancelMemberCoupon",
                "shopId=" + UserInfoManager.getInstance().getShopId(),
                "oid=" + oid, "vipId=" + vipId, "memberCardId=" + memberCardId);
    }

    @Override
    public void httpUseCodeCoupon(Coupon coupon, String odid, String oid,
                                  final CodeCouponCallBack codeCouponCallBack) {
        CommonUtil.makeThreadPostForUI(new HttpCallBack() {
            @Override
            public void updateUI(int code, String message) {
                // Both outcomes depend on the flag set by back(); a failure with an empty message
                // reaches neither callback method.
                if (code == 0 && useCodeCoupon) {
                    codeCouponCallBack.useCodeSuccess();
                } else {
                    if (message != null && message.length() > 0) {
                        codeCouponCallBack.hintMessage(message);
                    }
                }
            }

            @Override
            public void back(JSONObject rootObject, String message) {
                // Like the shop calls, this reads the value of "boolean"; if the key is missing
                // or the reply is null the flag is false.
                useCodeCoupon = false;
                // The flag is reset just before this, so a stale true from an earlier code-coupon
                // use on this instance cannot survive a reply that lacks the key or fails to
                // parse.
                try {
                    if (rootObject != null) {
                        if (rootObject.has("boolean")) {
                            useCodeCoupon = rootObject.getBoolean("boolean");
                        }
                    }
                } catch (Exception e) {
                    useCodeCoupon = false;
                }
            }
        }, "pos/coupon/useCodeCoupon",
                "shopId=" + UserInfoManager.getInstance().getShopId(),
                "oid=" + oid, "code=" + coupon.getCode(), "odid=" + odid);
    }

    /**
     * Shared by httpRequestCoupon and httpUsedCoupon: the last back() of either request decides
     * what the next updateUI() of either one reports.
     */
    private Coupon coupon;

    @Override
    public void httpRequestCoupon(String code, final RequestCouponCallBack requestCouponCallBack) {
        CommonUtil.makeThreadPostForUI(new HttpCallBack() {
            @Override
            public void updateUI(int code, String message) {
                // Only a reply that came back reports its coupon; a failed one, back() not even
                // called when there was no network or it timed out, reports the error alone.
                if (code == 0 && coupon != null) {
                    requestCouponCallBack.requestSuccess(coupon);
                }
                if (message != null && message.length() > 0) {
                    requestCouponCallBack.requestError();
                }
            }

            @Override
            public void back(JSONObject rootObject, String message) {
                // Whatever praseOneCoupon returns is stored in the shared field, replacing a
                // coupon left by an earlier lookup or used-coupon read.
                coupon = Coupon.praseOneCoupon(rootObject);
            }
        }, "pos/coupon/getCouponMemberByCode",
                "shopId=" + UserInfoManager.getInstance().getShopId(),
                "code=" + code);
    }

    @Override
    public void httpUsedCoupon(String oid, final UsedCouponCallBack usedCouponCallBack) {
        CommonUtil.makeThreadPostForUI(new HttpCallBack() {
            @Override
            public void updateUI(int code, String message) {
                // A failed read reports no coupon, not what the code lookup may have cached.
                usedCouponCallBack.hasUsedCoupon(code == 0 ? coupon : null);
            }

            @Override
            public void back(JSONObject rootObject, String message) {
                // A reply without the "boolean" key is taken to be the coupon itself and parsed as
                // such.
                try {
                    if (rootObject != null) {
                        // A bare "boolean" reply means the order has no code coupon
                        if (rootObject.has("boolean")) {
                            coupon = null;
                        } else {
                            coupon = Coupon.praseOneCoupon(rootObject);
                        }
                    }
                } catch (Exception e) {

                }
            }
        }, "pos/coupon/getOrderCodeCoupon",
                "shopId=" + UserInfoManager.getInstance().getShopId(),
                "oid=" + oid);
    }

    @Override
    public void httpCancelCodeCoupon(String oid, final CancelCodeCouponCallBack cancelCodeCouponCallBack) {
        CommonUtil.makeThreadPostForUI(new HttpCallBack() {
            @Override
            public void updateUI(int code, String message) {
                // Example: code 0 with {"boolean":true} gives cancelCodeSuccess; a false value
                // with message "m" gives hintMessage("m").
                if (code == 0 && cancelCodeCoupon) {
                    cancelCodeCouponCallBack.cancelCodeSuccess();
                } else {
                    if (message != null && message.length() > 0) {
                        cancelCodeCouponCallBack.hintMessage(message);
                    }
                }
            }

            @Override
            public void back(JSONObject rootObject, String message) {
                // The flag is false when "boolean" is absent or the reply is null.
                cancelCodeCoupon = false;
                // Same pattern as the code-coupon use: reset first, then take the value only when
                // the key exists.
                try {
                    if (rootObject != null) {
                        if (rootObject.has("boolean")) {
                            cancelCodeCoupon = rootObject.getBoolean("boolean");
                        }
                    }
                } catch (Exception e) {
                    cancelCodeCoupon = false;
                }
            }
        }, "pos/coupon/cancelCodeCoupon",
                "shopId=" + UserInfoManager.getInstance().getShopId(),
                "oid=" + oid);
    }

    @Override
    public void httpShopCoupon(String oid, final ShopCouponCallBack shopCouponCallBack) {
        // A fresh final list per call is captured by both callbacks; back() fills it and
        // updateUI() hands it over, which carries the result across without a field and keeps
        // concurrent list requests from sharing one.
        final List<Coupon> couponList = new ArrayList<>();
        // The only request here sent through makeThreadGetForUI; it asks the order-detail endpoint
        // with isPay=1 and parses the coupon list out of that reply.
        CommonUtil.makeThreadGetForUI(new HttpCallBack() {
            @Override
            public void updateUI(int code, String message) {
                // The list is reported whatever the code, so a failed request shows as an empty
                // list rather than as an error.
                shopCouponCallBack.setDataRefrash(couponList);
            }

            @Override
            public void back(JSONObject rootObject, String message) {
                // When the root is null, parsing is skipped and the list stays empty.
                if (rootObject != null) {
                    List<Coupon> list = Coupon.praseCoupon(rootObject);
                    if (list != null) {
                        couponList.clear();
                        couponList.addAll(list);
                    }
                }
            }
        }, "pos/order/showOrderDetail",
                "shopId=" + UserInfoManager.getInstance().getShopId(),
                "oid=" + oid, "isPay=1");
    }

    @Override
    public void httpMemberCoupon(String oid, int vipId, int memberCardId, final MemberCouponCallBack memberCouponCallBack) {
        final List<Coupon> couponList = new ArrayList<>();

        // Unlike the shop list, the root goes to praseCoupon without a null check, and updateUI()
        // again reports the list whatever the code.
        CommonUtil.makeThreadPostForUI(new HttpCallBack() {
            @Override
            public void updateUI(int code, String message) {
                memberCouponCallBack.setDataRefrash(couponList);
            }

            @Override
            public void back(JSONObject rootObject, String message) {
                List<Coupon> list = Coupon.praseCoupon(rootObject);
                // The list is replaced only when the parser returns one, so a null result leaves
                // it empty.
                if (list != null) {
                    couponList.clear();
                    couponList.addAll(list);
                }
            }
        }, "pos/coupon/getMemberCoupon",
                "shopId=" + UserInfoManager.getInstance().getShopId(),
                "vipId=" + vipId,
                "oid=" + oid,
                "memberCardId=" + memberCardId);
    }
}
