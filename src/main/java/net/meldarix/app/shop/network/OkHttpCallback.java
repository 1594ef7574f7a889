package net.meldarix.app.shop.network;

import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renmenex.thor.okhttputils.request.OkHttpRequest;
import com.renmenex.thor.okhttputils.utils.ErrorCode;

import net.meldarix.app.shop.MyApplication;
import net.meldarix.app.shop.manager.UserInfoManager;
import net.meldarix.app.shop.utils.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * App callback of OkHttpUtils requests. parseNetworkResponse runs on the network thread and
 * unwraps the server envelope {time, method, data} / {error:{code,message}}; onResponse and
 * onError run on the main thread. Subclasses override them and call super.
 */
public abstract class OkHttpCallback {
    private static final String TAG = "OkHttpCallback";

    /**
     * Parameters every request of this callback carries in its query string (explicit params of
     * the same name win). Override to replace them.
     */
    public Map<String, String> addChangeCommonParameters() {
        Map<String, String> map = new HashMap<>();
        map.put("format", "json");
        map.put("source", "1");
        // The token is sent only when it is non-empty, so requests made before login go out
        // without one.
        String token = UserInfoManager.getInstance().getAccessToken();
        if (token != null && !token.isEmpty()) {
            map.put("token", token);
        }
        return map;
    }

    /**
     * Returns the envelope's data (a non-object data is wrapped as {"data": value}); a body
     * without an envelope is returned as it is. An error envelope, an HTTP error or an unreadable
     * body throws ResponseError, which ends in onError.
     */
    public Object parseNetworkResponse(Response response, int id, OkHttpRequest request) throws Exception {
        if (response == null) {
            throw new ResponseError(ErrorCode.RESPONSE_NULL, "网络不佳，请稍后重试！");
        }
        if (!response.isSuccessful()) {
            String message = response.message();
            throw new ResponseError(response.code(), message == null || message.isEmpty() ? "后台数据异常，请联系客服人员！" : message);
        }
        ResponseBody body = response.body();
        // string() reads the body to its end, so it can't be read a second time.
        String text = body == null ? "" : body.string();
        CommonUtil.debug(TAG, "response= " + text);
        // Rejects a body of two characters or fewer, e.g. "{}" or "[]", before JSON parsing.
        if (text.length() <= 2) {
            throw new ResponseError(ErrorCode.RESPONSE_NULL, "数据格式不正确，请联系客服人员");
        }
        JSONObject object;
        try {
            object = new JSONObject(text);
        } catch (JSONException e) {
            throw new ResponseError(ErrorCode.RESPONSE_OBJ, "数据格式不正确，请联系客服人员");
        }
        if (object.has("time")) {
            // Server time is taken from every envelope, error envelopes included, because this
            // runs before the two are told apart.
            CommonUtil.setServerTime(object.optLong("time"));
        }
        // "data" is checked before "error", so a body that has both counts as a success.
        if (object.has("data")) {
            Object data = object.get("data");
            if (data instanceof JSONObject) {
                return data;
            }
            // A non-object value is wrapped, e.g. {"data":[1,2]} returns {"data":[1,2]}, so the
            // returned value is always a JSONObject.
            JSONObject objectData = new JSONObject();
            objectData.put("data", data);
            return objectData;
        }
        if (object.has("error")) {
            JSONObject error = object.optJSONObject("error");
            // An error with no code falls back to RESPONSE_ERROR. An error with no message gives
            // an empty one, which onError never toasts.
            int code = error != null ? error.optInt("code", ErrorCode.RESPONSE_ERROR) : ErrorCode.RESPONSE_ERROR;
            String message = error != null ? error.optString("message", "") : "";
            throw new ResponseError(code, message);
        }
        return object;
    }

    /**
     * Success; code is 0 and response is what parseNetworkResponse returned.
     */
    public void onResponse(int code, Object response, int id) {
    }

    /**
     * Failure: server error code (1002 = not logged in, which asks for a new login), HTTP status,
     * or one of ErrorCode's codes. The message is toasted when the request asked for toasts.
     */
    public void onError(int code, String errorMessage, int id, OkHttpRequest request) {
        Log.e(TAG, "onError: code=" + code + " message=" + errorMessage);
        if (code == 1002) {
            // This is sent as a local broadcast, so only receivers inside this app get it.
            LocalBroadcastManager.getInstance(MyApplication.getContext()).sendBroadcast(new Intent("nologindialog"));
        }
        // A null or empty message is never toasted.
        if (request != null && request.isShowToast() && errorMessage != null && errorMessage.length() > 0) {
            CommonUtil.showToast(errorMessage);
        }
    }

    /**
     * Thrown by parseNetworkResponse for a failed request; its code and message reach onError.
     */
    public static class ResponseError extends Exception {
        private final int code;

        public ResponseError(int code, String message) {
            super(message);
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
