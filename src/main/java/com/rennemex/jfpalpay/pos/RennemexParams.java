/*
 * Holds five constant string keys, each prefixed sdk_net_, for the request fields described beside
 * them; the class has no other members.
 */
package com.rennemex.jfpalpay.pos;

public final class RennemexParams {

    ///订单号
    public static final String SDK_NET_BIZCODE = "sdk_net_bizCode";
    //订单金额
    public static final String SDK_NET_DESC_AMOUNT = "sdk_net_descAmount";
    ///机构号
    public static final String SDK_NET_ORGCODE = "sdk_net_orgCode";
    //支付方式
    public static final String SDK_NET_PAYTYPE = "sdk_net_payType";
    //请求接口
    public static final String SDK_NET_URL = "sdk_net_url";
}
