/*
 * Base class for callers that receive payment SDK results. Subclasses must implement
 * onSuccessCall; the other callbacks do nothing by default. workCall packs a ResponseBuilder into
 * a JSON string and passes it to onSuccessCall, and skips delivery entirely once RennemexPay
 * reports it has been destroyed.
 */
package com.rennemex.jfpalpay.pos;

import com.rennemex.jfpalpay.pos.request.builder.ResponseBuilder;
import com.rennemex.jfpalpay.pos.utils.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PayCallStateListener {


    public static final int ID_ORDER_AUTH = 416;//预授权
    public static final int ID_ORDER_AUTH_COMPLETE = 417;//预授权完成
    public static final int ID_CHECK_CARD = 418;//寻卡结果
    public static final int ID_SWIPE_CARD_COMPLETE = 419;//扫码和刷卡
    public static final int ID_CARD_FREE_P_PAY = 420;//免密支付
    public static final int ID_CARD_FREE_P_PAY_COMPLETE = 421;//免密支付完成


    /*
     *状态回调
     */
    public void onStateCall(int code, String call) {

    }

    public abstract void onSuccessCall(String msg, Object... datas);

    /**
     * 刷卡成功生成订单
     */
    public void onCallPayOrder(String orderNo) {

    }

    public void onCallSwipeCardType(String type) {

    }

    /**
     * The JSON string has three keys: code, result and type. result holds the builder's response
     * object, or the text null when there is none. If building the JSON fails, onSuccessCall gets
     * a null message and none of datas.
     */
    public final void workCall(final ResponseBuilder builder, Object... datas) {

        if (!RennemexPay.getInstance().isDestroy()) {

            try {
                JSONObject json = new JSONObject();

                json.put("code", builder.getCode()); //错误码

                JSONObject resJson = builder.getResponseJson();

                if (resJson != null) {
                    json.put("result", resJson); //出错结果

                } else {
                    json.put("result", "null");
                }
                json.put("type", builder.getPayType());

                DebugLog.logDebug("sdk result:%s", json.toString());

                onSuccessCall(json.toString(), datas);
            } catch (JSONException e) {
                e.printStackTrace();
                onSuccessCall(null);
            }
        } else {
            DebugLog.logDebug("sdk Listener is stop.");
        }
    }

}
