/*
 * Part of the stand-in for the shop's backend server (see ShopServer): coupons on an order and their
 * write-off (核销), over the store's "shopCoupons", "couponCodes" and "orders" (TableArea's shape).
 *
 * A shop coupon (store key "shopCoupons") is an activity of one shop that any order may use:
 *   {"shopId": 101, "activityId": 41, "couponId": 401, "name": "满100减20", "type": 2, "param": 20,
 *    "lowestConsume": 100, "usableNum": 1, "sharingStatus": 1, "gids": "[]", "pids": "[]"}
 * A coupon code (store key "couponCodes") is one coupon of a brand, held by a member ("memberId") or sold
 * loose (no memberId), used once: status 0 unused, 1 used (on an order, "oid"; or written off).
 * type, as Coupon names them: 1 an amount off one dish, 2 an amount off the order, 3 a percent of one dish,
 * 4 a percent of the order, 5 one dish given, 6 a voucher worth param each (up to usableNum of them).
 * A coupon used on an order is kept in the order's "coupons" [{kind shop|member|code, activityId, couponId,
 * code, odid, num, name, amount}]; "couponPrice" (their sum) comes off what the order costs (CheckoutArea).
 * Cancelling takes it off the order again (and the code may be used again).
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;

public class CouponArea extends Area {

    /** The bill is checkout's (the table area's with checkout's amounts); coupons add theirs. */
    private final CheckoutArea checkout;
    private final TableArea tables;

    CouponArea(ShopServer server) {
        super(server);
        checkout = new CheckoutArea(server);
        tables = new TableArea(server);
    }

    @Override
    JsonElement handle(String path, Map<String, String> p, Integer accountId) {
        switch (path) {
            case "pos/order/showorderdetail":
                JsonObject bill = checkout.handle(path, p, accountId).getAsJsonObject();
                amend(bill, order(p), "1".equals(p.get("isPay")));
                return bill;
            case "pos/coupon/useshopcoupon":
                return useShop(open(p), p);
            case "pos/coupon/cancelshopcoupon":
                return cancel(open(p), "shop", ShopServer.require(p, "couponId"));
            case "pos/coupon/getmembercoupon":
                return memberCoupons(ShopServer.require(p, "vipId"), p.get("oid"));
            case "pos/coupon/usemembercoupon":
                JsonObject forMember = open(p);
                JsonObject held = code(ShopServer.require(p, "code"));
                if (!held.has("memberId") || !held.get("memberId").getAsString().equals(ShopServer.require(p, "vipId"))) {
                    throw new ShopServer.ShopError(4003, "该优惠券不属于该会员");
                }
                return useCode(forMember, held, "member", p.get("odid"));
            case "pos/coupon/cancelmembercoupon":
                return cancel(open(p), "member", null);
            case "pos/coupon/getcouponmemberbycode":
                return coupon(code(ShopServer.require(p, "code")));
            case "pos/coupon/usecodecoupon":
                return useCode(open(p), code(ShopServer.require(p, "code")), "code", p.get("odid"));
            case "pos/coupon/getordercodecoupon":
                for (JsonElement e : used(order(p))) {
                    if (e.getAsJsonObject().get("kind").getAsString().equals("code")) {
                        JsonObject one = coupon(code(e.getAsJsonObject().get("code").getAsString()));
                        one.addProperty("selected", 1);
                        return one;
                    }
                }
                return yes(false);
            case "pos/coupon/cancelcodecoupon":
                return cancel(open(p), "code", null);
            case "api/coupon/usecode":
                return writeOff(ShopServer.require(p, "code"), p.get("shopId"));
            case "api/coupon/membercoupon":
                return memberCoupons(ShopServer.require(p, "memberId"), null);
            default:
                return null;
        }
    }

    // ---- the bill ------------------------------------------------------------------------------

    /** The bill lists the order's coupons among its discounts; at checkout (isPay=1) also the shop's coupons. */
    private void amend(JsonObject bill, JsonObject order, boolean isPay) {
        JsonArray discounts = bill.getAsJsonArray("discount");
        for (JsonElement e : used(order)) {
            JsonObject row = new JsonObject();
            row.add("name", e.getAsJsonObject().get("name"));
            row.addProperty("type", 6);
            row.add("price", e.getAsJsonObject().get("amount"));
            discounts.add(row);
        }
        bill.getAsJsonObject("order").addProperty("couponPrice", money(couponPrice(order)));
        if (!isPay) {
            return;
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : store().getAsJsonArray("shopCoupons")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("shopId").getAsString().equals(order.get("shopId").getAsString())) {
                JsonObject row = c.deepCopy();
                int useNum = 0;
                for (JsonElement u : used(order)) {
                    if (u.getAsJsonObject().get("kind").getAsString().equals("shop")
                            && u.getAsJsonObject().get("couponId").getAsInt() == c.get("couponId").getAsInt()) {
                        useNum += u.getAsJsonObject().get("num").getAsInt();
                    }
                }
                row.addProperty("selected", useNum > 0 ? 1 : 0);
                row.addProperty("useNum", useNum);
                list.add(row);
            }
        }
        bill.add("shopCoupon", list);
    }

    // ---- using and cancelling --------------------------------------------------------------------

    private JsonElement useShop(JsonObject order, Map<String, String> p) {
        JsonObject coupon = null;
        for (JsonElement e : store().getAsJsonArray("shopCoupons")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("couponId").getAsString().equals(ShopServer.require(p, "couponId"))
                    && c.get("shopId").getAsString().equals(order.get("shopId").getAsString())) {
                coupon = c;
            }
        }
        if (coupon == null) {
            throw new ShopServer.ShopError(4000, "优惠券不存在");
        }
        int num = p.containsKey("useNum") ? Integer.parseInt(p.get("useNum")) : 1;
        if (num < 1 || num > coupon.get("usableNum").getAsInt()) {
            throw new ShopServer.ShopError(4004, "超出可用张数");
        }
        cancelQuietly(order, "shop", coupon.get("couponId").getAsString());
        JsonObject use = apply(order, coupon, p.get("odid"), num);
        use.addProperty("kind", "shop");
        return added(order, use);
    }

    private JsonElement useCode(JsonObject order, JsonObject held, String kind, String odid) {
        if (held.get("status").getAsInt() != 0) {
            throw new ShopServer.ShopError(4002, "该优惠券已使用");
        }
        brandOf(held, order.get("shopId").getAsString());
        JsonObject use = apply(order, held, odid, 1);
        use.addProperty("kind", kind);
        use.add("code", held.get("code"));
        held.addProperty("status", 1);
        held.add("oid", order.get("oid"));
        return added(order, use);
    }

    /** What a coupon takes off the order now (the order's price less the coupons already on it). */
    private JsonObject apply(JsonObject order, JsonObject coupon, String odid, int num) {
        BigDecimal left = TableArea.orderPrice(order).subtract(couponPrice(order));
        if (coupon.has("lowestConsume") && left.compareTo(coupon.get("lowestConsume").getAsBigDecimal()) < 0) {
            throw new ShopServer.ShopError(4005, "未达到最低消费" + coupon.get("lowestConsume").getAsString() + "元");
        }
        BigDecimal param = coupon.get("param").getAsBigDecimal();
        int type = coupon.get("type").getAsInt();
        BigDecimal amount;
        switch (type) {
            case 2:
                amount = param;
                break;
            case 4:
                amount = left.multiply(BigDecimal.valueOf(100).subtract(param)).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
                break;
            case 6:
                amount = param.multiply(BigDecimal.valueOf(num));
                break;
            case 1:
            case 3:
            case 5:
                JsonObject line = line(order, odid, coupon);
                BigDecimal unit = line.get("itemPrice").getAsBigDecimal().multiply(BigDecimal.valueOf(line.get("discount").getAsInt()))
                        .divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
                amount = type == 1 ? param.min(unit) : type == 5 ? unit
                        : unit.multiply(BigDecimal.valueOf(100).subtract(param)).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
                break;
            default:
                throw new ShopServer.ShopError(4006, "不支持的优惠券类型");
        }
        JsonObject use = new JsonObject();
        use.add("activityId", coupon.has("activityId") ? coupon.get("activityId") : coupon.get("couponId"));
        use.add("couponId", coupon.get("couponId"));
        use.add("name", coupon.get("name"));
        use.addProperty("odid", odid == null ? "0" : odid);
        use.addProperty("num", num);
        use.addProperty("amount", money(amount.min(left).max(BigDecimal.ZERO)));
        return use;
    }

    /** The dish of the order a coupon for one dish is used on: the one named, which must be of the coupon's goods. */
    private JsonObject line(JsonObject order, String odid, JsonObject coupon) {
        for (JsonElement l : order.getAsJsonArray("lines")) {
            JsonObject line = l.getAsJsonObject();
            if (line.get("odid").getAsString().equals(odid) && TableArea.sold(line) > 0
                    && coupon.get("gids").getAsString().matches(".*\\b" + line.get("gid").getAsString() + "\\b.*")) {
                return line;
            }
        }
        throw new ShopServer.ShopError(4007, "订单中没有该券适用的菜品");
    }

    private JsonElement added(JsonObject order, JsonObject use) {
        used(order).add(use);
        return changed(order);
    }

    /** Takes coupons of a kind (one coupon id, or all of the kind) off the order; used codes become usable again. */
    private JsonElement cancel(JsonObject order, String kind, String couponId) {
        if (!cancelQuietly(order, kind, couponId)) {
            throw new ShopServer.ShopError(4008, "订单未使用该优惠券");
        }
        return changed(order);
    }

    private boolean cancelQuietly(JsonObject order, String kind, String couponId) {
        JsonArray used = used(order);
        boolean any = false;
        for (int i = used.size() - 1; i >= 0; i--) {
            JsonObject u = used.get(i).getAsJsonObject();
            if (u.get("kind").getAsString().equals(kind) && (couponId == null || u.get("couponId").getAsString().equals(couponId))) {
                if (u.has("code")) {
                    code(u.get("code").getAsString()).addProperty("status", 0);
                }
                used.remove(i);
                any = true;
            }
        }
        return any;
    }

    // ---- member coupons and write-off ----------------------------------------------------------

    /** A member's coupons not used yet, and those used on this order (selected). */
    private JsonObject memberCoupons(String memberId, String oid) {
        JsonArray list = new JsonArray();
        for (JsonElement e : codes()) {
            JsonObject c = e.getAsJsonObject();
            boolean onOrder = oid != null && c.has("oid") && c.get("oid").getAsString().equals(oid);
            if (c.has("memberId") && c.get("memberId").getAsString().equals(memberId) && (c.get("status").getAsInt() == 0 || onOrder)) {
                JsonObject row = coupon(c);
                row.addProperty("selected", onOrder && c.get("status").getAsInt() == 1 ? 1 : 0);
                list.add(row);
            }
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return data;
    }

    /** api/Coupon/useCode: the code is used up at the counter (of a shop of the code's brand). */
    private JsonElement writeOff(String code, String shopId) {
        JsonObject held = code(code);
        if (held.get("status").getAsInt() != 0) {
            throw new ShopServer.ShopError(4002, "该优惠券已使用");
        }
        brandOf(held, shopId);
        held.addProperty("status", 1);
        held.addProperty("useTime", ShopServer.now());
        held.addProperty("useShopId", shopId);
        return new JsonPrimitive(true);
    }

    private void brandOf(JsonObject held, String shopId) {
        for (JsonElement s : store().getAsJsonArray("shops")) {
            JsonObject shop = s.getAsJsonObject();
            if (shop.get("id").getAsString().equals(shopId) && shop.get("brandId").getAsInt() == held.get("brandId").getAsInt()) {
                return;
            }
        }
        throw new ShopServer.ShopError(4001, "该优惠券不能在本店使用");
    }

    private JsonArray codes() {
        return store().getAsJsonArray("couponCodes");
    }

    private JsonObject code(String code) {
        for (JsonElement e : codes()) {
            if (e.getAsJsonObject().get("code").getAsString().equals(code)) {
                return e.getAsJsonObject();
            }
        }
        throw new ShopServer.ShopError(4000, "优惠券不存在");
    }

    /** A coupon code as Coupon reads it. */
    private static JsonObject coupon(JsonObject held) {
        JsonObject row = held.deepCopy();
        row.remove("oid");
        row.remove("brandId");
        if (!row.has("activityId")) {
            row.add("activityId", held.get("couponId"));
        }
        if (!row.has("gids")) {
            row.addProperty("gids", "[]");
        }
        return row;
    }

    // ---- helpers -------------------------------------------------------------------------------

    static JsonArray used(JsonObject order) {
        if (!order.has("coupons")) {
            order.add("coupons", new JsonArray());
        }
        return order.getAsJsonArray("coupons");
    }

    static BigDecimal couponPrice(JsonObject order) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonElement e : order.has("coupons") ? order.getAsJsonArray("coupons") : new JsonArray()) {
            sum = sum.add(e.getAsJsonObject().get("amount").getAsBigDecimal());
        }
        return sum;
    }

    private JsonObject order(Map<String, String> p) {
        return tables.existing(p);
    }

    /** An order still to be paid. */
    private JsonObject open(Map<String, String> p) {
        JsonObject order = order(p);
        int status = TableArea.status(order);
        if (status == TableArea.PAID || status == TableArea.ENDED || status == 6) {
            throw new ShopServer.ShopError(3000, "订单已结账或已结束");
        }
        return order;
    }

    private JsonElement changed(JsonObject order) {
        order.addProperty("couponPrice", money(couponPrice(order)));
        TableArea.ordersChanged(server, order.get("shopId"));
        return yes(true);
    }

    private static JsonObject yes(boolean value) {
        JsonObject data = new JsonObject();
        data.addProperty("boolean", value);
        return data;
    }
}
