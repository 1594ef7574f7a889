package com.wellenia.cn.core.callback;

import android.os.Handler;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Callback of an HttpCall: onStart on the caller's thread, parseResponse on the worker thread for
 * a 200 answer, then onSuccess or onError and finally onFinish through the handler (main thread).
 */
public abstract class ResponseCallback<T> {
    /**
     * The handler through which results reach the main thread.
     */
    private Handler handler;

    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void onStart() {
    }

    public abstract T parseResponse(HttpURLConnection connection) throws IOException;

    public abstract void onSuccess(T result);

    /**
     * Receives the code and message of a failed request, in place of onSuccess.
     */
    public abstract void onError(int code, String message);

    public void onFinish() {
    }
}
