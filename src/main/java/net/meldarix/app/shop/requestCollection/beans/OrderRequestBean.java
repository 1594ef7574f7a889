/*
 * Carries the filters of an order-list request: order, member card, mobile, type, status, print
 * status and a time range.
 */
package net.meldarix.app.shop.requestCollection.beans;

/**
 * 订单列表请求参数 (shop/Orderstatistics/orderData); empty fields are not sent.
 */

public class OrderRequestBean extends BaseRequestBean{
    public String oid;

    public String memberCardId;

    public String mobile;

    public String type;

    public String status;

    public String printStatus;

    public Long startTime;

    public Long endTime;
}
