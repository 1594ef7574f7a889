/*
 * Stand-in for the shop's backend server, which can't be had here. It serves the paths that the app's
 * jobs call, on 127.0.0.1 at a free port, from an in-memory store seeded from stubs/server/seed.json.
 * Every answer is computed from the request and the store, in the envelope the app parses:
 * {"time", "method", "data"} or {"time", "error": {"code", "message"}}.
 * A login hands out a token that later calls must carry (param or header "accessToken"/"token");
 * a missing or stale token answers code 1002.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

public class ShopServer extends Dispatcher {

    /** Paths that answer without a token. */
    private static final String[] OPEN_PATHS = {"shop/entry/login", "pos/version/apk", "shop/entry/sendcode",
            "shop/entry/doforgot", "shop/account/sendcode", "shop/account/register",
            // the brand images are uploaded without a token (RegisterBrandModel.uploadImage)
            "shop/image/uploadimagejson",
            // a member's coupon page, which the member's QR code names (CouponwriteModel sends shop and brand, no token)
            "api/coupon/membercoupon"};

    private final MockWebServer web = new MockWebServer();
    private final JsonObject store;
    /** token -> account id */
    private final Map<String, Integer> tokens = new HashMap<>();
    /** mobile -> last verification code sent */
    private final Map<String, String> codes = new HashMap<>();
    private int nextId = 1000;
    /** Each area's paths, in a class of its own beside this one, working on the one store. */
    private final List<Area> areas = new ArrayList<>();
    /** token -> the shop the session works in (the last shopId it named: calls like showOrderList name none) */
    private final Map<String, String> sessionShops = new HashMap<>();
    private final SyncArea sync;
    private final BankCardArea bankCard;
    /** While down, every connection is dropped at once, as if the server went away. */
    private volatile boolean down;

    public ShopServer() throws IOException {
        this(Paths.get(System.getProperty("user.dir"), "stubs", "server", "seed.json").toString());
    }

    public ShopServer(String seedFile) throws IOException {
        store = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8))
                .getAsJsonObject();
        store.add("shifts", new JsonArray());
        web.setDispatcher(this);
        areas.add(sync = new SyncArea(this));
        areas.add(new MemberArea(this));
        areas.add(new TableArea(this));
        areas.add(new TakeOutArea(this));
        areas.add(new ReserveArea(this));
        areas.add(0, new CheckoutArea(this)); // first: it adds checkout's amounts to the table area's bill
        areas.add(new OrderingArea(this));
        areas.add(new PrepayArea(this));
        areas.add(0, new CouponArea(this)); // before checkout: it adds the order's coupons to checkout's bill
        areas.add(new HistoryArea(this));
        areas.add(new PrintArea(this));
        areas.add(bankCard = new BankCardArea(this));
    }

    /** The bank-card area and the card acquirer behind it (see BankCardArea). */
    public BankCardArea bankCard() {
        return bankCard;
    }

    /** The sync area: versions, WebSocket pushes and the sync's events (see SyncArea). */
    public SyncArea sync() {
        return sync;
    }

    /**
     * Takes the server away (open sockets are closed "going away", new connections drop at once) or brings it
     * back with the same store and sessions.
     */
    public void setDown(boolean down) {
        this.down = down;
        if (down) {
            sync.closeSockets();
        }
    }

    /** The account id of a live token, or null. */
    synchronized Integer session(String token) {
        return tokens.get(token);
    }

    /** A new id for something the store makes. */
    synchronized int nextId() {
        return nextId++;
    }

    /** Starts on 127.0.0.1 at a free port; returns the base URL, e.g. http://127.0.0.1:41234/ */
    public String start() throws IOException {
        web.start(InetAddress.getByName("127.0.0.1"), 0);
        return url();
    }

    public String url() {
        return "http://127.0.0.1:" + web.getPort() + "/";
    }

    public void stop() throws IOException {
        web.shutdown();
    }

    /** The verification code last "sent by SMS" to a mobile number (what the user would read off the phone). */
    public synchronized String codeSentTo(String mobile) {
        return codes.get(mobile);
    }

    /** How many requests have come in. */
    public int requestCount() {
        return web.getRequestCount();
    }

    public synchronized JsonObject store() {
        return store;
    }

    @Override
    public MockResponse peek() {
        // MockWebServer asks this of a new connection: while down it drops at once
        return down ? new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START) : super.peek();
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        if (down) {
            return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST); // a kept-alive connection
        }
        String target = request.getPath();
        int q = target.indexOf('?');
        String path = normalize(q < 0 ? target : target.substring(0, q));
        Map<String, String> params = new HashMap<>();
        if (q >= 0) {
            parseForm(target.substring(q + 1), params);
        }
        parseBody(request, params);
        String token = first(params.get("accessToken"), params.get("token"), request.getHeader("accessToken"),
                request.getHeader("token"));
        Integer accountId = token == null ? null : tokens.get(token);
        if (path.equals(SyncArea.SOCKET_PATH)) {
            return sync.upgrade(); // the token comes in the socket's login frame
        }
        if (path.startsWith("pay/qr/")) {
            return qrPicture(path); // the picture the app loads (Glide) carries no token
        }
        if (accountId != null && params.containsKey("shopId")) {
            sessionShops.put(token, params.get("shopId"));
        } else if (accountId != null && sessionShops.containsKey(token)) {
            params.put("shopId", sessionShops.get(token));
        }
        JsonObject acquired = bankCard.acquire(path, params); // the card acquirer's host: no token, its own answers
        if (acquired != null) {
            return json(acquired);
        }
        boolean open = false;
        for (String p : OPEN_PATHS) {
            open |= p.equals(path);
        }
        if (!open && accountId == null) {
            return error(1002, "登录已过期，请重新登录");
        }
        try {
            JsonElement data = handle(path, params, accountId);
            if (data == null) {
                return new MockResponse().setResponseCode(404).setBody("no such path: " + path);
            }
            return answer(path, data);
        } catch (ShopError e) {
            return error(e.code, e.getMessage());
        }
    }

    private JsonElement handle(String path, Map<String, String> p, Integer accountId) {
        switch (path) {
            case "pos/version/apk":
                JsonObject version = store.getAsJsonObject("version").deepCopy();
                version.addProperty("url", url() + version.get("url").getAsString());
                return version;
            case "shop/entry/login":
                return login(p);
            case "shop/entry/sendcode":
            case "shop/account/sendcode":
                String mobile = require(p, "mobile");
                String code = String.format(Locale.ROOT, "%06d", (mobile.hashCode() & 0x7fffffff) % 1000000);
                codes.put(mobile, code);
                return ok();
            case "shop/entry/doforgot":
                JsonObject account = accountByMobile(require(p, "mobile"));
                if (account == null) {
                    throw new ShopError(1001, "该手机号未注册");
                }
                checkCode(p);
                account.addProperty("password", require(p, "password"));
                return ok();
            case "shop/account/register":
                return register(p);
            case "pos/account/dochangepassword":
                JsonObject me = account(accountId);
                if (!me.get("password").getAsString().equals(require(p, "oldPassword"))) {
                    throw new ShopError(1003, "原密码错误");
                }
                me.addProperty("password", require(p, "newPassword"));
                return ok();
            case "api/push/registershopdevice":
            case "api/push/deregistershopdevice":
                return shopDevice(path.startsWith("api/push/register"), p, accountId);
            case "shop/image/uploadimagejson":
                // the file part arrives as its file name (parseBody)
                String file = require(p, "file");
                JsonObject image = new JsonObject();
                image.addProperty("relativeName", "upload/" + p.getOrDefault("type", "image") + "/" + (nextId++) + "/" + file);
                return image;
            case "shop/brand/addbrand":
                return addBrand(p, accountId);
            case "pos/changeshifts/getauth":
                return new JsonPrimitive(openShift(require(p, "shopId")) == null ? 2 : 1);
            case "pos/changeshifts/startshifts":
                return startShift(p, accountId);
            case "pos/changeshifts/getshiftsdetail":
                return shiftDetail(require(p, "shopId"));
            case "pos/changeshifts/endshifts":
                JsonObject shift = openShift(require(p, "shopId"));
                if (shift == null) {
                    throw new ShopError(1004, "当前没有进行中的班次");
                }
                shift.addProperty("status", 2);
                shift.addProperty("nextShift", p.getOrDefault("shift", ""));
                shift.addProperty("endTime", now());
                return ok();
            default:
                for (Area area : areas) {
                    JsonElement data = area.handle(path, p, accountId);
                    if (data != null) {
                        return data;
                    }
                }
                return null;
        }
    }

    private JsonObject login(Map<String, String> p) {
        JsonObject account = accountByMobile(require(p, "mobile"));
        if (account == null || !account.get("password").getAsString().equals(p.get("password"))) {
            throw new ShopError(1001, "账号或密码错误");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account.get("id").getAsInt());
        JsonObject data = new JsonObject();
        data.addProperty("sdKey", "sd" + token.substring(0, 8));
        data.addProperty("accessToken", token);
        data.addProperty("cdnBaseUrl", url() + store.get("cdnBaseUrl").getAsString());
        JsonObject upload = new JsonObject();
        upload.addProperty("pic", "");
        upload.addProperty("picSmall", "_s");
        upload.addProperty("picMiddle", "_m");
        data.add("uploadPic", upload);
        JsonObject user = new JsonObject();
        user.add("id", account.get("id"));
        user.add("name", account.get("name"));
        user.add("mobile", account.get("mobile"));
        data.add("user", user);
        JsonObject shopList = new JsonObject();
        shopList.add("noBrand", shops(account.getAsJsonArray("noBrand")));
        JsonArray brands = new JsonArray();
        for (JsonElement b : account.getAsJsonArray("brands")) {
            JsonObject brand = new JsonObject();
            brand.add("id", b.getAsJsonObject().get("id"));
            brand.add("name", b.getAsJsonObject().get("name"));
            brand.add("status", b.getAsJsonObject().get("status"));
            brand.add("direct", shops(b.getAsJsonObject().getAsJsonArray("direct")));
            brand.add("franchise", shops(b.getAsJsonObject().getAsJsonArray("franchise")));
            brands.add(brand);
        }
        shopList.add("brand", brands);
        data.add("shopList", shopList);
        return data;
    }

    private JsonObject register(Map<String, String> p) {
        String mobile = require(p, "mobile");
        if (accountByMobile(mobile) != null) {
            throw new ShopError(1005, "该手机号已注册");
        }
        checkCode(p);
        JsonObject account = new JsonObject();
        account.addProperty("id", nextId++);
        account.addProperty("name", p.getOrDefault("name", mobile));
        account.addProperty("mobile", mobile);
        account.addProperty("password", require(p, "password"));
        account.add("brands", new JsonArray());
        account.add("noBrand", new JsonArray());
        store.getAsJsonArray("accounts").add(account);
        JsonObject data = new JsonObject();
        data.add("id", account.get("id"));
        return data;
    }

    /**
     * The push devices (JPush registration id and type) registered for the signed-in account's shops
     * (the app's request names no shop, only the token): registering adds the device (once),
     * deregistering removes it; both answer the account's devices.
     */
    private JsonArray shopDevice(boolean register, Map<String, String> p, Integer accountId) {
        JsonArray devices = sync.list("devices");
        String rid = p.getOrDefault("rid", "");
        String type = p.getOrDefault("type", "");
        for (int i = devices.size() - 1; i >= 0; i--) {
            JsonObject d = devices.get(i).getAsJsonObject();
            if (d.get("accountId").getAsInt() == accountId && d.get("rid").getAsString().equals(rid)
                    && d.get("type").getAsString().equals(type)) {
                devices.remove(i);
            }
        }
        if (register) {
            JsonObject device = new JsonObject();
            device.addProperty("accountId", accountId);
            device.addProperty("rid", rid);
            device.addProperty("type", type);
            devices.add(device);
        }
        JsonArray mine = new JsonArray();
        for (JsonElement d : devices) {
            if (d.getAsJsonObject().get("accountId").getAsInt() == accountId) {
                mine.add(d.deepCopy());
            }
        }
        return mine;
    }

    private JsonObject addBrand(Map<String, String> p, Integer accountId) {
        JsonObject brand = new JsonObject();
        brand.addProperty("id", nextId++);
        brand.addProperty("name", require(p, "name"));
        brand.addProperty("status", 1);
        brand.addProperty("logoImage", p.getOrDefault("logoImage", ""));
        brand.addProperty("license", p.getOrDefault("license", ""));
        brand.add("direct", new JsonArray());
        brand.add("franchise", new JsonArray());
        account(accountId).getAsJsonArray("brands").add(brand);
        JsonObject data = new JsonObject();
        data.add("id", brand.get("id"));
        return data;
    }

    private JsonElement startShift(Map<String, String> p, Integer accountId) {
        String shopId = require(p, "shopId");
        if (openShift(shopId) != null) {
            throw new ShopError(1004, "已有进行中的班次");
        }
        double pettyCash;
        try {
            pettyCash = Double.parseDouble(require(p, "pettyCash"));
        } catch (NumberFormatException e) {
            throw new ShopError(1000, "备用金格式不正确");
        }
        JsonObject shift = new JsonObject();
        shift.addProperty("id", nextId++);
        shift.addProperty("shopId", shopId);
        shift.addProperty("name", account(accountId).get("name").getAsString());
        shift.addProperty("pettyCash", pettyCash);
        shift.addProperty("getTime", now());
        shift.addProperty("status", 1);
        store.getAsJsonArray("shifts").add(shift);
        return ok();
    }

    private JsonObject shiftDetail(String shopId) {
        JsonObject shift = openShift(shopId);
        if (shift == null) {
            throw new ShopError(1004, "当前没有进行中的班次");
        }
        // the shop's orders since the shift began: all count as opened (开台数); paid (status 4) and on
        // credit (挂账, 6) ones are settled, their price, service fee (chargePrice) and payments summed
        JsonArray storePayments = store.getAsJsonArray("payments");
        BigDecimal[] paid = new BigDecimal[storePayments.size()];
        Arrays.fill(paid, BigDecimal.ZERO);
        BigDecimal income = BigDecimal.ZERO;
        BigDecimal charge = BigDecimal.ZERO;
        int all = 0;
        int paidNum = 0;
        int holdNum = 0;
        JsonArray orders = store.has("orders") ? store.getAsJsonArray("orders") : new JsonArray();
        for (JsonElement o : orders) {
            JsonObject order = o.getAsJsonObject();
            if (!order.get("shopId").getAsString().equals(shopId)
                    || order.get("createTime").getAsLong() < shift.get("getTime").getAsLong()) {
                continue;
            }
            all++;
            int status = order.get("status").getAsInt();
            if (status != 4 && status != 6) {
                continue;
            }
            paidNum += status == 4 ? 1 : 0;
            holdNum += status == 6 ? 1 : 0;
            income = income.add(order.get("price").getAsBigDecimal());
            charge = charge.add(order.has("chargePrice") ? order.get("chargePrice").getAsBigDecimal() : BigDecimal.ZERO);
            for (JsonElement pe : order.has("payments") ? order.getAsJsonArray("payments") : new JsonArray()) {
                JsonObject pay = pe.getAsJsonObject();
                for (int i = 0; i < paid.length; i++) {
                    JsonObject method = storePayments.get(i).getAsJsonObject();
                    if (pay.has("paymentId") ? pay.get("paymentId").getAsInt() == method.get("id").getAsInt()
                            : pay.get("name").getAsString().equals(method.get("name").getAsString())) {
                        paid[i] = paid[i].add(pay.get("price").getAsBigDecimal());
                    }
                }
            }
        }
        JsonObject data = new JsonObject();
        // the app reads the shift's totals inside orderSummary (ShiftActivity, PrinterManager)
        JsonObject summary = new JsonObject();
        summary.add("pettyCash", shift.get("pettyCash"));
        summary.addProperty("totalIncome", income);
        summary.addProperty("chargeIncome", charge);
        summary.addProperty("havePayNum", paidNum);
        summary.addProperty("holdNum", holdNum);
        summary.addProperty("allNum", all);
        summary.add("getTime", shift.get("getTime"));
        data.add("orderSummary", summary);
        JsonArray payments = new JsonArray();
        for (int i = 0; i < paid.length; i++) {
            JsonObject row = new JsonObject();
            row.add("name", storePayments.get(i).getAsJsonObject().get("name"));
            row.addProperty("price", paid[i]);
            payments.add(row);
        }
        data.add("paymentSummary", payments);
        // the shop's named shifts (早班, 晚班 ...), one of which the next staff takes over
        JsonArray list = store.getAsJsonArray("shiftNames").deepCopy();
        data.add("shiftsList", list);
        return data;
    }

    /**
     * pay/qr/<serialId>.png, the address a QR payment (CheckoutArea) or recharge (MemberArea) hands out: a PNG
     * of the QR code of the payment's own address (<server>/pay/<serialId>), which the customer scans.
     */
    private MockResponse qrPicture(String path) {
        for (String key : new String[]{"onlinePays", "memberRecharges"}) {
            for (JsonElement e : sync.list(key)) {
                String serialId = e.getAsJsonObject().get("serialId").getAsString();
                if (path.equals(normalize("pay/qr/" + serialId + ".png"))) {
                    try {
                        BitMatrix code = new QRCodeWriter().encode(url() + "pay/" + serialId, BarcodeFormat.QR_CODE, 240, 240);
                        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
                        for (int y = 0; y < 240; y++) {
                            for (int x = 0; x < 240; x++) {
                                image.setRGB(x, y, code.get(x, y) ? 0x000000 : 0xffffff);
                            }
                        }
                        Buffer png = new Buffer();
                        ImageIO.write(image, "png", png.outputStream());
                        return new MockResponse().setHeader("Content-Type", "image/png").setBody(png);
                    } catch (WriterException | IOException ex) {
                        throw new IllegalStateException(ex);
                    }
                }
            }
        }
        return new MockResponse().setResponseCode(404).setBody("no such payment: " + path);
    }

    // ---- store helpers -------------------------------------------------------------------------

    private JsonArray shops(JsonArray ids) {
        JsonArray out = new JsonArray();
        for (JsonElement id : ids) {
            for (JsonElement shop : store.getAsJsonArray("shops")) {
                if (shop.getAsJsonObject().get("id").getAsInt() == id.getAsInt()) {
                    out.add(shop.deepCopy());
                }
            }
        }
        return out;
    }

    private JsonObject accountByMobile(String mobile) {
        for (JsonElement a : store.getAsJsonArray("accounts")) {
            if (a.getAsJsonObject().get("mobile").getAsString().equals(mobile)) {
                return a.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject account(Integer id) {
        for (JsonElement a : store.getAsJsonArray("accounts")) {
            if (a.getAsJsonObject().get("id").getAsInt() == id) {
                return a.getAsJsonObject();
            }
        }
        throw new ShopError(1002, "登录已过期，请重新登录");
    }

    private JsonObject openShift(String shopId) {
        for (JsonElement s : store.getAsJsonArray("shifts")) {
            JsonObject shift = s.getAsJsonObject();
            if (shift.get("shopId").getAsString().equals(shopId) && shift.get("status").getAsInt() == 1) {
                return shift;
            }
        }
        return null;
    }

    private void checkCode(Map<String, String> p) {
        String sent = codes.get(require(p, "mobile"));
        if (sent == null || !sent.equals(p.get("code"))) {
            throw new ShopError(1006, "验证码错误");
        }
    }

    // ---- protocol ------------------------------------------------------------------------------

    /** Lower case, no repeated or leading slashes: callers vary in both. */
    static String normalize(String path) {
        return path.replaceAll("/+", "/").replaceAll("^/|/$", "").toLowerCase(Locale.ROOT);
    }

    private static void parseBody(RecordedRequest request, Map<String, String> params) {
        String body = request.getBody().readUtf8();
        if (body.isEmpty()) {
            return;
        }
        String type = request.getHeader("Content-Type");
        if (body.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                params.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            }
        } else if (type != null && type.startsWith("multipart/")) {
            // form fields of a multipart body: name="x" followed by a blank line and the value
            for (String part : body.split("--[^\r\n]+\r?\n")) {
                java.util.regex.Matcher m = java.util.regex.Pattern
                        .compile("name=\"([^\"]+)\"(; filename=\"([^\"]*)\")?\r?\n(?:[^\r\n]+\r?\n)*\r?\n([^\r\n]*)").matcher(part);
                if (m.find()) {
                    // a file part is kept as its file name
                    params.put(m.group(1), m.group(2) == null ? m.group(4) : m.group(3));
                }
            }
        } else {
            parseForm(body, params);
        }
    }

    private static void parseForm(String form, Map<String, String> params) {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (Exception e) {
                    params.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
    }

    static String require(Map<String, String> p, String name) {
        String value = p.get(name);
        if (value == null || value.isEmpty()) {
            throw new ShopError(1000, "缺少参数 " + name);
        }
        return value;
    }

    private static String first(String... values) {
        for (String v : values) {
            if (v != null && !v.isEmpty()) {
                return v;
            }
        }
        return null;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static MockResponse answer(String method, JsonElement data) {
        JsonObject body = new JsonObject();
        body.addProperty("time", now());
        body.addProperty("method", method);
        body.add("data", data);
        return json(body);
    }

    private static MockResponse error(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject body = new JsonObject();
        body.addProperty("time", now());
        body.add("error", error);
        return json(body);
    }

    private static MockResponse json(JsonObject body) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString());
    }

    static JsonElement ok() {
        return new JsonPrimitive(true);
    }

    static final class ShopError extends RuntimeException {
        final int code;

        ShopError(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
