/*
 * Part of the stand-in for the shop's backend server (see ShopServer): checking out an order of the store's
 * "orders" (TableArea's shape): the bill with its whole-order discounts, service fee, member and points,
 * paying (cash with change, bank card, member stored value, other pay ways, mixed), voiding, charging to a
 * credit account (挂账), the counter order's table-number plate, and the online payments that a payment
 * provider would take (scan the customer's code, show a QR code).
 *
 * What checkout adds to an order: "goodsDiscount" and "orderDiscount" (整单折扣 / 整单必折, percent, 100 =
 * none), "orderMinus" (整单减免, an amount), "isService" (the shop's service fee on), "vipId"/"memberCardId"
 * (the member on the order), "point"/"pointCash" (points used and what they take off), "tableNum"; once paid
 * (status 4) or charged to credit (status 6): "price" (what was taken), "chargePrice" (the service fee in it),
 * "payments" [{paymentId, name, price}] (what the shift report sums), "change"; once voided (status 5):
 * "delReason".
 * Online payments (store key "onlinePays": {serialId, oid, payType, amount, parts, status 0 waiting /
 * 1 paid / 3 closed}) are billing: they stay unpaid until a test calls markPaid; then the order is paid.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;

public class CheckoutArea extends Area {

    /** The bill itself is the table area's; checkout adds its amounts to it. */
    private final TableArea tables;

    CheckoutArea(ShopServer server) {
        super(server);
        tables = new TableArea(server);
    }

    @Override
    JsonElement handle(String path, Map<String, String> p, Integer accountId) {
        switch (path) {
            case "pos/order/showorderdetail":
                JsonObject bill = tables.handle(path, p, accountId).getAsJsonObject();
                amend(bill, order(p));
                if (order(p).has("vipId")) {
                    bill.getAsJsonObject("order").addProperty("isVip", 1);
                    bill.add("newVip", memberEntries(order(p), accountId));
                }
                return bill;
            case "pos/order/orderdiscount":
            case "pos/reverse/orderdiscount":
                return discount(open(p), p);
            case "pos/order/chooseservice":
                JsonObject served = open(p);
                served.addProperty("isService", TableArea.number(p, "option") == 1 ? 1 : 0);
                return changed(served);
            case "pos/order/pay":
                return pay(open(p), p);
            case "pos/order/billorder":
                JsonObject billed = open(p);
                billed.addProperty("billUser", p.getOrDefault("billUser", ""));
                return changed(billed);
            case "pos/order/wasteorder":
                JsonObject waste = open(p);
                waste.addProperty("status", TableArea.ENDED);
                waste.addProperty("delReason", ShopServer.require(p, "delReason"));
                return changed(waste);
            case "pos/order/getorderpaybyoid":
                JsonArray pays = new JsonArray();
                for (JsonElement e : payments(order(p))) {
                    JsonObject row = new JsonObject();
                    row.add("id", e.getAsJsonObject().get("paymentId"));
                    row.addProperty("payNum", money(e.getAsJsonObject().get("price").getAsBigDecimal()));
                    row.add("paymentName", e.getAsJsonObject().get("name"));
                    pays.add(row);
                }
                JsonObject data = new JsonObject();
                data.add("pay", pays);
                return data;
            case "pos/order/choosevip":
                JsonObject member = open(p);
                String vipId = p.getOrDefault("vipId", "");
                if (vipId.isEmpty() || "0".equals(vipId) || "0".equals(p.get("option"))) { // option 0: the app's 退出
                    member.remove("vipId");
                    member.remove("memberCardId");
                } else {
                    member.addProperty("vipId", Integer.parseInt(vipId));
                    member.addProperty("memberCardId", Integer.parseInt(p.getOrDefault("memberCardId", "0").isEmpty() ? "0" : p.get("memberCardId")));
                }
                member.remove("point");
                member.remove("pointCash");
                return changed(member);
            case "pos/order/paymentcheck":
                order(p);
                for (JsonElement c : store().getAsJsonArray("memberCodes")) {
                    JsonObject code = c.getAsJsonObject();
                    if (code.get("codeToken").getAsString().equals(p.getOrDefault("codeToken", ""))
                            && code.get("code").getAsString().equals(p.get("code"))) {
                        JsonObject res = new JsonObject();
                        res.addProperty("res", true);
                        return res;
                    }
                }
                throw new ShopServer.ShopError(1006, "验证码错误");
            case "pos/order/integraldeduction":
                return usePoints(open(p));
            case "pos/order/cancelpoints":
                JsonObject points = open(p);
                points.remove("point");
                points.remove("pointCash");
                return changed(points);
            case "pos/member/getmemberinfo":
                JsonObject holder = holder(order(p));
                JsonObject info = new JsonObject();
                if (holder != null) {
                    info.addProperty("point", holder.get("point").getAsString());
                    info.addProperty("amount", money(holder.get("balance").getAsBigDecimal()));
                }
                return info;
            case "shop/tablecard/gettablecardlist":
                JsonArray cards = new JsonArray();
                for (JsonElement e : store().getAsJsonArray("tableCards")) {
                    if (e.getAsJsonObject().get("shopId").getAsString().equals(ShopServer.require(p, "shopId"))) {
                        cards.add(e.getAsJsonObject().deepCopy());
                    }
                }
                return cards;
            case "pos/prepay/settablenum":
                return tableNum(open(p), ShopServer.require(p, "tableNum"));
            case "pos/payment/barpay":
                return online(open(p), codeType(ShopServer.require(p, "authCode")), p.get("payList"));
            case "pos/payment/qrpay": {
                JsonObject pay = online(open(p), (int) TableArea.number(p, "payType"), p.get("payList"));
                pay.addProperty("qrcode", server.url() + "pay/qr/" + pay.get("serialId").getAsString() + ".png");
                return pay;
            }
            case "pos/payment/query":
                return status(onlinePay(ShopServer.require(p, "serialId")));
            case "pos/pay/payquery": {
                JsonObject res = new JsonObject();
                res.addProperty("res", onlinePay(ShopServer.require(p, "serialId")).get("status").getAsInt() == 1);
                return res;
            }
            case "pos/order/unlock": {
                order(p);
                for (JsonElement e : list("onlinePays")) {
                    JsonObject pay = e.getAsJsonObject();
                    if (pay.get("oid").getAsString().equals(p.get("oid")) && pay.get("status").getAsInt() == 0) {
                        pay.addProperty("status", 3);
                    }
                }
                JsonObject res = new JsonObject();
                res.addProperty("res", true);
                return res;
            }
            case "shop/bill/billposselect":
                return credits(p);
            case "pos/order/bill":
                return chargeToCredit(open(p), p);
            default:
                return null;
        }
    }

    /** pos/prepay/setTableNum: the counter order gets the plate, unless another order still unpaid holds it. */
    private JsonElement tableNum(JsonObject order, String plate) {
        for (JsonElement e : store().getAsJsonArray("orders")) {
            JsonObject other = e.getAsJsonObject();
            int status = TableArea.status(other);
            if (other != order && other.get("shopId").equals(order.get("shopId")) && other.has("tableNum")
                    && other.get("tableNum").getAsString().equals(plate) && status < TableArea.PAID) {
                throw new ShopServer.ShopError(3008, "桌牌号" + plate + "已被使用");
            }
        }
        order.addProperty("tableNum", plate);
        return changed(order);
    }

    // ---- online payments (billing: a payment provider's) -------------------------------------------

    /** A test's call: the payment provider reports the payment paid; the order is paid with it. */
    public static void markPaid(ShopServer server, String serialId) {
        synchronized (server) {
            CheckoutArea area = new CheckoutArea(server);
            JsonObject pay = area.onlinePay(serialId);
            if (pay.get("status").getAsInt() == 0) {
                pay.addProperty("status", 1);
                JsonObject order = area.tables.order(pay.get("oid").getAsString());
                JsonArray parts = pay.getAsJsonArray("parts").deepCopy();
                parts.add(area.part(pay.get("payType").getAsInt(), pay.get("amount").getAsBigDecimal()));
                area.settle(order, 4, parts);
            }
        }
    }

    /** Every online payment as {serialId, oid, status} (0 waiting, 1 paid, 3 closed), in the order made. */
    public static JsonArray onlinePays(ShopServer server) {
        synchronized (server) {
            JsonArray list = new JsonArray();
            for (JsonElement e : new CheckoutArea(server).list("onlinePays")) {
                JsonObject row = new JsonObject();
                for (String key : new String[]{"serialId", "oid", "status"}) {
                    row.add(key, e.getAsJsonObject().get(key));
                }
                list.add(row);
            }
            return list;
        }
    }

    /**
     * A payment handed to the provider for what is due less the other pay ways typed beside it (payList
     * [{type, price}]: 1 cash, 2 bank, 5 stored value, 29 food stamp, else a pay way's id). It waits.
     */
    private JsonObject online(JsonObject order, int payType, String payList) {
        JsonArray parts = new JsonArray();
        BigDecimal rest = due(order);
        if (payList != null && payList.startsWith("[")) {
            for (JsonElement e : JsonParser.parseString(payList).getAsJsonArray()) {
                int type = e.getAsJsonObject().get("type").getAsInt();
                BigDecimal price = new BigDecimal(e.getAsJsonObject().get("price").getAsString()).setScale(2, RoundingMode.HALF_UP);
                if (price.signum() > 0) {
                    parts.add(part(type, price));
                    rest = rest.subtract(price);
                }
            }
        }
        if (rest.signum() <= 0) {
            throw new ShopServer.ShopError(3009, "支付金额为零");
        }
        JsonObject pay = new JsonObject();
        pay.addProperty("serialId", "P" + server.nextId());
        pay.add("oid", order.get("oid"));
        pay.addProperty("payType", payType);
        pay.addProperty("amount", rest);
        pay.add("parts", parts);
        pay.addProperty("status", 0);
        list("onlinePays").add(pay);
        return status(pay);
    }

    /** The customer's pay code tells the wallet: 10-15 a WeChat code (pay way 3), 25-30 an Alipay one (4). */
    private static int codeType(String authCode) {
        if (authCode.matches("1[0-5]\\d{16}")) {
            return 3;
        }
        if (authCode.matches("(2[5-9]|30)\\d{14,22}")) {
            return 4;
        }
        throw new ShopServer.ShopError(3011, "付款码无效");
    }

    private JsonObject onlinePay(String serialId) {
        JsonObject pay = find("onlinePays", "serialId", serialId);
        if (pay != null) {
            return pay;
        }
        throw new ShopServer.ShopError(3010, "支付流水不存在");
    }

    private static JsonObject status(JsonObject pay) {
        JsonObject data = new JsonObject();
        data.add("payType", pay.get("payType"));
        data.add("status", pay.get("status"));
        data.add("serialId", pay.get("serialId"));
        return data;
    }

    // ---- credit accounts (挂账) -----------------------------------------------------------------

    /** shop/Bill/billPosSelect: the shop's credit accounts of a type (1 单位, 2 个人) whose name, contact or mobile has the content. */
    private JsonElement credits(Map<String, String> p) {
        String shopId = ShopServer.require(p, "shopId");
        String type = ShopServer.require(p, "type");
        String content = p.getOrDefault("content", "");
        JsonArray found = new JsonArray();
        for (JsonElement e : store().getAsJsonArray("creditAccounts")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("shopId").getAsString().equals(shopId) && a.get("type").getAsString().equals(type)
                    && (a.get("name").getAsString().contains(content) || a.get("contactMan").getAsString().contains(content)
                    || a.get("mobile").getAsString().contains(content))) {
                found.add(a.deepCopy());
            }
        }
        return found;
    }

    /**
     * pos/Order/bill: the order is charged to a credit account (status 6) when what is due stays within the
     * account's single-order limit (singlePrice); a personal account names the person who signs.
     */
    private JsonElement chargeToCredit(JsonObject order, Map<String, String> p) {
        JsonObject account = null;
        for (JsonElement e : store().getAsJsonArray("creditAccounts")) {
            if (e.getAsJsonObject().get("billId").getAsString().equals(ShopServer.require(p, "billId"))
                    && e.getAsJsonObject().get("shopId").getAsString().equals(order.get("shopId").getAsString())) {
                account = e.getAsJsonObject();
            }
        }
        if (account == null) {
            throw new ShopServer.ShopError(3006, "挂账账户不存在");
        }
        String personName = account.get("contactMan").getAsString();
        if (account.get("type").getAsInt() == 2) {
            personName = null;
            for (JsonElement e : account.getAsJsonArray("billPerson")) {
                if (e.getAsJsonObject().get("personId").getAsString().equals(p.getOrDefault("personId", ""))) {
                    personName = e.getAsJsonObject().get("name").getAsString();
                }
            }
            if (personName == null) {
                throw new ShopServer.ShopError(3006, "请选择挂账人");
            }
        }
        BigDecimal due = due(order);
        if (due.compareTo(account.get("singlePrice").getAsBigDecimal()) > 0) {
            throw new ShopServer.ShopError(3007, "超出挂账额度");
        }
        JsonArray parts = new JsonArray();
        JsonObject part = new JsonObject();
        part.addProperty("name", "挂账");
        part.addProperty("price", due.setScale(2, RoundingMode.HALF_UP));
        parts.add(part);
        order.add("billId", account.get("billId"));
        order.addProperty("billPerson", personName);
        settle(order, 6, parts);
        JsonObject info = new JsonObject();
        info.addProperty("billType", account.get("type").getAsString());
        info.addProperty("accountName", account.get("name").getAsString());
        info.addProperty("personName", personName);
        JsonObject data = new JsonObject();
        data.addProperty("boolean", true);
        data.add("billInfo", info);
        return data;
    }

    // ---- members -------------------------------------------------------------------------------

    /** The member of the order, or null. */
    private JsonObject member(JsonObject order) {
        if (!order.has("vipId")) {
            return null;
        }
        for (JsonElement m : store().getAsJsonArray("members")) {
            if (m.getAsJsonObject().get("memberId").getAsInt() == order.get("vipId").getAsInt()) {
                return m.getAsJsonObject();
            }
        }
        throw new ShopServer.ShopError(1010, "未找到该会员");
    }

    /** Where the order's member keeps stored value and points: the chosen card, or the member itself. */
    private JsonObject holder(JsonObject order) {
        JsonObject member = member(order);
        if (member == null || intOf(order, "memberCardId", 0) == 0) {
            return member;
        }
        for (JsonElement c : member.getAsJsonArray("cards")) {
            if (c.getAsJsonObject().get("id").getAsInt() == order.get("memberCardId").getAsInt()) {
                return c.getAsJsonObject();
            }
        }
        throw new ShopServer.ShopError(1013, "未找到该会员卡");
    }

    /** pos/order/integralDeduction: as many of the member's points as the bill takes, pointRate points a yuan. */
    private JsonElement usePoints(JsonObject order) {
        JsonObject holder = holder(order);
        if (holder == null) {
            throw new ShopServer.ShopError(3005, "请先登录会员");
        }
        int rate = 100;
        for (JsonElement s : store().getAsJsonArray("shopSettings")) {
            if (s.getAsJsonObject().get("shopId").getAsString().equals(order.get("shopId").getAsString())) {
                rate = s.getAsJsonObject().get("pointRate").getAsInt();
            }
        }
        order.remove("point");
        order.remove("pointCash");
        int usable = Math.min(holder.get("point").getAsInt(), due(order).multiply(BigDecimal.valueOf(rate)).intValue());
        order.addProperty("point", usable);
        order.addProperty("pointCash", BigDecimal.valueOf(usable).divide(BigDecimal.valueOf(rate), 2, RoundingMode.DOWN));
        changed(order);
        JsonObject data = new JsonObject();
        data.addProperty("integral", usable);
        return data;
    }

    /** The member's entries (level and cards) as the app reads them, the one on the order selected. */
    private JsonArray memberEntries(JsonObject order, Integer accountId) {
        Map<String, String> q = new java.util.HashMap<>();
        q.put("shopId", order.get("shopId").getAsString());
        q.put("mobile", member(order).get("mobile").getAsString());
        JsonArray entries = new MemberArea(server).handle("pos/member/getshopmemberbymobile", q, accountId).getAsJsonArray();
        for (JsonElement e : entries) {
            e.getAsJsonObject().addProperty("selected", e.getAsJsonObject().get("id").getAsInt() == intOf(order, "memberCardId", 0) ? 1 : 0);
        }
        return entries;
    }

    // ---- amounts -------------------------------------------------------------------------------

    /** The shop's service fee in percent of the dishes after discounts (0 when the shop has none). */
    private int serviceRate(JsonObject order) {
        JsonObject fee = find("serviceFees", "shopId", order.get("shopId").getAsString());
        return fee == null ? 0 : fee.get("rate").getAsInt();
    }

    /** The dishes after the whole-order discounts and the cut. */
    private BigDecimal discounted(JsonObject order) {
        BigDecimal price = TableArea.orderPrice(order)
                .multiply(BigDecimal.valueOf(intOf(order, "goodsDiscount", 100) * intOf(order, "orderDiscount", 100)))
                .divide(BigDecimal.valueOf(10000), 2, RoundingMode.HALF_UP)
                .subtract(decimal(order, "orderMinus")).subtract(CouponArea.couponPrice(order));
        return price.max(BigDecimal.ZERO);
    }

    BigDecimal charge(JsonObject order) {
        return intOf(order, "isService", 0) == 1 ? discounted(order).multiply(BigDecimal.valueOf(serviceRate(order)))
                .divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP) : BigDecimal.ZERO;
    }

    /** What is to be paid: the dishes after discounts, plus the service fee, less what points take off. */
    BigDecimal due(JsonObject order) {
        if (TableArea.status(order) == TableArea.PAID || TableArea.status(order) == 6) {
            return order.get("price").getAsBigDecimal();
        }
        return discounted(order).add(charge(order)).subtract(decimal(order, "pointCash")).max(BigDecimal.ZERO);
    }

    /** The bill's order gets checkout's amounts. */
    private void amend(JsonObject bill, JsonObject order) {
        JsonObject o = bill.getAsJsonObject("order");
        BigDecimal original = new BigDecimal(o.get("originalPrice").getAsString());
        BigDecimal due = due(order);
        BigDecimal charge = order.has("chargePrice") ? order.get("chargePrice").getAsBigDecimal() : charge(order);
        o.addProperty("price", money(due));
        o.addProperty("discountPrice", money(original.add(charge).subtract(due)));
        o.addProperty("goodsDiscount", String.valueOf(intOf(order, "goodsDiscount", 100)));
        o.addProperty("orderDiscount", String.valueOf(intOf(order, "orderDiscount", 100)));
        o.addProperty("orderMinus", money(decimal(order, "orderMinus")));
        o.addProperty("isService", intOf(order, "isService", 0));
        o.addProperty("chargePrice", money(charge));
        if (order.has("point")) {
            o.add("point", order.get("point"));
            o.addProperty("pointCash", money(order.get("pointCash").getAsBigDecimal()));
        }
        if (order.has("tableNum")) {
            o.add("tableNum", order.get("tableNum"));
        }
    }

    // ---- operations ----------------------------------------------------------------------------

    /** pos/order/orderDiscount: discount 1 整单折扣 and 2 整单必折 (percent, 100 takes it off), 3 整单减免 (an amount, 0 takes it off). */
    private JsonElement discount(JsonObject order, Map<String, String> p) {
        int type = (int) TableArea.number(p, "discount");
        double value = TableArea.number(p, "discountPrice");
        if (type == 1 || type == 2) {
            if (value <= 0 || value > 100 || value != Math.floor(value)) {
                throw new ShopServer.ShopError(3001, "折扣须为1到100之间的整数");
            }
            order.addProperty(type == 1 ? "goodsDiscount" : "orderDiscount", (int) value);
        } else if (type == 3) {
            BigDecimal cut = BigDecimal.valueOf(value);
            order.addProperty("orderMinus", 0);
            if (cut.signum() < 0 || cut.compareTo(discounted(order)) > 0) {
                throw new ShopServer.ShopError(3001, "减免金额超出订单金额");
            }
            order.addProperty("orderMinus", cut);
        } else {
            throw new ShopServer.ShopError(1000, "不支持的优惠类型 " + type);
        }
        return changed(order);
    }

    /**
     * pos/order/pay: cash, bank, vip (stored value), foodStamp and other [{id, num}] together cover what is due;
     * only cash may be more (the rest is change). The order is paid and its table waits to be cleared.
     */
    private JsonElement pay(JsonObject order, Map<String, String> p) {
        BigDecimal due = due(order);
        BigDecimal cash = amount(p, "cash");
        BigDecimal bank = amount(p, "bank");
        BigDecimal vip = amount(p, "vip");
        BigDecimal stamp = amount(p, "foodStamp");
        JsonArray parts = new JsonArray();
        BigDecimal others = BigDecimal.ZERO;
        if (p.get("other") != null && p.get("other").startsWith("[")) {
            for (JsonElement e : JsonParser.parseString(p.get("other")).getAsJsonArray()) {
                BigDecimal num = new BigDecimal(e.getAsJsonObject().get("num").getAsString());
                if (num.signum() > 0) {
                    parts.add(part(e.getAsJsonObject().get("id").getAsInt(), num));
                    others = others.add(num);
                }
            }
        }
        BigDecimal notCash = bank.add(vip).add(stamp).add(others);
        if (notCash.compareTo(due) > 0) {
            throw new ShopServer.ShopError(3002, "非现金支付金额超过应收金额");
        }
        if (notCash.add(cash).compareTo(due) < 0) {
            throw new ShopServer.ShopError(3003, "支付金额不足");
        }
        JsonObject holder = holder(order);
        if (vip.signum() > 0 && (holder == null || holder.get("balance").getAsBigDecimal().compareTo(vip) < 0)) {
            throw new ShopServer.ShopError(3004, holder == null ? "请先登录会员" : "会员余额不足");
        }
        if (holder != null) {
            holder.addProperty("balance", holder.get("balance").getAsBigDecimal().subtract(vip));
            holder.addProperty("point", holder.get("point").getAsInt() - intOf(order, "point", 0));
        }
        BigDecimal change = notCash.add(cash).subtract(due);
        BigDecimal kept = cash.subtract(change);
        if (kept.signum() > 0) {
            parts.add(part(1, kept));
        }
        if (bank.signum() > 0) {
            parts.add(part(2, bank));
        }
        if (vip.signum() > 0) {
            parts.add(part(5, vip));
        }
        if (stamp.signum() > 0) {
            parts.add(part(29, stamp));
        }
        settle(order, 4, parts);
        order.addProperty("change", change);
        JsonObject data = new JsonObject();
        data.addProperty("cash", money(kept));
        data.addProperty("bank", money(bank));
        data.addProperty("vip", money(vip));
        data.addProperty("foodStamp", money(stamp));
        data.addProperty("change", money(change));
        data.add("oid", order.get("oid"));
        return data;
    }

    /** One payment of an order, named as the store's pay ways name it (the shift report sums them). */
    private JsonObject part(int paymentId, BigDecimal price) {
        JsonObject part = new JsonObject();
        part.addProperty("paymentId", paymentId);
        String name = paymentId == 29 ? "粮票" : "支付" + paymentId;
        for (JsonElement e : store().getAsJsonArray("payments")) {
            if (e.getAsJsonObject().get("id").getAsInt() == paymentId) {
                name = e.getAsJsonObject().get("name").getAsString();
            }
        }
        part.addProperty("name", name);
        part.addProperty("price", price.setScale(2, RoundingMode.HALF_UP));
        return part;
    }

    /** The order ends its checkout with status 4 (paid) or 6 (on credit): its amounts are fixed. */
    private void settle(JsonObject order, int status, JsonArray payments) {
        BigDecimal due = due(order);
        order.addProperty("chargePrice", charge(order));
        order.addProperty("price", due);
        order.add("payments", payments);
        order.addProperty("status", status);
        order.addProperty("payTime", ShopServer.now());
        changed(order);
    }

    // ---- helpers -------------------------------------------------------------------------------

    private JsonObject order(Map<String, String> p) {
        return tables.existing(p);
    }

    /** An order still to be checked out (not paid, voided, ended or on credit). */
    JsonObject open(Map<String, String> p) {
        JsonObject order = order(p);
        int status = TableArea.status(order);
        if (status == TableArea.PAID || status == 6) {
            throw new ShopServer.ShopError(3000, "订单已结账");
        }
        if (status == TableArea.ENDED) {
            throw new ShopServer.ShopError(2003, "桌台未开台或订单已结束");
        }
        return order;
    }

    /** What the order was paid with (none before checkout). */
    static JsonArray payments(JsonObject order) {
        return order.has("payments") ? order.getAsJsonArray("payments") : new JsonArray();
    }

    private JsonElement changed(JsonObject order) {
        TableArea.ordersChanged(server, order.get("shopId"));
        return ShopServer.ok();
    }

    private static int intOf(JsonObject o, String key, int otherwise) {
        return o.has(key) ? o.get(key).getAsInt() : otherwise;
    }

    private static BigDecimal amount(Map<String, String> p, String name) {
        String value = p.get(name);
        if (value == null || value.isEmpty()) {
            return BigDecimal.ZERO;
        }
        try {
            BigDecimal amount = new BigDecimal(value).setScale(2, RoundingMode.HALF_UP);
            if (amount.signum() < 0) {
                throw new ShopServer.ShopError(1000, "金额不能为负 " + name);
            }
            return amount;
        } catch (NumberFormatException e) {
            throw new ShopServer.ShopError(1000, "参数格式不正确 " + name);
        }
    }
}
