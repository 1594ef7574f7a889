/*
 * Represents one ordered dish line: prices, quantities and counts kept as strings, a status from
 * the STATUS_ codes, and an attached flavor list. getGoodStatus classifies the line from isTag,
 * goodId and packageId. getSendStatus turns status, plus isServe for normal lines, into a separate
 * numeric code. clone gives a shallow copy. Serialization also writes the Flavor list, so its
 * items need to be Serializable as well.
 */
package net.meldarix.app.shop.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class ReturnDish implements Cloneable, Serializable {

    public static final int STATUS_NORMAL = 0;  //正常
    public static final int STATUS_WAIT = 1;  //退菜中
    public static final int STATUS_RETREAT = 2;  //已退
    public static final int STATUS_PRESENT = 3;  //赠送
    public static final int STATUS_REFUND = 4;  //退款

    /**
     * The four values getGoodStatus returns, 1 to 4.
     */
    public static int GOOD_GOOD = 1;
    public static int GOOD_PACKAGE = 2;
    public static int GOOD_TAG = 3;
    public static int GOOD_PACKAGE_CHILD = 4;
    public static final String DISHES_DISCOUNT_TAG = "-10011";
    public static final String DISHES_NODISCOUNT_TAG = "-10010";
    public static final String DISHES_SUBTOTAL_TAG = "-10012";

    private String odid;        //订单菜品ID
    private String oid;        //订单Id
    private String goodId;     //商品Id
    /**
     * Defaults to "0", which getGoodStatus reads as having no package, so a new line with a goodId
     * other than "0" counts as GOOD_GOOD.
     */
    private String packageId = "0";//套餐子商品
    private String name;      //商品名称
    private String itemPrice;    //商品单价
    private String itemTotal;   //商品总价
    private int itemDiscount;//是否打折
    private int isVip;//是否vip
    private String vipPrice;//会员优惠后价格
    private int vipDiscount;//是否是vip打折
    private int isDiscount;//是否打折
    private int serviceCharge;//服务费
    private String item_num;    //商品数量
    private String item_unit;  //单位名称
    private String returnReason;//退菜时原因内容
    private int reasonId = 1; //取消原因ID
    /**
     * Starts as the string "0" so it holds a numeric string before any count is entered.
     */
    private String need_num = "0"; //退菜数量
    private String discount_num; //打折菜品数量
    private ArrayList<Flavor.FlavorItem> Flavor;//做法列表
    private int status = STATUS_NORMAL;//0正常 1退菜中 2是已退 3是赠送 4是退款
    private double attrTotal;
    private String odidCursor;//游标
    private int isServe;//是否叫起 0不是 1 是
    /**
     * Has a setter but no getter; within this class only getGoodStatus reads it.
     */
    private int isTag = 0;  //0普通商品 1时价
    private int type = 0;
    private int isSelf = 0;
    private int isSpecial;//1是特价菜
    private double specialPrice;//特价

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    private String remark;
    /**
     * Independent of status: nothing in this class changes it when status becomes STATUS_REFUND,
     * or the other way round.
     */
    private int isRefund;//是否是退款 1是
    public int getIsRefund() {
        return isRefund;
    }

    public void setIsRefund(int isRefund) {
        this.isRefund = isRefund;
    }
    public int getIsSpecial() {
        return isSpecial;
    }

    public void setIsSpecial(int isSpecial) {
        this.isSpecial = isSpecial;
    }

    public double getSpecialPrice() {
        return specialPrice;
    }

    public void setSpecialPrice(double specialPrice) {
        this.specialPrice = specialPrice;
    }

    public int getIsSelf() {
        return isSelf;
    }

    public void setIsSelf(int isSelf) {
        this.isSelf = isSelf;
    }

    public String getDiscount_num() {
        return discount_num;
    }

    public void setDiscount_num(String discount_num) {
        this.discount_num = discount_num;
    }

    public void setIsTag(int isTag) {
        this.isTag = isTag;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public ArrayList<Flavor.FlavorItem> getFlavor() {
        return Flavor;
    }

    public void setFlavor(ArrayList<Flavor.FlavorItem> Flavor) {
        this.Flavor = Flavor;
    }

    public String getNeed_num() {
        return need_num;
    }

    public void setNeed_num(String need_num) {
        this.need_num = need_num;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getItem_num() {
        return item_num;
    }

    public void setItem_num(String item_num) {
        this.item_num = item_num;
    }

    public String getItem_unit() {
        return item_unit;
    }

    public void setItem_unit(String item_unit) {
        this.item_unit = item_unit;
    }

    public String getOdid() {
        return odid;
    }

    public void setOdid(String odid) {
        this.odid = odid;
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getGoodId() {
        return goodId;
    }

    public void setGoodId(String goodId) {
        this.goodId = goodId;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getItemPrice() {
        return itemPrice;
    }

    public void setItemPrice(String itemPrice) {
        this.itemPrice = itemPrice;
    }

    public String getItemTotal() {
        return itemTotal;
    }

    public void setItemTotal(String itemTotal) {
        this.itemTotal = itemTotal;
    }

    public int getItemDiscount() {
        return itemDiscount;
    }

    public void setItemDiscount(int itemDiscount) {
        this.itemDiscount = itemDiscount;
    }

    public int getIsVip() {
        return isVip;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    public String getVipPrice() {
        return vipPrice;
    }

    public void setVipPrice(String vipPrice) {
        this.vipPrice = vipPrice;
    }

    public int getVipDiscount() {
        return vipDiscount;
    }

    public void setVipDiscount(int vipDiscount) {
        this.vipDiscount = vipDiscount;
    }

    public int getIsDiscount() {
        return isDiscount;
    }

    public void setIsDiscount(int isDiscount) {
        this.isDiscount = isDiscount;
    }

    public int getServiceCharge() {
        return serviceCharge;
    }

    public void setServiceCharge(int serviceCharge) {
        this.serviceCharge = serviceCharge;
    }

    public String getReturnReason() {
        return returnReason;
    }

    public void setReturnReason(String returnReason) {
        this.returnReason = returnReason;
    }

    public int getReasonId() {
        return reasonId;
    }

    public void setReasonId(int reasonId) {
        this.reasonId = reasonId;
    }

    public double getAttrTotal() {
        return attrTotal;
    }

    public void setAttrTotal(double attrTotal) {
        this.attrTotal = attrTotal;
    }

    public String getOdidCursor() {
        return odidCursor;
    }

    public void setOdidCursor(String odidCursor) {
        this.odidCursor = odidCursor;
    }

    public int getIsServe() {
        return isServe;
    }

    public void setIsServe(int isServe) {
        this.isServe = isServe;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getGoodStatus() {//1是普通商品 2 套餐 3 时价 4 套餐子菜
        // isTag is checked first, so a line with isTag 1 is GOOD_TAG whatever its ids. In every
        // other case both goodId and packageId must be non-null, or the equals calls throw
        // NullPointerException.
        if (isTag == 1) {
            return GOOD_TAG;
        } else if (!getGoodId().equals("0") && getPackageId().equals("0")) {
            return GOOD_GOOD;
        } else if (getGoodId().equals("0") && !getPackageId().equals("0")) {
            return GOOD_PACKAGE;
        } else if (getGoodId().equals("0") && getPackageId().equals("0")) {
            // Both ids "0" also count as GOOD_GOOD. The final branch covers both ids differing
            // from "0": goodId "12" with packageId "5" gives GOOD_PACKAGE_CHILD (4), while goodId
            // "0" with packageId "5" gives GOOD_PACKAGE (2).
            return GOOD_GOOD;
        } else {
            return GOOD_PACKAGE_CHILD;
        }
    }

    /**
     * Maps status to a different code set. A normal line gives 1 if isServe is 1, else 0;
     * STATUS_WAIT gives 2, STATUS_PRESENT 3, STATUS_REFUND 4 and STATUS_RETREAT 5. So status 2
     * becomes 5 while status 3 stays 3. A status outside 0 to 4 falls through to 0, the same as a
     * normal line whose isServe is not 1.
     */
    public int getSendStatus() {
        if (getStatus() == STATUS_NORMAL) {
            if (getIsServe() == 1) {
                return 1;

            } else {
                return 0;
            }
        } else if (getStatus() == STATUS_WAIT) {
            return 2;
        } else if (getStatus() == STATUS_PRESENT) {
            return 3;
        } else if (getStatus() == STATUS_RETREAT) {
            return 5;
        } else if (getStatus() == STATUS_REFUND) {
            return 4;
        }
        return 0;
    }

    @Override
    public ReturnDish clone() {
        ReturnDish returnDish = null;
        try {
            // Object.clone copies fields shallowly. Strings and numbers can then be set on each
            // copy independently, but both copies hold the same Flavor list. Adding to or removing
            // from that list through one copy changes the other. The class implements Cloneable,
            // so the catch branch and the null result are not reached in practice.
            returnDish = (ReturnDish) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return returnDish;
    }

    @Override
    public String toString() {
        // Leaves out remark, isRefund, isSelf, isSpecial, specialPrice, attrTotal and odidCursor,
        // so two lines that differ only in those fields print the same.
        return "ReturnDish{" +
                "odid='" + odid + '\'' +
                ", oid='" + oid + '\'' +
                ", goodId='" + goodId + '\'' +
                ", packageId='" + packageId + '\'' +
                ", name='" + name + '\'' +
                ", itemPrice='" + itemPrice + '\'' +
                ", itemTotal='" + itemTotal + '\'' +
                ", itemDiscount=" + itemDiscount +
                ", isVip=" + isVip +
                ", vipPrice='" + vipPrice + '\'' +
                ", vipDiscount=" + vipDiscount +
                ", isDiscount=" + isDiscount +
                ", serviceCharge=" + serviceCharge +
                ", item_num='" + item_num + '\'' +
                ", item_unit='" + item_unit + '\'' +
                ", returnReason='" + returnReason + '\'' +
                ", reasonId=" + reasonId +
                ", need_num='" + need_num + '\'' +
                ", discount_num='" + discount_num + '\'' +
                ", Flavor=" + Flavor +
                ", status=" + status +
                ", isServe=" + isServe +
                ", isTag=" + isTag +
                ", type=" + type +
                '}';
    }
}
