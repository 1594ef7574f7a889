/*
 * Query parameters for fetching an order's trolley goods.
 */
package net.meldarix.app.shop.requestCollection.beans;

/**
 * oid请求参数
 */

public class OidRequestBean extends BaseRequestBean{
    public String oid;

    public String createStatus;

    public String basketType;
}
