package net.meldarix.app.shop.prepaidmodeordertask.bean;

import net.meldarix.app.shop.requestCollection.beans.OrderRequestBean;

import java.util.List;

/**
 * State of the prepaid-mode order list: the search conditions sent (requestBean) and the last
 * answer of shop/Orderstatistics/orderData (responseBean, filled by Gson).
 */
public class PrepaidModeOrderActivityBean {

    /**
     * Created with the bean, so it is never null and its conditions carry over between requests.
     */
    public OrderRequestBean requestBean = new OrderRequestBean();

    /**
     * Null until the first successful, parsed answer.
     */
    public OrderResponseBean responseBean;

    public static class OrderResponseBean {

        public List<OrderDetail> list;
        /**
         * The order types with the statuses each can have, for the search dialog.
         */
        public List<OrderTypeStatus> orderTypeStatus;
        public List<OrderPrintStatus> orderPrintStatus;

        /**
         * One order of the list. typeKey is the kind of order ("2" can be reverse-checked out,
         * "3" and "4" are numbered by serial instead of table).
         */
        public static class OrderDetail {
            /**
             * Gson fills these by field name, so renaming a field stops it being filled.
             */
            public String oid;
            public String type;
            public String typeKey;
            public String typeValue;
            public String status;
            public String statusName;
            public String printStatus;
            public String printStatusName;
            public String seatName;
            public String createTime;
            public String payment;
            public String mobile;
            public String memberCardNumber;

            public String getTypeValue() {
                return typeValue;
            }

            public String getPrintStatus() {
                return printStatus;
            }
        }

        public static class OrderPrintStatus {
            /**
             * showOrderList maps key to value for the list adapter. For duplicate keys, the last
             * value wins.
             */
            public String key;
            public String value;
        }

        public static class OrderTypeStatus {
            public String key;
            public String value;
            public List<StatusDetail> status;

            public static class StatusDetail {
                public String statusKey;
                public String statusValue;
            }
        }
    }
}
