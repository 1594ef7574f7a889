/*
 * Holds the order id and type for an order-detail request; both fields are public and also have
 * setters.
 */
package net.meldarix.app.shop.requestCollection.beans;

/**
 * 订单详情请求参数 (shop/Orderstatistics/orderDetailData)
 */

public class OrderDetailRequestBean extends BaseRequestBean{
    public String oid;

    public String type;

    public void setOid(String oid) {
        this.oid = oid;
    }

    public void setType(String type) {
        this.type = type;
    }
}
