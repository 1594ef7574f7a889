/*
 * Holds one shop's reservation settings as plain fields and keeps a single shared copy in a static
 * field. setReserveConfig loads that copy through SQLManager.queryReserveConfig, and
 * getReserveConfig hands back the same object. getReserveConfig returns null until
 * setReserveConfig has run at least once, and keeps returning that object until the next load.
 */
package net.meldarix.app.shop.entity;

import net.meldarix.app.shop.db.SQLManager;

public class ReserveConfig {

    private int id;
    private int shopId;
    private int status;
    private int payType;
    private int payAttr;
    private int tableRemindTime;
    private int wechatRemindTime;
    /**
     * Unlike the other flags this one is a String, so compare it as text, not as a number.
     */
    private String isCancel;
    private int isExtendSeat;
    private int isReturn;
    private int updateTime;
    private int updateUid;
    /**
     * One instance shared by all callers of getReserveConfig. Setters called on the returned
     * object change the cached copy that every other caller sees.
     */
    private static ReserveConfig mReserveConfig;
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getShopId() {
        return shopId;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public int getPayAttr() {
        return payAttr;
    }

    public void setPayAttr(int payAttr) {
        this.payAttr = payAttr;
    }

    public int getTableRemindTime() {
        return tableRemindTime;
    }

    public void setTableRemindTime(int tableRemindTime) {
        this.tableRemindTime = tableRemindTime;
    }

    public int getWechatRemindTime() {
        return wechatRemindTime;
    }

    public void setWechatRemindTime(int wechatRemindTime) {
        this.wechatRemindTime = wechatRemindTime;
    }

    public String getIsCancel() {
        return isCancel;
    }

    public void setIsCancel(String isCancel) {
        this.isCancel = isCancel;
    }

    public int getIsExtendSeat() {
        return isExtendSeat;
    }

    public void setIsExtendSeat(int isExtendSeat) {
        this.isExtendSeat = isExtendSeat;
    }

    public int getIsReturn() {
        return isReturn;
    }

    public void setIsReturn(int isReturn) {
        this.isReturn = isReturn;
    }

    public int getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(int updateTime) {
        this.updateTime = updateTime;
    }

    public int getUpdateUid() {
        return updateUid;
    }

    public void setUpdateUid(int updateUid) {
        this.updateUid = updateUid;
    }

    @Override
    public String toString() {
        return "ReserveConfig{" +
                "id=" + id +
                ", shopId=" + shopId +
                ", status=" + status +
                ", payType=" + payType +
                ", payAttr=" + payAttr +
                ", tableRemindTime=" + tableRemindTime +
                ", wechatRemindTime=" + wechatRemindTime +
                ", isCancel='" + isCancel + '\'' +
                ", isExtendSeat=" + isExtendSeat +
                ", isReturn=" + isReturn +
                ", updateTime=" + updateTime +
                ", updateUid=" + updateUid +
                '}';
    }

    public static ReserveConfig getReserveConfig() {
        return mReserveConfig;
    }

    public static void setReserveConfig() {
        // Replaces the cached instance with whatever the query returns and drops the previous one.
        // Call it again after the stored settings change, or readers keep the older values.
        mReserveConfig = SQLManager.getInstance().queryReserveConfig();
    }
}
