/*
 * Part of the stand-in for the shop's backend server (see ShopServer): the table board's operations
 * (open, guests, cancel, clear, the bill and its dishes, move a dish, change and merge tables), over the
 * store's "tables" and "orders" (the shop's reservation list is ReserveArea's).
 *
 * An order (store key "orders"; one per opening of a table, kept after it ends):
 *   {"oid": "20261213101000", "shopId": 101, "tableId": 3, "status": 2, "person": 4, "createTime": 1765590000,
 *    "createName": "张店长", "createType": 1, "remark": "",
 *    "lines": [{"odid": 1001, "gid": 5, "itemName": "牛肉面", "itemPrice": 18.0, "itemNum": 2, "itemUnit": "碗", "returnNum": 0,
 *               "freeNum": 0, "waitNum": 0, "refundNum": 0, "serve": 0, "urge": 0, "discount": 100,
 *               "returnReason": 0, "remark": ""}],
 *    "payments": [{"type": 1, "name": "现金", "price": 36.0}]}
 * status, as the table board reads it: 1 a guest's self-order waiting, 2 opened, 3 dishes ordered,
 * 4 paid (the table waits to be cleared), 5 ended (cleared, cancelled, or merged into another table).
 * A table's live order is its order with status 1-4; a table without one is free.
 * A line: itemNum units ordered, of which returnNum returned (refundNum of those refunded), freeNum
 * given free, waitNum held back (等叫); serve 1 once served; discount a percent of the price (100 = none).
 * It costs itemPrice x (itemNum - returnNum - freeNum) x discount / 100.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;

public class TableArea extends Area {

    static final int SELF_ORDER = 1, OPENED = 2, ORDERED = 3, PAID = 4, ENDED = 5;

    TableArea(ShopServer server) {
        super(server);
    }

    @Override
    JsonElement handle(String path, Map<String, String> p, Integer accountId) {
        switch (path) {
            case "pos/order/opentable":
                return openTable(p, accountId);
            case "pos/order/editpeople":
                JsonObject guests = liveOrder(p);
                guests.addProperty("person", person(p));
                return changed(guests);
            case "pos/order/tableout":
                return end(p, OPENED, "桌台已点菜，不能退台");
            case "pos/order/wechatordercancel":
                JsonObject res = new JsonObject();
                JsonObject self = order(ShopServer.require(p, "oid"));
                res.addProperty("res", self != null && status(self) == SELF_ORDER);
                if (res.get("res").getAsBoolean()) {
                    self.addProperty("status", ENDED);
                    changed(self);
                }
                return res;
            case "pos/order/clearonetable":
                return end(p, PAID, "桌台尚未结账，不能清台");
            case "pos/order/cleartable":
                String shopId = ShopServer.require(p, "shopId");
                for (JsonElement o : orders()) {
                    if (o.getAsJsonObject().get("shopId").getAsString().equals(shopId) && status(o.getAsJsonObject()) == PAID) {
                        o.getAsJsonObject().addProperty("status", ENDED);
                    }
                }
                ordersChanged(server, shopId);
                return ShopServer.ok();
            case "pos/order/showorderdetail":
                return detail(existing(p));
            case "pos/order/editorderdetail":
                return editLine(liveOrder(p), p);
            case "pos/order/discountone":
                int percent = (int) number(p, "percent");
                if (percent <= 0 || percent > 100) {
                    throw new ShopServer.ShopError(2005, "折扣须在1到100之间");
                }
                JsonObject discounted = liveOrder(p);
                line(discounted, p).addProperty("discount", percent);
                return changed(discounted);
            case "pos/order/getpaymenturl":
                return new JsonPrimitive(server.url() + "pay/" + liveOrder(p).get("oid").getAsString());
            case "pos/order/preprint":
                return prePrint(liveOrder(p));
            case "pos/order/orderitemswitchtable":
                return moveLine(liveOrder(p), p);
            case "pos/order/chagetable":
                return changeTable(liveOrder(p), p);
            case "pos/order/mergetable":
                return mergeTable(liveOrder(p), p);
            default:
                return null;
        }
    }

    private JsonElement openTable(Map<String, String> p, Integer accountId) {
        String shopId = ShopServer.require(p, "shopId");
        JsonObject table = table(ShopServer.require(p, "tableId"));
        int person = person(p);
        if (liveOrderOf(table.get("id").getAsInt()) != null) {
            throw new ShopServer.ShopError(2001, "该桌台已开台");
        }
        JsonObject order = new JsonObject();
        order.addProperty("oid", String.valueOf(ShopServer.now()) + server.nextId());
        order.addProperty("shopId", Integer.parseInt(shopId));
        order.add("tableId", table.get("id"));
        order.addProperty("status", OPENED);
        order.addProperty("person", person);
        order.addProperty("createTime", ShopServer.now());
        order.add("createName", server.account(accountId).get("name"));
        order.addProperty("createType", 1);
        order.addProperty("remark", "");
        order.add("lines", new JsonArray());
        order.add("payments", new JsonArray());
        orders().add(order);
        changed(order);
        JsonObject data = new JsonObject();
        data.add("oid", order.get("oid"));
        return data;
    }

    /** Ends the live order named by oid if it has the given status, else refuses with the message. */
    private JsonElement end(Map<String, String> p, int status, String refusal) {
        JsonObject order = liveOrder(p);
        if (status(order) != status) {
            throw new ShopServer.ShopError(2003, refusal);
        }
        order.addProperty("status", ENDED);
        return changed(order);
    }

    /** The bill as pos/order/showOrderDetail gives it: order, orderDetail.goods/package, discount. */
    private JsonObject detail(JsonObject order) {
        // a fast-food or retail (prepay) order has no table (tableId 0)
        JsonObject table = order.get("tableId").getAsInt() == 0 ? null : table(order.get("tableId").getAsString());
        JsonObject o = new JsonObject();
        o.add("oid", order.get("oid"));
        o.add("shopId", order.get("shopId"));
        o.add("tableId", order.get("tableId"));
        o.add("serialNum", order.get("oid"));
        o.add("remark", order.get("remark"));
        o.addProperty("tableNum", "");
        o.add("person", order.get("person"));
        o.add("status", order.get("status"));
        o.add("createTime", order.get("createTime"));
        o.add("staffName", order.get("createName"));
        o.addProperty("tableName", table == null ? "" : table.get("tableName").getAsString());
        o.addProperty("areaName", areaName(order));
        BigDecimal original = BigDecimal.ZERO;
        JsonArray goods = new JsonArray();
        for (JsonElement l : order.getAsJsonArray("lines")) {
            JsonObject line = l.getAsJsonObject();
            original = original.add(price(line).multiply(BigDecimal.valueOf(sold(line))));
            JsonObject row = new JsonObject();
            row.add("odid", line.get("odid"));
            row.add("oid", order.get("oid"));
            row.add("gid", line.get("gid"));
            row.add("itemName", line.get("itemName"));
            row.addProperty("itemPrice", money(price(line)));
            row.addProperty("itemTotal", money(total(line)));
            row.add("itemNum", line.get("itemNum"));
            row.add("itemUnit", line.get("itemUnit"));
            row.add("returnNum", line.get("returnNum"));
            row.add("refundNum", line.get("refundNum"));
            row.add("freeNum", line.get("freeNum"));
            row.add("waitNum", line.get("waitNum"));
            row.add("status", line.get("serve"));
            row.add("returnReason", line.get("returnReason"));
            row.add("remark", line.get("remark"));
            row.add("itemDiscount", line.get("discount"));
            row.addProperty("isDiscount", 1);
            row.addProperty("isRefund", status(order) == PAID ? 1 : 0);
            row.addProperty("type", 0);
            row.add("attr", new JsonArray());
            goods.add(row);
        }
        BigDecimal price = orderPrice(order);
        o.addProperty("originalPrice", money(original));
        o.addProperty("price", money(price));
        o.addProperty("goodsDiscount", money(original.subtract(price)));
        o.addProperty("discountPrice", money(original.subtract(price)));
        o.addProperty("orderDiscount", "0");
        o.addProperty("isSpecialOrder", 0);
        o.addProperty("sharingStatus", 1); // 1: no coupon on it forbids other discounts (the seed's coupons all share)
        o.addProperty("isService", 0);
        o.addProperty("chargePrice", "0");
        o.addProperty("isVip", 0);
        o.addProperty("goodsNum", goods.size());
        JsonObject orderDetail = new JsonObject();
        orderDetail.add("goods", goods);
        orderDetail.add("package", new JsonArray());
        JsonObject data = new JsonObject();
        data.add("order", o);
        data.add("orderDetail", orderDetail);
        data.add("discount", new JsonArray());
        return data;
    }

    /** pos/order/editOrderDetail: option 1 serve, 3 call up the held units, 4 return, 5 give free, 6 urge, 7 undo free, 8 return and refund, 9 change the quantity. */
    private JsonElement editLine(JsonObject order, Map<String, String> p) {
        JsonObject line = line(order, p);
        int option = (int) number(p, "option");
        double num = option == 1 || option == 3 || option == 6 ? 0 : number(p, "num");
        if (num < 0 || (option != 9 && num > sold(line))) {
            throw new ShopServer.ShopError(2006, "数量超出可操作数量");
        }
        switch (option) {
            case 1:
                line.addProperty("serve", 1);
                break;
            case 3:
                line.addProperty("waitNum", 0);
                break;
            case 4:
            case 8:
                add(line, "returnNum", num);
                if (option == 8) {
                    add(line, "refundNum", num);
                }
                line.addProperty("returnReason", (int) number(p, "reason"));
                break;
            case 5:
                add(line, "freeNum", num);
                break;
            case 6:
                add(line, "urge", 1);
                break;
            case 7:
                if (num > line.get("freeNum").getAsDouble()) {
                    throw new ShopServer.ShopError(2006, "数量超出可操作数量");
                }
                add(line, "freeNum", -num);
                break;
            case 9:
                if (num <= 0) {
                    throw new ShopServer.ShopError(2006, "数量须大于0");
                }
                line.addProperty("itemNum", num + line.get("returnNum").getAsDouble() + line.get("freeNum").getAsDouble());
                break;
            default:
                throw new ShopServer.ShopError(1000, "不支持的操作 " + option);
        }
        return changed(order);
    }

    /** The server prints the pre-bill on the shop's own printer: the print job is kept in the store's "printJobs". */
    private JsonElement prePrint(JsonObject order) {
        JsonObject job = new JsonObject();
        job.addProperty("id", server.nextId());
        job.add("shopId", order.get("shopId"));
        job.add("oid", order.get("oid"));
        job.addProperty("type", "prePrint");
        job.addProperty("price", money(orderPrice(order)));
        job.addProperty("time", ShopServer.now());
        list("printJobs").add(job);
        JsonObject res = new JsonObject();
        res.addProperty("res", true);
        return res;
    }

    /** pos/order/orderItemSwitchTable: num units of one dish go to the order of another table that has ordered. */
    private JsonElement moveLine(JsonObject order, Map<String, String> p) {
        JsonObject line = line(order, p);
        double num = number(p, "num");
        JsonObject target = liveOrderOf(table(ShopServer.require(p, "tableId")).get("id").getAsInt());
        if (target == null || target == order || status(target) != ORDERED) {
            throw new ShopServer.ShopError(2004, "目标桌台未点菜");
        }
        if (num <= 0 || num > sold(line)) {
            throw new ShopServer.ShopError(2006, "数量超出可操作数量");
        }
        JsonObject moved = line.deepCopy();
        moved.addProperty("odid", server.nextId());
        moved.addProperty("itemNum", num);
        moved.addProperty("returnNum", 0);
        moved.addProperty("refundNum", 0);
        moved.addProperty("freeNum", 0);
        moved.addProperty("waitNum", 0);
        target.getAsJsonArray("lines").add(moved);
        add(line, "itemNum", -num);
        if (line.get("itemNum").getAsDouble() <= 0) {
            order.getAsJsonArray("lines").remove(line);
        }
        return changed(order);
    }

    /** pos/order/chageTable: the order moves to a free table. */
    private JsonElement changeTable(JsonObject order, Map<String, String> p) {
        JsonObject table = table(ShopServer.require(p, "newTableId"));
        if (liveOrderOf(table.get("id").getAsInt()) != null) {
            throw new ShopServer.ShopError(2002, "目标桌台不是空台");
        }
        order.add("tableId", table.get("id"));
        return changed(order);
    }

    /** pos/order/mergeTable: this order's dishes and guests join the order of another opened table; this one ends. */
    private JsonElement mergeTable(JsonObject order, Map<String, String> p) {
        JsonObject target = liveOrderOf(table(ShopServer.require(p, "newTableId")).get("id").getAsInt());
        if (target == null || target == order || (status(target) != OPENED && status(target) != ORDERED)) {
            throw new ShopServer.ShopError(2004, "目标桌台未开台");
        }
        target.getAsJsonArray("lines").addAll(order.getAsJsonArray("lines"));
        target.addProperty("person", target.get("person").getAsInt() + order.get("person").getAsInt());
        if (target.getAsJsonArray("lines").size() > 0) {
            target.addProperty("status", ORDERED);
        }
        order.add("lines", new JsonArray());
        order.addProperty("status", ENDED);
        return changed(order);
    }

    // ---- store helpers -------------------------------------------------------------------------

    JsonArray orders() {
        return list("orders");
    }

    JsonObject order(String oid) {
        return find("orders", "oid", oid);
    }

    /** The order with status 1-4 on a table, or null when the table is free. */
    JsonObject liveOrderOf(int tableId) {
        for (JsonElement o : orders()) {
            JsonObject order = o.getAsJsonObject();
            if (order.get("tableId").getAsInt() == tableId && status(order) >= SELF_ORDER && status(order) <= PAID) {
                return order;
            }
        }
        return null;
    }

    /** The order named by the oid parameter, refused when there is none. */
    JsonObject existing(Map<String, String> p) {
        JsonObject order = order(ShopServer.require(p, "oid"));
        if (order == null) {
            throw new ShopServer.ShopError(2000, "订单不存在");
        }
        return order;
    }

    /** The order named by the oid parameter, refused once it has ended (or is paid, for work on it). */
    private JsonObject liveOrder(Map<String, String> p) {
        JsonObject order = existing(p);
        if (status(order) == ENDED) {
            throw new ShopServer.ShopError(2003, "桌台未开台或订单已结束");
        }
        return order;
    }

    private JsonObject line(JsonObject order, Map<String, String> p) {
        String odid = ShopServer.require(p, "odid");
        for (JsonElement l : order.getAsJsonArray("lines")) {
            if (l.getAsJsonObject().get("odid").getAsString().equals(odid)) {
                return l.getAsJsonObject();
            }
        }
        throw new ShopServer.ShopError(2000, "订单中没有该菜品");
    }

    JsonObject table(String tableId) {
        JsonObject table = find("tables", "id", tableId);
        if (table != null) {
            return table;
        }
        throw new ShopServer.ShopError(2000, "桌台不存在");
    }

    /** The name of the order's table, "" when there is none (tableId 0). */
    String tableName(JsonObject order) {
        JsonObject table = find("tables", "id", order.get("tableId").getAsString());
        return table == null ? "" : table.get("tableName").getAsString();
    }

    /** The name of the area of the order's table, "" when there is none. */
    String areaName(JsonObject order) {
        JsonObject table = find("tables", "id", order.get("tableId").getAsString());
        JsonObject area = table == null ? null : find("areas", "id", table.get("areaId").getAsString());
        return area == null ? "" : area.get("areaName").getAsString();
    }

    static int status(JsonObject order) {
        return order.get("status").getAsInt();
    }

    /** Units that are charged: ordered less returned and given free. */
    static double sold(JsonObject line) {
        return line.get("itemNum").getAsDouble() - line.get("returnNum").getAsDouble() - line.get("freeNum").getAsDouble();
    }

    private static BigDecimal price(JsonObject line) {
        return line.get("itemPrice").getAsBigDecimal();
    }

    static BigDecimal total(JsonObject line) {
        return price(line).multiply(BigDecimal.valueOf(sold(line))).multiply(BigDecimal.valueOf(line.get("discount").getAsInt()))
                .divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
    }

    /** What the order's dishes cost now. */
    static BigDecimal orderPrice(JsonObject order) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonElement l : order.getAsJsonArray("lines")) {
            sum = sum.add(total(l.getAsJsonObject()));
        }
        return sum;
    }

    private static void add(JsonObject o, String key, double by) {
        o.addProperty(key, o.get(key).getAsDouble() + by);
    }

    private static int person(Map<String, String> p) {
        int person = (int) number(p, "person");
        if (person <= 0) {
            throw new ShopServer.ShopError(2005, "就餐人数须大于0");
        }
        return person;
    }

    /** A number parameter, refused when it is missing or no number. */
    static double number(Map<String, String> p, String name) {
        try {
            return Double.parseDouble(ShopServer.require(p, name));
        } catch (NumberFormatException e) {
            throw new ShopServer.ShopError(1000, "参数格式不正确 " + name);
        }
    }

    /** A table or order of the shop changed (see ordersChanged). */
    private JsonElement changed(JsonObject order) {
        ordersChanged(server, order.get("shopId"));
        return ShopServer.ok();
    }

    /**
     * What the server does after any change to a shop's orders (here, and where other areas or a guest's
     * self-order change them): the board's rows in the store's "tableOrders" (the showOrderList's tableList,
     * see SyncArea) are made again from the live orders, and the table version goes up, which pushes it.
     */
    public static void ordersChanged(ShopServer server, Object shopId) {
        synchronized (server) {
            JsonArray rows = server.store().getAsJsonArray("tableOrders");
            for (int i = rows.size() - 1; i >= 0; i--) {
                if (rows.get(i).getAsJsonObject().get("shopId").getAsString().equals(String.valueOf(shopId))) {
                    rows.remove(i);
                }
            }
            for (JsonElement o : server.store().has("orders") ? server.store().getAsJsonArray("orders") : new JsonArray()) {
                JsonObject order = o.getAsJsonObject();
                if (!order.get("shopId").getAsString().equals(String.valueOf(shopId)) || status(order) == ENDED) {
                    continue;
                }
                double ordered = 0, original = 0;
                for (JsonElement l : order.getAsJsonArray("lines")) {
                    JsonObject line = l.getAsJsonObject();
                    ordered += line.get("itemNum").getAsDouble() - line.get("returnNum").getAsDouble();
                    original += line.get("itemPrice").getAsDouble() * sold(line);
                }
                JsonObject row = new JsonObject();
                for (String key : new String[]{"shopId", "oid", "status", "tableId", "person", "createTime", "createType", "createName"}) {
                    row.add(key, order.get(key));
                }
                row.addProperty("isCall", "0");
                row.addProperty("price", money(orderPrice(order)));
                row.addProperty("originalPrice", money(BigDecimal.valueOf(original)));
                row.addProperty("unconfirmedNum", OrderingArea.trolleyNum(server, order, OrderingArea.FILLING));
                row.addProperty("waitConfirmedNum", OrderingArea.trolleyNum(server, order, OrderingArea.WAITING));
                row.addProperty("confirmedNum", ordered);
                rows.add(row);
            }
            server.sync().bump(shopId, "tableVer");
        }
    }
}
