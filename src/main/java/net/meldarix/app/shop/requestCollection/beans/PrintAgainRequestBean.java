/*
 * Query parameters for reprinting a receipt, plus shopId.
 */
package net.meldarix.app.shop.requestCollection.beans;

/**
 * 再次打印参数
 */

public class PrintAgainRequestBean extends BaseRequestBean{
    public String eid;

    public String status;
}
