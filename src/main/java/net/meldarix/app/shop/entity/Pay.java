/*
 * Holds one payment method (id, name, amount string, open flag, plus two int flags for recharge
 * and settlement) and defines the int codes for payment kinds. Instances are Serializable and
 * cloneable. They sort by their id read as an integer, so every id must be a numeric string before
 * a sort. Several codes share one value, so comparing codes cannot tell those pairs apart.
 */
package net.meldarix.app.shop.entity;

import androidx.annotation.NonNull;

import java.io.Serializable;

public class Pay implements Serializable, Comparable, Cloneable {

    public static final int PAY_WX = 3;
    /**
     * Most base codes equal their _WX name (both PAY_ZX and PAY_ZX_WX are 6), so the two names
     * cannot both be case labels in one switch. The _ALI name is the base plus one, as in 6 and 7,
     * or 39 and 40.
     */
    public static final int PAY_ZX = 6;
    public static final int PAY_ZX_WX = 6;
    public static final int PAY_ZX_ALI = 7;
    public static final int PAY_WY = 14;
    public static final int PAY_WY_WX = 14;
    public static final int PAY_WY_ALI = 15;
    public static final int PAY_ZX_SH = 23;
    public static final int PAY_ZX_SH_WX = 23;
    public static final int PAY_ZX_SH_ALI = 24;
    public static final int PAY_BANK = 2;
    public static final int PAY_MEMBER = 5;
    public static final int PAY_ALI = 4;
    public static final int PAY_CASH = 1;
    public static final int PAY_WP = 25;
    public static final int PAY_WP_WX = 25;
    public static final int PAY_WP_ALI = 26;
    public static final int PAY_SHOUQIANBA = 27;
    public static final int PAY_SHOUQIANBA_WX = 27;
    public static final int PAY_SHOUQIANBA_ALI = 28;
    public static final int PAY_TICKET = 29;

    public static final int PAY_SUNMI = 30;
    public static final int PAY_SUNMI_WX = 30;
    public static final int PAY_SUNMI_ALI = 31;
    public static final int PAY_SUNMI_YINLIAN = 32;
    public static final int PAY_SUNMI_BANK = 33;

    public static final int PAY_JF = 10;
    public static final int PAY_ABC = 20;

    /**
     * These negative values stay apart from all the positive codes above.
     */
    public static final int PAY_JF_WX = -11;
    public static final int PAY_JF_ALI = -10;
    public static final int PAY_NONE = -1;

    public static final int PAY_FUYOU = 39;
    public static final int PAY_FUYOU_WX = PAY_FUYOU;
    public static final int PAY_FUYOU_ALI = 40;
    public static final int PAY_FUYOU_SCANNED = 41; //扫码支付

    private String id;
    public String payName;

    /**
     * Starts as an empty string rather than null, so reading it before setPaymoney gives "".
     */
    public String paymoney = "";
    public String isOpen;

    private String trueId;

    public Pay() {
    }

    public Pay(String id) {
        this.id = id;
    }

    public Pay(String id, String payName) {
        this.id = id;
        this.payName = payName;
    }


    public String getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(String isOpen) {
        this.isOpen = isOpen;
    }

    public String getPaymoney() {
        return paymoney;
    }

    public void setPaymoney(String paymoney) {
        this.paymoney = paymoney;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPayName() {
        return payName;
    }

    public void setPayName(String payName) {
        this.payName = payName;
    }

    public String getTrueId() {
        return trueId;
    }

    public void setTrueId(String trueId) {
        this.trueId = trueId;
    }

    public int getIsAllowRecharge() {
        return isAllowRecharge;
    }

    public void setIsAllowRecharge(int isAllowRecharge) {
        this.isAllowRecharge = isAllowRecharge;
    }

    private int isAllowRecharge;

    public int getIsAllowSettle() {
        return isAllowSettle;
    }

    public void setIsAllowSettle(int isAllowSettle) {
        this.isAllowSettle = isAllowSettle;
    }

    private int isAllowSettle;

    @Override
    public String toString() {
        return "Pay{" +
                "id='" + id + '\'' +
                ", payName='" + payName + '\'' +
                ", paymoney='" + paymoney + '\'' +
                ", isOpen='" + isOpen + '\'' +
                ", trueId='" + trueId + '\'' +
                ", isAllowSettle=" + isAllowSettle +
                ", isAllowRecharge=" + isAllowRecharge +
                '}';
    }

    @Override
    public int compareTo(@NonNull Object o) {
        // The cast is unchecked, so comparing with anything but a Pay throws ClassCastException,
        // and a null or non-numeric id makes parseInt throw NumberFormatException. Ids "7" and "3"
        // give 1. Ids "3" and "7" give -1, and so do equal ids; 0 is never returned.
        Pay pay = (Pay) o;
        if (Integer.parseInt(this.id) > Integer.parseInt(pay.id)) {
            return 1;
        }
        return -1;
    }

    @Override
    public Pay clone() {
        Pay pay = null;
        try {
            // Object.clone copies each field. All fields are Strings or ints, so setters on the
            // copy leave the original unchanged. Pay implements Cloneable, so the catch branch and
            // the null result are not reached in practice.
            pay = (Pay) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return pay;
    }
}
