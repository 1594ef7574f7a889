/*
 * Part of the stand-in for the shop's backend server (see ShopServer): prepay (pay-first) orders of the
 * store's "orders" (TableArea's shape, tableId 0, "isPrepay": 1): a retail shop's goods looked up by bar
 * code, a retail basket placed as a new order or added to one, the pending (hung) prepay orders, that is
 * the prepay orders placed and not yet paid or voided, and a paid order's reverse checkout (反结账).
 * A placed basket keeps its "orderToken": the same token placed again gives the same order.
 * Reverse checkout: startReverse opens a paid order (status 4) again (status 3, "reverse": 1, its payments kept
 * in "reversedPayments"); its dishes, discounts and service fee change as an unpaid order's do, and
 * pos/reverse/pay pays it again (checkout's pay): the new payments replace the old ones.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

public class PrepayArea extends Area {

    private final TableArea tables;
    private final CheckoutArea checkout;
    /** The bill with checkout's and the coupons' amounts. */
    private final CouponArea bills;

    PrepayArea(ShopServer server) {
        super(server);
        tables = new TableArea(server);
        checkout = new CheckoutArea(server);
        bills = new CouponArea(server);
    }

    @Override
    JsonElement handle(String path, Map<String, String> p, Integer accountId) {
        switch (path) {
            case "pos/goods/getgoodsbybarcode":
                return byBarCode(ShopServer.require(p, "shopId"), ShopServer.require(p, "barCode"));
            case "pos/prepay/order":
                return place(null, p, accountId);
            case "pos/prepay/addorder":
                JsonObject more = tables.order(ShopServer.require(p, "oid"));
                if (more == null || !hung(more)) {
                    throw new ShopServer.ShopError(2003, "订单已结账或已结束");
                }
                return place(more, p, accountId);
            case "pos/prepay/hangorderlist":
                return hangList(ShopServer.require(p, "shopId"), p.getOrDefault("kw", ""), accountId);
            case "pos/prepay/hangorderdetail":
                JsonObject hung = tables.order(ShopServer.require(p, "oid"));
                if (hung == null || !hung(hung)) {
                    throw new ShopServer.ShopError(2003, "挂单不存在或已结账");
                }
                return bills.handle("pos/order/showorderdetail", p, accountId);
            case "pos/reverse/startreverse":
                JsonObject paid = tables.order(ShopServer.require(p, "oid"));
                if (paid == null || TableArea.status(paid) != TableArea.PAID) {
                    throw new ShopServer.ShopError(3004, "订单未结账，不能反结账");
                }
                paid.add("reversedPayments", paid.get("payments"));
                paid.add("payments", new JsonArray());
                for (String key : new String[]{"price", "chargePrice", "change", "payTime"}) {
                    paid.remove(key);
                }
                paid.addProperty("status", TableArea.ORDERED);
                paid.addProperty("reverse", 1);
                TableArea.ordersChanged(server, paid.get("shopId"));
                JsonObject started = new JsonObject();
                JsonObject reserve = new JsonObject();
                reserve.addProperty("reservePrice", 0);
                started.add("order", reserve);
                return started;
            case "pos/reverse/showorderdetail": {
                reversing(p);
                JsonObject bill = bills.handle("pos/order/showorderdetail", p, accountId).getAsJsonObject();
                for (String key : new String[]{"payment", "change"}) { // nothing paid again yet
                    if (!bill.getAsJsonObject("order").has(key)) {
                        bill.getAsJsonObject("order").addProperty(key, "0.00");
                    }
                }
                return bill;
            }
            case "pos/reverse/editorderdetail":
            case "pos/reverse/discountone":
                reversing(p);
                return tables.handle(path.replace("reverse", "order"), p, accountId);
            case "pos/reverse/chooseservice":
                reversing(p);
                return checkout.handle("pos/order/chooseservice", p, accountId);
            case "pos/reverse/pay":
                JsonObject again = reversing(p);
                JsonElement receipt = checkout.handle("pos/order/pay", p, accountId);
                again.remove("reverse");
                again.addProperty("reverseReason", p.getOrDefault("reasonId", ""));
                return receipt;
            default:
                return null;
        }
    }

    /** The order named, whose reverse checkout was started and is not paid again yet. */
    private JsonObject reversing(Map<String, String> p) {
        JsonObject order = tables.order(ShopServer.require(p, "oid"));
        if (order == null || !order.has("reverse")) {
            throw new ShopServer.ShopError(3005, "订单未开始反结账");
        }
        return order;
    }

    /** A good of the shop with this bar code (not sold out). */
    private JsonObject byBarCode(String shopId, String barCode) {
        for (JsonElement e : store().getAsJsonArray("goods")) {
            JsonObject good = e.getAsJsonObject();
            if (good.get("shopId").getAsString().equals(shopId) && good.get("barCode").getAsString().equals(barCode)
                    && good.get("status").getAsInt() == 0) {
                JsonObject data = new JsonObject();
                data.add("id", good.get("id"));
                data.add("goodsName", good.get("goodsName"));
                data.add("price", good.get("price"));
                data.add("unit", good.get("unit"));
                return data;
            }
        }
        throw new ShopServer.ShopError(2010, "没有找到该商品");
    }

    /**
     * pos/prepay/order and addOrder: detail {"goods": [{gid, price, num, freeNum, discount}]} becomes lines of a
     * new prepay order (or of the one named). Goods short of stock answer status 0 with them in "list".
     */
    private JsonObject place(JsonObject order, Map<String, String> p, Integer accountId) {
        String shopId = ShopServer.require(p, "shopId");
        String token = ShopServer.require(p, "orderToken");
        for (JsonElement o : tables.orders()) {
            if (o.getAsJsonObject().has("orderToken") && o.getAsJsonObject().get("orderToken").getAsString().equals(token)) {
                return placed(o.getAsJsonObject());
            }
        }
        JsonArray goods;
        try {
            goods = JsonParser.parseString(ShopServer.require(p, "detail")).getAsJsonObject().getAsJsonArray("goods");
        } catch (RuntimeException e) {
            throw new ShopServer.ShopError(1000, "参数格式不正确 detail");
        }
        if (goods == null || goods.size() == 0) {
            throw new ShopServer.ShopError(2008, "购物车为空，请先选择商品");
        }
        JsonArray lines = new JsonArray();
        JsonArray shortOf = new JsonArray();
        for (JsonElement e : goods) {
            JsonObject in = e.getAsJsonObject();
            JsonObject good = good(shopId, in.get("gid").getAsString());
            double num = in.get("num").getAsDouble();
            if (num <= 0 || in.get("freeNum").getAsDouble() > num) {
                throw new ShopServer.ShopError(2006, "数量超出可操作数量");
            }
            JsonObject stock = stock(shopId, good.get("id").getAsInt());
            if (good.get("status").getAsInt() == 1 || (stock != null && stock.get("goodsNum").getAsDouble() < num)) {
                JsonObject row = new JsonObject();
                row.add("gid", good.get("id"));
                row.add("itemName", good.get("goodsName"));
                row.addProperty("itemNum", stock == null ? 0 : stock.get("goodsNum").getAsDouble());
                shortOf.add(row);
                continue;
            }
            JsonObject line = new JsonObject();
            line.addProperty("odid", server.nextId());
            line.add("gid", good.get("id"));
            line.add("itemName", good.get("goodsName"));
            line.add("itemPrice", good.get("price"));
            line.addProperty("itemNum", num);
            line.add("itemUnit", good.get("unit"));
            for (String key : new String[]{"returnNum", "waitNum", "refundNum", "serve", "urge", "returnReason"}) {
                line.addProperty(key, 0);
            }
            line.add("freeNum", in.get("freeNum"));
            line.addProperty("discount", in.has("discount") ? in.get("discount").getAsInt() : 100);
            line.addProperty("remark", "");
            lines.add(line);
        }
        if (shortOf.size() > 0) {
            JsonObject data = new JsonObject();
            data.addProperty("status", 0);
            data.add("list", shortOf);
            return data;
        }
        for (JsonElement l : lines) {
            JsonObject stock = stock(shopId, l.getAsJsonObject().get("gid").getAsInt());
            if (stock != null) {
                stock.addProperty("goodsNum", stock.get("goodsNum").getAsDouble() - l.getAsJsonObject().get("itemNum").getAsDouble());
            }
        }
        if (order == null) {
            order = new JsonObject();
            order.addProperty("oid", String.valueOf(ShopServer.now()) + server.nextId());
            order.addProperty("shopId", Integer.parseInt(shopId));
            order.addProperty("tableId", 0);
            order.addProperty("status", TableArea.ORDERED);
            order.addProperty("person", 1);
            order.addProperty("createTime", ShopServer.now());
            order.add("createName", server.account(accountId).get("name"));
            order.addProperty("createType", 1);
            order.addProperty("remark", "");
            order.addProperty("isPrepay", 1);
            order.add("lines", new JsonArray());
            order.add("payments", new JsonArray());
            tables.orders().add(order);
        }
        order.addProperty("orderToken", token);
        order.getAsJsonArray("lines").addAll(lines);
        TableArea.ordersChanged(server, shopId);
        return placed(order);
    }

    private static JsonObject placed(JsonObject order) {
        JsonObject data = new JsonObject();
        data.addProperty("status", 1);
        data.add("oid", order.get("oid"));
        return data;
    }

    /** The shop's hung orders whose number has kw in it, newest first. */
    private JsonObject hangList(String shopId, String kw, Integer accountId) {
        JsonArray list = new JsonArray();
        for (JsonElement o : tables.orders()) {
            JsonObject order = o.getAsJsonObject();
            if (order.get("shopId").getAsString().equals(shopId) && hung(order) && order.get("oid").getAsString().contains(kw)) {
                java.util.Map<String, String> q = new java.util.HashMap<>();
                q.put("oid", order.get("oid").getAsString());
                list.add(bills.handle("pos/order/showorderdetail", q, accountId).getAsJsonObject().get("order"));
            }
        }
        JsonArray newestFirst = new JsonArray();
        for (int i = list.size() - 1; i >= 0; i--) {
            newestFirst.add(list.get(i));
        }
        JsonObject data = new JsonObject();
        data.add("list", newestFirst);
        return data;
    }

    /** A prepay order placed and neither paid nor voided. */
    static boolean hung(JsonObject order) {
        return order.has("isPrepay") && order.get("isPrepay").getAsInt() == 1
                && (TableArea.status(order) == TableArea.OPENED || TableArea.status(order) == TableArea.ORDERED);
    }

    private JsonObject good(String shopId, String gid) {
        for (JsonElement e : store().getAsJsonArray("goods")) {
            JsonObject good = e.getAsJsonObject();
            if (good.get("id").getAsString().equals(gid) && good.get("shopId").getAsString().equals(shopId)) {
                return good;
            }
        }
        throw new ShopServer.ShopError(2000, "商品不存在");
    }

    private JsonObject stock(String shopId, int gid) {
        for (JsonElement e : list("inventory")) {
            JsonObject inv = e.getAsJsonObject();
            if (inv.get("shopId").getAsString().equals(shopId) && inv.get("gid").getAsInt() == gid) {
                return inv;
            }
        }
        return null;
    }
}
