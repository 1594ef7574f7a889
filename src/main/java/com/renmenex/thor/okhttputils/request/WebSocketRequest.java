/*
 * Opens a WebSocket to a url through the shared OkHttpClient; the url goes through the same
 * CommonUtil.serverUrl step as HTTP requests.
 */
package com.renmenex.thor.okhttputils.request;

import net.meldarix.app.shop.utils.CommonUtil;
import com.renmenex.thor.okhttputils.OkHttpUtils;
import com.renmenex.thor.okhttputils.utils.Exceptions;

import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Opens the WebSocket; the listener gets the events on OkHttp's threads.
 */
public class WebSocketRequest {
    private final String url;

    public WebSocketRequest(String url) {
        if (url == null) {
            Exceptions.illegalArgument("url can not be null.");
        }
        this.url = url;
    }

    public WebSocket execute(WebSocketListener listener) {
        // newWebSocket starts connecting at once and returns immediately; connection results and
        // messages reach the listener on OkHttp's threads.
        Request request = new Request.Builder().url(CommonUtil.serverUrl(url)).build();
        return OkHttpUtils.getOkHttpClient().newWebSocket(request, listener);
    }
}
