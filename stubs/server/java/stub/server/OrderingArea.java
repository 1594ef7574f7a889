/*
 * Part of the stand-in for the shop's backend server (see ShopServer): ordering (jobs J27-J32) - the server
 * cart ("trolley") of a table's order or of a fast-food order, placing it onto the order, the guests'
 * self-orders waiting for the staff, and sold-out (估清) goods and packages.
 *
 * A cart is a list of baskets, store key "trolleys":
 *   {"obid": 1001, "shopId": 101, "oid": "..." ("" for a fast-food cart not yet placed), "basketType": 1 table | 2 fast,
 *    "accountId": 1 (whose cart: the staff member's, 0 for a guest), "createStatus": 1 staff | 2 guest,
 *    "status": 0 being filled | 1 sent by a guest, waiting for the staff to confirm it,
 *    "createName": "张店长", "createTime": 1765590000,
 *    "goods": [{"detailId": 1002, "gid": 203, "itemName": "宫保鸡丁", "itemPrice": 32.0, "itemNum": 2, "waitNum": 0,
 *               "type": 0, "itemUnit": "份", "remark": "", "attrs": [{"id": 1, "name": ["微辣:0.0"]}]}],
 *    "packages": [{"detailId": 1003, "packageId": 301, "packageName": "双人套餐", "price": 88.0, "num": 1, "waitNum": 0,
 *                  "remark": "", "goods": [{"detailId": 1004, "gid": 203, "goodsName": "宫保鸡丁", "num": 1,
 *                  "packageTagId": 31, "waitNum": 0, "attrs": []}]}]}
 * A flavour's name entries are "item:price"; the price is added to each unit (itemPrice holds the good's own price).
 * Placing (confirmOrderTrolley) moves the baskets' goods onto the order's "lines" in TableArea's shape (itemPrice
 * then includes the flavours; the line also keeps "attr" and "type"; a package is one line with gid 0, "packageId"
 * and its "packageGoods"), takes the goods from the inventory, and a table's order goes to status 3 (ordered).
 * A fast-food cart placed without an oid becomes a new order with tableId 0, "isPrepay": 1, channelId 4.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.util.Map;

public class OrderingArea extends Area {

    static final int FILLING = 0, WAITING = 1;

    OrderingArea(ShopServer server) {
        super(server);
    }

    @Override
    JsonElement handle(String path, Map<String, String> p, Integer accountId) {
        switch (path) {
            case "pos/order/getordertrolley":
                return trolley(p, accountId);
            case "pos/order/setordertrolley":
                return set(p, accountId);
            case "pos/order/clearordertrolley":
                for (JsonObject b : baskets(p, accountId)) {
                    String obid = p.getOrDefault("obid", "0");
                    if ((obid.equals("0") || obid.isEmpty()) ? b.get("createStatus").getAsString().equals(p.getOrDefault("createStatus", "1"))
                            : b.get("obid").getAsString().equals(obid)) {
                        trolleys().remove(b);
                    }
                }
                return changed(p, accountId);
            case "pos/order/clearordertrolleylosegoods":
                for (JsonObject b : baskets(p, accountId)) {
                    if (b.get("status").getAsInt() == FILLING) {
                        drop(b.getAsJsonArray("goods"), "gid", p.getOrDefault("gid", ""));
                        drop(b.getAsJsonArray("packages"), "packageId", p.getOrDefault("pid", ""));
                    }
                }
                return changed(p, accountId);
            case "pos/order/confirmordertrolley":
                return confirm(p, accountId);
            case "pos/order/getwechatorder":
                return guestGoods(ShopServer.require(p, "oid"));
            case "shop/goods/lock":
            case "shop/goods/unlock":
                lock(good(ShopServer.require(p, "goodsId")), path.endsWith("/lock"));
                return ShopServer.ok();
            case "shop/goods/lockbygroup":
                for (String id : p.getOrDefault("lock", "").split(",")) {
                    if (!id.trim().isEmpty()) {
                        lock(good(id.trim()), true);
                    }
                }
                for (String id : p.getOrDefault("unlock", "").split(",")) {
                    if (!id.trim().isEmpty()) {
                        lock(good(id.trim()), false);
                    }
                }
                return ShopServer.ok();
            case "shop/package/lock":
            case "shop/package/unlock":
                JsonObject pack = pack(ShopServer.require(p, "packageId"));
                pack.addProperty("status", path.endsWith("/lock") ? 1 : 0);
                server.sync().bump(pack.get("shopId"), "otherConfigVer");
                return ShopServer.ok();
            default:
                return null;
        }
    }

    // ---- what tests call (a guest's own phone) ---------------------------------------------------

    /**
     * A guest at a table sends a self-order from the table's QR menu: a basket waiting for the staff (detail
     * entries as setOrderTrolley's: {gid, num, attr} or {packageId, num, goods}); a free table gets an order
     * in status 1 (self-order). The table's board row and the cart are pushed.
     */
    public static JsonObject guestOrder(ShopServer server, int tableId, String guestName, JsonArray detail) {
        return new OrderingArea(server).guest(tableId, guestName, detail);
    }

    private JsonObject guest(int tableId, String guestName, JsonArray detail) {
        synchronized (server) {
            TableArea tables = new TableArea(server);
            JsonObject table = tables.table(String.valueOf(tableId));
            JsonObject order = tables.liveOrderOf(tableId);
            if (order == null) {
                order = new JsonObject();
                order.addProperty("oid", String.valueOf(ShopServer.now()) + server.nextId());
                order.add("shopId", table.get("shopId"));
                order.addProperty("tableId", tableId);
                order.addProperty("status", TableArea.SELF_ORDER);
                order.addProperty("person", 1);
                order.addProperty("createTime", ShopServer.now());
                order.addProperty("createName", guestName);
                order.addProperty("createType", 2);
                order.addProperty("remark", "");
                order.add("lines", new JsonArray());
                order.add("payments", new JsonArray());
                tables.orders().add(order);
            }
            JsonObject basket = newBasket(order.get("shopId").getAsInt(), order.get("oid").getAsString(), 1, 0, 2, guestName);
            basket.addProperty("status", WAITING);
            for (JsonElement d : detail) {
                add(basket, d.getAsJsonObject());
            }
            trolleys().add(basket);
            TableArea.ordersChanged(server, order.get("shopId"));
            server.sync().pushOrderTrolley(order.get("shopId"), tableId);
            return order;
        }
    }

    /** Units in the baskets of an order with this status (0 being filled, 1 waiting): the board row's counts. */
    static double trolleyNum(ShopServer server, JsonObject order, int status) {
        double n = 0;
        for (JsonElement e : new OrderingArea(server).trolleys()) {
            JsonObject b = e.getAsJsonObject();
            if (b.get("oid").getAsString().equals(order.get("oid").getAsString()) && b.get("status").getAsInt() == status) {
                n += units(b);
            }
        }
        return n;
    }

    // ---- the cart ---------------------------------------------------------------------------------

    /** pos/order/getOrderTrolley: the placed order (confirmed), the baskets being filled and those waiting. */
    private JsonObject trolley(Map<String, String> p, Integer accountId) {
        String oid = p.getOrDefault("oid", "");
        JsonObject data = new JsonObject();
        data.addProperty("oid", oid);
        JsonArray unconfirmed = new JsonArray(), waiting = new JsonArray();
        BigDecimal[] prices = {BigDecimal.ZERO, BigDecimal.ZERO};
        double[] nums = {0, 0};
        for (JsonObject b : baskets(p, accountId)) {
            int status = b.get("status").getAsInt();
            (status == FILLING ? unconfirmed : waiting).add(basketView(b));
            prices[status] = prices[status].add(basketPrice(b));
            nums[status] += units(b);
        }
        data.add("unconfirmed", unconfirmed);
        data.add("waitConfirmed", waiting);
        data.addProperty("unconfirmedNum", nums[FILLING]);
        data.addProperty("waitConfirmedNum", nums[WAITING]);
        data.addProperty("unconfirmedPrice", money(prices[FILLING]));
        data.addProperty("waitConfirmedPrice", money(prices[WAITING]));
        JsonObject order = oid.isEmpty() ? null : new TableArea(server).order(oid);
        double confirmedNum = 0;
        if (order != null) {
            JsonArray goods = new JsonArray(), packages = new JsonArray();
            for (JsonElement l : order.getAsJsonArray("lines")) {
                JsonObject line = l.getAsJsonObject();
                confirmedNum += line.get("itemNum").getAsDouble() - line.get("returnNum").getAsDouble();
                JsonObject row = new JsonObject();
                for (String key : new String[]{"odid", "gid", "itemName", "itemPrice", "itemNum", "returnNum", "freeNum", "waitNum", "remark"}) {
                    row.add(key, line.get(key));
                }
                row.add("oid", order.get("oid"));
                if (line.has("packageId")) {
                    JsonObject base = new JsonObject();
                    base.add("packageId", line.get("packageId"));
                    base.add("id", line.get("packageId"));
                    base.add("packageName", line.get("itemName"));
                    base.add("price", line.get("itemPrice"));
                    base.add("itemNum", line.get("itemNum"));
                    base.add("num", line.get("itemNum"));
                    base.add("waitNum", line.get("waitNum"));
                    JsonObject entry = new JsonObject();
                    entry.add("packageBase", base);
                    entry.add("packageGoods", line.get("packageGoods"));
                    packages.add(entry);
                } else {
                    goods.add(row);
                }
            }
            JsonObject head = new JsonObject();
            for (String key : new String[]{"oid", "shopId", "tableId", "status", "person", "remark", "createTime"}) {
                head.add(key, order.get(key));
            }
            head.addProperty("price", money(TableArea.orderPrice(order)));
            JsonObject detail = new JsonObject();
            detail.add("goods", goods);
            detail.add("packageList", packages);
            JsonObject confirmed = new JsonObject();
            confirmed.add("order", head);
            confirmed.add("orderDetail", detail);
            data.add("confirmed", confirmed);
            data.addProperty("price", money(TableArea.orderPrice(order)));
        } else {
            data.addProperty("price", "0.00");
        }
        data.addProperty("confirmedNum", confirmedNum);
        return data;
    }

    /** pos/order/setOrderTrolley: operateType 1 adds one good or package (detail an object), 2 edits lines by detailId (detail an array). */
    private JsonElement set(Map<String, String> p, Integer accountId) {
        String operate = ShopServer.require(p, "operateType");
        JsonElement detail = JsonParser.parseString(ShopServer.require(p, "detail"));
        if (operate.equals("1")) {
            String oid = p.getOrDefault("oid", "");
            int shopId = Integer.parseInt(ShopServer.require(p, "shopId"));
            int basketType = Integer.parseInt(ShopServer.require(p, "basketType"));
            if (basketType == 1) {
                liveOrder(oid);
            }
            JsonObject mine = null;
            for (JsonObject b : baskets(p, accountId)) {
                if (b.get("status").getAsInt() == FILLING && b.get("createStatus").getAsInt() == 1 && b.get("accountId").getAsInt() == accountId) {
                    mine = b;
                }
            }
            if (mine == null) {
                mine = newBasket(shopId, oid, basketType, accountId, 1, server.account(accountId).get("name").getAsString());
                trolleys().add(mine);
            }
            add(mine, detail.getAsJsonObject());
        } else if (operate.equals("2")) {
            for (JsonElement e : detail.getAsJsonArray()) {
                edit(p, accountId, e.getAsJsonObject());
            }
        } else {
            throw new ShopServer.ShopError(1000, "不支持的操作 " + operate);
        }
        return changed(p, accountId);
    }

    /** Adds a good or a package to a basket; the same good with the same flavours and remark adds up. */
    private void add(JsonObject basket, JsonObject d) {
        double num = d.has("num") ? d.get("num").getAsDouble() : 1;
        if (num <= 0) {
            throw new ShopServer.ShopError(2006, "数量须大于0");
        }
        String remark = d.has("remark") ? d.get("remark").getAsString() : "";
        if (d.has("packageId")) {
            JsonObject pack = pack(d.get("packageId").getAsString());
            if (pack.get("status").getAsInt() == 1) {
                throw new ShopServer.ShopError(2007, pack.get("packageName").getAsString() + "已估清");
            }
            JsonObject line = new JsonObject();
            line.addProperty("detailId", server.nextId());
            line.add("packageId", pack.get("id"));
            line.add("packageName", pack.get("packageName"));
            line.add("price", pack.get(pack.get("isSpecial").getAsInt() == 1 ? "specialPrice" : "price"));
            line.addProperty("num", num);
            line.addProperty("waitNum", d.has("waitNum") ? d.get("waitNum").getAsDouble() : 0);
            line.addProperty("remark", remark);
            JsonArray contents = new JsonArray();
            for (JsonElement g : d.has("goods") ? d.getAsJsonArray("goods") : new JsonArray()) {
                JsonObject in = g.getAsJsonObject();
                JsonObject good = good(in.get("gid").getAsString());
                JsonObject row = new JsonObject();
                row.addProperty("detailId", server.nextId());
                row.add("gid", good.get("id"));
                row.add("goodsName", good.get("goodsName"));
                row.add("num", in.get("num"));
                row.add("packageTagId", in.has("packageTagId") ? in.get("packageTagId") : tagOf(pack, good.get("id").getAsInt()));
                row.addProperty("waitNum", in.has("waitNum") ? in.get("waitNum").getAsDouble() : 0);
                row.add("attrs", in.has("attr") ? in.get("attr") : new JsonArray());
                contents.add(row);
            }
            line.add("goods", contents);
            basket.getAsJsonArray("packages").add(line);
            return;
        }
        JsonObject good = good(d.get("gid").getAsString());
        if (good.get("status").getAsInt() == 1) {
            throw new ShopServer.ShopError(2007, good.get("goodsName").getAsString() + "已估清");
        }
        JsonArray attrs = d.has("attr") ? d.getAsJsonArray("attr") : new JsonArray();
        int type = good.get("type").getAsInt();
        boolean ownPrice = d.get("type") != null && d.get("type").getAsInt() == 2 || good.get("isSeasonal").getAsInt() == 1;
        for (JsonElement e : basket.getAsJsonArray("goods")) {
            JsonObject line = e.getAsJsonObject();
            if (type == 0 && !ownPrice && line.get("gid").getAsInt() == good.get("id").getAsInt() && line.get("attrs").equals(attrs)
                    && line.get("remark").getAsString().equals(remark)) {
                line.addProperty("itemNum", line.get("itemNum").getAsDouble() + num);
                return;
            }
        }
        JsonObject line = new JsonObject();
        line.addProperty("detailId", server.nextId());
        line.add("gid", good.get("id"));
        line.add("itemName", ownPrice && d.has("itemName") ? d.get("itemName") : good.get("goodsName"));
        line.add("itemPrice", ownPrice && d.has("price") ? d.get("price") : good.get(good.get("isSpecial").getAsInt() == 1 ? "specialPrice" : "price"));
        line.addProperty("itemNum", num);
        line.addProperty("waitNum", d.has("waitNum") ? d.get("waitNum").getAsDouble() : 0);
        line.addProperty("type", d.has("type") ? d.get("type").getAsInt() : type);
        line.add("itemUnit", good.get("unit"));
        line.addProperty("remark", remark);
        line.add("attrs", attrs);
        basket.getAsJsonArray("goods").add(line);
    }

    /** One edit of operateType 2: the line (or package content) with detailId "id" takes num, waitNum, remark, attr; num 0 removes it. */
    private void edit(Map<String, String> p, Integer accountId, JsonObject d) {
        String id = d.has("id") ? d.get("id").getAsString() : "";
        for (JsonObject b : baskets(p, accountId)) {
            for (String list : new String[]{"goods", "packages"}) {
                JsonArray lines = b.getAsJsonArray(list);
                for (int i = 0; i < lines.size(); i++) {
                    JsonObject line = lines.get(i).getAsJsonObject();
                    String numKey = list.equals("goods") ? "itemNum" : "num";
                    if (line.get("detailId").getAsString().equals(id)) {
                        if (d.has("num") && d.get("num").getAsDouble() <= 0) {
                            lines.remove(i);
                            if (units(b) == 0) {
                                trolleys().remove(b);
                            }
                            return;
                        }
                        if (d.has("num")) {
                            line.addProperty(numKey, d.get("num").getAsDouble());
                        }
                        if (d.has("waitNum")) {
                            line.addProperty("waitNum", d.get("waitNum").getAsDouble());
                        }
                        if (d.has("remark")) {
                            line.add("remark", d.get("remark"));
                        }
                        if (d.has("attr") && list.equals("goods")) {
                            line.add("attrs", d.get("attr"));
                        }
                        return;
                    }
                    if (list.equals("packages")) {
                        for (JsonElement c : line.getAsJsonArray("goods")) {
                            if (c.getAsJsonObject().get("detailId").getAsString().equals(id)) {
                                for (String key : new String[]{"num", "waitNum"}) {
                                    if (d.has(key)) {
                                        c.getAsJsonObject().add(key, d.get(key));
                                    }
                                }
                                if (d.has("attr")) {
                                    c.getAsJsonObject().add("attrs", d.get("attr"));
                                }
                                return;
                            }
                        }
                    }
                }
            }
        }
        throw new ShopServer.ShopError(2000, "购物车中没有该菜品");
    }

    /**
     * /pos/order/confirmOrderTrolley: alone=1 places the staff member's own basket, alone=0 the guests' waiting
     * ones, onto the order (a fast-food cart without oid onto a new order). Refused when there is nothing to
     * place, a good was sold out meanwhile, or the stock is short.
     */
    private JsonElement confirm(Map<String, String> p, Integer accountId) {
        boolean alone = !"0".equals(p.get("alone"));
        String oid = p.getOrDefault("oid", "");
        int basketType = Integer.parseInt(ShopServer.require(p, "basketType"));
        java.util.List<JsonObject> placing = new java.util.ArrayList<>();
        for (JsonObject b : baskets(p, accountId)) {
            if (alone ? b.get("status").getAsInt() == FILLING && b.get("accountId").getAsInt() == accountId : b.get("status").getAsInt() == WAITING) {
                placing.add(b);
            }
        }
        double units = 0;
        for (JsonObject b : placing) {
            units += units(b);
        }
        if (units == 0) {
            throw new ShopServer.ShopError(2008, "购物车为空，请先点菜");
        }
        JsonObject order = oid.isEmpty() ? null : liveOrder(oid);
        java.util.Map<Integer, Double> wanted = new java.util.HashMap<>();
        for (JsonObject b : placing) {
            for (JsonElement e : b.getAsJsonArray("goods")) {
                JsonObject good = good(e.getAsJsonObject().get("gid").getAsString());
                if (good.get("status").getAsInt() == 1) {
                    throw new ShopServer.ShopError(2007, good.get("goodsName").getAsString() + "已估清，请删除后再下单");
                }
                wanted.merge(good.get("id").getAsInt(), e.getAsJsonObject().get("itemNum").getAsDouble(), Double::sum);
            }
        }
        int shopId = Integer.parseInt(ShopServer.require(p, "shopId"));
        for (JsonElement e : list("inventory")) {
            JsonObject inv = e.getAsJsonObject();
            Double n = wanted.get(inv.get("gid").getAsInt());
            if (inv.get("shopId").getAsInt() == shopId && n != null && n > inv.get("goodsNum").getAsDouble()) {
                throw new ShopServer.ShopError(2009, good(inv.get("gid").getAsString()).get("goodsName").getAsString() + "库存不足，剩余" + inv.get("goodsNum").getAsString());
            }
        }
        for (JsonElement e : list("inventory")) {
            JsonObject inv = e.getAsJsonObject();
            Double n = wanted.get(inv.get("gid").getAsInt());
            if (inv.get("shopId").getAsInt() == shopId && n != null) {
                inv.addProperty("goodsNum", inv.get("goodsNum").getAsDouble() - n);
            }
        }
        if (!wanted.isEmpty()) {
            server.sync().bump(shopId, "inventoryVer");
        }
        if (order == null) {
            order = new JsonObject();
            order.addProperty("oid", String.valueOf(ShopServer.now()) + server.nextId());
            order.addProperty("shopId", shopId);
            order.addProperty("tableId", 0);
            order.addProperty("status", TableArea.ORDERED);
            order.addProperty("person", 1);
            order.addProperty("createTime", ShopServer.now());
            order.add("createName", server.account(accountId).get("name"));
            order.addProperty("createType", 1);
            order.addProperty("remark", "");
            order.addProperty("isPrepay", 1);
            order.addProperty("channelId", 4);
            order.add("lines", new JsonArray());
            order.add("payments", new JsonArray());
            new TableArea(server).orders().add(order);
        }
        for (JsonObject b : placing) {
            for (JsonElement e : b.getAsJsonArray("goods")) {
                JsonObject in = e.getAsJsonObject();
                JsonObject line = line(in.get("gid"), in.get("itemName"), unitPrice(in), in.get("itemNum"), in.get("waitNum"), in.get("remark"));
                line.add("type", in.get("type"));
                line.add("attr", in.get("attrs"));
                line.add("itemUnit", in.get("itemUnit"));
                order.getAsJsonArray("lines").add(line);
            }
            for (JsonElement e : b.getAsJsonArray("packages")) {
                JsonObject in = e.getAsJsonObject();
                JsonObject line = line(new com.google.gson.JsonPrimitive(0), in.get("packageName"), in.get("price").getAsBigDecimal(), in.get("num"), in.get("waitNum"), in.get("remark"));
                line.add("packageId", in.get("packageId"));
                line.add("packageGoods", in.get("goods"));
                order.getAsJsonArray("lines").add(line);
            }
            trolleys().remove(b);
        }
        String remark = p.getOrDefault("remark", "");
        if (!remark.isEmpty()) {
            String before = order.get("remark").getAsString();
            order.addProperty("remark", before.isEmpty() ? remark : before + " " + remark);
        }
        if (TableArea.status(order) == TableArea.OPENED || TableArea.status(order) == TableArea.SELF_ORDER) {
            order.addProperty("status", TableArea.ORDERED);
        }
        TableArea.ordersChanged(server, shopId);
        server.sync().pushOrderTrolley(shopId, order.get("tableId"));
        JsonObject data = new JsonObject();
        data.add("oid", order.get("oid"));
        return data;
    }

    /** pos/order/getWechatOrder: the goods of the guests' baskets waiting on the order, as {goods[], package[]}. */
    private JsonObject guestGoods(String oid) {
        JsonArray goods = new JsonArray(), packages = new JsonArray();
        for (JsonElement e : trolleys()) {
            JsonObject b = e.getAsJsonObject();
            if (!b.get("oid").getAsString().equals(oid) || b.get("status").getAsInt() != WAITING) {
                continue;
            }
            for (JsonElement g : b.getAsJsonArray("goods")) {
                JsonObject row = new JsonObject();
                row.add("gid", g.getAsJsonObject().get("gid"));
                row.add("num", g.getAsJsonObject().get("itemNum"));
                row.add("attr", g.getAsJsonObject().get("attrs"));
                goods.add(row);
            }
            for (JsonElement k : b.getAsJsonArray("packages")) {
                JsonObject row = new JsonObject();
                row.add("packageId", k.getAsJsonObject().get("packageId"));
                row.add("num", k.getAsJsonObject().get("num"));
                JsonArray contents = new JsonArray();
                for (JsonElement c : k.getAsJsonObject().getAsJsonArray("goods")) {
                    JsonObject in = new JsonObject();
                    in.add("gid", c.getAsJsonObject().get("gid"));
                    in.add("num", c.getAsJsonObject().get("num"));
                    in.add("attr", c.getAsJsonObject().get("attrs"));
                    contents.add(in);
                }
                row.add("goods", contents);
                packages.add(row);
            }
        }
        JsonObject goodsData = new JsonObject();
        goodsData.add("goods", goods);
        goodsData.add("package", packages);
        JsonObject data = new JsonObject();
        data.add("goodsData", goodsData);
        return data;
    }

    // ---- sold out ---------------------------------------------------------------------------------

    private void lock(JsonObject good, boolean lock) {
        good.addProperty("status", lock ? 1 : 0);
        server.sync().goodsChanged(good.get("shopId"), good.get("id").getAsInt());
    }

    // ---- helpers ----------------------------------------------------------------------------------

    private JsonArray trolleys() {
        return list("trolleys");
    }

    /** The baskets of the cart a request names: a table order's (oid) or, in fast mode without oid, the staff member's own. */
    private java.util.List<JsonObject> baskets(Map<String, String> p, Integer accountId) {
        String oid = p.getOrDefault("oid", "");
        String shopId = ShopServer.require(p, "shopId");
        String basketType = p.getOrDefault("basketType", "1");
        java.util.List<JsonObject> list = new java.util.ArrayList<>();
        for (JsonElement e : trolleys()) {
            JsonObject b = e.getAsJsonObject();
            if (b.get("shopId").getAsString().equals(shopId) && b.get("oid").getAsString().equals(oid)
                    && b.get("basketType").getAsString().equals(basketType) && (!oid.isEmpty() || b.get("accountId").getAsInt() == accountId)) {
                list.add(b);
            }
        }
        return list;
    }

    private JsonObject newBasket(int shopId, String oid, int basketType, int accountId, int createStatus, String name) {
        JsonObject b = new JsonObject();
        b.addProperty("obid", server.nextId());
        b.addProperty("shopId", shopId);
        b.addProperty("oid", oid);
        b.addProperty("basketType", basketType);
        b.addProperty("accountId", accountId);
        b.addProperty("createStatus", createStatus);
        b.addProperty("status", FILLING);
        b.addProperty("createName", name);
        b.addProperty("createTime", ShopServer.now());
        b.add("goods", new JsonArray());
        b.add("packages", new JsonArray());
        return b;
    }

    /** A basket as the app's OrderConfirm reads it: basket (header) and basketDetail (goods, packages). */
    private JsonObject basketView(JsonObject b) {
        JsonObject head = new JsonObject();
        head.add("id", b.get("obid"));
        head.add("createName", b.get("createName"));
        head.addProperty("headImgUrl", "");
        head.add("createUid", b.get("accountId"));
        head.add("status", b.get("status"));
        head.add("createStatus", b.get("createStatus"));
        head.add("createTime", b.get("createTime"));
        head.addProperty(b.get("status").getAsInt() == FILLING ? "unconfirmedNum" : "waitConfirmedNum", units(b));
        JsonArray goods = new JsonArray();
        for (JsonElement e : b.getAsJsonArray("goods")) {
            JsonObject row = e.getAsJsonObject().deepCopy();
            row.add("id", row.get("detailId"));
            row.add("obid", b.get("obid"));
            row.addProperty("itemPrice", money(unitPrice(row)));
            goods.add(row);
        }
        JsonArray packages = new JsonArray();
        for (JsonElement e : b.getAsJsonArray("packages")) {
            JsonObject in = e.getAsJsonObject();
            JsonObject base = new JsonObject();
            base.add("id", in.get("packageId"));
            base.add("packageId", in.get("packageId"));
            base.add("detailId", in.get("detailId"));
            base.add("packageName", in.get("packageName"));
            base.add("price", in.get("price"));
            base.add("num", in.get("num"));
            base.add("itemNum", in.get("num"));
            base.add("waitNum", in.get("waitNum"));
            base.add("remark", in.get("remark"));
            JsonArray contents = new JsonArray();
            for (JsonElement c : in.getAsJsonArray("goods")) {
                JsonObject row = c.getAsJsonObject().deepCopy();
                row.add("packageGoodsNum", row.get("num"));
                row.add("itemNum", row.get("num"));
                row.add("packageId", in.get("packageId"));
                row.addProperty("itemPrice", "0");
                contents.add(row);
            }
            JsonObject pack = new JsonObject();
            pack.add("packageBase", base);
            pack.add("packageGoods", contents);
            pack.add("packageTag", new JsonArray());
            pack.add("packageAttrs", new JsonArray());
            packages.add(pack);
        }
        JsonObject detail = new JsonObject();
        detail.add("goods", goods);
        detail.add("packages", packages);
        JsonObject view = new JsonObject();
        view.add("basket", head);
        view.add("basketDetail", detail);
        return view;
    }

    private static double units(JsonObject b) {
        double n = 0;
        for (JsonElement e : b.getAsJsonArray("goods")) {
            n += e.getAsJsonObject().get("itemNum").getAsDouble();
        }
        for (JsonElement e : b.getAsJsonArray("packages")) {
            n += e.getAsJsonObject().get("num").getAsDouble();
        }
        return n;
    }

    private static BigDecimal basketPrice(JsonObject b) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonElement e : b.getAsJsonArray("goods")) {
            sum = sum.add(unitPrice(e.getAsJsonObject()).multiply(e.getAsJsonObject().get("itemNum").getAsBigDecimal()));
        }
        for (JsonElement e : b.getAsJsonArray("packages")) {
            sum = sum.add(e.getAsJsonObject().get("price").getAsBigDecimal().multiply(e.getAsJsonObject().get("num").getAsBigDecimal()));
        }
        return sum;
    }

    /** A good's price in the cart with its flavours' extras ("item:price" names). */
    private static BigDecimal unitPrice(JsonObject line) {
        BigDecimal price = line.get("itemPrice").getAsBigDecimal();
        for (JsonElement a : line.getAsJsonArray("attrs")) {
            for (JsonElement n : a.getAsJsonObject().has("name") ? a.getAsJsonObject().getAsJsonArray("name") : new JsonArray()) {
                String[] s = n.getAsString().replace("'", "").split(":");
                try {
                    price = price.add(new BigDecimal(s[s.length - 1]));
                } catch (NumberFormatException ignored) {
                    // a name without a price adds nothing
                }
            }
        }
        return price;
    }

    /** A line of a placed order in TableArea's shape. */
    private JsonObject line(JsonElement gid, JsonElement name, BigDecimal price, JsonElement num, JsonElement waitNum, JsonElement remark) {
        JsonObject line = new JsonObject();
        line.addProperty("odid", server.nextId());
        line.add("gid", gid);
        line.add("itemName", name);
        line.addProperty("itemPrice", price);
        line.add("itemNum", num);
        line.addProperty("returnNum", 0);
        line.addProperty("freeNum", 0);
        line.add("waitNum", waitNum);
        line.addProperty("refundNum", 0);
        line.addProperty("serve", 0);
        line.addProperty("urge", 0);
        line.addProperty("discount", 100);
        line.addProperty("returnReason", 0);
        line.add("remark", remark);
        return line;
    }

    private static void drop(JsonArray lines, String key, String ids) {
        for (String id : ids.split(",")) {
            for (int i = lines.size() - 1; i >= 0 && !id.trim().isEmpty(); i--) {
                if (lines.get(i).getAsJsonObject().get(key).getAsString().equals(id.trim())) {
                    lines.remove(i);
                }
            }
        }
    }

    private JsonObject liveOrder(String oid) {
        JsonObject order = new TableArea(server).order(oid);
        if (order == null || TableArea.status(order) == TableArea.ENDED) {
            throw new ShopServer.ShopError(2003, "桌台未开台或订单已结束");
        }
        if (TableArea.status(order) == TableArea.PAID) {
            throw new ShopServer.ShopError(2003, "订单已结账，不能再点菜");
        }
        return order;
    }

    /** After a change to a cart: the table's board row (its counts) and the cart are pushed. */
    private JsonElement changed(Map<String, String> p, Integer accountId) {
        String shopId = ShopServer.require(p, "shopId");
        String oid = p.getOrDefault("oid", "");
        JsonObject order = oid.isEmpty() ? null : new TableArea(server).order(oid);
        TableArea.ordersChanged(server, shopId);
        server.sync().pushOrderTrolley(shopId, order == null ? 0 : order.get("tableId").getAsInt());
        return ShopServer.ok();
    }

    private JsonObject good(String id) {
        JsonObject good = find("goods", "id", id);
        if (good != null) {
            return good;
        }
        throw new ShopServer.ShopError(2000, "商品不存在或已下架");
    }

    private JsonObject pack(String id) {
        JsonObject pack = find("packages", "id", id);
        if (pack != null) {
            return pack;
        }
        throw new ShopServer.ShopError(2000, "套餐不存在或已下架");
    }

    private static JsonElement tagOf(JsonObject pack, int gid) {
        for (JsonElement t : pack.getAsJsonArray("tags")) {
            for (JsonElement g : t.getAsJsonObject().getAsJsonArray("goods")) {
                if (g.getAsJsonObject().get("gid").getAsInt() == gid) {
                    return t.getAsJsonObject().get("id");
                }
            }
        }
        return new com.google.gson.JsonPrimitive(0);
    }
}
