package com.renmenex.thor.okhttputils.builder;

import com.renmenex.thor.okhttputils.request.OkHttpRequest;

/**
 * GET request; the params go into the query string.
 */
public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {

    @Override
    public OkHttpRequest build() {
        // No files here. The params end up in the query string after any common parameters.
        return new OkHttpRequest(OkHttpRequest.METHOD_GET, baseUrl, url, params, null, isShowToast, isShowDialog);
    }
}
