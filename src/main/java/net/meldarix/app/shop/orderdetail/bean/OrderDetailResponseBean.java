/*
 * Plain holder for an order-detail response: the order header, its goods, packages, coupons and
 * items, the operation log, printer records and payment lines. Every amount, count and status is
 * kept as a String, so any code that does arithmetic must parse it first. The nested classes are
 * inner, not static, so each one needs an enclosing instance to be created.
 */
package net.meldarix.app.shop.orderdetail.bean;

import java.util.List;

public class OrderDetailResponseBean {

    /**
     * Order header with totals, fees, member data and pickup and delivery contact fields; every
     * value is a String.
     */
    public Order order;
    /**
     * Goods, packages, coupons and items that belong to the order.
     */
    public OrderDetail orderDetail;
    /**
     * Operation-log entries, each with who acted, when, and a type and status plus their display
     * names.
     */
    public List<OperateDetailList> orderLog;
    /**
     * Print records for the order: target printer ip and name, print status, content and times
     * printed.
     */
    public List<PrinterDataList> printerDataList;
    /**
     * Payment lines, each with an amount, a type code and a display name.
     */
    public List<PayList> payList;

    public class Order {
        /**
         * undefined == 会员折扣
         */
        public String oid;
        /**
         * 订单类型，1=堂食2=外卖 3=闪付 4=外带
         */
        public String type;
        /**
         * Number of diners, kept as text.
         */
        public String person;
        public String fid;
        public String status;
        public String orderStatusName;
        public String createTime;
        public String seatName;
        public String memberName;
        public String memberCardName;
        public String memberCardNumber;
        public String price;
        public String originalPrice;
        public String serviceFee;
        public String rechargeAmount;
        public String discountNum;
        public String memberCardId;
        public String memberId;
        public String memberDiscountCash;
        public String payment;
        public String pickupNo;
        public String finishTime;
        public String couponCash;
        public String shopId;
        public String activityFee;
        public String moveFee;
        public String point;
        public String deliverFee;
        public String giftPoint;
        public String packageFee;
        public String staffName;
        public String totalNum;
        public String createUid;
        public String operator;
        public String consignee;
        public String mobile;
        public String address;
        public String nonShopPart;
        public String partRefundServiceFee;
        public String typeName;
        public String phone;
        public String undefined;
        public String equityCardName;

        public String isUse;
        public String giftAmount;

    }

    public class OrderDetail {

        /**
         * Amount and points at the detail level, both as Strings.
         */
        public String money;
        public String point;
        /**
         * Coupon entries, which carry a type field that Item lacks.
         */
        public List<Coupon> couponList;
        /**
         * Item entries with the same fields as Coupon except type.
         */
        public List<Item> item;
        /**
         * Packages; each lists its own goods using the same Goods class as plain goods.
         */
        public List<Packages> packages;
        public List<Goods> goods;

        /**
         * Coupon entry with an id, a count, type, name, status and a separate use status.
         */
        public class Coupon {
            public String id;
            /**
             * 数量
             */
            public String num;

            public String type;
            public String name;
            public String status;
            public String useStatus;

        }

        public class Item {

            public String id;
            public String num;
            public String name;
            public String status;
            public String useStatus;

        }

        /**
         * A package with its id, name, count and price, holding the goods that make it up.
         */
        public class Packages {

            public String packageId;
            public String packageName;
            public String num;
            public String price;
            public List<Goods> goods;

        }

        /**
         * One goods line; total and waitNum sit beside num, and vipPrice applies where isVip is
         * set.
         */
        public class Goods {

            public String odid;
            public String gid;
            public String name;
            public String price;
            public String total;
            public String num;
            public String waitNum;
            /**
             * 1：商品，2：套餐
             */
            public String type;
            /**
             * VIP and gift flags are Strings, not booleans, so checks must compare text.
             */
            public String isVip;
            public String vipPrice;
            public String isGift;
            public String goodsName;
            /**
             * Chosen attributes for this goods line.
             */
            public List<Attr> attr;

            /**
             * One attribute group: an id and the list of names chosen under it.
             */
            public class Attr {

                public String id;
                public List<String> name;

            }
        }
    }

    /**
     * One log entry: time, creator id and name, and type and status codes with their display
     * names.
     */
    public class OperateDetailList {

        public String createTime;
        public String createUid;
        public String type;
        public String typeName;
        public String status;
        public String statusName;
        public String createName;

    }

    /**
     * One print record; printData holds the content sent to the printer at ip.
     */
    public class PrinterDataList {

        public String ip;
        public String printerName;
        public String status;
        public String printData;
        public String orderType;
        public String createDate;
        public String shopId;
        public String tableName;
        public String orderName;
        public String createTime;
        public String printStatusName;
        public String tableId;
        public String oid;
        public String printTimes;
        public String eid;

    }

    /**
     * One payment line: amount, type code and name.
     */
    public class PayList {

        public String price;
        public String type;
        public String name;

    }

}
