/*
 * Parameters for clearing order trolley goods; empty or null fields are left out.
 */
package net.meldarix.app.shop.requestCollection.beans;

/**
 * 清空订单商品
 */

public class ClearTrolleyBean extends BaseRequestBean {
    public String obid;

    public String status;

    public String basketType;

    public String oid;//清空时无oid

    public String createStatus;
}
