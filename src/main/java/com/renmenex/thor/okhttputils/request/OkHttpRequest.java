/*
 * Executes one HTTP call built by a request builder. The constructor fixes the final url and
 * copies the params and files. execute builds the okhttp Request (query, form or multipart body
 * depending on method), optionally shows a loading dialog, and enqueues the call. The callback
 * parses the response on OkHttp's thread. Every outcome, including a request that could not be
 * built, is posted to the main-thread Handler, which dismisses the dialog and then calls
 * onResponse or onError.
 */
package com.renmenex.thor.okhttputils.request;

import net.meldarix.app.shop.utils.CommonUtil;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.renmenex.thor.okhttputils.OkHttpUtils;
import com.renmenex.thor.okhttputils.builder.PostFileBuilder;
import com.renmenex.thor.okhttputils.utils.ErrorCode;
import com.renmenex.thor.okhttputils.utils.Exceptions;

import net.meldarix.app.shop.BuildConfig;
import net.meldarix.app.shop.network.OkHttpCallback;
import net.meldarix.app.shop.utils.ActivityUtils;
import net.meldarix.app.shop.utils.LoadDialogUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One built request. execute() sends it on OkHttp's threads, has the callback parse the response
 * there, and delivers onResponse/onError on the main thread.
 */
public class OkHttpRequest {
    public static final int METHOD_GET = 0;
    public static final int METHOD_POST = 1;
    public static final int METHOD_POST_FILE = 2;

    /**
     * All deliveries go through this one main-looper Handler; its queue runs posts in order, so a
     * dialog-show posted before the call is enqueued always runs before the later dismiss.
     */
    private static final Handler mDelivery = new Handler(Looper.getMainLooper());

    private final int method;
    private final String url;
    private final Map<String, String> params;
    private final List<PostFileBuilder.FileInput> files;
    private final boolean isShowToast;
    private final boolean isShowDialog;
    /**
     * Always 0; passed back to every callback method as the request id.
     */
    private final int id = 0;

    public OkHttpRequest(int method, String baseUrl, String url, Map<String, String> params,
                         List<PostFileBuilder.FileInput> files, boolean isShowToast, boolean isShowDialog) {
        // Validation happens only when both parts are null; a url of "" with a null base passes
        // this check.
        if (baseUrl == null && url == null) {
            Exceptions.illegalArgument("url can not be null.");
        }
        this.method = method;
        this.url = joinUrl(baseUrl, url);
        // Copies are taken so later changes to the builder's map or list do not alter a built
        // request.
        this.params = new LinkedHashMap<>(params);
        this.files = files == null ? Collections.<PostFileBuilder.FileInput>emptyList() : new ArrayList<>(files);
        this.isShowToast = isShowToast;
        this.isShowDialog = isShowDialog;
    }

    /**
     * An absolute url stands alone; a relative one is joined to the base url (the app's request
     * host when none was given).
     */
    private static String joinUrl(String baseUrl, String url) {
        if (url == null || url.isEmpty()) {
            return baseUrl;
        }
        if (url.contains("://")) {
            return url;
        }
        String base = baseUrl != null ? baseUrl : BuildConfig.REQUEST_BASE_URL;
        if (base.endsWith("/") && url.startsWith("/")) {
            return base + url.substring(1);
        }
        if (!base.endsWith("/") && !url.startsWith("/")) {
            return base + "/" + url;
        }
        return base + url;
    }

    public boolean isShowToast() {
        return isShowToast;
    }

