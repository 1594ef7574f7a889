/*
 * Runs one HTTP request off the UI thread, optionally behind a progress dialog, and reports the
 * outcome to an HttpCallBack in two stages. The background step picks GET or POST through
 * HttpUtil. A reply carrying method and data is unwrapped into back; otherwise an error code and
 * message are recorded, and known network exceptions become fixed codes. On the UI thread,
 * onPostExecute then closes the dialog, may toast the message, and hands code and message to
 * updateUI. The fields code and message carry state from the background step to that final call.
 */
package net.meldarix.app.shop.http;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import net.meldarix.app.shop.MyApplication;
import net.meldarix.app.shop.R;
import net.meldarix.app.shop.utils.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc web访问AsyncTask
 */
public class DealWithWebTask extends AsyncTask<Void, Integer, Integer> {
    private final String TAG = "DealWithWebTask";
    protected HttpCallBack callBack;// 回调
    protected ProgressDialog dialog;// 等待框
    protected Context context;// 上下文
    protected String url;// 访问url
    protected String params;// 访问参数
    protected String info;// 信息
    protected ImageView img;// 图片
    /**
     * 0 after success, 101010 for an unknown host, 408 for a timeout, -1 for local failures,
     * otherwise the server's error code or an HTTP status from HttpUtil.
     */
    private int code;// 返回代码
    private String message; // 异常代码文本
    /**
     * Boxed and set only by the dialog constructor; it is read only when a dialog exists.
     */
    private Boolean isShow; // 是否显示错误提示

    /**
     * 带有ProgressDialog的构造方法
     *
     * @param callBack
     * @param context
     * @param isShow   是否显示错误提示
     * @param drawable 是否显示条形对话框
     * @param url      请求URL
     * @param params   请求参数
     */
    public DealWithWebTask(HttpCallBack callBack, Context context, boolean isShow, boolean drawable, String url, String params) {
        this.callBack = callBack;
        this.context = context;
        this.url = url;
        this.params = params;
        this.isShow = isShow;

        // With a null context the message stays empty instead of reading the string resource.
        String msg = "";
        if (context != null) {
            msg = context.getResources().getString(R.string.load_title);
        }

        dialog = new ProgressDialog(context);// 构造dialog对象
        dialog.setTitle(null);
        dialog.setMessage(msg);
        // drawable picks a horizontal bar scaled 0–100 for onProgressUpdate; otherwise a spinner
        // is used.
        if (drawable) {// 显示条形进度条
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setMax(100);
        } else {
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        dialog.setIndeterminate(false);// 确定进度模式
        // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
        dialog.setCancelable(false);// 屏蔽回退键
    }

    /**
     * 无ProgressDialog构造方法
     *
     * @param callBack
     * @param url
     * @param params
     */
    public DealWithWebTask(HttpCallBack callBack, String url, String params) {
        // No dialog is built here, so onPreExecute, onProgressUpdate and the toast in
        // onPostExecute all skip their dialog work.
        this.callBack = callBack;
        this.url = url;
        this.params = params;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // From API 17 the context is cast to Activity to check isDestroyed, so whenever a dialog
        // is used the context must be an Activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (dialog != null && !dialog.isShowing() && context != null && !((Activity) context).isDestroyed()) {
                dialog.show();// 显示等待框
            }
        } else {
            if (dialog != null && !dialog.isShowing() && context != null) {
                dialog.show();// 显示等待框
            }
        }
    }

    /**
     * A null or empty params sends a GET with no query; anything else is sent as a POST body.
     */
    protected JSONObject toWeb() throws Exception {
        if (params == null || params.equals("")) {// 无参数时发GET请求
            return HttpUtil.makeGetRequest(url, "");
        } else {// 有参数时发POST请求
            CommonUtil.debug("opp", params.toString());
            // Only this endpoint uses makePostRequestParams, which adds a form Content-Type
            // header. Both POST calls pass must as true, so a 2xx body longer than two characters
            // gets parsed.
            if (url.contains("pos/order/setOrderTrolley")) {
                return HttpUtil.makePostRequestParams(url, params, true);
            } else {
                return HttpUtil.makePostRequest(url, params, true);
            }
        }
    }

    /**
     * Returns 1 when data and method were delivered, and 0 when there is no callback or the reply
     * has neither data/method nor error. It returns -1 for every failure, including error replies,
     * which keep the initial -1.
     */
    @Override
    protected Integer doInBackground(Void... params) {
        int result = -1;
        JSONObject object = null;
        // The three specific exceptions return -1 at once without calling back; the callback
        // learns of them only through code and message in updateUI.
        try {
            object = toWeb(); // 提交请求
        } catch (UnknownHostException e) {
            code = 101010;
            message = "当前没有网络连接";
            return -1;
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            code = 408;
            message = "请求超时";
            return -1;
        } catch (FileNotFoundException e) {
            Log.e(TAG, "e = " + e.toString());
            code = -1;
            message = "后台数据异常，请联系客服人员！";
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            // Any other exception is treated as a null reply and handled below with a generic
            // message.
            object = null;
        }
        if (callBack != null) {
            if (object == null) {
                callBack.back(null, "");
                code = -1;
                message = "网络不佳，请稍后重试！";
            } else {
                try {
                    // A top-level time value is passed to CommonUtil.setServerTime before the
                    // reply is inspected.
                    if (object.has("time")) {
                        CommonUtil.setServerTime(object.getLong("time"));
                    }
                    if (object.has("method") && object.has("data")) {
                        JSONObject objectData = new JSONObject();
                        // Non-object data is wrapped under a data key, so
                        // {"method":"m","data":[1,2]} reaches back as ({"data":[1,2]}, "m").
                        if (object.get("data") instanceof JSONObject) {
                            objectData = object.getJSONObject("data");
                        } else {
                            objectData.put("data", object.get("data"));
                        }
                        callBack.back(objectData, object.getString("method"));
                        code = 0;
                        message = "";
                        result = 1;
                    } else if (object.has("error")) {
                        // Missing code or message keys leave the field's earlier value; code 1002
                        // also broadcasts the nologindialog intent.
                        JSONObject objectError = object.getJSONObject("error");
                        if (objectError.has("code")) {
                            code = objectError.getInt("code");
                        }
                        if (objectError.has("message")) {
                            message = objectError.getString("message");
                        }
                        // 用户未登录
                        if (code == 1002) {
                            LocalBroadcastManager.getInstance(MyApplication.getContext()).sendBroadcast(new Intent("nologindialog"));
                        }
                        callBack.back(null, "");
                    } else {
                        // With neither shape matched, back is not called, and code and message
                        // keep their values, initially 0 and null.
                        result = 0;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callBack.back(null, "");
                    code = -1;
                    message = "数据格式不正确，请联系客服人员";
                }
            }
        } else {
            result = 0;
        }
        return result;
    }

    /**
     * The toast appears only when a dialog was showing, isShow is true and result is -1. updateUI
     * runs for every result, with code 0 and an empty message after success.
     */
    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        if (dialog != null && dialog.isShowing()) {// 等待框存在且显示时
            dialog.dismiss();// 取消等待框
            if (isShow && result == -1) {
                CommonUtil.showToast(message);
            }
        }
        if (callBack != null) {
            callBack.updateUI(code, message);// 完成UI更新
        }
    }

    /**
     * values[0] becomes the dialog's progress, out of 100 in the horizontal style.
     */
    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (dialog != null) {
            dialog.setProgress(values[0]);
        }
    }
}
