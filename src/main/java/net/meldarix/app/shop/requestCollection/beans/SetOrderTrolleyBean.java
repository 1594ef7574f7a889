/*
 * Trolley-setting fields sent both as query values and as a form body.
 */
package net.meldarix.app.shop.requestCollection.beans;

/**
 * 设置订单商品
 */

public class SetOrderTrolleyBean extends BaseRequestBean{
    public String basketType;

    public String detail;

    public String oid;//清空时无oid

    public String operateType;
}
