package com.rennemex.jfpalpay.pos.request;

/**
 * 请求地址配置
 */
public final class UrlConfig {
    /** 服务请求路径 可用有域名-或 IP地址 */
    public static String baseUrl = "";
    /** 签名上传路径 可用有域名-或 IP地址 */
    public static String uploadBaseUrl = "";
}
