/*
 * Holds one counter order or table record: order and table identifiers, headcount, payment total,
 * flags and a list of per-method payments. getStatusString turns the int status into a display
 * label. getSerialNum and getTableNum replace missing values for display.
 */
package net.meldarix.app.shop.entity;

import java.util.List;

public class CounterCheck {
    /**
     * 微信
     */
    public static final int TYPE_WECHAT = 3;
    /**
     * 支付宝
     */
    public static final int TYPE_ZHIFUBAO = 4;
    /**
     * 中信微信
     */
    public static final int TYPE_ZHONGXINWEIXIN = 6;
    /**
     * 中信支付宝
     */
    public static final int TYPE_ZHONGXINZHIFUBAO = 7;


    private String time, orderId, location;
    private String serialNum;/*流水号*/
    private String tableNum;/*桌号*/
    private int personNum, status, isVip, useCoupon, type;
    private double paymentPrice;
    private List<PaySTP> paySTPList;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getPersonNum() {
        return personNum;
    }

    public void setPersonNum(int personNum) {
        this.personNum = personNum;
    }

    public double getPaymentPrice() {
        return paymentPrice;
    }

    public void setPaymentPrice(double paymentPrice) {
        this.paymentPrice = paymentPrice;
    }

    public int getIsVip() {
        return isVip;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    /**
     * Returns the stored paySTPList itself, or null if setPaySTPList was never called.
     */
    public List<PaySTP> fragment_printer() {
        return paySTPList;
    }

    public void setPaySTPList(List<PaySTP> paySTPList) {
        this.paySTPList = paySTPList;
    }

    public int getUseCoupon() {
        return useCoupon;
    }

    public void setUseCoupon(int useCoupon) {
        this.useCoupon = useCoupon;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Maps each code from 0 to 8 to the label in the trailing comment; for example, 4 gives "已支付".
     * Any other value, negatives included, falls through to a fixed unknown-status text.
     */
    public String getStatusString() {
        if (status == 0)// 0：空台  1：待确认  2：已开台 3未结账： 4已支付 5：废单  6:挂账 7:并台 8:挂单
            return "空台";
        else if (1 == status)
            return "待确认";
        else if (2 == status)
            return "已开台";
        else if (3 == status)
            return "未结账";
        else if (4 == status)
            return "已支付";
        else if (5 == status)
            return "废单";
        else if (6 == status)
            return "挂账";
        else if (7 == status)
            return "并台";
        else if (8 == status) {
            return "挂单";
        } else
            return "返回的是未知状态";

    }
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
    public String getSerialNum() {
        // A null serial number is replaced with "" and stored, so this getter never returns null.
        if (serialNum == null) {
            serialNum = "";
        }
        return serialNum;
    }

    public void setSerialNum(String serialName) {
        this.serialNum = serialName;
    }


    public String getTableNum() {
        // Only the empty string is shown as "无"; a null tableNum is returned as null.
        return "".equals(tableNum) ? "无" : tableNum;
    }

    public void setTableNum(String tableNum) {
        this.tableNum = tableNum;
    }

    /**
     * An inner class, not static, so each PaySTP has to be created through an existing
     * CounterCheck instance.
     */
    public class PaySTP {
        /**
         * 支付类型
         */
        private int type;

        /**
         * 支付金额
         */
        private double payNum;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public double getPayNum() {
            return payNum;
        }

        public void setPayNum(double payNum) {
            this.payNum = payNum;
        }
    }
}
