/*
 * Static entry point for the HTTP helper. Every request and WebSocket goes through the single
 * OkHttpClient returned by getOkHttpClient, so connection pooling and timeouts are shared. Each
 * factory method returns a new builder, so one builder's settings never leak into another request.
 */
package com.renmenex.thor.okhttputils;

import com.renmenex.thor.okhttputils.builder.GetBuilder;
import com.renmenex.thor.okhttputils.builder.PostFileBuilder;
import com.renmenex.thor.okhttputils.builder.PostFormBuilder;
import com.renmenex.thor.okhttputils.builder.WebSocketBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Entry of the http helper: get()/post()/postFile() request builders and the WebSocket builder,
 * all sharing one OkHttpClient.
 */
public class OkHttpUtils {

    /**
     * volatile so another thread never sees a partly built client through the unsynchronized first
     * check.
     */
    private static volatile OkHttpClient mOkHttpClient;

    /**
     * Double-checked locking: the client is built on first use, at most once, with a 10 s connect
     * timeout and 30 s read and write timeouts.
     */
    public static OkHttpClient getOkHttpClient() {
        if (mOkHttpClient == null) {
            synchronized (OkHttpUtils.class) {
                if (mOkHttpClient == null) {
                    mOkHttpClient = new OkHttpClient.Builder()
                            .connectTimeout(10, TimeUnit.SECONDS)
                            .readTimeout(30, TimeUnit.SECONDS)
                            .writeTimeout(30, TimeUnit.SECONDS)
                            .build();
                }
            }
        }
        return mOkHttpClient;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public static PostFileBuilder postFile() {
        return new PostFileBuilder();
    }

    public static WebSocketBuilder WebSocket() {
        return new WebSocketBuilder();
    }
}
