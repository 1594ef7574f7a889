/*
 * Plain request holder with public, mutable fields and no behavior, so callers set only the fields
 * a request needs and leave the rest null; amount is a Long, page and pageSize are nullable
 * Integers, and config is a Config object.
 */
package net.meldarix.app.shop.sunmi;

public class SunmiRequest {

    public  String transType;
    public  String orderType;
    public  String appType;
    public  String platformId;
    public  String appId;
    public  String orderId;
    public  String misId;
    public  String oriMisId;
    public  String oriPlatformId;
    public  String oriOrderId;
    public  String oriReferenceNum;
    public  String oriVoucherNum;
    public  Long amount;
    public  String date;
    public  String payCode;
    public  String orderInfo;
    @Deprecated
    public  String printTicket;
    public  String oriTransDate;
    public  String oriAuthNum;
    public  Config config;
    public Integer page;
    public Integer pageSize;

}
