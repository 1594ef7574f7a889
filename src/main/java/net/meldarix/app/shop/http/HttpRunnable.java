/*
 * Performs one GET or POST through HttpUtil on whatever thread runs it, then reports through a
 * plain CallBack. A reply with data and method is unwrapped into back. An error reply may toast
 * its message, broadcasts the not-logged-in intent for code 1002, and calls back with null. Other
 * outcomes, including exceptions and unrecognised replies, end in back(null, "").
 */
package net.meldarix.app.shop.http;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import net.meldarix.app.shop.MyApplication;
import net.meldarix.app.shop.utils.CommonUtil;

import org.json.JSONObject;

/**
 * @desc http请求 Runnable版本
 */
public class HttpRunnable implements Runnable {
    private final String TAG = "HttpRunnablePost";
    private CallBack callBack;
    private String apiUrl;
    private String output;
    /**
     * isJson is fixed to true, so a 2xx POST body longer than two characters is parsed.
     */
    private boolean isJson, isShow, isPost;

    public HttpRunnable(CallBack callBack, boolean isShow, String apiUrl, String output, boolean isPost) {
        this.callBack = callBack;
        this.apiUrl = apiUrl;
        this.isShow = isShow;
        this.output = output;
        isJson = true;
        this.isPost = isPost;
    }

    @Override
    public void run() {
        JSONObject object = null;
        try {
            if (isPost) {
                object = HttpUtil.makePostRequest(apiUrl, output, isJson);
            } else {
                object = HttpUtil.makeGetRequest(apiUrl, output);
            }
        } catch (Exception e) {
            // Exceptions are only printed; object stays null and is handled below as no reply.
            e.printStackTrace();
        }
        if (callBack != null) {
            if (object != null) {
                try {
                    if (object.has("time")) {
                        CommonUtil.setServerTime(object.getLong("time"));
                    }
                    // A success returns right after back, with no status step as in
                    // DealWithWebTask; non-object data is wrapped under a data key.
                    if (object.has("data") && object.has("method")) {
                        JSONObject objectData = new JSONObject();
                        if (object.get("data") instanceof JSONObject) {
                            objectData = object.getJSONObject("data");
                        } else {
                            objectData.put("data", object.get("data"));
                        }
                        callBack.back(objectData, object.getString("method"));
                        return;
                    } else if (object.has("error")) {
                        // object is reassigned to the error child, so the following checks read
                        // its message and code.
                        object = object.getJSONObject("error");
                        if (object.has("message") && isShow) {
                            CommonUtil.showToast(object.getString("message"));
                        }
                        // 用户未登录
                        if (object.has("code") && object.getInt("code") == 1002) {
                            LocalBroadcastManager.getInstance(MyApplication.getContext()).sendBroadcast(new Intent("nologindialog"));
                        }
                        callBack.back(null, "");
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callBack.back(null, "");
            } else {
                try {
                    // A null reply waits 100 ms before the null callback.
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callBack.back(null, "");
            }
        }
    }
}
