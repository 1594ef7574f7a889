/*
 * Response holder whose fields are all Strings, amount included, unlike the Long amount on the
 * request side; the fields are package-private with no accessors here, so only code in this
 * package can read them.
 */
package net.meldarix.app.shop.sunmi;

public class SunmiResponse {

    String resultCode;
    String resultMsg;
    String model;
    String version;
    String platform;
    String terminalId;
    String merchantId;
    String operatorId;
    String transType;
    String appType;
    String platformId;
    String orderId;
    String misId;
    String transTime;
    String amount;
    String cardType;
    String transDate;
    String referenceNum;
    String voucherNum;
    String batchNum;
    String cardNum;
    String issuer;
    String acquirer;
    String oriMisId;
    String oriOrderId;
    String accountType;

}
