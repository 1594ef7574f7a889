/*
 * Holds negative int error codes from -10009 to -10014, one for each failure kind: empty response,
 * conversion to an object, network failure, cancellation, server error and bad request parameters.
 */
package com.renmenex.thor.okhttputils.utils;

public class ErrorCode {

    /**
     * 服务器返回的数据为空
     */
    public static final int RESPONSE_NULL = -10010;
    /**
     * 服务器返回数据转bean异常错误
     */
    public static final int RESPONSE_OBJ = -10011;
    /**
     * 服务器返回错误（无法访问服务器等）
     */
    public static final int RESPONSE_NET = -10012;
    /**
     * 接口未开始访问（cancel）
     */
    public static final int RESPONSE_NET_CANCEL = -10013;
    /**
     * 服务器返回错误
     */
    public static final int RESPONSE_ERROR = -10009;
    /**
     * 传入参数异常、不为json格式
     */
    public static final int REQUEST_PARAMS_EXCEPTION = -10014;
}