    private Request buildRequest(OkHttpCallback callback) {
        // HttpUrl.parse returns null for an unparsable url, which is turned into an argument error
        // here; execute catches it.
        HttpUrl httpUrl = HttpUrl.parse(CommonUtil.serverUrl(url));
        if (httpUrl == null) {
            Exceptions.illegalArgument("illegal url: %s", url);
        }
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
        // Common parameters from the callback go into the query string for every method. A key is
        // skipped when the request's own params or the url's existing query already has it, so
        // explicit values win.
        Map<String, String> common = callback != null ? callback.addChangeCommonParameters() : null;
        if (common != null) {
            for (Map.Entry<String, String> entry : common.entrySet()) {
                if (!params.containsKey(entry.getKey()) && httpUrl.queryParameter(entry.getKey()) == null) {
                    urlBuilder.addQueryParameter(entry.getKey(), value(entry.getValue()));
                }
            }
        }
        Request.Builder builder = new Request.Builder();
        switch (method) {
            case METHOD_POST: {
                FormBody.Builder form = new FormBody.Builder();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    form.add(entry.getKey(), value(entry.getValue()));
                }
                builder.post(form.build());
                break;
            }
            case METHOD_POST_FILE: {
                // Params become text parts first, then each file becomes a part whose content type
                // is guessed from its file name's extension, falling back to
                // application/octet-stream.
                MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    multipart.addFormDataPart(entry.getKey(), value(entry.getValue()));
                }
                for (PostFileBuilder.FileInput input : files) {
                    String type = URLConnection.guessContentTypeFromName(input.filename);
                    MediaType mediaType = MediaType.parse(type != null ? type : "application/octet-stream");
                    multipart.addFormDataPart(input.key, input.filename, RequestBody.create(mediaType, input.file));
                }
                builder.post(multipart.build());
                break;
            }
            // GET and any unknown method value: params are appended to the query after the common
            // ones.
            default:
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    urlBuilder.addQueryParameter(entry.getKey(), value(entry.getValue()));
                }
                builder.get();
                break;
        }
        return builder.url(urlBuilder.build()).build();
    }

    /**
     * Null parameter values are sent as empty strings, because the okhttp form and query builders
     * take non-null values.
     */
    private static String value(String value) {
        return value == null ? "" : value;
    }

    public void execute(final OkHttpCallback callback) {
        Request request;
        try {
            // Any failure while building (bad url, argument error) is reported as a parameter
            // error and nothing is sent.
            request = buildRequest(callback);
        } catch (Exception e) {
            e.printStackTrace();
            deliverError(callback, ErrorCode.REQUEST_PARAMS_EXCEPTION, "请求参数异常");
            return;
        }
        if (isShowDialog) {
            // Shown on the main thread and only when there is a current Activity that is not
            // finishing.
            mDelivery.post(new Runnable() {
                @Override
                public void run() {
                    Activity activity = ActivityUtils.INSTANCE.getCurrentActivity();
                    if (activity != null && !activity.isFinishing()) {
                        LoadDialogUtil.getInstance().showLoadDialog(activity);
                    }
                }
            });
        }
        OkHttpUtils.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures all use the RESPONSE_NET code; only the message differs, for no
                // host resolution, a timeout, or anything else.
                if (e instanceof UnknownHostException) {
                    deliverError(callback, ErrorCode.RESPONSE_NET, "当前没有网络连接");
                } else if (e instanceof SocketTimeoutException) {
                    deliverError(callback, ErrorCode.RESPONSE_NET, "请求超时");
                } else {
                    deliverError(callback, ErrorCode.RESPONSE_NET, "网络不佳，请稍后重试！");
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // Parsing runs on OkHttp's background thread, so the callback may read the
                    // body here but must not touch views; with no callback the result is null.
                    Object result = callback != null ? callback.parseNetworkResponse(response, id, OkHttpRequest.this) : null;
                    deliverResponse(callback, result);
                } catch (OkHttpCallback.ResponseError e) {
                    deliverError(callback, e.getCode(), e.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    deliverError(callback, ErrorCode.RESPONSE_OBJ, "数据格式不正确，请联系客服人员");
                } finally {
                    // Closing in finally releases the connection whatever the parse did, so the
                    // body cannot be read after this method returns.
                    response.close();
                }
            }
        });
    }

    private void dismissDialog() {
        // The dialog is dismissed only for requests that asked to show it.
        if (isShowDialog) {
            LoadDialogUtil.getInstance().dismissLoadDialog();
        }
    }

    private void deliverResponse(final OkHttpCallback callback, final Object result) {
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
                if (callback != null) {
                    callback.onResponse(0, result, id);
                }
            }
        });
    }

    private void deliverError(final OkHttpCallback callback, final int code, final String message) {
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
                if (callback != null) {
                    // A null message is replaced by "" so onError never receives null.
                    callback.onError(code, message == null ? "" : message, id, OkHttpRequest.this);
                }
            }
        });
    }
}
