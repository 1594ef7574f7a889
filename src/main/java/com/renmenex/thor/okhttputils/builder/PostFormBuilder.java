package com.renmenex.thor.okhttputils.builder;

import com.renmenex.thor.okhttputils.request.OkHttpRequest;

/**
 * POST request; the params are sent form-encoded in the body.
 */
public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> {

    @Override
    public OkHttpRequest build() {
        // No files. The params become the form-encoded body, while common parameters still go into
        // the query string.
        return new OkHttpRequest(OkHttpRequest.METHOD_POST, baseUrl, url, params, null, isShowToast, isShowDialog);
    }
}
