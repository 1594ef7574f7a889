/*
 * Part of the stand-in for the shop's backend server (see ShopServer): the delivery platforms' take-out orders
 * (jobs J55-J56), the store's "takeOutOrders".
 *
 * An order's orderType is the list it is in: 1 new, 2 delivery problem, 3 urged, 4 buyer asks to cancel,
 * 7 on the way, 8 done, 9 cancelled. Accepted orders wait for their meal (waitMeal) until it is handed out
 * (type 6), and are listed as the new-order list's "prepayMeal" meanwhile. Api/order/changeTakeOutOrderStatus
 * moves an order only from the states its type allows (TYPES); the counters of lists 1-4 and of printed orders
 * are SyncArea's "takeOutCounters", moved through server.sync().takeOut(...) as orders enter and leave them.
 * In the seed, times given as "HH:mm" are today's, and "countDown" is the seconds left to act from the start.
 * Records ("records": time, text) are the logistics timeline: a list shows the newest as "time#text",
 * getOrderRecordByOid all of them oldest first, joined by "##".
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class TakeOutArea extends Area {

    /** type -> {name, the states it may come from..., the state it leads to (0: stays)} */
    private static final Map<Integer, Object[]> TYPES = new HashMap<>();
    private static final String[] COUNTERS = {null, "newOrder", "exceptOrder", "urgeOrder", "cancelOrder"};
    private static final String[] STATES = {"", "新订单", "配送异常", "催单", "申请取消", "", "", "配送中", "已完成", "已取消"};

    static {
        TYPES.put(1, new Object[]{"接单", Arrays.asList(1), 7});
        TYPES.put(2, new Object[]{"拒单", Arrays.asList(1), 9});
        TYPES.put(3, new Object[]{"取消订单", Arrays.asList(2, 3, 7), 9});
        TYPES.put(4, new Object[]{"拒绝取消", Arrays.asList(4), -1}); // back to the state before the request
        TYPES.put(5, new Object[]{"同意取消", Arrays.asList(4), 9});
        TYPES.put(6, new Object[]{"出餐", Arrays.asList(7), 0});
        TYPES.put(7, new Object[]{"自行配送", Arrays.asList(2), 7});
        TYPES.put(8, new Object[]{"自行配送", Arrays.asList(3), 7});
        TYPES.put(9, new Object[]{"继续等待", Arrays.asList(2), 7});
        TYPES.put(10, new Object[]{"继续等待", Arrays.asList(3), 7});
        TYPES.put(11, new Object[]{"回复顾客", Arrays.asList(3), 7});
        TYPES.put(12, new Object[]{"配送完成", Arrays.asList(2, 3, 7), 8});
        TYPES.put(13, new Object[]{"自行配送", Arrays.asList(7), 0});
    }

    TakeOutArea(ShopServer server) {
        super(server);
        long start = ShopServer.now();
        for (JsonElement e : orders()) {
            JsonObject order = e.getAsJsonObject();
            for (String key : new String[]{"createTime", "payTime", "getTime", "updateTime", "cancelTime", "reminderTime"}) {
                if (order.has(key)) {
                    order.addProperty(key, today(order.get(key).getAsString()));
                }
            }
            for (JsonElement r : order.getAsJsonArray("records")) {
                r.getAsJsonObject().addProperty("time", today(r.getAsJsonObject().get("time").getAsString()));
            }
            if (order.has("countDown")) {
                order.addProperty("countDownTime", start + order.remove("countDown").getAsLong());
            }
        }
    }

    @Override
    JsonElement handle(String path, Map<String, String> p, Integer accountId) {
        switch (path) {
            case "api/order/getposorderbycondition":
                return list(ShopServer.require(p, "shopId"), p);
            case "api/order/changetakeoutorderstatus":
                return change(order(p), p);
            case "api/order/printtakeoutorder":
                return print(order(p));
            case "api/order/addtip":
                JsonObject order = order(p);
                checkTip(order);
                int tips = number(ShopServer.require(p, "tips"));
                if (tips <= order.get("tip").getAsDouble()) {
                    throw new ShopServer.ShopError(1000, "小费须高于已追加的" + order.get("tip").getAsDouble() + "元");
                }
                order.addProperty("tip", tips);
                record(order, "商家追加小费至" + tips + "元");
                return ShopServer.ok();
            case "api/order/getorderrecordbyoid":
                JsonObject data = new JsonObject();
                StringBuilder all = new StringBuilder();
                for (JsonElement r : order(p).getAsJsonArray("records")) {
                    all.append(all.length() == 0 ? "" : "##").append(recordText(r.getAsJsonObject()));
                }
                data.addProperty("orderRecord", all.toString());
                return data;
            case "api/order/updateprintswitch":
                String on = ShopServer.require(p, "printSwitch");
                if (!on.equals("0") && !on.equals("1")) {
                    throw new ShopServer.ShopError(1000, "printSwitch 只能是 0 或 1");
                }
                String shopId = ShopServer.require(p, "shopId");
                for (JsonElement c : store().getAsJsonArray("takeOutCounters")) {
                    if (c.getAsJsonObject().get("shopId").getAsString().equals(shopId)) {
                        c.getAsJsonObject().addProperty("printSwitch", Integer.parseInt(on));
                        server.sync().bump(shopId, "takeOutVer");
                        return ShopServer.ok();
                    }
                }
                throw new ShopServer.ShopError(1004, "门店未开通外卖");
            default:
                return null;
        }
    }

    /** One page of the shop's orders in the list takeawayType; the lists 7-9 of the day orderDate (yyyy-MM-dd) when given. */
    private JsonObject list(String shopId, Map<String, String> p) {
        int type = number(ShopServer.require(p, "takeawayType"));
        int num = number(p.getOrDefault("num", "10"));
        int page = number(p.getOrDefault("page", "1"));
        if (num < 1 || page < 1) {
            throw new ShopServer.ShopError(1000, "页码不正确");
        }
        String day = p.getOrDefault("orderDate", "");
        JsonArray found = new JsonArray();
        JsonArray prepayMeal = new JsonArray();
        for (JsonElement e : orders()) {
            JsonObject order = e.getAsJsonObject();
            if (!order.get("shopId").getAsString().equals(shopId)) {
                continue;
            }
            if (order.has("waitMeal") && order.get("waitMeal").getAsBoolean()) {
                prepayMeal.add(view(order));
            }
            if (order.get("orderType").getAsInt() == type
                    && (day.isEmpty() || day.equals(format(order.get("createTime").getAsLong(), "yyyy-MM-dd")))) {
                found.add(view(order));
            }
        }
        JsonArray orderList = new JsonArray();
        for (int i = (page - 1) * num; i < Math.min(found.size(), page * num); i++) {
            orderList.add(found.get(i));
        }
        JsonObject data = new JsonObject();
        data.addProperty("page", page);
        data.addProperty("total", Math.max(1, (found.size() + num - 1) / num));
        data.addProperty("nowTime", ShopServer.now());
        data.add("orderList", orderList);
        if (type == 1) {
            data.add("prepayMeal", prepayMeal);
        }
        return data;
    }

    private JsonElement change(JsonObject order, Map<String, String> p) {
        int type = number(ShopServer.require(p, "type"));
        Object[] rule = TYPES.get(type);
        if (rule == null) {
            throw new ShopServer.ShopError(1000, "不支持的操作 " + type);
        }
        int from = order.get("orderType").getAsInt();
        @SuppressWarnings("unchecked")
        List<Integer> allowed = (List<Integer>) rule[1];
        if (!allowed.contains(from) || (type == 6 && !(order.has("waitMeal") && order.get("waitMeal").getAsBoolean()))) {
            throw new ShopServer.ShopError(1007, "订单" + (type == 6 ? "已出餐" : STATES[from]) + "，不能" + rule[0]);
        }
        if (type == 13) {
            checkTip(order);
        }
        String reason = (p.getOrDefault("reason", "") + " " + p.getOrDefault("remark", "")).trim();
        int to = (Integer) rule[2] == -1 ? order.get("fromType").getAsInt() : (Integer) rule[2];
        if (type == 1) {
            order.addProperty("waitMeal", true);
            order.addProperty("dadaOrderStatus", order.get("platform").getAsInt() == 1 ? 1 : 0);
        } else if (type == 6) {
            order.addProperty("waitMeal", false);
            int tips = number(p.getOrDefault("tips", "0"));
            if (tips > (order.has("tip") ? order.get("tip").getAsDouble() : 0)) {
                order.addProperty("tip", tips);
            }
        } else if (to == 9 || to == 8) {
            order.addProperty("waitMeal", false);
            order.addProperty("updateTime", ShopServer.now());
        }
        if (to != 0 && to != from) {
            move(order, from, to);
        }
        record(order, "商家" + rule[0] + (reason.isEmpty() ? "" : "：" + reason));
        return ShopServer.ok();
    }

    /** Network print of the order on the shop's network printers; the first print counts as a printed order. */
    private JsonElement print(JsonObject order) {
        String shopId = order.get("shopId").getAsString();
        boolean printer = false;
        for (JsonElement e : store().getAsJsonArray("printers")) {
            JsonObject pr = e.getAsJsonObject();
            printer |= pr.get("shopId").getAsString().equals(shopId) && pr.get("type").getAsInt() == 1;
        }
        if (!printer) {
            throw new ShopServer.ShopError(1009, "门店未设置网络打印机");
        }
        int printed = order.has("printNum") ? order.get("printNum").getAsInt() : 0;
        order.addProperty("printNum", printed + 1);
        if (printed == 0) {
            server.sync().takeOut(shopId, "printOrderNum", 1);
        }
        return ShopServer.ok();
    }

    /** A tip goes to the platform's rider (platform 1) while no rider has taken the order (dada 0, 1 or 7). */
    private static void checkTip(JsonObject order) {
        int dada = order.get("dadaOrderStatus").getAsInt();
        if (order.get("orderType").getAsInt() != 7 || order.get("platform").getAsInt() != 1
                || (dada != 0 && dada != 1 && dada != 7)) {
            throw new ShopServer.ShopError(1007, "该订单不能追加小费");
        }
        if (!order.has("tip")) {
            order.addProperty("tip", 0);
        }
    }

    private void move(JsonObject order, int from, int to) {
        String shopId = order.get("shopId").getAsString();
        if (to == 4) {
            order.addProperty("fromType", from);
        }
        order.addProperty("orderType", to);
        if (from < COUNTERS.length) {
            server.sync().takeOut(shopId, COUNTERS[from], -1);
        }
        if (to < COUNTERS.length) {
            server.sync().takeOut(shopId, COUNTERS[to], 1);
        }
    }

    private JsonObject order(Map<String, String> p) {
        String oid = ShopServer.require(p, "oid");
        String shopId = ShopServer.require(p, "shopId");
        for (JsonElement e : orders()) {
            JsonObject order = e.getAsJsonObject();
            if (order.get("oid").getAsString().equals(oid) && order.get("shopId").getAsString().equals(shopId)) {
                return order;
            }
        }
        throw new ShopServer.ShopError(1008, "订单不存在");
    }

    /** An order as the app reads it: the store's own fields left out, the newest record as "time#text". */
    private static JsonObject view(JsonObject stored) {
        JsonObject order = stored.deepCopy();
        JsonArray records = order.remove("records").getAsJsonArray();
        order.remove("waitMeal");
        order.remove("fromType");
        order.remove("printNum");
        if (records.size() > 0) {
            order.addProperty("orderRecord", recordText(records.get(records.size() - 1).getAsJsonObject()));
        }
        return order;
    }

    private static void record(JsonObject order, String text) {
        JsonObject r = new JsonObject();
        r.addProperty("time", ShopServer.now());
        r.addProperty("text", text);
        order.getAsJsonArray("records").add(r);
    }

    private static String recordText(JsonObject r) {
        return format(r.get("time").getAsLong(), "yyyy-MM-dd HH:mm") + "#" + r.get("text").getAsString();
    }

    private JsonArray orders() {
        return store().getAsJsonArray("takeOutOrders");
    }

    private static int number(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new ShopServer.ShopError(1000, "数字格式不正确：" + value);
        }
    }

    /** "HH:mm" as today's time in seconds. */
    private static long today(String hhmm) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hhmm.substring(0, 2)));
        c.set(Calendar.MINUTE, Integer.parseInt(hhmm.substring(3, 5)));
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    private static String format(long seconds, String pattern) {
        return new SimpleDateFormat(pattern, Locale.ROOT).format(new Date(seconds * 1000));
    }
}
