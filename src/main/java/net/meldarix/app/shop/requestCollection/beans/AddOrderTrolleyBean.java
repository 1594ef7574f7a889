/*
 * Parameters for adding goods to an order trolley, sent as query values.
 */
package net.meldarix.app.shop.requestCollection.beans;

/**
 * 添加订单商品
 */

public class AddOrderTrolleyBean extends BaseRequestBean{
    public String detail;//对应添加接口字段

    public String oid;

    public String unconfirmedNum;

    public String createStatus;
}
