/*
 * Part of the stand-in for the shop's backend server (see ShopServer): reservations and the WeChat /
 * self-service (online) orders (jobs J50-J54), over the store's "reservations" and "orders".
 *
 * A reservation (store key "reservations"):
 *   {"roid": "R1001", "shopId": 101, "from": 1, "status": 1, "name": "张先生", "phone": "13900001111", "person": 4,
 *    "reserveTime": 1811874600, "tableId": 11, "remark": "", "price": "0", "orderPrice": "0", "oid": "",
 *    "goods": [{"gid", "itemName", "itemPrice", "itemTotal", "itemUnit", "itemNum", "name", "num"}]}
 * from: 1 by phone, 3 walk-in (both made at the POS), 2 by WeChat (price is the deposit the guest paid there,
 * goods the dishes ordered ahead, orderPrice what they cost). reserveTime in seconds; tableId 0 = none yet.
 * status: 1 new, 5 new with the deposit paid by WeChat, 2 confirmed, 3 arrived, 4 cancelled. Only 1, 2 and 5
 * are still to come: the list shows them and only they can be changed. Every change raises reservationVer.
 * A table can't be booked by two reservations within 30 minutes of each other (the time the app's table
 * picker keeps free around a booking).
 * cancelAndRefund cancels and books the deposit's refund in the store (refundPrice, refundStatus "pending"):
 * paying it back is the payment provider's work, which this stand-in does not do.
 *
 * An online order is an order of TableArea's shape (store key "orders") put in as a guest's order would
 * be, with these keys more: "type" (1 in the shop at a table, 2 take-out, 4 delivered), "name", "phone",
 * "address", "invoiceHeader", "moveFee", "getTime" (pick-up time). An order without "type" isn't online.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;

public class ReserveArea extends Area {

    static final int NEW = 1, CONFIRMED = 2, ARRIVED = 3, CANCELLED = 4, PAID_NEW = 5;
    /** Two bookings of one table must lie further apart than this (seconds). */
    static final long NEAR = 30 * 60;

    ReserveArea(ShopServer server) {
        super(server);
    }

    @Override
    JsonElement handle(String path, Map<String, String> p, Integer accountId) {
        switch (path) {
            case "pos/reserve/displayreservelist":
                return reservations(ShopServer.require(p, "shopId"));
            case "pos/reserve/createreserve":
                return create(p);
            case "pos/reserve/updatereserveinfo":
                return update(live(p), p);
            case "pos/reserve/updatetableid":
                JsonObject seated = live(p);
                seated.addProperty("tableId", freeTable(seated, seated.get("reserveTime").getAsLong(), ShopServer.require(p, "tableId")));
                return changed(seated, ShopServer.ok());
            case "pos/reserve/confirmreserve":
                JsonObject confirmed = live(p);
                if (status(confirmed) == CONFIRMED) {
                    throw new ShopServer.ShopError(3004, "该预订已确认");
                }
                confirmed.addProperty("status", CONFIRMED);
                return changed(confirmed, ShopServer.ok());
            case "pos/reserve/confirmarrive":
                JsonObject arrived = live(p);
                if (status(arrived) != CONFIRMED) {
                    throw new ShopServer.ShopError(3004, "该预订尚未确认");
                }
                arrived.addProperty("status", ARRIVED);
                return changed(arrived, ShopServer.ok());
            case "pos/reserve/cancelreserve":
                JsonObject cancelled = live(p);
                cancelled.addProperty("status", CANCELLED);
                // the answer nests its result one level deeper than the others: data.data.data = true
                JsonObject result = new JsonObject();
                result.add("data", ShopServer.ok());
                JsonObject res = new JsonObject();
                res.add("data", result);
                return changed(cancelled, res);
            case "pos/reserve/cancelandrefund":
                return cancelAndRefund(reservation(p));
            case "pos/order/showwechatorderlist":
                return onlineOrders(p);
            case "pos/order/showwctdetail":
                JsonObject order = onlineOrder(ShopServer.require(p, "shopId"), ShopServer.require(p, "oid"));
                if (order == null) {
                    throw new ShopServer.ShopError(3010, "未找到该订单");
                }
                return detail(order);
            case "pos/order/shownewestwechatorder":
                JsonObject newest = onlineOrder(ShopServer.require(p, "shopId"), null);
                if (newest == null) {
                    throw new ShopServer.ShopError(3010, "暂无新订单");
                }
                return detail(newest);
            default:
                return null;
        }
    }

    // ---- reservations ----------------------------------------------------------------------------

    /** The shop's reservations still to come (status 1, 2 or 5), as pos/Reserve/displayReserveList lists them. */
    private JsonArray reservations(String shopId) {
        JsonArray list = new JsonArray();
        for (JsonElement r : all()) {
            JsonObject reserve = r.getAsJsonObject();
            if (reserve.get("shopId").getAsString().equals(shopId) && isLive(reserve)) {
                list.add(reserve.deepCopy());
            }
        }
        return list;
    }

    private JsonElement create(Map<String, String> p) {
        String shopId = ShopServer.require(p, "shopId");
        JsonObject reserve = new JsonObject();
        String roid = "R" + server.nextId();
        while (find("reservations", "roid", roid) != null) { // a number no other reservation has
            roid = "R" + server.nextId();
        }
        reserve.addProperty("roid", roid);
        reserve.addProperty("shopId", Integer.parseInt(shopId));
        reserve.addProperty("from", 1);
        reserve.addProperty("status", NEW);
        reserve.addProperty("tableId", 0);
        reserve.addProperty("reserveTime", 0);
        reserve.addProperty("remark", "");
        reserve.addProperty("price", "0");
        reserve.addProperty("orderPrice", "0");
        reserve.addProperty("oid", "");
        for (String key : new String[]{"name", "phone", "person", "reserveTime"}) {
            ShopServer.require(p, key);
        }
        update(reserve, p);
        all().add(reserve);
        return new JsonPrimitive(reserve.get("roid").getAsString());
    }

    /** Takes the details a form sends (name, phone, person, reserveTime, remark, tableId); answers true. */
    private JsonElement update(JsonObject reserve, Map<String, String> p) {
        if (p.containsKey("name") && p.get("name").trim().isEmpty()) {
            throw new ShopServer.ShopError(3002, "请填写预订人姓名");
        }
        if (p.containsKey("phone") && p.get("phone").trim().isEmpty()) {
            throw new ShopServer.ShopError(3002, "请填写预订人电话");
        }
        if (p.containsKey("person") && number(p, "person") <= 0) {
            throw new ShopServer.ShopError(3002, "预订人数须大于0");
        }
        long time = p.containsKey("reserveTime") ? number(p, "reserveTime") : reserve.get("reserveTime").getAsLong();
        if (p.containsKey("tableId")) {
            reserve.addProperty("tableId", freeTable(reserve, time, p.get("tableId")));
        }
        reserve.addProperty("reserveTime", time);
        for (String key : new String[]{"name", "phone", "remark"}) {
            if (p.containsKey(key)) {
                reserve.addProperty(key, p.get(key).trim());
            }
        }
        if (p.containsKey("person")) {
            reserve.addProperty("person", number(p, "person"));
        }
        return changed(reserve, ShopServer.ok());
    }

    /** A WeChat reservation cancelled: true, with its deposit's refund booked; false if it can't be any more. */
    private JsonElement cancelAndRefund(JsonObject reserve) {
        if (!isLive(reserve)) {
            return new JsonPrimitive(false);
        }
        reserve.addProperty("status", CANCELLED);
        BigDecimal deposit = new BigDecimal(reserve.get("price").getAsString());
        if (deposit.signum() > 0) {
            reserve.addProperty("refundPrice", deposit.setScale(2, RoundingMode.HALF_UP).toPlainString());
            reserve.addProperty("refundStatus", "pending");
        }
        return changed(reserve, ShopServer.ok());
    }

    /** The table id (0 = none) if no other live reservation of the shop books that table near this one's time. */
    private int freeTable(JsonObject reserve, long time, String tableId) {
        int id = tableId == null || tableId.isEmpty() ? 0 : Integer.parseInt(tableId);
        if (id == 0) {
            return 0;
        }
        JsonObject table = find("tables", "id", String.valueOf(id));
        if (table == null || !sameShop(table, reserve)) {
            throw new ShopServer.ShopError(2000, "桌台不存在");
        }
        for (JsonElement r : all()) {
            JsonObject other = r.getAsJsonObject();
            if (other != reserve && sameShop(other, reserve) && isLive(other)
                    && other.get("tableId").getAsInt() == id && Math.abs(other.get("reserveTime").getAsLong() - time) <= NEAR) {
                throw new ShopServer.ShopError(3003, "该桌台在此时段已被预订");
            }
        }
        return id;
    }

    /** The reservation a request names (shopId, roid). */
    private JsonObject reservation(Map<String, String> p) {
        String shopId = ShopServer.require(p, "shopId");
        JsonObject reserve = find("reservations", "roid", ShopServer.require(p, "roid"));
        if (reserve != null && reserve.get("shopId").getAsString().equals(shopId)) {
            return reserve;
        }
        throw new ShopServer.ShopError(3001, "预订不存在");
    }

    /** The named reservation, refused unless it is still to come. */
    private JsonObject live(Map<String, String> p) {
        JsonObject reserve = reservation(p);
        if (status(reserve) == CANCELLED) {
            throw new ShopServer.ShopError(3005, "该预订已取消");
        }
        if (!isLive(reserve)) {
            throw new ShopServer.ShopError(3005, "该预订已到店");
        }
        return reserve;
    }

    private JsonElement changed(JsonObject reserve, JsonElement answer) {
        server.sync().bump(reserve.get("shopId"), "reservationVer");
        return answer;
    }

    private JsonArray all() {
        return list("reservations");
    }

    private static boolean sameShop(JsonObject a, JsonObject b) {
        return a.get("shopId").getAsInt() == b.get("shopId").getAsInt();
    }

    private static boolean isLive(JsonObject reserve) {
        int status = status(reserve);
        return status == NEW || status == CONFIRMED || status == PAID_NEW;
    }

    private static int status(JsonObject o) {
        return o.get("status").getAsInt();
    }

    private static long number(Map<String, String> p, String key) {
        try {
            return Long.parseLong(ShopServer.require(p, key).trim());
        } catch (NumberFormatException e) {
            throw new ShopServer.ShopError(1000, "参数格式不正确 " + key);
        }
    }

    // ---- online orders -----------------------------------------------------------------------------

    /** The shop's online orders made between startTime and endTime (seconds), of one type (0 = all). */
    private JsonObject onlineOrders(Map<String, String> p) {
        String shopId = ShopServer.require(p, "shopId");
        long start = number(p, "startTime"), end = number(p, "endTime");
        int type = p.containsKey("type") ? (int) number(p, "type") : 0;
        JsonArray list = new JsonArray();
        for (JsonElement o : orders()) {
            JsonObject order = o.getAsJsonObject();
            long created = order.get("createTime").getAsLong();
            if (isOnline(order, shopId) && created >= start && created <= end
                    && (type == 0 || order.get("type").getAsInt() == type)) {
                list.add(summary(order));
            }
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return data;
    }

    /** The shop's online order with this oid, or its newest one when oid is null; null if there is none. */
    private JsonObject onlineOrder(String shopId, String oid) {
        JsonObject found = null;
        for (JsonElement o : orders()) {
            JsonObject order = o.getAsJsonObject();
            if (isOnline(order, shopId) && (oid == null ? found == null
                    || order.get("createTime").getAsLong() >= found.get("createTime").getAsLong()
                    : order.get("oid").getAsString().equals(oid))) {
                found = order;
            }
        }
        return found;
    }

    private JsonObject summary(JsonObject order) {
        JsonObject row = new JsonObject();
        for (String key : new String[]{"oid", "createTime", "name", "phone", "tableId", "type", "status", "remark",
                "invoiceHeader", "address", "moveFee", "getTime"}) {
            if (order.has(key)) {
                row.add(key, order.get(key));
            }
        }
        BigDecimal dishes = TableArea.orderPrice(order);
        // The dishes' price: the app adds moveFee itself for types 2 and 4.
        row.addProperty("price", dishes.setScale(2, RoundingMode.HALF_UP).toPlainString());
        row.addProperty("originalPrice", dishes.setScale(2, RoundingMode.HALF_UP).toPlainString());
        row.addProperty("tableName", new TableArea(server).tableName(order));
        row.addProperty("isSpecialOrder", 0);
        return row;
    }

    /** pos/order/showWctDetail's answer: the order's summary and its dishes under goodsData. */
    private JsonObject detail(JsonObject order) {
        JsonObject data = summary(order);
        JsonArray goods = new JsonArray();
        for (JsonElement l : order.getAsJsonArray("lines")) {
            JsonObject line = l.getAsJsonObject().deepCopy();
            line.addProperty("oid", order.get("oid").getAsString());
            line.addProperty("itemTotal", TableArea.total(l.getAsJsonObject()).toPlainString());
            goods.add(line);
        }
        JsonObject goodsData = new JsonObject();
        goodsData.add("goods", goods);
        goodsData.add("package", new JsonArray());
        data.add("goodsData", goodsData);
        return data;
    }

    private static boolean isOnline(JsonObject order, String shopId) {
        return order.has("type") && order.get("shopId").getAsString().equals(shopId);
    }

    private JsonArray orders() {
        return store().has("orders") ? store().getAsJsonArray("orders") : new JsonArray();
    }
}
