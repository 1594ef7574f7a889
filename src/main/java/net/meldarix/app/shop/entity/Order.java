/*
 * Holds one order as a flat set of fields set one by one: identity and table, prices and discount
 * parts, the amount per payment channel, refund and reserve totals, and member, coupon and status
 * flags. Almost all money values are Strings that start empty, while refundPrice, reservePrice and
 * reserveReturnPrice are doubles that start at 0. The class implements Serializable, so the whole
 * order with its otherPay list can be written as one object. It does no arithmetic: no total is
 * derived from the parts.
 */
package net.meldarix.app.shop.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An order as the server describes it (DetailManager.parseDataOrder fills it): ids and table,
 * prices and discounts, the amount paid by each payment way, member and coupon state.
 */
public class Order implements Serializable {

    /**
     * String ids start as empty strings, so their getters return non-null values until a setter
     * passes null.
     */
    private String oid = "";
    private String serialNum = "";
    private String shopId = "";
    /**
     * tableId is an int, while tableNum and tableName are text; the three are set separately and
     * nothing here keeps them consistent.
     */
    private int tableId;
    private String tableNum = "";
    private String tableName = "";
    private String areaName = "";
    private String seatName = "";
    private String person = "";
    private String remark = "";
    /**
     * status and type are int codes starting at 0; this class assigns them no meaning.
     */
    private int status;
    private int type;
    private int isSpecialOrder;
    /**
     * Price fields are text: parsing the default empty string with Double.parseDouble throws
     * NumberFormatException, so a caller must treat "" as no value before parsing.
     */
    private String originalPrice = "";
    private String price = "";
    private String discountPrice = "";
    private String payment = "";
    private String change = "";
    /**
     * The discount parts are separate strings; the class does not check that originalPrice minus
     * them equals price.
     */
    private String goodsDiscount = "";
    private String orderDiscount = "";
    private String orderMinus = "";
    private String discountDetail = "";
    private String discount = "";
    private String discountMoney = "";
    private String priceRule = "";
    /**
     * isService is an int flag and chargeprice a text amount; they are set independently.
     */
    private int isService;
    private String chargeprice = "";
    private String staffName = "";
    /**
     * Times are kept as text in whatever format they were set with; nothing here parses or orders
     * them.
     */
    private String createTime = "";
    private String updateTime = "";
    /**
     * One text amount per payment channel; the class does not check that they add up to payment.
     */
    private String cash = "";
    private String bank = "";
    private String wx = "";
    private String ali = "";
    private String vip = "";
    private String other = "";
    private String foodStamp = "";
    /**
     * Paired wx and ali amounts per prefix; the underscores carry into the accessor names, such as
     * getZx_wx and setShZx_ali.
     */
    private String zx_wx = "";
    private String zx_ali = "";
    private String wy_wx = "";
    private String wy_ali = "";
    private String shZx_wx = "";
    private String shZx_ali = "";
    /**
     * wangPosWx and wangPosAli use camel case instead, so their accessors are getWangPosWx and
     * getWangPosAli.
     */
    private String wangPosWx = "";
    private String wangPosAli = "";
    /**
     * Null until setOtherPay runs, unlike the text fields. If Pay does not implement Serializable,
     * writing an Order with a non-empty otherPay throws NotSerializableException.
     */
    private ArrayList<Pay> otherPay;
    /**
     * These three are doubles starting at 0.0, so unlike the text amounts they need no parsing and
     * are never empty.
     */
    private double refundPrice;
    private double reservePrice;
    private double reserveReturnPrice;
    /**
     * integral and integralMoney are text like the other amounts and start empty.
     */
    private String integral = "";
    private String integralMoney = "";
    private String bitPrice = "";
    /**
     * int flags start at 0; isVip, useCoupon, isVerify, isQrPay and sharingStatus are each set
     * independently.
     */
    private int isVip;
    private int useCoupon;
    /**
     * goodsNum is text, so a count must be parsed; it starts empty.
     */
    private String goodsNum = "";
    private int isVerify;
    private int isQrPay;
    private int sharingStatus;

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getSerialNum() {
        return serialNum;
    }

