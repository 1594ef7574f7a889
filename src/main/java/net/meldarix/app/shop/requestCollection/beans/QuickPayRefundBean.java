package net.meldarix.app.shop.requestCollection.beans;

/**
 * 退款参数方法
 */

public class QuickPayRefundBean extends BaseRequestBean{
    public String oid;

    /**
     * Sent exactly as given. No rounding or formatting is applied here.
     */
    public String refundPrice;

    public String type;//01中涉及的是01 全额退款  05为订单取消走是05 订单商品去掉走的是02
}
