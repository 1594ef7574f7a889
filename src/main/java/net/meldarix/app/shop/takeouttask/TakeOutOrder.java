/*
 * Holds one take-out order as a serializable bean and builds lists of them from the JSON arrays of
 * order objects sent by the server. The static parser reads each array element key by key into a
 * fresh order, and any absent key leaves the field's default. Along the way it builds the goods
 * list from "goodsData" and turns the order's "countDownTime" deadline into the seconds left,
 * measured from a reference time. The overload without a data object passes null, so the reference
 * time falls back to the device clock. The getters and setters only read and write the fields;
 * parsing is the only place that derives a value.
 */
package net.meldarix.app.shop.takeouttask;

import net.meldarix.app.shop.entity.Good;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A take-out order from a delivery platform (platform 1 delivers by Dada, whose state is
 * dadaOrderStatus). orderType is the list the order is in (1 new, 2 delivery problem, 3 urged,
 * 4 buyer asks to cancel, 5, 7 on the way, 8 done, 9 cancelled) and picks its row layout.
 * Times are in seconds; countTime is the seconds left to act on a new order or a cancel request
 * and is counted down by the list screen.
 */
public class TakeOutOrder implements Serializable {

    /**
     * String fields with an initializer start as "", so an order whose JSON lacks the key still
     * returns a non-null string; the strings declared without one (invoiceHeader, itin, the four
     * time strings and orderRecord) stay null when their key is absent.
     */
    private String oid = "";
    private String fid = "";
    private int platform;
    private int orderType;
    private int dadaOrderStatus;
    private String serialNumber = "";
    private String name = "";
    private String phone = "";
    private String address = "";
    private String distance = "";
    private int memberId;
    private double price;
    private double memberPrice;
    private double moveFee;
    private double memberDiscountCash;
    private double couponCash;
    private double pointCash;
    private double shopDiscountCash;
    private double tip;
    private String remark = "";
    private String invoiceHeader;
    private String itin;
    /**
     * The four time strings are stored as text exactly as sent and are never converted here, while
     * cancelTime and reminderTime are read as numbers.
     */
    private String createTime;
    private String payTime;
    private String getTime;
    private String updateTime;
    private long cancelTime;
    private int remindNum;
    private long reminderTime;
    private String orderRecord;
    /**
     * Starts as an empty mutable list; parsing replaces it as a whole only when the order carries
     * a "goodsData" array, so an order without one keeps this empty list.
     */
    private List<Good> goodsData = new ArrayList<Good>();
    /**
     * Set only by parsing, to the seconds left before the countdown deadline, clamped at 0; it
     * stays 0 for orders parsed with waitMeal and for orders without "countDownTime".
     */
    private long countTime;

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public int getDadaOrderStatus() {
        return dadaOrderStatus;
    }