    public void setSerialNum(String serialNum) {
        this.serialNum = serialNum;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public void setTableId(int tableId) {
        this.tableId = tableId;
    }

    public String getTableNum() {
        return tableNum;
    }

    public void setTableNum(String tableNum) {
        this.tableNum = tableNum;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getSeatName() {
        return seatName;
    }

    public void setSeatName(String seatName) {
        this.seatName = seatName;
    }

    public void setPerson(String person) {
        this.person = person;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIsSpecialOrder() {
        return isSpecialOrder;
    }

    public void setIsSpecialOrder(int isSpecialOrder) {
        this.isSpecialOrder = isSpecialOrder;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    /**
     * Returns the text as stored, "" when never set; no formatting or rounding is applied.
     */
    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(String discountPrice) {
        this.discountPrice = discountPrice;
    }

    /**
     * Returns payment as stored text; with change also text, any sum or difference is left to the
     * caller.
     */
    public String getPayment() {
        return payment;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public String getChange() {
        return change;
    }

    public void setChange(String change) {
        this.change = change;
    }

    public String getGoodsDiscount() {
        return goodsDiscount;
    }

    public void setGoodsDiscount(String goodsDiscount) {
        this.goodsDiscount = goodsDiscount;
    }

    public String getOrderDiscount() {
        return orderDiscount;
    }

    public void setOrderDiscount(String orderDiscount) {
        this.orderDiscount = orderDiscount;
    }

    public String getOrderMinus() {
        return orderMinus;
    }

    public void setOrderMinus(String orderMinus) {
        this.orderMinus = orderMinus;
    }

    public void setDiscountDetail(String discountDetail) {
        this.discountDetail = discountDetail;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setDiscountMoney(String discountMoney) {
        this.discountMoney = discountMoney;
    }

    public void setPriceRule(String priceRule) {
        this.priceRule = priceRule;
    }

    public int getIsService() {
        return isService;
    }

    public void setIsService(int isService) {
        this.isService = isService;
    }

    public String getChargeprice() {
        return chargeprice;
    }

    public void setChargeprice(String chargeprice) {
        this.chargeprice = chargeprice;
    }

    public String getStaffName() {
        return staffName;
    }

    public void setStaffName(String staffName) {
        this.staffName = staffName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getCash() {
        return cash;
    }

    public void setCash(String cash) {
        this.cash = cash;
    }

    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public String getWx() {
        return wx;
    }

    public void setWx(String wx) {
        this.wx = wx;
    }

    public String getAli() {
        return ali;
    }

    public void setAli(String ali) {
        this.ali = ali;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public void setFoodStamp(String foodStamp) {
        this.foodStamp = foodStamp;
    }

    public String getZx_wx() {
        return zx_wx;
    }

    public void setZx_wx(String zx_wx) {
        this.zx_wx = zx_wx;
    }

    public String getZx_ali() {
        return zx_ali;
    }

    public void setZx_ali(String zx_ali) {
        this.zx_ali = zx_ali;
    }

    public String getWy_wx() {
        return wy_wx;
    }

    public void setWy_wx(String wy_wx) {
        this.wy_wx = wy_wx;
    }

    public String getWy_ali() {
        return wy_ali;
    }

    public void setWy_ali(String wy_ali) {
        this.wy_ali = wy_ali;
    }

    public String getShZx_wx() {
        return shZx_wx;
    }

    public void setShZx_wx(String shZx_wx) {
        this.shZx_wx = shZx_wx;
    }

    public String getShZx_ali() {
        return shZx_ali;
    }

    public void setShZx_ali(String shZx_ali) {
        this.shZx_ali = shZx_ali;
    }

    public String getWangPosWx() {
        return wangPosWx;
    }

    public void setWangPosWx(String wangPosWx) {
        this.wangPosWx = wangPosWx;
    }

    public String getWangPosAli() {
        return wangPosAli;
    }

    public void setWangPosAli(String wangPosAli) {
        this.wangPosAli = wangPosAli;
    }

    /**
     * Returns the stored list itself, not a copy, and null if setOtherPay was never called, so
     * callers check for null first.
     */
    public ArrayList<Pay> getOtherPay() {
        return otherPay;
    }

    /**
     * Stores the caller's list itself; later changes to it show in this order.
     */
    public void setOtherPay(ArrayList<Pay> otherPay) {
        this.otherPay = otherPay;
    }

    /**
     * Returns 0.0 when no refund price was set, so 0.0 does not tell an unset value from a real
     * zero.
     */
    public double getRefundPrice() {
        return refundPrice;
    }

    public void setRefundPrice(double refundPrice) {
        this.refundPrice = refundPrice;
    }

    public double getReservePrice() {
        return reservePrice;
    }

    public void setReservePrice(double reservePrice) {
        this.reservePrice = reservePrice;
    }

    public double getReserveReturnPrice() {
        return reserveReturnPrice;
    }

    public void setReserveReturnPrice(double reserveReturnPrice) {
        this.reserveReturnPrice = reserveReturnPrice;
    }

    public String getIntegral() {
        return integral;
    }

    public void setIntegral(String integral) {
        this.integral = integral;
    }

    public void setIntegralMoney(String integralMoney) {
        this.integralMoney = integralMoney;
    }

    /**
     * Returns the stored text, empty if never set.
     */
    public String getBitPrice() {
        return bitPrice;
    }

    public void setBitPrice(String bitPrice) {
        this.bitPrice = bitPrice;
    }

    public int getIsVip() {
        return isVip;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    public void setUseCoupon(int useCoupon) {
        this.useCoupon = useCoupon;
    }

    public String getGoodsNum() {
        return goodsNum;
    }

    public void setGoodsNum(String goodsNum) {
        this.goodsNum = goodsNum;
    }

    public void setIsVerify(int isVerify) {
        this.isVerify = isVerify;
    }

    /**
     * isQrPay is an int, not a boolean; this class assigns no meaning to its values beyond storing
     * them.
     */
    public int getIsQrPay() {
        return isQrPay;
    }

    public void setIsQrPay(int isQrPay) {
        this.isQrPay = isQrPay;
    }

    public int getSharingStatus() {
        return sharingStatus;
    }

    /**
     * Sets sharingStatus only; no other field of the order changes with it.
     */
    public void setSharingStatus(int sharingStatus) {
        this.sharingStatus = sharingStatus;
    }
}
