package com.renmenex.thor.okhttputils.builder;

import com.renmenex.thor.okhttputils.request.OkHttpRequest;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Common part of the request builders; every setter returns the concrete builder.
 */
@SuppressWarnings("unchecked")
public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder<T>> {
    protected String baseUrl;
    protected String url;
    /**
     * Insertion order is kept, so params are sent in the order added; a repeated key keeps its
     * first position but takes the last value.
     */
    protected Map<String, String> params = new LinkedHashMap<>();
    protected boolean isShowToast;
    protected boolean isShowDialog;

    /**
     * Host part the relative url is appended to; without it the app's default request host is used.
     */
    public T baseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        // This unchecked cast holds only while every subclass passes itself as T.
        return (T) this;
    }

    /**
     * Relative path (joined to the base url) or an absolute url.
     */
    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    public T addParam(String key, String val) {
        params.put(key, val);
        return (T) this;
    }

    public T params(Map<String, String> params) {
        // A null map is ignored; keys already present are overwritten by the given values.
        if (params != null) {
            this.params.putAll(params);
        }
        return (T) this;
    }

    /**
     * Whether an error message is shown as a toast.
     */
    public T isShowToast(boolean isShowToast) {
        this.isShowToast = isShowToast;
        return (T) this;
    }

    /**
     * Whether the loading dialog is shown while the request runs.
     */
    public T isShowDialog(boolean isShowDialog) {
        this.isShowDialog = isShowDialog;
        return (T) this;
    }

    public abstract OkHttpRequest build();
}
