/*
 * Order-confirm parameters; ConfirmOrderTrolley sends them in the query and again in the form
 * body.
 */
package net.meldarix.app.shop.requestCollection.beans;

/**
 * 确认订单商品
 */

public class ConfirmTrolleyBean extends BaseRequestBean {
    public String alone;//1 是 0 否

    public String basketType;

    public String channelId;

    public String oid;

    public String remark;
}
