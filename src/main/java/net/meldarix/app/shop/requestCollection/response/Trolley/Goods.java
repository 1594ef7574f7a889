/*
 * One order line item, with every value, flag and amount held as a String. Quantities and prices
 * such as itemNum, itemPrice and waitNum must be parsed by whoever reads them.
 * DroppedGoods.getInstance reads itemName, itemNum, itemPrice, gid and waitNum from it.
 * OrderDetail, BasketDetail and PackageList all hold lists of this type.
 */
package net.meldarix.app.shop.requestCollection.response.Trolley;

import java.io.Serializable;
import java.util.List;

public class Goods implements Serializable{

    public String returnReason;
    public String type;
    public String isDiscount;
    public String waitNum;
    public String decideTime;
    public String makeNum;
    public String updateUid;
    public String backNum;
    public String itemTotal;
    public String obdid;
    public String vipDiscount;
    public String obid;
    public String isPer;
    public String odid;
    public String shopId;
    public String isRefund;
    public String id;
    public String cost;
    public String attrTotal;
    public String isSpecial;
    public String updateTime;
    public String serviceCharge;
    public String remark;
    public String returnNum;
    public String packageId;
    public String itemName;
    public String isVip;
    public String detailId;
    public String createUid;
    public String fid;
    public String status;
    public String createTime;
    public String itemUnit;
    public String havePayNum;
    public String oid;
    public String finishNum;
    public String createFid;
    public String itemDiscount;
    public String isSelf;
    public String waiterName;
    public String decideUid;
    public String specialPrice;
    public String itemNum;
    public String refundNum;
    public String gid;
    public String freeNum;
    public String vipPrice;
    public String itemPrice;

    /**
     * attrs has no initializer, so it is null unless assigned; callers must check it before
     * iterating.
     */
    public List<AttrDetail> attrs;
}