    public void setDadaOrderStatus(int dadaOrderStatus) {
        this.dadaOrderStatus = dadaOrderStatus;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public int getMemberId() {
        return memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getMemberPrice() {
        return memberPrice;
    }

    public void setMemberPrice(double memberPrice) {
        this.memberPrice = memberPrice;
    }

    public double getMoveFee() {
        return moveFee;
    }

    public void setMoveFee(double moveFee) {
        this.moveFee = moveFee;
    }

    public double getMemberDiscountCash() {
        return memberDiscountCash;
    }

    public void setMemberDiscountCash(double memberDiscountCash) {
        this.memberDiscountCash = memberDiscountCash;
    }

    public double getCouponCash() {
        return couponCash;
    }

    public void setCouponCash(double couponCash) {
        this.couponCash = couponCash;
    }

    public double getPointCash() {
        return pointCash;
    }

    public void setPointCash(double pointCash) {
        this.pointCash = pointCash;
    }

    public double getShopDiscountCash() {
        return shopDiscountCash;
    }

    public void setShopDiscountCash(double shopDiscountCash) {
        this.shopDiscountCash = shopDiscountCash;
    }

    public double getTip() {
        return tip;
    }

    public void setTip(double tip) {
        this.tip = tip;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getInvoiceHeader() {
        return invoiceHeader;
    }

    public void setInvoiceHeader(String invoiceHeader) {
        this.invoiceHeader = invoiceHeader;
    }

    public String getItin() {
        return itin;
    }

    public void setItin(String itin) {
        this.itin = itin;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public String getGetTime() {
        return getTime;
    }

    public void setGetTime(String getTime) {
        this.getTime = getTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public long getCancelTime() {
        return cancelTime;
    }

    public void setCancelTime(long cancelTime) {
        this.cancelTime = cancelTime;
    }

    public int getRemindNum() {
        return remindNum;
    }

    public void setRemindNum(int remindNum) {
        this.remindNum = remindNum;
    }

    public long getReminderTime() {
        return reminderTime;
    }

    public void setReminderTime(long reminderTime) {
        this.reminderTime = reminderTime;
    }

    public String getOrderRecord() {
        return orderRecord;
    }

    public void setOrderRecord(String orderRecord) {
        this.orderRecord = orderRecord;
    }

    /**
     * Returns the held list itself, so a caller that adds or removes goods changes this order.
     */
    public List<Good> getGoodsData() {
        return goodsData;
    }

    public void setGoodsData(List<Good> goodsData) {
        // Stores the given reference as is; passing null makes getGoodsData return null.
        this.goodsData = goodsData;
    }

    public long getCountTime() {
        return countTime;
    }

    public void setCountTime(long countTime) {
        this.countTime = countTime;
    }

    /**
     * Parses the orders of a take-out list (Api/order/getPosOrderByCondition) as in
     * {@link #parseTakeOutOrder(boolean, JSONObject, int, JSONArray)}, counting down from the
     * device's clock.
     */
    public static List<TakeOutOrder> parseTakeOutOrder(boolean waitMeal, int orderType, JSONArray orders) throws JSONException {
        // With null data the other overload never looks for "nowTime" and measures countdowns from
        // System.currentTimeMillis() / 1000.
        return parseTakeOutOrder(waitMeal, null, orderType, orders);
    }

    /**
     * Parses orders, each an object whose keys are named like the fields; every key is optional.
     * An order's orderType is its own "orderType" key when sent, else the type of the list asked
     * for. The countdown runs to the order's "countDownTime" (seconds), from the answer's
     * "nowTime" when data has it, else from the device's clock; orders waiting for their meal
     * (waitMeal, the "prepayMeal" list) have no countdown. "goodsData" lists the goods as
     * {name, price, num}.
     */
    public static List<TakeOutOrder> parseTakeOutOrder(boolean waitMeal, JSONObject data, int orderType, JSONArray orders) throws JSONException {
        // A null array yields an empty list rather than an exception, and so does an empty array,
        // since the loop does not run.
        List<TakeOutOrder> list = new ArrayList<TakeOutOrder>();
        if (orders == null) {
            return list;
        }
        // The reference time is in seconds, the unit of "countDownTime"; the server's "nowTime"
        // replaces the device clock so a phone whose clock is off still shows the right time left.
        long now = System.currentTimeMillis() / 1000;
        if (data != null && data.has("nowTime")) {
            now = data.getLong("nowTime");
        }
        for (int i = 0; i < orders.length(); i++) {
            // An element that is not an object makes getJSONObject throw, and the exception leaves
            // the method, so no list is returned for any of the orders.
            JSONObject json = orders.getJSONObject(i);
            TakeOutOrder order = new TakeOutOrder();
            // The order's own key wins over the list type: asking for list 1 while an order sends
            // "orderType": 3 gives an order of type 3, and without the key it gets 1.
            order.setOrderType(json.has("orderType") ? json.getInt("orderType") : orderType);
        // Each key is read only when present, so an absent key keeps the default; a present key
        // whose value cannot be read as the requested type throws JSONException and ends the whole
        // parse.
        if (json.has("oid")) {
            order.setOid(json.getString("oid"));
        }
        if (json.has("fid")) {
            order.setFid(json.getString("fid"));
        }
        if (json.has("platform")) {
            order.setPlatform(json.getInt("platform"));
        }
        if (json.has("dadaOrderStatus")) {
            order.setDadaOrderStatus(json.getInt("dadaOrderStatus"));
        }
        if (json.has("serialNumber")) {
            order.setSerialNumber(json.getString("serialNumber"));
        }
        if (json.has("name")) {
            order.setName(json.getString("name"));
        }
        if (json.has("phone")) {
            order.setPhone(json.getString("phone"));
        }
        if (json.has("address")) {
            order.setAddress(json.getString("address"));
        }
        if (json.has("distance")) {
            order.setDistance(json.getString("distance"));
        }
        if (json.has("memberId")) {
            order.setMemberId(json.getInt("memberId"));
        }
        // The money amounts are read as doubles without rounding; formatting to two decimals is
        // left to the screens.
        if (json.has("price")) {
            order.setPrice(json.getDouble("price"));
        }
        if (json.has("memberPrice")) {
            order.setMemberPrice(json.getDouble("memberPrice"));
        }
        if (json.has("moveFee")) {
            order.setMoveFee(json.getDouble("moveFee"));
        }
        if (json.has("memberDiscountCash")) {
            order.setMemberDiscountCash(json.getDouble("memberDiscountCash"));
        }
        if (json.has("couponCash")) {
            order.setCouponCash(json.getDouble("couponCash"));
        }
        if (json.has("pointCash")) {
            order.setPointCash(json.getDouble("pointCash"));
        }
        if (json.has("shopDiscountCash")) {
            order.setShopDiscountCash(json.getDouble("shopDiscountCash"));
        }
        if (json.has("tip")) {
            order.setTip(json.getDouble("tip"));
        }
        if (json.has("remark")) {
            order.setRemark(json.getString("remark"));
        }
        if (json.has("invoiceHeader")) {
            order.setInvoiceHeader(json.getString("invoiceHeader"));
        }
        if (json.has("itin")) {
            order.setItin(json.getString("itin"));
        }
        if (json.has("createTime")) {
            order.setCreateTime(json.getString("createTime"));
        }
        if (json.has("payTime")) {
            order.setPayTime(json.getString("payTime"));
        }
        if (json.has("getTime")) {
            order.setGetTime(json.getString("getTime"));
        }
        if (json.has("updateTime")) {
            order.setUpdateTime(json.getString("updateTime"));
        }
        // cancelTime and reminderTime are read with getLong, unlike the other times, which are
        // kept as text.
        if (json.has("cancelTime")) {
            order.setCancelTime(json.getLong("cancelTime"));
        }
        if (json.has("remindNum")) {
            order.setRemindNum(json.getInt("remindNum"));
        }
        if (json.has("reminderTime")) {
            order.setReminderTime(json.getLong("reminderTime"));
        }
        if (json.has("orderRecord")) {
            order.setOrderRecord(json.getString("orderRecord"));
        }
            // The instanceof check skips a "goodsData" value that is not an array (for example a
            // string or JSON null) instead of throwing, and the order keeps its empty goods list.
            if (json.has("goodsData") && json.get("goodsData") instanceof JSONArray) {
                JSONArray goods = json.getJSONArray("goodsData");
                List<Good> goodList = new ArrayList<Good>();
                for (int j = 0; j < goods.length(); j++) {
                    // Each goods entry must be an object; its missing keys leave the new Good's
                    // defaults in place.
                    JSONObject goodJson = goods.getJSONObject(j);
                    Good good = new Good();
                    if (goodJson.has("name")) {
                        good.setGoodsName(goodJson.getString("name"));
                    }
                    if (goodJson.has("price")) {
                        good.setPrice(goodJson.getDouble("price"));
                    }
                    if (goodJson.has("num")) {
                        // The quantity is read as a double and stored as the good's order number,
                        // so fractional amounts such as weights pass through.
                        good.setOrderNum(goodJson.getDouble("num"));
                    }
                    goodList.add(good);
                }
                // A new list is built and set even when the array is empty, so "goodsData": []
                // gives an empty list that is not the initial one.
                order.setGoodsData(goodList);
            }
            // Math.max keeps an expired deadline from going negative: with countDownTime 1000 and
            // now 940 the order gets 60 seconds, and with now 1100 it gets 0 rather than -100.
            if (!waitMeal && json.has("countDownTime")) {
                order.setCountTime(Math.max(0, json.getLong("countDownTime") - now));
            }
            // Orders are added in array order, so the list keeps the server's ordering.
            list.add(order);
        }
        return list;
    }
}
