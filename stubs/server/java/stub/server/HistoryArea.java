/*
 * Part of the stand-in for the shop's backend server (see ShopServer): the order history (订单) with an
 * order's detail, print jobs and operation log, the server's print of an order, and the guests' refund
 * requests (退菜审核), over the store's "orders" (TableArea's shape, with what CheckoutArea adds once paid),
 * "printJobs" (PrintArea) and "refundRequests".
 *
 * An order's state in the history (statusNum): 3 未结账 (status 1-3), 4 已结账 (paid: it has a payTime, also
 * once its table was cleared), 5 已废止 (ended unpaid), 6 挂账. Every store order is a dine-in order
 * (typeKey 1, 堂食), unless it says otherwise in its own "typeKey".
 * A refund request (store key "refundRequests"): a guest's request, from the guest's own phone, to return
 * dishes of a paid order and get their price back:
 *   {"serialId": "R1001", "shopId": 101, "oid": "...", "buyerId": "王先生", "payType": "现金", "price": 36.0,
 *    "createTime": 1765590000, "status": 1, "lines": [{"odid": 1001, "num": 2}]}
 * status 1 waiting, 2 refunded. Agreeing (pos/Refund/refund) returns and refunds those units on the order's
 * lines (returnNum and refundNum grow) and adds the price to the order's "refundPrice"; refusing is not
 * sending it (the request stays waiting).
 * The quick-pay refund (Api/Order/scanPayOrderRefund) gives back a provider payment: billing, so it is
 * refused as pending unless a test's own call (allowRefund) let the provider take it; so is agreeing to a
 * request on an order paid by WeChat (pay way 3) or Alipay (4). Cash and bank-card refunds are done at once.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HistoryArea extends Area {

    private static final String[][] STATES = {{"3", "未结账"}, {"4", "已结账"}, {"5", "已废止"}, {"6", "挂账"}};

    private final TableArea tables;

    HistoryArea(ShopServer server) {
        super(server);
        tables = new TableArea(server);
    }

    @Override
    JsonElement handle(String path, Map<String, String> p, Integer accountId) {
        switch (path) {
            case "shop/orderstatistics/orderdata":
                return orderData(p);
            case "shop/orderstatistics/one":
                return paidPage(p);
            case "pos/order/gethistoryorderdetail":
                return historyDetail(p, accountId);
            case "shop/orderstatistics/orderdetaildata":
                return detailData(existing(p));
            case "shop/statistics/printorderdetail":
                JsonObject printed = existing(p);
                PrintArea.printed(server, printed.get("shopId"), printed.get("oid").getAsString(), "orderDetail", money(paid(printed)));
                return new com.google.gson.JsonPrimitive(true);
            case "api/order/scanpayorderrefund":
                return quickPayRefund(p);
            case "pos/refund/refundlist":
                return refundList(p);
            case "pos/refund/refunddetail":
                JsonArray items = new JsonArray();
                for (JsonObject r : requests(ShopServer.require(p, "shopId"))) {
                    if (r.get("oid").getAsString().equals(ShopServer.require(p, "oid"))) {
                        items.add(r.deepCopy());
                    }
                }
                return items;
            case "pos/refund/refund":
                return refund(p);
            default:
                return null;
        }
    }

    // ---- the order list ------------------------------------------------------------------------

    /** shop/Orderstatistics/orderData: the shop's orders, newest first, that match every condition sent. */
    private JsonObject orderData(Map<String, String> p) {
        String shopId = ShopServer.require(p, "shopId");
        JsonArray list = new JsonArray();
        for (JsonObject order : ordersOf(shopId)) {
            JsonObject row = row(order);
            long time = order.get("createTime").getAsLong();
            if (time < longOf(p, "startTime", Long.MIN_VALUE) || time > longOf(p, "endTime", Long.MAX_VALUE)
                    || !matches(p, "oid", row.get("oid").getAsString(), true) || !matches(p, "type", row.get("typeKey").getAsString(), false)
                    || !matches(p, "status", row.get("status").getAsString(), false)
                    || !matches(p, "printStatus", row.get("printStatus").getAsString(), false)
                    || !matches(p, "mobile", row.get("mobile").getAsString(), true)
                    || !matches(p, "memberCardId", row.get("memberCardNumber").getAsString(), true)) {
                continue;
            }
            list.add(row);
        }
        JsonArray states = new JsonArray();
        for (String[] s : STATES) {
            JsonObject state = new JsonObject();
            state.addProperty("statusKey", s[0]);
            state.addProperty("statusValue", s[1]);
            states.add(state);
        }
        JsonObject dineIn = new JsonObject();
        dineIn.addProperty("key", "1");
        dineIn.addProperty("value", "堂食");
        dineIn.add("status", states);
        JsonArray types = new JsonArray();
        types.add(dineIn);
        JsonArray prints = new JsonArray();
        String[][] printStates = {{"0", "未打印"}, {"1", "打印失败"}, {"2", "已打印"}};
        for (String[] s : printStates) {
            JsonObject state = new JsonObject();
            state.addProperty("key", s[0]);
            state.addProperty("value", s[1]);
            prints.add(state);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.add("orderTypeStatus", types);
        data.add("orderPrintStatus", prints);
        return data;
    }

    /** One order as the list shows it. */
    private JsonObject row(JsonObject order) {
        String state = state(order);
        String print = printState(order);
        JsonObject row = new JsonObject();
        row.add("oid", order.get("oid"));
        row.addProperty("type", typeKey(order));
        row.addProperty("typeKey", typeKey(order));
        row.addProperty("typeValue", "堂食");
        row.addProperty("status", state);
        row.addProperty("statusName", stateName(state));
        row.addProperty("printStatus", print);
        row.addProperty("printStatusName", print.equals("1") ? "打印失败" : print.equals("2") ? "已打印" : "未打印");
        row.addProperty("seatName", tables.tableName(order));
        row.addProperty("createTime", order.get("createTime").getAsString());
        row.addProperty("payment", money(paid(order)));
        row.addProperty("mobile", order.has("mobile") ? order.get("mobile").getAsString() : "");
        row.addProperty("memberCardNumber", order.has("memberCardId") ? order.get("memberCardId").getAsString() : "");
        return row;
    }

    /** shop/Orderstatistics/one: the paid orders of a time span, num to a page, with their pay ways and totals. */
    private JsonObject paidPage(Map<String, String> p) {
        int page = Math.max(1, (int) longOf(p, "page", 1)), num = Math.max(1, (int) longOf(p, "num", 10));
        List<JsonObject> paid = new ArrayList<>();
        BigDecimal total = BigDecimal.ZERO;
        for (JsonObject order : ordersOf(ShopServer.require(p, "shopId"))) {
            long time = order.get("createTime").getAsLong();
            if (state(order).equals("4") && time >= longOf(p, "startTime", Long.MIN_VALUE) && time <= longOf(p, "endTime", Long.MAX_VALUE)
                    && matches(p, "oid", order.get("oid").getAsString(), true)) {
                paid.add(order);
                total = total.add(paid(order));
            }
        }
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * num; i < Math.min(paid.size(), page * num); i++) {
            JsonObject order = paid.get(i);
            JsonObject row = new JsonObject();
            row.add("oid", order.get("oid"));
            row.add("person", order.get("person"));
            row.addProperty("tableName", tables.tableName(order));
            row.addProperty("areaName", tables.areaName(order));
            row.addProperty("time", order.get("createTime").getAsString());
            row.add("serialNum", order.get("oid"));
            row.addProperty("tableNum", order.has("tableNum") ? order.get("tableNum").getAsString() : "");
            row.addProperty("isVip", order.has("vipId") ? 1 : 0);
            row.addProperty("type", 1);
            row.addProperty("paymentPrice", paid(order));
            row.addProperty("statusNum", 4);
            JsonArray ways = new JsonArray();
            for (JsonElement e : CheckoutArea.payments(order)) {
                JsonObject way = new JsonObject();
                way.add("id", e.getAsJsonObject().get("paymentId"));
                way.add("num", e.getAsJsonObject().get("price"));
                way.addProperty("times", 1);
                ways.add(way);
            }
            row.add("paymentList", ways);
            list.add(row);
        }
        JsonObject totals = new JsonObject();
        totals.addProperty("orderNum", String.valueOf(paid.size()));
        totals.addProperty("paymentPrice", money(total));
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.add("total", totals);
        data.addProperty("pageNum", (paid.size() + num - 1) / num);
        return data;
    }

    // ---- an order's detail ---------------------------------------------------------------------

    /** pos/order/getHistoryOrderDetail: the bill as checkout shows it, with what was paid and how. */
    private JsonObject historyDetail(Map<String, String> p, Integer accountId) {
        JsonObject order = existing(p);
        JsonObject bill = new CheckoutArea(server).handle("pos/order/showorderdetail", p, accountId).getAsJsonObject();
        JsonObject o = bill.getAsJsonObject("order");
        o.addProperty("price", money(paid(order)));
        o.addProperty("payment", money(paid(order).add(decimal(order, "change"))));
        o.addProperty("change", money(decimal(order, "change")));
        o.addProperty("updateTime", order.has("payTime") ? order.get("payTime").getAsString() : "0");
        o.addProperty("seatName", tables.tableName(order));
        o.addProperty("refundPrice", money(decimal(order, "refundPrice")));
        if (!o.has("point")) { // the points used, 0 when none (the detail offers reverse checkout only then)
            o.addProperty("point", 0);
        }
        bill.add("payList", payList(order));
        return bill;
    }

    /** shop/Orderstatistics/orderDetailData: the order with its dishes, operation log, print jobs and payments. */
    private JsonObject detailData(JsonObject order) {
        String state = state(order);
        BigDecimal original = BigDecimal.ZERO;
        JsonArray goods = new JsonArray();
        for (JsonElement l : order.getAsJsonArray("lines")) {
            JsonObject line = l.getAsJsonObject();
            original = original.add(line.get("itemPrice").getAsBigDecimal().multiply(BigDecimal.valueOf(TableArea.sold(line))));
            JsonObject good = new JsonObject();
            good.addProperty("odid", line.get("odid").getAsString());
            good.addProperty("gid", line.get("gid").getAsString());
            good.addProperty("name", line.get("itemName").getAsString());
            good.addProperty("goodsName", line.get("itemName").getAsString());
            good.addProperty("price", money(line.get("itemPrice").getAsBigDecimal()));
            good.addProperty("num", String.valueOf(TableArea.sold(line)));
            good.addProperty("total", money(TableArea.total(line)));
            good.addProperty("waitNum", line.get("waitNum").getAsString());
            good.addProperty("type", "1");
            good.addProperty("isGift", line.get("freeNum").getAsDouble() > 0 ? "1" : "0");
            good.add("attr", new JsonArray());
            goods.add(good);
        }
        JsonObject o = new JsonObject();
        o.addProperty("oid", order.get("oid").getAsString());
        o.addProperty("type", typeKey(order));
        o.addProperty("typeName", "堂食");
        o.addProperty("person", order.get("person").getAsString());
        o.addProperty("status", state);
        o.addProperty("orderStatusName", stateName(state));
        o.addProperty("createTime", order.get("createTime").getAsString());
        o.addProperty("finishTime", order.has("payTime") ? order.get("payTime").getAsString() : "");
        o.addProperty("seatName", tables.tableName(order));
        o.addProperty("staffName", order.get("createName").getAsString());
        o.addProperty("shopId", order.get("shopId").getAsString());
        o.addProperty("originalPrice", money(original));
        o.addProperty("price", money(paid(order)));
        o.addProperty("payment", money(paid(order)));
        o.addProperty("serviceFee", money(decimal(order, "chargePrice")));
        o.addProperty("totalNum", String.valueOf(goods.size()));
        JsonObject detail = new JsonObject();
        detail.add("goods", goods);
        detail.add("packages", new JsonArray());
        detail.add("item", new JsonArray());
        JsonArray prints = new JsonArray();
        PrintArea print = new PrintArea(server);
        for (JsonObject job : print.jobsOf(order.get("shopId").getAsString())) {
            if (job.has("oid") && job.get("oid").getAsString().equals(order.get("oid").getAsString())) {
                prints.add(print.row(job));
            }
        }
        JsonObject data = new JsonObject();
        data.add("order", o);
        data.add("orderDetail", detail);
        data.add("orderLog", log(order));
        data.add("printerDataList", prints);
        data.add("payList", payList(order));
        return data;
    }

    /** The operation log, from what the store keeps of the order: opened, paid, voided, refunds agreed. */
    private JsonArray log(JsonObject order) {
        JsonArray log = new JsonArray();
        String who = order.get("createName").getAsString();
        log.add(logEntry(order.get("createTime").getAsString(), "开台", who));
        if (order.has("payTime")) {
            log.add(logEntry(order.get("payTime").getAsString(), "结账", who));
        } else if (state(order).equals("5")) {
            log.add(logEntry(order.get("createTime").getAsString(), "废单", who));
        }
        for (JsonObject r : requests(order.get("shopId").getAsString())) {
            if (r.get("oid").getAsString().equals(order.get("oid").getAsString()) && r.get("status").getAsInt() == 2) {
                log.add(logEntry(r.get("refundTime").getAsString(), "退款 " + money(r.get("price").getAsBigDecimal()), r.get("refundName").getAsString()));
            }
        }
        return log;
    }

    private static JsonObject logEntry(String time, String what, String who) {
        JsonObject entry = new JsonObject();
        entry.addProperty("createTime", time);
        entry.addProperty("typeName", what);
        entry.addProperty("statusName", "成功");
        entry.addProperty("createName", who);
        return entry;
    }

    private JsonArray payList(JsonObject order) {
        JsonArray pays = new JsonArray();
        for (JsonElement e : CheckoutArea.payments(order)) {
            JsonObject pay = new JsonObject();
            pay.addProperty("price", money(e.getAsJsonObject().get("price").getAsBigDecimal()));
            pay.addProperty("type", e.getAsJsonObject().get("paymentId").getAsString());
            pay.addProperty("name", e.getAsJsonObject().get("name").getAsString());
            pays.add(pay);
        }
        return pays;
    }

    /** A provider's refund stays pending (3002) until a test's allowRefund let the provider take it. */
    private static void providerTakes(JsonObject order) {
        if (!order.has("refundAllowed") || !order.get("refundAllowed").getAsBoolean()) {
            throw new ShopServer.ShopError(3002, "退款待支付渠道确认");
        }
    }

    /** Api/Order/scanPayOrderRefund: the paid order's provider payment back; pending at the provider unless a test allowed it. */
    private JsonElement quickPayRefund(Map<String, String> p) {
        JsonObject order = existing(p);
        if (!state(order).equals("4")) {
            throw new ShopServer.ShopError(3001, "订单未结账，不能退款");
        }
        providerTakes(order);
        order.addProperty("refundPrice", paid(order));
        order.addProperty("status", TableArea.ENDED);
        order.remove("payTime");
        TableArea.ordersChanged(server, order.get("shopId"));
        return ShopServer.ok();
    }

    /** A test's own call: the payment provider takes the refund of this order's payment. */
    public static void allowRefund(ShopServer server, String oid) {
        synchronized (server) {
            new TableArea(server).order(oid).addProperty("refundAllowed", true);
        }
    }

    // ---- refund requests -----------------------------------------------------------------------

    /** pos/Refund/refundList: type 1 the orders with requests made in the span, else the order with that oid. */
    private JsonArray refundList(Map<String, String> p) {
        String shopId = ShopServer.require(p, "shopId");
        boolean byTime = "1".equals(ShopServer.require(p, "type"));
        String oid = p.getOrDefault("oid", "");
        List<String> oids = new ArrayList<>();
        for (JsonObject r : requests(shopId)) {
            long time = r.get("createTime").getAsLong();
            boolean in = byTime ? time >= longOf(p, "startTime", 0) && time <= longOf(p, "endTime", Long.MAX_VALUE)
                    : r.get("oid").getAsString().equals(oid);
            if (in && !oids.contains(r.get("oid").getAsString())) {
                oids.add(r.get("oid").getAsString());
            }
        }
        JsonArray list = new JsonArray();
        for (String o : oids) {
            JsonObject order = tables.order(o);
            BigDecimal asked = BigDecimal.ZERO;
            int count = 0;
            for (JsonObject r : requests(shopId)) {
                if (r.get("oid").getAsString().equals(o)) {
                    asked = asked.add(r.get("price").getAsBigDecimal());
                    count++;
                }
            }
            JsonObject row = new JsonObject();
            row.addProperty("oid", o);
            row.addProperty("tableName", tables.tableName(order));
            row.add("person", order.get("person"));
            row.addProperty("price", paid(order));
            row.addProperty("totalPrice", asked);
            row.addProperty("payCount", count);
            row.addProperty("openTableTime", order.get("createTime").getAsString());
            list.add(row);
        }
        return list;
    }

    /** pos/Refund/refund: agrees to a waiting request; its units are returned and refunded on the order. */
    private JsonObject refund(Map<String, String> p) {
        String serialId = ShopServer.require(p, "serialId");
        for (JsonObject r : requests(ShopServer.require(p, "shopId"))) {
            if (!r.get("serialId").getAsString().equals(serialId)) {
                continue;
            }
            if (r.get("status").getAsInt() != 1) {
                throw new ShopServer.ShopError(3003, "该退款已处理");
            }
            JsonObject order = tables.order(r.get("oid").getAsString());
            for (JsonElement pay : CheckoutArea.payments(order)) {
                int way = pay.getAsJsonObject().get("paymentId").getAsInt();
                if (way == 3 || way == 4) {
                    providerTakes(order);
                }
            }
            for (JsonElement e : r.getAsJsonArray("lines")) {
                JsonObject asked = e.getAsJsonObject();
                for (JsonElement l : order.getAsJsonArray("lines")) {
                    JsonObject line = l.getAsJsonObject();
                    if (line.get("odid").getAsString().equals(asked.get("odid").getAsString())) {
                        double num = asked.get("num").getAsDouble();
                        if (num > TableArea.sold(line)) {
                            throw new ShopServer.ShopError(2006, "数量超出可操作数量");
                        }
                        line.addProperty("returnNum", line.get("returnNum").getAsDouble() + num);
                        line.addProperty("refundNum", line.get("refundNum").getAsDouble() + num);
                    }
                }
            }
            order.addProperty("refundPrice", decimal(order, "refundPrice").add(r.get("price").getAsBigDecimal()));
            r.addProperty("status", 2);
            r.addProperty("refundTime", ShopServer.now());
            r.addProperty("refundName", "店员");
            TableArea.ordersChanged(server, order.get("shopId"));
            JsonObject res = new JsonObject();
            res.addProperty("res", true);
            return res;
        }
        throw new ShopServer.ShopError(3004, "退款申请不存在");
    }

    /**
     * A guest asks, from the guest's own phone, to return num units of a dish (odid) of a paid order and get
     * their price back: the request waits for the shop's review (退菜审核).
     */
    public static JsonObject guestReturn(ShopServer server, String oid, int odid, int num, String buyerId) {
        synchronized (server) {
            TableArea tables = new TableArea(server);
            JsonObject order = tables.order(oid);
            BigDecimal price = BigDecimal.ZERO;
            for (JsonElement l : order.getAsJsonArray("lines")) {
                JsonObject line = l.getAsJsonObject();
                if (line.get("odid").getAsInt() == odid) {
                    price = line.get("itemPrice").getAsBigDecimal().multiply(BigDecimal.valueOf(num))
                            .multiply(BigDecimal.valueOf(line.get("discount").getAsInt())).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
                }
            }
            JsonArray payments = CheckoutArea.payments(order);
            JsonObject asked = new JsonObject();
            asked.addProperty("odid", odid);
            asked.addProperty("num", num);
            JsonArray lines = new JsonArray();
            lines.add(asked);
            JsonObject request = new JsonObject();
            request.addProperty("serialId", "R" + server.nextId());
            request.add("shopId", order.get("shopId"));
            request.addProperty("oid", oid);
            request.addProperty("buyerId", buyerId);
            request.addProperty("payType", payments.size() > 0 ? payments.get(0).getAsJsonObject().get("name").getAsString() : "");
            request.addProperty("price", price);
            request.addProperty("createTime", ShopServer.now());
            request.addProperty("status", 1);
            request.add("lines", lines);
            tables.list("refundRequests").add(request);
            return request;
        }
    }

    // ---- helpers -------------------------------------------------------------------------------

    private List<JsonObject> requests(String shopId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : list("refundRequests")) {
            if (e.getAsJsonObject().get("shopId").getAsString().equals(shopId)) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    /** The shop's orders, newest first. */
    private List<JsonObject> ordersOf(String shopId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : tables.orders()) {
            if (e.getAsJsonObject().get("shopId").getAsString().equals(shopId)) {
                out.add(0, e.getAsJsonObject());
            }
        }
        return out;
    }

    private JsonObject existing(Map<String, String> p) {
        return tables.existing(p);
    }

    static String state(JsonObject order) {
        int status = TableArea.status(order);
        if (order.has("payTime")) {
            return status == 6 ? "6" : "4";
        }
        return status == 6 ? "6" : status == TableArea.ENDED ? "5" : status == TableArea.PAID ? "4" : "3";
    }

    private static String stateName(String state) {
        for (String[] s : STATES) {
            if (s[0].equals(state)) {
                return s[1];
            }
        }
        return "";
    }

    private static String typeKey(JsonObject order) {
        return order.has("typeKey") ? order.get("typeKey").getAsString() : "1";
    }

    /** "1" when a print job of the order failed, "2" when all were printed, "0" when none was made. */
    private String printState(JsonObject order) {
        String state = "0";
        for (JsonObject job : new PrintArea(server).jobsOf(order.get("shopId").getAsString())) {
            if (job.has("oid") && job.get("oid").getAsString().equals(order.get("oid").getAsString())) {
                if (PrintArea.status(job) == PrintArea.FAILED) {
                    return "1";
                }
                state = "2";
            }
        }
        return state;
    }

    /** What the order took: its price once paid (less what was refunded), else what its dishes cost now. */
    private static BigDecimal paid(JsonObject order) {
        BigDecimal price = order.has("payTime") ? order.get("price").getAsBigDecimal() : TableArea.orderPrice(order);
        return price.subtract(decimal(order, "refundPrice")).max(BigDecimal.ZERO);
    }

    private static boolean matches(Map<String, String> p, String name, String value, boolean part) {
        String wanted = p.getOrDefault(name, "");
        return wanted.isEmpty() || (part ? value.contains(wanted) : value.equals(wanted));
    }

    private static long longOf(Map<String, String> p, String name, long otherwise) {
        try {
            String v = p.getOrDefault(name, "");
            return v.isEmpty() || v.equals("0") ? otherwise : Long.parseLong(v);
        } catch (NumberFormatException e) {
            throw new ShopServer.ShopError(1000, "参数格式不正确 " + name);
        }
    }
}
