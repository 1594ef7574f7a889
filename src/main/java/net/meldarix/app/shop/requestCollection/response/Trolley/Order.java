/*
 * Holds one order's summary as public String fields: prices, discounts, payment, table, member and
 * status values, with no parsing or checks. Amounts such as price, originalPrice and discountPrice
 * arrive as text and must be converted by the reader. Confirmed pairs it with an OrderDetail.
 * Unlike Goods and Basket, it does not implement Serializable.
 */
package net.meldarix.app.shop.requestCollection.response.Trolley;

public class Order {

    public String couponDiscount;

    public String goodsNum;

    public String createUid;

    public String payTime;

    public String originalPrice;

    public String printStatus;

    public String person;

    public String status;

    public String cancelStatus;

    public String memberCardId;

    public String chargePrice;

    public String pointCash;

    public String updateUid;

    public String change;

    public String goodsDiscount;

    public String point;

    public String isVerify;

    public String areaId;

    public String orderDiscount;

    public String memberId;

    public String remark;

    public String orderStatus;

    public String priceRule;

    public String price;

    public String vipId;

    public String shift;

    public String serialNum;

    public String source;

    public String createTime;

    public String freePrice;

    public String discount;

    public String billUser;

    public String returnNum;

    public String type;

    public String bitPrice;

    public String payment;

    /**
     * oid also appears in Goods, PackageBase and GetOrderTrolleyResponseBean; nothing here links
     * these copies, so matching them is up to callers.
     */
    public String oid;

    public String tableNum;

    public String discountDetail;

    public String isWait;

    public String returnPrice;

    public String sharingStatus;

    public String memberCardNumber;

    /**
     * confirmedNum, waitConfirmedNum and unconfirmedNum share names with fields of Basket and
     * GetOrderTrolleyResponseBean; nothing keeps these copies in step.
     */
    public String confirmedNum;

    public String waitConfirmedNum;

    public String tableId;

    public String unconfirmedNum;

    public String createStatus;

    public String orderMinus;

    public String profit;

    public String isSpecialOrder;

    public String staffName;

    public String reservePayType;

    public String isService;

    public String freeNum;

    public String reverseStatus;

    public String seatName;

    public String discountPrice;

    public String payUid;

    public String isVip;

    public String costPrice;

    public String fid;

    public String updateTime;

    public String reserveReturnPrice;

    public String reservePrice;

    public String createFid;

    public String delReason;

    public String mobile;

    public String shopId;


}
