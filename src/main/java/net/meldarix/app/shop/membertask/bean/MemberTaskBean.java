/*
 * A plain mutable holder passed through a member recharge, with no logic of its own. Every String
 * field and both entity references are null until set, and payType is 0.
 */
package net.meldarix.app.shop.membertask.bean;

import net.meldarix.app.shop.entity.DepositPlan;
import net.meldarix.app.shop.entity.VipMember;

/**
 * State of one member recharge: what is paid (amount, payType, authCode of a scanned code), for
 * which member and plan, and the answer (serialId, status "0" waiting, "1" paid, "2" failed,
 * message).
 */
public class MemberTaskBean {

    /**
     * The amount is kept as text, just as it is entered or sent, and not as a number.
     */
    private String amount;
    private String authCode;
    /**
     * An int, so an unset pay type reads as 0 and not as null.
     */
    private int payType;
    private String serialId;
    private String status;
    private String message;
    /**
     * The tag ids are held together as one string, not as a list.
     */
    private String tagIds;
    private DepositPlan mDepositPlan;
    private VipMember mVipMember;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public String getSerialId() {
        return serialId;
    }

    public void setSerialId(String serialId) {
        this.serialId = serialId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTagIds() {
        return tagIds;
    }

    public void setTagIds(String tagIds) {
        this.tagIds = tagIds;
    }

    public DepositPlan getmDepositPlan() {
        return mDepositPlan;
    }

    public void setmDepositPlan(DepositPlan mDepositPlan) {
        this.mDepositPlan = mDepositPlan;
    }

    public VipMember getmVipMember() {
        return mVipMember;
    }

    public void setmVipMember(VipMember mVipMember) {
        this.mVipMember = mVipMember;
    }
}
