package com.rennemex.jfpalpay.pos.request;

import com.rennemex.jfpalpay.pos.request.builder.ResponseBuilder;

/**
 * 放回响应回调
 */
public abstract class ResponseCallback {
    /**
     * 请求开始回调
     */
    protected void onStart(){}
    /**
     * 请求成功回调
     * @param response 返回对象
     */
    protected abstract void onSuccess(ResponseBuilder response);
    /**
     * 请求结束回调
     */
    protected void onFinish(){}
    /**
     * 请求失败回调
     * @param errorResponse 返回对象
     */
    protected abstract void onFailure(ResponseBuilder errorResponse);
}
