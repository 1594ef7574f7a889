/*
 * Holds one recharge plan: money amounts as doubles, gift points, channel, type and rule codes as
 * ints, time and user-id fields as Strings, and a list of PlanCoupon entries. Both classes
 * implement Serializable, so a plan and its coupons serialize together. The class only stores
 * values; it computes no gifts from the rules.
 */
package net.meldarix.app.shop.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A member recharge plan: pay deposit, get gifts (amount, points, coupons) by the plan's rules.
 */
public class DepositPlan implements Serializable {

    private String id;
    private String shopId;
    private String name;
    private int sort;
    private int channel;
    /**
     * deposit and payment are stored independently; nothing here derives one from the other or
     * from the rule codes.
     */
    private double deposit;
    private double payment;
    private double giftAmount;
    private int giftPoint;
    private int type;
    /**
     * The three rule fields are plain ints; this class gives their values no meaning and checks no
     * range.
     */
    private int giftAmountRule;
    private int giftPointRule;
    private int depositRule;
    private String createTime;
    private String updateTime;
    private String createUid;
    private String updateUid;
    /**
     * couponNum is a separate count: setCouponList does not update it, so it can differ from
     * couponList.size().
     */
    private int couponNum;
    /**
     * Starts as an empty ArrayList. setCouponList stores the given list itself; if that list's
     * class is not Serializable, serializing the plan throws NotSerializableException.
     */
    private List<PlanCoupon> couponList = new ArrayList<PlanCoupon>();
    /**
     * false until setSelected(true); it is an instance field, so each plan keeps its own
     * selection.
     */
    private boolean selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public double getDeposit() {
        return deposit;
    }

    public void setDeposit(double deposit) {
        this.deposit = deposit;
    }

    public double getPayment() {
        return payment;
    }

    public void setPayment(double payment) {
        this.payment = payment;
    }

    public double getGiftAmount() {
        return giftAmount;
    }

    public void setGiftAmount(double giftAmount) {
        this.giftAmount = giftAmount;
    }

    public int getGiftPoint() {
        return giftPoint;
    }

    public void setGiftPoint(int giftPoint) {
        this.giftPoint = giftPoint;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getGiftAmountRule() {
        return giftAmountRule;
    }

    public void setGiftAmountRule(int giftAmountRule) {
        this.giftAmountRule = giftAmountRule;
    }

    public int getGiftPointRule() {
        return giftPointRule;
    }

    public void setGiftPointRule(int giftPointRule) {
        this.giftPointRule = giftPointRule;
    }

    public int getDepositRule() {
        return depositRule;
    }

    public void setDepositRule(int depositRule) {
        this.depositRule = depositRule;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setCreateUid(String createUid) {
        this.createUid = createUid;
    }

    public void setUpdateUid(String updateUid) {
        this.updateUid = updateUid;
    }

    public int getCouponNum() {
        return couponNum;
    }

    public void setCouponNum(int couponNum) {
        this.couponNum = couponNum;
    }

    public List<PlanCoupon> getCouponList() {
        return couponList;
    }

    public void setCouponList(List<PlanCoupon> couponList) {
        this.couponList = couponList;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * A coupon given with the plan, num times.
     */
    public static class PlanCoupon implements Serializable {

        /**
         * A static nested class, so a PlanCoupon can be created without a DepositPlan, unlike an
         * inner class.
         */
        private String id;
        private String name;
        /**
         * num is text; a caller that needs a count must parse it, and null, the start value, fails
         * to parse.
         */
        private String num;

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }
    }
}
