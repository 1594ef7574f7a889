/*
 * Parameters for editing order goods, sent as non-empty query values.
 */
package net.meldarix.app.shop.requestCollection.beans;

/**
 * 编辑订单商品
 */

public class EditOrderTrolleyBean extends BaseRequestBean{

    public String detail;

    public String key;

    public String remark;

    public String unconfirmedNum;
}
