/*
 * Part of the stand-in for the shop's backend server (see ShopServer): the members area. Registering
 * a member with an SMS code, finding a member by mobile or member QR token, member tags and deposit
 * plans, recharging stored value, the recharge record, identifying a member at checkout (QR token or
 * SMS code) and the key of a member's NFC card. It works on the store's "members", "memberTags",
 * "depositPlans" and the shops' "shopSettings" (seed.json; validateConfig, the SMS-code setting the app syncs)
 * and keeps "memberCodes" and "memberRecharges".
 *
 * A member is one person of a shop; the answers list one entry per membership: the member's level
 * (memberType 0, stored value on the member) and each of its cards (memberType 1, id = the card's id,
 * stored value on the card).
 *
 * Cash, bank card and other means are the shop's own bookkeeping: a recharge is paid at once and the
 * balance grows. QR and scan-to-pay types (the ones the app shows a QR or scans a code for) go to a
 * payment provider: the recharge stays unpaid (status 0) until a test's own call of
 * markRechargePaid(server, serialId); only then does the balance grow.
 *
 * For the background sync (its showOrderList reports rechargeList[].{serialId,status}):
 * rechargeList(server) gives every recharge of the store as {serialId, status} (status 0 unpaid,
 * 1 paid), the same records as the store's "memberRecharges" array.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class MemberArea extends Area {

    /** Pay types the app shows a pay QR for (and 39, its scan-to-pay): billing by a payment provider. */
    private static final Set<Integer> PROVIDER_TYPES = new HashSet<>(Arrays.asList(3, 4, 6, 7, 23, 24, 25, 26, 27, 28, 39, 40));
    /** Of those, the WeChat ones (the others are Alipay), as the app's pay dialog names them. */
    private static final Set<Integer> WECHAT_TYPES = new HashSet<>(Arrays.asList(3, 6, 23, 25, 27));
    /** The key the app decodes card keys with (DES/ECB/PKCS5Padding, Base64). */
    private static final String CARD_KEY_CIPHER = "mdxshop1";
    private final Random random = new Random();

    MemberArea(ShopServer server) {
        super(server);
        if (!store().has("memberCodes")) {
            store().add("memberCodes", new JsonArray());
            store().add("memberRecharges", new JsonArray());
        }
    }

    // ---- calls a test (or another area) makes on the server object --------------------------------

    /** The SMS code last sent to a member's mobile (registration or checkout login), or null. */
    public static String codeSentTo(ShopServer server, String mobile) {
        synchronized (server) {
            String code = null;
            for (JsonElement c : server.store().getAsJsonArray("memberCodes")) {
                if (c.getAsJsonObject().get("mobile").getAsString().equals(mobile)) {
                    code = c.getAsJsonObject().get("code").getAsString();
                }
            }
            return code;
        }
    }

    /** The payment provider reports a QR / scan-to-pay recharge paid: the member's balance grows. */
    public static void markRechargePaid(ShopServer server, String serialId) {
        synchronized (server) {
            MemberArea area = new MemberArea(server);
            JsonObject rec = area.recharge(serialId);
            if (rec.get("status").getAsInt() == 0) {
                area.book(rec);
            }
        }
    }

    /** Every recharge as {serialId, status} (0 unpaid, 1 paid), in the order they were made. */
    public static JsonArray rechargeList(ShopServer server) {
        synchronized (server) {
            JsonArray list = new JsonArray();
            for (JsonElement r : server.store().getAsJsonArray("memberRecharges")) {
                JsonObject row = new JsonObject();
                row.add("serialId", r.getAsJsonObject().get("serialId"));
                row.add("status", r.getAsJsonObject().get("status"));
                list.add(row);
            }
            return list;
        }
    }

    // ---- paths ---------------------------------------------------------------------------------

    @Override
    JsonElement handle(String path, Map<String, String> p, Integer accountId) {
        switch (path) {
            case "pos/member/sendmessage":
            case "pos/order/sendcodenew":
                return sendCode(path, p);
            case "pos/member/addmember":
                return addMember(p);
            case "pos/member/getshopmemberbymobile":
                return entries(memberByMobile(p));
            case "pos/member/getshopmemberbytoken":
            case "pos/order/viplogin":
                return entry(memberByToken(p), null);
            case "pos/order/verifycode":
                checkCode(p, "loginValidate");
                return entries(memberByMobile(p));
            case "api/membertag/gettag":
                return ofShop("memberTags", p);
            case "api/depositplan/getlist":
                return ofShop("depositPlans", p);
            case "pos/member/addrechargerecord":
                return addRecharge(p);
            case "pos/member/payquery": {
                JsonObject rec = recharge(ShopServer.require(p, "serialId"));
                if (rec.get("status").getAsInt() == 1) {
                    return record(rec);
                }
                JsonObject unpaid = new JsonObject();
                unpaid.add("serialId", rec.get("serialId"));
                unpaid.add("status", rec.get("status"));
                return unpaid;
            }
            case "pos/member/query": {
                JsonObject rec = recharge(ShopServer.require(p, "serialId"));
                JsonObject status = new JsonObject();
                status.add("serialId", rec.get("serialId"));
                status.addProperty("status", rec.get("status").getAsString());
                return status;
            }
            case "pos/member/getrechargerecord": {
                JsonObject rec = recharge(ShopServer.require(p, "serialId"));
                if (rec.get("status").getAsInt() != 1) {
                    throw new ShopServer.ShopError(1012, "该充值尚未支付");
                }
                return record(rec);
            }
            case "pos/member/getcardpassword":
                return new JsonPrimitive(cardKey(p));
            default:
                return null;
        }
    }

    private JsonObject sendCode(String path, Map<String, String> p) {
        String mobile = ShopServer.require(p, "mobile");
        boolean known = findByMobile(ShopServer.require(p, "shopId"), mobile) != null;
        if (path.equals("pos/order/sendcodenew") && !known) {
            throw new ShopServer.ShopError(1010, "该手机号不是本店会员");
        }
        JsonObject code = new JsonObject();
        code.addProperty("mobile", mobile);
        code.addProperty("code", String.format(Locale.ROOT, "%06d", random.nextInt(1000000)));
        code.addProperty("codeToken", UUID.randomUUID().toString().replace("-", ""));
        store().getAsJsonArray("memberCodes").add(code);
        JsonObject data = new JsonObject();
        data.add("codeToken", code.get("codeToken"));
        return data;
    }

    /** When the shop asks for it (its shopSettings' validateConfig.<key> 1), the code sent with the token must match. */
    private void checkCode(Map<String, String> p, String key) {
        JsonObject shop = find("shopSettings", "shopId", ShopServer.require(p, "shopId"));
        JsonObject config = shop == null ? null : shop.getAsJsonObject("validateConfig");
        if (config == null || !"1".equals(config.get(key).getAsString())) {
            return;
        }
        String token = p.getOrDefault("codeToken", "");
        for (JsonElement c : store().getAsJsonArray("memberCodes")) {
            JsonObject code = c.getAsJsonObject();
            if (code.get("codeToken").getAsString().equals(token) && code.get("mobile").getAsString().equals(p.get("mobile"))
                    && code.get("code").getAsString().equals(p.get("code"))) {
                return;
            }
        }
        throw new ShopServer.ShopError(1006, "验证码错误");
    }

    private JsonElement addMember(Map<String, String> p) {
        String shopId = ShopServer.require(p, "shopId");
        String mobile = ShopServer.require(p, "mobile");
        if (findByMobile(shopId, mobile) != null) {
            throw new ShopServer.ShopError(1005, "该手机号已注册会员");
        }
        checkCode(p, "registerValidate");
        JsonObject member = new JsonObject();
        member.addProperty("memberId", server.nextId());
        member.addProperty("shopId", Integer.parseInt(shopId));
        member.addProperty("mobile", mobile);
        member.addProperty("name", ShopServer.require(p, "name"));
        member.addProperty("gender", Integer.parseInt(p.getOrDefault("gender", "1")));
        String birthday = p.getOrDefault("birthday", "");
        member.addProperty("birthday", birthday.length() == 8
                ? birthday.substring(0, 4) + "-" + birthday.substring(4, 6) + "-" + birthday.substring(6) : "");
        member.addProperty("levelId", 1);
        member.addProperty("levelName", "普通会员");
        member.addProperty("balance", 0);
        member.addProperty("giftAmount", 0);
        member.addProperty("point", 0);
        member.addProperty("createTime", ShopServer.now());
        member.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        member.add("tags", new JsonArray());
        member.add("cards", new JsonArray());
        store().getAsJsonArray("members").add(member);
        return ShopServer.ok();
    }

    private JsonObject addRecharge(Map<String, String> p) {
        String shopId = ShopServer.require(p, "shopId");
        JsonObject member = findById(shopId, ShopServer.require(p, "memberId"));
        int memberType = Integer.parseInt(p.getOrDefault("memberType", "0"));
        JsonObject card = memberType == 1 ? card(member, p.getOrDefault("id", "0")) : null;
        BigDecimal amount;
        try {
            amount = new BigDecimal(ShopServer.require(p, "operateAmount")).setScale(2, RoundingMode.HALF_UP);
        } catch (NumberFormatException e) {
            throw new ShopServer.ShopError(1000, "充值金额不正确");
        }
        if (amount.signum() <= 0) {
            throw new ShopServer.ShopError(1000, "充值金额不正确");
        }
        int payType = Integer.parseInt(ShopServer.require(p, "payType"));
        if (payType == 39 && p.getOrDefault("authCode", "").isEmpty()) {
            throw new ShopServer.ShopError(1000, "缺少参数 authCode");
        }
        BigDecimal gift = BigDecimal.ZERO;
        long points = 0;
        String planId = p.getOrDefault("planId", "0");
        if (!planId.isEmpty() && !"0".equals(planId)) {
            JsonObject plan = plan(shopId, planId, amount);
            gift = plan.get("giftAmountRule").getAsInt() == 2
                    ? amount.multiply(plan.get("giftAmount").getAsBigDecimal()).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP)
                    : plan.get("giftAmount").getAsBigDecimal();
            points = plan.get("giftPointRule").getAsInt() == 2
                    ? amount.multiply(plan.get("giftPoint").getAsBigDecimal()).divide(BigDecimal.valueOf(100), 0, RoundingMode.FLOOR).longValue()
                    : plan.get("giftPoint").getAsLong();
        }
        // the tags picked on the screen join the member's own
        for (String tag : p.getOrDefault("tagId", "").split(",")) {
            if (!tag.trim().isEmpty() && !member.getAsJsonArray("tags").contains(new JsonPrimitive(Integer.parseInt(tag.trim())))) {
                member.getAsJsonArray("tags").add(Integer.parseInt(tag.trim()));
            }
        }
        JsonObject rec = new JsonObject();
        rec.addProperty("serialId", "CZ" + ShopServer.now() + server.nextId());
        rec.addProperty("shopId", shopId);
        rec.add("memberId", member.get("memberId"));
        rec.addProperty("cardId", card == null ? 0 : card.get("id").getAsInt());
        rec.addProperty("payType", payType);
        rec.addProperty("operateAmount", amount);
        rec.addProperty("operateGiftAmount", gift);
        rec.addProperty("operatePoint", points);
        rec.addProperty("planId", planId);
        rec.addProperty("authCode", p.getOrDefault("authCode", ""));
        rec.addProperty("status", 0);
        rec.addProperty("rechargeTime", ShopServer.now());
        store().getAsJsonArray("memberRecharges").add(rec);
        if (!PROVIDER_TYPES.contains(payType)) {
            book(rec);
            return record(rec);
        }
        JsonObject data = new JsonObject();
        data.add("serialId", rec.get("serialId"));
        data.addProperty("amount", money(rec.get("operateAmount").getAsBigDecimal()));
        if (payType != 39) {
            // the pay QR the customer scans with the provider's app
            data.addProperty("qrcode", server.url() + "pay/qr/" + rec.get("serialId").getAsString() + ".png");
        }
        return data;
    }

    /** The plan must be the shop's and the amount must fit it (a fixed plan's payment, a custom plan's deposit rule). */
    private JsonObject plan(String shopId, String planId, BigDecimal amount) {
        for (JsonElement e : ofShop("depositPlans", shopId)) {
            JsonObject plan = e.getAsJsonObject();
            if (!plan.get("id").getAsString().equals(planId)) {
                continue;
            }
            BigDecimal deposit = plan.get("deposit").getAsBigDecimal();
            BigDecimal payment = plan.get("payment").getAsBigDecimal();
            boolean fits;
            if (plan.get("type").getAsInt() == 1) {
                fits = amount.compareTo(payment) == 0;
            } else {
                switch (plan.get("depositRule").getAsInt()) {
                    case 1: fits = amount.compareTo(deposit) == 0; break;
                    case 2: fits = amount.compareTo(deposit) >= 0 && amount.compareTo(payment) <= 0; break;
                    case 3: fits = amount.compareTo(deposit) >= 0; break;
                    case 4: fits = amount.compareTo(deposit) <= 0; break;
                    default: fits = false;
                }
            }
            if (!fits) {
                throw new ShopServer.ShopError(1011, "充值金额不符合充值方案");
            }
            return plan;
        }
        throw new ShopServer.ShopError(1011, "充值方案不存在");
    }

    /** A recharge is paid: the stored value (member or card) and the points grow. */
    private void book(JsonObject rec) {
        JsonObject member = findById(rec.get("shopId").getAsString(), rec.get("memberId").getAsString());
        JsonObject holder = rec.get("cardId").getAsInt() == 0 ? member : card(member, rec.get("cardId").getAsString());
        holder.addProperty("balance", holder.get("balance").getAsBigDecimal().add(rec.get("operateAmount").getAsBigDecimal()));
        holder.addProperty("giftAmount", holder.get("giftAmount").getAsBigDecimal().add(rec.get("operateGiftAmount").getAsBigDecimal()));
        holder.addProperty("point", holder.get("point").getAsLong() + rec.get("operatePoint").getAsLong());
        rec.addProperty("status", 1);
    }

    /** What the slip prints: this recharge and the stored value after it. */
    private JsonObject record(JsonObject rec) {
        JsonObject member = findById(rec.get("shopId").getAsString(), rec.get("memberId").getAsString());
        JsonObject holder = rec.get("cardId").getAsInt() == 0 ? member : card(member, rec.get("cardId").getAsString());
        BigDecimal amount = rec.get("operateAmount").getAsBigDecimal();
        BigDecimal gift = rec.get("operateGiftAmount").getAsBigDecimal();
        JsonObject data = new JsonObject();
        data.add("serialId", rec.get("serialId"));
        data.addProperty("amount", money(amount));
        data.addProperty("operateAmount", money(amount));
        data.addProperty("rechargeAmount", money(amount.add(gift)));
        data.addProperty("operateGiftAmount", money(gift));
        data.add("operatePoint", rec.get("operatePoint"));
        data.add("point", holder.get("point"));
        data.addProperty("giftAmount", money(holder.get("giftAmount").getAsBigDecimal()));
        data.add("memberName", member.get("name"));
        data.add("memberMobile", member.get("mobile"));
        data.addProperty("totalAmount", money(holder.get("balance").getAsBigDecimal().add(holder.get("giftAmount").getAsBigDecimal())));
        data.addProperty("payType", payName(rec.get("payType").getAsInt()));
        data.addProperty("shopName", shop(rec.get("shopId").getAsString()).get("name").getAsString());
        data.add("rechargeTime", rec.get("rechargeTime"));
        return data;
    }

    private String cardKey(Map<String, String> p) {
        String nfc = ShopServer.require(p, "nfcNumber");
        for (JsonElement e : ofShop("members", ShopServer.require(p, "shopId"))) {
            for (JsonElement c : e.getAsJsonObject().getAsJsonArray("cards")) {
                JsonObject card = c.getAsJsonObject();
                if (card.has("nfcNumber") && card.get("nfcNumber").getAsString().equals(nfc)) {
                    try {
                        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
                        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
                                .generateSecret(new DESKeySpec(CARD_KEY_CIPHER.getBytes(StandardCharsets.UTF_8))));
                        return Base64.getEncoder().encodeToString(
                                cipher.doFinal(card.get("password").getAsString().getBytes(StandardCharsets.UTF_8)));
                    } catch (Exception ex) {
                        throw new IllegalStateException(ex);
                    }
                }
            }
        }
        throw new ShopServer.ShopError(1013, "未找到该会员卡");
    }

    // ---- answers in the shapes the app reads (VipMember.parseVipInfo) -------------------------

    /** The member's level entry and one entry per card; the level entry is the one selected. */
    private JsonArray entries(JsonObject member) {
        JsonArray list = new JsonArray();
        list.add(entry(member, null));
        for (JsonElement c : member.getAsJsonArray("cards")) {
            list.add(entry(member, c.getAsJsonObject()));
        }
        return list;
    }

    private JsonObject entry(JsonObject member, JsonObject card) {
        JsonObject holder = card == null ? member : card;
        JsonObject e = new JsonObject();
        e.add("memberId", member.get("memberId"));
        e.addProperty("id", card == null ? 0 : card.get("id").getAsInt());
        e.addProperty("memberType", card == null ? 0 : 1);
        e.add("shopId", member.get("shopId"));
        e.add("mobile", member.get("mobile"));
        e.add("name", member.get("name"));
        e.add("gender", member.get("gender"));
        e.add("birthday", member.get("birthday"));
        e.add("createTime", member.get("createTime"));
        e.add("levelId", member.get("levelId"));
        e.add("levelName", member.get("levelName"));
        if (card != null) {
            e.add("cardNumber", card.get("cardNumber"));
            e.add("cardTypeName", card.get("cardTypeName"));
            e.add("cardAmount", card.get("balance"));
            e.addProperty("cardPoint", card.get("point").getAsString());
        }
        e.add("balance", holder.get("balance"));
        e.add("amount", holder.get("balance"));
        e.add("giftAmount", holder.get("giftAmount"));
        e.addProperty("totalAmount", holder.get("balance").getAsBigDecimal().add(holder.get("giftAmount").getAsBigDecimal()).toPlainString());
        e.addProperty("point", holder.get("point").getAsString());
        e.addProperty("selected", card == null ? 1 : 0);
        JsonArray tags = new JsonArray();
        for (JsonElement t : ofShop("memberTags", member.get("shopId").getAsString())) {
            if (member.getAsJsonArray("tags").contains(t.getAsJsonObject().get("id"))) {
                tags.add(t);
            }
        }
        e.add("tagData", tags);
        return e;
    }

    // ---- store helpers -------------------------------------------------------------------------

    private JsonArray ofShop(String key, Map<String, String> p) {
        return ofShop(key, ShopServer.require(p, "shopId"));
    }

    private JsonArray ofShop(String key, String shopId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : store().getAsJsonArray(key)) {
            if (e.getAsJsonObject().get("shopId").getAsString().equals(shopId)) {
                out.add(e);
            }
        }
        return out;
    }

    private JsonObject findByMobile(String shopId, String mobile) {
        for (JsonElement e : ofShop("members", shopId)) {
            if (e.getAsJsonObject().get("mobile").getAsString().equals(mobile)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject memberByMobile(Map<String, String> p) {
        JsonObject member = findByMobile(ShopServer.require(p, "shopId"), ShopServer.require(p, "mobile"));
        if (member == null) {
            throw new ShopServer.ShopError(1010, "未找到该会员");
        }
        return member;
    }

    private JsonObject memberByToken(Map<String, String> p) {
        String token = ShopServer.require(p, "vipToken");
        for (JsonElement e : ofShop("members", ShopServer.require(p, "shopId"))) {
            if (e.getAsJsonObject().get("token").getAsString().equals(token)) {
                return e.getAsJsonObject();
            }
        }
        throw new ShopServer.ShopError(1010, "会员码不存在");
    }

    private JsonObject findById(String shopId, String memberId) {
        for (JsonElement e : ofShop("members", shopId)) {
            if (e.getAsJsonObject().get("memberId").getAsString().equals(memberId)) {
                return e.getAsJsonObject();
            }
        }
        throw new ShopServer.ShopError(1010, "未找到该会员");
    }

    private static JsonObject card(JsonObject member, String cardId) {
        for (JsonElement c : member.getAsJsonArray("cards")) {
            if (c.getAsJsonObject().get("id").getAsString().equals(cardId)) {
                return c.getAsJsonObject();
            }
        }
        throw new ShopServer.ShopError(1013, "未找到该会员卡");
    }

    private JsonObject recharge(String serialId) {
        JsonObject rec = find("memberRecharges", "serialId", serialId);
        if (rec != null) {
            return rec;
        }
        throw new ShopServer.ShopError(1012, "充值记录不存在");
    }

    private JsonObject shop(String shopId) {
        JsonObject shop = find("shops", "id", shopId);
        if (shop != null) {
            return shop;
        }
        throw new ShopServer.ShopError(1000, "门店不存在");
    }

    private String payName(int payType) {
        if (PROVIDER_TYPES.contains(payType)) {
            return payType == 39 ? "扫码支付" : WECHAT_TYPES.contains(payType) ? "微信" : "支付宝";
        }
        for (JsonElement pay : store().getAsJsonArray("payments")) {
            if (pay.getAsJsonObject().get("id").getAsInt() == payType) {
                return pay.getAsJsonObject().get("name").getAsString();
            }
        }
        return "其他";
    }
}
