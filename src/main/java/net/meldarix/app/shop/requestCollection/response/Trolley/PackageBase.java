/*
 * Header values of one package entry, every one a String. It shares many field names with Goods,
 * such as itemName, itemNum, waitNum, gid and oid, and adds packageName, num and description.
 * DroppedGoods.getInstance(Packages) reads packageName, num, price, id and waitNum from here, not
 * the item-prefixed fields.
 */
package net.meldarix.app.shop.requestCollection.response.Trolley;

import java.io.Serializable;

public class PackageBase implements Serializable {
    public String price;
    public String isRefund;
    public String specialPrice;
    public String vipPrice;
    public String BC;
    public String vipDiscount;
    public String createFid;
    public String createUid;
    public String packageId;
    public String isRecommend;
    public String packageName;
    public String serviceCharge;
    public String status;
    public String description;
    /**
     * num, not itemNum, is what DroppedGoods copies into both its num and orderNum for a package.
     */
    public String num;
    public String detailId;
    public String remark;
    public String returnReason;
    public String isSpecial;
    public String id;
    public String makeNum;
    public String returnNum;
    public String imageName;
    public String detailOid;
    public String refundNum;
    /**
     * Must be null or text that Double.valueOf accepts, or DroppedGoods.getInstance(Packages)
     * throws NumberFormatException; a value above zero sets isCall.
     */
    public String waitNum;
    public String obdid;
    public String isVip;
    public String itemName;
    public String cost;
    public String type;
    public String itemTotal;
    public String itemUnit;
    public String itemPrice;
    public String odid;
    public String gid;
    public String isPer;
    public String itemDiscount;
    public String sort;
    public String waiterName;
    public String havePayNum;
    public String createTime;
    public String freeNum;
    public String obid;
    public String isSelf;
    public String backNum;
    public String itemNum;
    public String isDiscount;
    public String shopId;

    public String finishNum;
    public String decideTime;

    public String detailObid;
    public String updateUid;
    public String decideUid;
    public String oid;
    public String updateTime;

}
