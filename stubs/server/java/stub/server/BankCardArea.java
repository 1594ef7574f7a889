/*
 * Part of the stand-in for the shop's backend server (see ShopServer): paying an order by bank card (点佰趣,
 * pay way 10) through the pay SDK, and the card acquirer behind it.
 * - pos/pay/jfbPayMessage (oid): the order's card payment, a merchant message that the SDK carries to the
 *   acquirer (store "bankCardPays": {message, oid, shopId, status 0 open / 1 paid}).
 * - shop/Payment/getConfigById (paymentId): the pay way's payConfig (a JSON string with the merchant's
 *   businessNum).
 * - The acquirer (a host of its own that shop.server routes here; no token, its answers are
 *   {"mate": {code, msg}, "result"}), see acquire: rc-server/openpay/trans takes the SDK's signed requests:
 *   YK_001 opens a transaction (store "bankCardTrans") for a card payment's amount in fen and hands out a
 *   scrambled PIN keyboard (each key shows a digit and sends its "order"); YK_002 takes the card (the PAN of
 *   its track 2) and the PIN as orders: an unknown card (store "bankCards") or a wrong PIN is refused, and
 *   the payment itself is billing: declined unless a test called approveNext(). An approved payment that
 *   covers what is due pays the order through the checkout's pos/order/pay as pay way 10.
 *   v2/upload keeps a signed signature image (store "bankCardSignatures").
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;

import javax.imageio.ImageIO;

public class BankCardArea extends Area {

    static final String ORG_CODE = "170711171707";
    static final int PAY_WAY = 10;

    private final TableArea tables;
    private boolean approveNext;

    BankCardArea(ShopServer server) {
        super(server);
        tables = new TableArea(server);
    }

    /** Test hook: the card issuer approves the next payment (all others are declined). */
    public synchronized void approveNext() {
        approveNext = true;
    }

    /** The transactions the acquirer has seen, oldest first. */
    public JsonArray transactions() {
        return list("bankCardTrans");
    }

    @Override
    JsonElement handle(String path, Map<String, String> p, Integer accountId) {
        switch (path) {
            case "pos/pay/jfbpaymessage":
                JsonObject order = new CheckoutArea(server).open(p); // refused as checkout refuses an order not open
                JsonObject pay = new JsonObject();
                pay.addProperty("message", "JF" + server.nextId());
                pay.add("oid", order.get("oid"));
                pay.add("shopId", order.get("shopId"));
                pay.addProperty("status", 0);
                list("bankCardPays").add(pay);
                return pay.get("message");
            case "shop/payment/getconfigbyid":
                JsonObject way = find("payments", "id", ShopServer.require(p, "paymentId"));
                if (way == null || !way.has("payConfig")) {
                    throw new ShopServer.ShopError(2000, "支付方式未配置");
                }
                JsonObject config = new JsonObject();
                config.add("paymentId", way.get("id"));
                config.add("payConfig", way.get("payConfig"));
                return config;
            default:
                return null;
        }
    }

    /** An answer of the acquirer for one of its paths (rc-server/..., v2/upload), null for any other path. */
    synchronized JsonObject acquire(String path, Map<String, String> p) {
        if (path.equals("v2/upload")) {
            String body = p.getOrDefault("body", "");
            if (!sha1(body).equals(p.get("sign"))) {
                return mate("A2", "验签失败", null);
            }
            JsonObject signature = JsonParser.parseString(body).getAsJsonObject();
            signature.addProperty("signId", server.nextId());
            list("bankCardSignatures").add(signature);
            JsonObject result = new JsonObject();
            result.add("signId", signature.get("signId"));
            return mate("0000", "上传成功", result);
        }
        if (!path.equals("rc-server/openpay/trans")) {
            return null;
        }
        if (!ORG_CODE.equals(p.get("orgCode"))) {
            return mate("A1", "机构号不存在", null);
        }
        String json = new String(Base64.getMimeDecoder().decode(p.getOrDefault("body", "")), StandardCharsets.UTF_8);
        if (!Base64.getEncoder().encodeToString(sha1(json).getBytes(StandardCharsets.UTF_8)).equals(p.get("sign"))) {
            return mate("A2", "验签失败", null);
        }
        JsonObject request = JsonParser.parseString(json).getAsJsonObject();
        if ("YK_001".equals(p.get("bizCode"))) {
            return open(request);
        }
        return pay(request);
    }

    /** YK_001: a transaction for the card payment's amount, with its scrambled keyboard. */
    private JsonObject open(JsonObject request) {
        JsonObject pay = find("bankCardPays", "message", text(request, "merchantMessage"));
        if (pay == null) {
            return mate("A3", "商户订单不存在", null);
        }
        if (pay.get("status").getAsInt() != 0) {
            return mate("A4", "订单已支付", null);
        }
        if (!merchantKnown(text(request, "merchantCode"))) {
            return mate("A5", "商户号不存在", null);
        }
        long amount;
        try {
            amount = Long.parseLong(text(request, "amount"));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        BigDecimal due = new CheckoutArea(server).due(tables.order(pay.get("oid").getAsString()));
        if (amount <= 0 || BigDecimal.valueOf(amount).compareTo(due.movePointRight(2)) > 0) {
            return mate("A6", "交易金额不正确", null);
        }
        List<Integer> digits = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            digits.add(i);
        }
        Collections.shuffle(digits);
        JsonObject trans = new JsonObject();
        trans.addProperty("sysOrderId", "SO" + server.nextId());
        trans.add("message", pay.get("message"));
        trans.addProperty("amount", amount);
        trans.addProperty("status", 0);
        JsonObject orders = new JsonObject();
        JsonArray keyboards = new JsonArray();
        for (int i = 0; i < 10; i++) {
            String order = String.format("%02d", 13 + i * 7);
            orders.addProperty(order, String.valueOf(digits.get(i)));
            JsonObject key = new JsonObject();
            key.addProperty("imgBase64", keyImage(digits.get(i)));
            key.addProperty("indexValue", String.valueOf(digits.get(i)));
            key.addProperty("order", order);
            keyboards.add(key);
        }
        trans.add("orders", orders);
        transactions().add(trans);
        JsonObject result = new JsonObject();
        result.add("keyboards", keyboards);
        result.add("sysOrderId", trans.get("sysOrderId"));
        result.addProperty("freeSignFree", "0");
        byte[] once = Base64.getEncoder().encode(result.toString().getBytes(StandardCharsets.UTF_8));
        JsonObject answer = mate("0000", "成功", new JsonPrimitive(Base64.getEncoder().encodeToString(once)));
        answer.addProperty("aesKey", Base64.getEncoder().encodeToString("session".getBytes(StandardCharsets.UTF_8)));
        return answer;
    }

    /** YK_002: the card and its PIN for an open transaction; the issuer declines unless approveNext was called. */
    private JsonObject pay(JsonObject request) {
        JsonObject trans = find("bankCardTrans", "sysOrderId", text(request, "sysOrderId"));
        if (trans == null) {
            return mate("A7", "交易不存在", null);
        }
        if (trans.get("status").getAsInt() != 0) {
            return mate("A8", "交易已结束", null);
        }
        trans.addProperty("status", 2);
        String track = "";
        try {
            track = JsonParser.parseString(text(request, "cardInfo")).getAsJsonObject().get("trkData").getAsString();
        } catch (RuntimeException e) {
            // no card read
        }
        JsonObject card = find("bankCards", "cardNo", track.split("[D=]")[0]);
        if (card == null) {
            return mate("14", "无效卡号", null);
        }
        StringBuilder pin = new StringBuilder();
        String typed = "0".equals(text(request, "passwordType")) ? text(request, "cardPassword") : "";
        for (int i = 0; i + 2 <= typed.length(); i += 2) {
            JsonElement digit = trans.getAsJsonObject("orders").get(typed.substring(i, i + 2));
            pin.append(digit == null ? "?" : digit.getAsString());
        }
        if (!pin.toString().equals(card.get("pin").getAsString())) {
            return mate("55", "密码错误", null);
        }
        if (!approveNext) {
            return mate("05", "交易被拒绝，请联系发卡行", null);
        }
        approveNext = false;
        trans.addProperty("status", 1);
        JsonObject pay = find("bankCardPays", "message", trans.get("message").getAsString());
        JsonObject order = tables.order(pay.get("oid").getAsString());
        BigDecimal amount = BigDecimal.valueOf(trans.get("amount").getAsLong()).movePointLeft(2);
        if (amount.compareTo(new CheckoutArea(server).due(order)) >= 0) {
            pay.addProperty("status", 1);
            Map<String, String> checkout = new HashMap<>();
            checkout.put("oid", order.get("oid").getAsString());
            checkout.put("other", "[{\"id\":" + PAY_WAY + ",\"num\":\"" + amount.toPlainString() + "\"}]");
            new CheckoutArea(server).handle("pos/order/pay", checkout, null);
        }
        String cardNo = card.get("cardNo").getAsString();
        JsonObject message = new JsonObject();
        message.addProperty("transactionType", "消费");
        message.add("amount", trans.get("amount"));
        message.addProperty("cardNo", cardNo.substring(0, 6) + "******" + cardNo.substring(cardNo.length() - 4));
        message.addProperty("dateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        message.add("issuingBank", card.get("bank"));
        message.addProperty("merchantId", text(request, "merchantCode"));
        message.add("merchantOrderId", order.get("oid"));
        message.add("sysOrderId", trans.get("sysOrderId"));
        JsonObject result = new JsonObject();
        result.add("message", message);
        return mate("0000", "交易成功", result);
    }

    // ---- helpers -------------------------------------------------------------------------------

    private static JsonObject mate(String code, String msg, JsonElement result) {
        JsonObject mate = new JsonObject();
        mate.addProperty("code", code);
        mate.addProperty("msg", msg);
        JsonObject answer = new JsonObject();
        answer.add("mate", mate);
        if (result != null) {
            answer.add("result", result);
        }
        return answer;
    }

    private boolean merchantKnown(String merchantCode) {
        JsonObject way = find("payments", "id", String.valueOf(PAY_WAY));
        return way != null && way.has("payConfig") && JsonParser.parseString(way.get("payConfig").getAsString())
                .getAsJsonObject().get("businessNum").getAsString().equals(merchantCode);
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /** Base64 of the SHA-1 of the text: the signature the SDK's signing gives (see DSSDKEncrypt). */
    private static String sha1(String text) {
        try {
            return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A key's picture: the digit in seven segments, as PNG, Base64 of its deflated Base64 (as the SDK unpacks it). */
    private static String keyImage(int digit) {
        int[] segments = {0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f};
        int[][] bars = {{4, 2, 12, 2}, {16, 4, 2, 12}, {16, 18, 2, 12}, {4, 30, 12, 2}, {2, 18, 2, 12}, {2, 4, 2, 12}, {4, 16, 12, 2}};
        BufferedImage image = new BufferedImage(20, 34, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 20, 34);
        g.setColor(Color.BLACK);
        for (int i = 0; i < 7; i++) {
            if ((segments[digit] >> i & 1) == 1) {
                g.fillRect(bars[i][0], bars[i][1], bars[i][2], bars[i][3]);
            }
        }
        g.dispose();
        try {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            Deflater deflater = new Deflater();
            deflater.setInput(Base64.getEncoder().encode(png.toByteArray()));
            deflater.finish();
            byte[] out = new byte[8192];
            int length = deflater.deflate(out);
            deflater.end();
            return Base64.getEncoder().encodeToString(java.util.Arrays.copyOf(out, length));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
