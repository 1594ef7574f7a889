/*
 * Models an order awaiting refund review and, in RefundItem, one of its payments, and turns the
 * JSON answers of the list and detail requests into lists of them. Both parsers use listOf to find
 * the array, then build one object per array entry in array order. Each sets only the keys that
 * are present, so absent keys keep the field defaults. Either parser returns null, not an empty
 * list, for a null answer, a missing array or any JSONException.
 */
package net.meldarix.app.shop.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An order waiting for refund review (退菜审核): price is what was due, totalPrice what was paid
 * over payCount payments. openTableTime is in seconds, as text. Its payments are RefundItems.
 */
public class Refund implements Serializable {

    /**
     * Text fields start as empty text, so a refund parsed from an entry without oid or tableName
     * reads "" rather than null; numbers start at 0.
     */
    private String oid = "";
    private String tableName = "";
    private int person;
    private double price;
    private double totalPrice;
    private int payCount;
    private String openTableTime = "";

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public int getPerson() {
        return person;
    }

    public void setPerson(int person) {
        this.person = person;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(double totalPrice) {
        this.totalPrice = totalPrice;
    }

    public int getPayCount() {
        return payCount;
    }

    public void setPayCount(int payCount) {
        this.payCount = payCount;
    }

    public String getOpenTableTime() {
        return openTableTime;
    }

    public void setOpenTableTime(String openTableTime) {
        this.openTableTime = openTableTime;
    }

    /**
     * One payment of the order; status 2 means it has been refunded.
     */
    public static class RefundItem implements Serializable {

        /**
         * As in Refund, text fields default to "" and numbers to 0 when the entry omits them.
         */
        private String serialId = "";
        private String buyerId = "";
        private String payType = "";
        private double price;
        private String createTime = "";
        private int status;

        public String getSerialId() {
            return serialId;
        }

        public void setSerialId(String serialId) {
            this.serialId = serialId;
        }

        public String getBuyerId() {
            return buyerId;
        }

        public void setBuyerId(String buyerId) {
            this.buyerId = buyerId;
        }

        public String getPayType() {
            return payType;
        }

        public void setPayType(String payType) {
            this.payType = payType;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }

    /**
     * The array under "list", or the answer's "data" when that is an array; null if neither.
     */
    private static JSONArray listOf(JSONObject msg) throws JSONException {
        // The instanceof check keeps getJSONArray from throwing when "list" holds an object or
        // text. "list" is tried first, so {"list":[a],"data":[b]} yields [a].
        if (msg.has("list") && msg.get("list") instanceof JSONArray) {
            return msg.getJSONArray("list");
        }
        // Example: {"data":{"x":1}} has a data key but no array there, so the method falls through
        // and returns null.
        if (msg.has("data") && msg.get("data") instanceof JSONArray) {
            return msg.getJSONArray("data");
        }
        return null;
    }

    /**
     * Parses the answer of pos/Refund/refundList. Returns null when the answer is null, has no
     * list or is malformed, so the caller keeps what it had; each key of an entry is optional.
     */
    public static List<Refund> parseRefunds(JSONObject msg) {
        if (msg == null) {
            return null;
        }
        try {
            JSONArray array = listOf(msg);
            if (array == null) {
                return null;
            }
            List<Refund> refunds = new ArrayList<Refund>();
            for (int i = 0; i < array.length(); i++) {
                // getJSONObject throws when an element is not an object. Like any unreadable value
                // below, that abandons the whole list, including entries already built.
                JSONObject json = array.getJSONObject(i);
                Refund refund = new Refund();
                if (json.has("oid")) {
                    refund.setOid(json.getString("oid"));
                }
                if (json.has("tableName")) {
                    refund.setTableName(json.getString("tableName"));
                }
                if (json.has("person")) {
                    // org.json's getInt also reads numeric text, so "person":"4" gives 4, while
                    // "person":"four" throws and the parse returns null.
                    refund.setPerson(json.getInt("person"));
                }
                if (json.has("price")) {
                    // Read as doubles, so 12.5 stays 12.5; org.json converts a number sent as text
                    // the same way.
                    refund.setPrice(json.getDouble("price"));
                }
                if (json.has("totalPrice")) {
                    refund.setTotalPrice(json.getDouble("totalPrice"));
                }
                if (json.has("payCount")) {
                    refund.setPayCount(json.getInt("payCount"));
                }
                if (json.has("openTableTime")) {
                    refund.setOpenTableTime(json.getString("openTableTime"));
                }
                // Each entry is added even when none of its keys were present, which gives a
                // Refund holding only defaults.
                refunds.add(refund);
            }
            return refunds;
        } catch (JSONException e) {
            // The stack trace is only printed; the null return is the caller's sole sign of the
            // failure.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Parses the answer of pos/Refund/refundDetail, the payments of one order, like parseRefunds.
     */
    public static List<RefundItem> parseRefundDetail(JSONObject msg) {
        if (msg == null) {
            return null;
        }
        try {
            JSONArray array = listOf(msg);
            if (array == null) {
                return null;
            }
            List<RefundItem> items = new ArrayList<RefundItem>();
            // Same loop as parseRefunds: items keep the order of the answer's array, so items[0]
            // is the first payment listed there.
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                RefundItem item = new RefundItem();
                if (json.has("serialId")) {
                    item.setSerialId(json.getString("serialId"));
                }
                if (json.has("buyerId")) {
                    item.setBuyerId(json.getString("buyerId"));
                }
                if (json.has("payType")) {
                    item.setPayType(json.getString("payType"));
                }
                if (json.has("price")) {
                    item.setPrice(json.getDouble("price"));
                }
                if (json.has("createTime")) {
                    item.setCreateTime(json.getString("createTime"));
                }
                if (json.has("status")) {
                    // An entry without status keeps 0, which is not the refunded value 2.
                    item.setStatus(json.getInt("status"));
                }
                items.add(item);
            }
            return items;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
