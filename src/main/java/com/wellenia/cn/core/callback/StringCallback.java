/*
 * Adapts ResponseCallback to a String body: parseResponse reads the connection's input stream
 * through IoUtils.streamToString. The final onStart, onSuccess and onFinish forward to onBefore,
 * onResponse and onAfter, so subclasses override only those three.
 */
package com.wellenia.cn.core.callback;

import com.wellenia.cn.core.IoUtils;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Callback receiving the response body as a String: onBefore, onResponse or onError, onAfter.
 */
public abstract class StringCallback extends ResponseCallback<String> {

    public void onBefore() {
    }

    public abstract void onResponse(String response);

    public void onAfter() {
    }

    @Override
    public final void onStart() {
        onBefore();
    }

    @Override
    public String parseResponse(HttpURLConnection connection) throws IOException {
        return IoUtils.streamToString(connection.getInputStream());
    }

    @Override
    public final void onSuccess(String result) {
        onResponse(result);
    }

    @Override
    public final void onFinish() {
        onAfter();
    }
}
