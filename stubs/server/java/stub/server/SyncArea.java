/*
 * Part of the stand-in for the shop's backend server (see ShopServer): the background sync that the app's
 * LocalBaseService / WebSocketManager / DatabaseManager / SQLManager run (jobs J14-J17), and the WebSocket.
 *
 * Versions: the store keeps, per shop, under "syncVersions" the versions that pos/order/showOrderList hands
 * out (tableVer, otherConfigVer, goodsConfigVer, inventoryVer, reservationVer, wechatPay, printerrorVer,
 * goodsLeastVer, takeOutVer, kitchenVer, switchVer). A change to the store raises the matching version:
 * other areas call  server.sync().bump(shopId, "tableVer")  (or "otherConfigVer", "inventoryVer", ...)
 * after changing tables/orders, configuration, inventory and so on. Raising tableVer, otherConfigVer or takeOutVer also
 * pushes {"type":<key>,"version":<n>} to the shop's logged-in sockets, as the real server does.
 * Goods: goodsChanged(shopId, gid) raises goodsConfigVer and marks the good changed at that version, so
 * pos/Goodsconfig/getGoodsListByGoodsVer hands it out; goodsReloaded(shopId) makes older versions re-fetch all.
 * Open tables: the store's "tableOrders" (entries {oid,status,tableId,person,...} with a shopId) are the
 * showOrderList's tableList.
 *
 * WebSocket: getWebsocketPath hands out ws://ws.shop-api.example/pos/socket (the app sends it through the
 * shop.server setting, i.e. to this server). The first frame must be {"cmd":"login","roomId","token"} with a
 * live token, answered {"type":"login","value":"success"}; a stale token gets "fail" and the socket is
 * closed. {"cmd":"changeTable","tableId"} names the table the app shows ("-1" in fast mode). Tests and other
 * areas push with pushTableVer / pushOrderTrolley / pushCloseTable; the last two reach only the sockets
 * showing that table, and those without a table (0: fast-mode and counter orders) the sockets in fast mode.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;

public class SyncArea extends Area {

    static final String SOCKET_PATH = "pos/socket";
    /** Goods per page of pos/goodsconfig/getGoodsList. */
    static final int GOODS_PAGE = 3;
    private static final String[] VERSIONS = {"tableVer", "otherConfigVer", "goodsConfigVer", "inventoryVer",
            "reservationVer", "wechatPay", "printerrorVer", "goodsLeastVer", "takeOutVer", "kitchenVer", "switchVer"};

    /** Open sockets; roomId is set once the login frame's token was accepted. */
    private final List<Socket> sockets = new ArrayList<>();

    SyncArea(ShopServer server) {
        super(server);
    }

    @Override
    JsonElement handle(String path, Map<String, String> p, Integer accountId) {
        switch (path) {
            case "pos/otherconfig/getwebsocketpath":
                JsonObject socket = new JsonObject();
                socket.addProperty("client", "ws://ws.shop-api.example/" + SOCKET_PATH);
                return socket;
            case "pos/order/showorderlist":
                return showOrderList(ShopServer.require(p, "shopId"), p);
            case "pos/otherconfig/getotherlist":
                return otherList(ShopServer.require(p, "shopId"), ShopServer.require(p, "type"), p.get("returnData"));
            case "pos/goodsconfig/getgoodslist":
                return goodsPage(ShopServer.require(p, "shopId"), p.getOrDefault("page", "1"));
            case "pos/goodsconfig/getgoodslistbygoodsver":
                return goodsSince(ShopServer.require(p, "shopId"), p.get("goodsVer"));
            case "pos/inventory/getlist":
                return list(rows("inventory", ShopServer.require(p, "shopId")));
            case "pos/otherconfig/getgoodsleast":
                JsonArray least = new JsonArray();
                for (JsonElement row : rows("inventory", ShopServer.require(p, "shopId"))) {
                    JsonObject inv = row.getAsJsonObject();
                    if (inv.get("goodsNum").getAsDouble() <= inv.get("goodsThreshold").getAsDouble()) {
                        least.add(inv);
                    }
                }
                return list(least);
            case "pos/otherconfig/getkitchen":
                return rows("kitchens", ShopServer.require(p, "shopId"));
            case "pos/otherconfig/getswitch":
                JsonObject switches = new JsonObject();
                switches.add("isKitchen", settings(ShopServer.require(p, "shopId")).get("isKitchen"));
                return switches;
            case "shop/printerror/getprinterrornum":
                int open = 0;
                for (JsonObject job : new PrintArea(server).jobsOf(ShopServer.require(p, "shopId"))) {
                    open += PrintArea.status(job) == PrintArea.FAILED ? 1 : 0;
                }
                return new JsonPrimitive(open);
            case "api/order/gettakeoutordernum":
                JsonArray counters = rows("takeOutCounters", ShopServer.require(p, "shopId"));
                if (counters.size() == 0) {
                    throw new ShopServer.ShopError(1004, "门店未开通外卖");
                }
                return counters.get(0);
            default:
                return null;
        }
    }

    // ---- what other areas and tests call --------------------------------------------------------

    /** Raises one of the shop's versions (see VERSIONS); tableVer and otherConfigVer are pushed to its sockets. */
    public int bump(Object shopId, String key) {
        synchronized (server) {
            JsonObject versions = versions(String.valueOf(shopId));
            if (!versions.has(key)) {
                throw new IllegalArgumentException("no such version: " + key);
            }
            int next = versions.get(key).getAsInt() + 1;
            versions.addProperty(key, next);
            if (key.equals("tableVer") || key.equals("otherConfigVer") || key.equals("takeOutVer")) {
                JsonObject frame = new JsonObject();
                frame.addProperty("type", key);
                frame.addProperty("version", String.valueOf(next));
                push(String.valueOf(shopId), null, frame);
            }
            return next;
        }
    }

    /** A good of the store was changed: raises goodsConfigVer and hands the good out to incremental fetches. */
    public void goodsChanged(Object shopId, int gid) {
        synchronized (server) {
            int ver = bump(shopId, "goodsConfigVer");
            for (JsonElement g : store().getAsJsonArray("goods")) {
                if (g.getAsJsonObject().get("id").getAsInt() == gid) {
                    g.getAsJsonObject().addProperty("ver", ver);
                }
            }
        }
    }

    /** The shop's goods were rebuilt: a terminal at an older goods version must fetch them all (recapture). */
    public void goodsReloaded(Object shopId) {
        synchronized (server) {
            versions(String.valueOf(shopId)).addProperty("goodsBaseVer", bump(shopId, "goodsConfigVer"));
        }
    }

    /** A new WeChat / self-service order came in for the shop (raises wechatPay). */
    public void wechatOrder(Object shopId) {
        bump(shopId, "wechatPay");
    }

    /** A printer failed a job: one more failed job in the print log (PrintArea), printerrorVer raised. */
    public void printFailed(Object shopId, String content) {
        PrintArea.failed(server, shopId, "", content);
    }

    /** A take-out event ("newOrder", "exceptOrder", "urgeOrder" or "cancelOrder"): its count and time move, takeOutVer is raised. */
    public void takeOut(Object shopId, String counter) {
        takeOut(shopId, counter, 1);
    }

    /** As takeOut(shopId, counter), by the given step: an order leaving the state moves its count down (TakeOutArea); "printOrderNum" has no time. */
    public void takeOut(Object shopId, String counter, int by) {
        synchronized (server) {
            JsonObject counters = rows("takeOutCounters", String.valueOf(shopId)).get(0).getAsJsonObject();
            counters.addProperty(counter, counters.get(counter).getAsInt() + by);
            if (counters.has(counter + "Time")) {
                counters.addProperty(counter + "Time", ShopServer.now());
            }
            bump(shopId, "takeOutVer");
        }
    }

    /** Pushes a table change {"type":"tableVer","version"} (raising tableVer) to the shop's sockets. */
    public void pushTableVer(Object shopId) {
        bump(shopId, "tableVer");
    }

    /** Pushes a cart change of a table ({"type":"updateOrderTrolley","tableId"}) to the sockets showing it. */
    public void pushOrderTrolley(Object shopId, Object tableId) {
        JsonObject frame = new JsonObject();
        frame.addProperty("type", "updateOrderTrolley");
        frame.addProperty("tableId", String.valueOf(tableId));
        push(String.valueOf(shopId), String.valueOf(tableId), frame);
    }

    /** Pushes that a table was closed ({"type":"closeTable","tableId"}) to the sockets showing it. */
    public void pushCloseTable(Object shopId, Object tableId) {
        JsonObject frame = new JsonObject();
        frame.addProperty("type", "closeTable");
        frame.addProperty("tableId", String.valueOf(tableId));
        push(String.valueOf(shopId), String.valueOf(tableId), frame);
    }

    /** How many sockets of the shop are logged in. */
    public int loggedIn(Object shopId) {
        synchronized (server) {
            int n = 0;
            for (Socket s : sockets) {
                n += String.valueOf(shopId).equals(s.roomId) ? 1 : 0;
            }
            return n;
        }
    }

    /** Closes every open socket "going away" (1001), as the server does when it shuts down. */
    public void closeSockets() {
        synchronized (server) {
            for (Socket s : new ArrayList<>(sockets)) {
                s.ws.close(1001, "server going away");
            }
            sockets.clear();
        }
    }

    // ---- WebSocket --------------------------------------------------------------------------------

    /** The answer to the app's WebSocket request: the upgrade, with a listener of its own. */
    MockResponse upgrade() {
        return new MockResponse().withWebSocketUpgrade(new Socket());
    }

    /** To the shop's logged-in sockets; with a table, only to those showing it (table 0 to those in fast mode). */
    private void push(String shopId, String tableId, JsonObject frame) {
        String shown = "0".equals(tableId) ? "-1" : tableId;
        synchronized (server) {
            for (Socket s : sockets) {
                if (shopId.equals(s.roomId) && (tableId == null || shown.equals(s.tableId))) {
                    s.ws.send(frame.toString());
                }
            }
        }
    }

    private final class Socket extends WebSocketListener {
        WebSocket ws;
        volatile String roomId;
        /** The table the app shows (changeTable), "-1" in fast mode. */
        volatile String tableId;

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            ws = webSocket;
            synchronized (server) {
                sockets.add(this);
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            JsonObject frame = JsonParser.parseString(text).getAsJsonObject();
            String cmd = frame.has("cmd") ? frame.get("cmd").getAsString() : "";
            if (cmd.equals("login")) {
                boolean ok = frame.has("token") && server.session(frame.get("token").getAsString()) != null;
                JsonObject answer = new JsonObject();
                answer.addProperty("type", "login");
                answer.addProperty("value", ok ? "success" : "fail");
                webSocket.send(answer.toString());
                if (ok) {
                    roomId = frame.get("roomId").getAsString();
                } else {
                    webSocket.close(1008, "token");
                }
            } else if (cmd.equals("changeTable") && frame.has("tableId")) {
                tableId = frame.get("tableId").getAsString();
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(code, reason);
            gone();
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            gone();
        }

        private void gone() {
            synchronized (server) {
                sockets.remove(this);
            }
        }
    }

    // ---- answers ----------------------------------------------------------------------------------

    private JsonObject showOrderList(String shopId, Map<String, String> p) {
        JsonObject data = new JsonObject();
        JsonObject versions = versions(shopId);
        data.add("tableList", rows("tableOrders", shopId));
        data.addProperty("tableUpdate", !versions.get("tableVer").getAsString().equals(p.get("tableVer")));
        for (String key : VERSIONS) {
            data.add(key, versions.get(key));
        }
        // the members' recharges (MemberArea), paid at once or by a payment provider later
        JsonArray recharges = new JsonArray();
        for (JsonElement r : rows("memberRecharges", shopId)) {
            JsonObject row = new JsonObject();
            row.add("serialId", r.getAsJsonObject().get("serialId"));
            row.add("status", r.getAsJsonObject().get("status"));
            recharges.add(row);
        }
        data.addProperty("rechargeUpdate", recharges.size() > 0);
        data.add("rechargeList", recharges);
        return data;
    }

    private JsonObject otherList(String shopId, String type, String returnData) {
        JsonObject channel = null;
        for (JsonElement c : rows("channels", shopId)) {
            if (c.getAsJsonObject().get("id").getAsString().equals(type)) {
                channel = c.getAsJsonObject();
            }
        }
        JsonObject data = new JsonObject();
        if (channel != null) {
            data.add("channel", channel);
        }
        if ("channel".equals(returnData)) {
            return data;
        }
        data.add("area", rows("areas", shopId));
        data.add("table", rows("tables", shopId));
        JsonObject categoryArr = new JsonObject();
        categoryArr.add("category", rows("categories", shopId));
        JsonArray goodsCategory = new JsonArray();
        JsonArray goodsAttr = new JsonArray();
        for (JsonElement g : rows("goods", shopId)) {
            JsonObject good = g.getAsJsonObject();
            for (JsonElement cid : good.getAsJsonArray("categoryIds")) {
                JsonObject link = new JsonObject();
                link.add("cid", cid);
                link.add("gid", good.get("id"));
                goodsCategory.add(link);
            }
            for (JsonElement rid : good.getAsJsonArray("radioIds")) {
                JsonObject link = new JsonObject();
                link.addProperty("id", goodsAttr.size() + 1);
                link.add("attrId", rid);
                link.add("gid", good.get("id"));
                goodsAttr.add(link);
            }
        }
        categoryArr.add("goodsCategory", goodsCategory);
        data.add("categoryArr", categoryArr);
        JsonObject packageArr = new JsonObject();
        JsonArray packages = new JsonArray();
        JsonArray tags = new JsonArray();
        JsonArray packageGoods = new JsonArray();
        for (JsonElement pk : rows("packages", shopId)) {
            JsonObject pack = pk.getAsJsonObject().deepCopy();
            for (JsonElement t : pack.remove("tags").getAsJsonArray()) {
                JsonObject tag = t.getAsJsonObject().deepCopy();
                tag.add("packageId", pack.get("id"));
                for (JsonElement pg : tag.remove("goods").getAsJsonArray()) {
                    JsonObject row = pg.getAsJsonObject().deepCopy();
                    row.add("packageId", pack.get("id"));
                    row.add("packageTagId", tag.get("id"));
                    packageGoods.add(row);
                }
                tags.add(tag);
            }
            packages.add(pack);
        }
        packageArr.add("package", packages);
        packageArr.add("packageTag", tags);
        packageArr.add("packageGoods", packageGoods);
        data.add("packageArr", packageArr);
        JsonObject radio = new JsonObject();
        radio.add("goodsRadio", rows("flavours", shopId));
        radio.add("goodsAttr", goodsAttr);
        data.add("radio", radio);
        data.add("returnGoodsReason", rows("returnReasons", shopId));
        data.add("payment", store().getAsJsonArray("payments"));
        data.add("reserveConfig", rows("reserveConfigs", shopId));
        data.add("printer", rows("printers", shopId));
        data.add("weighGoods", rows("weighGoods", shopId));
        JsonObject settings = settings(shopId);
        for (String key : new String[]{"tableNumSwitch", "pointSwitch", "pointUseMode", "pointRate", "chargeStatus",
                "validateConfig"}) {
            if (settings.has(key)) {
                data.add(key, settings.get(key));
            }
        }
        if (settings.has("counterCheckoutReason")) {
            // the app keeps this one as the JSON text it came in
            data.addProperty("counterCheckoutReason", settings.get("counterCheckoutReason").toString());
        }
        return data;
    }

    private JsonObject goodsPage(String shopId, String page) {
        JsonArray all = rows("goods", shopId);
        int pages = Math.max(1, (all.size() + GOODS_PAGE - 1) / GOODS_PAGE);
        int n;
        try {
            n = Integer.parseInt(page);
        } catch (NumberFormatException e) {
            throw new ShopServer.ShopError(1000, "页码不正确");
        }
        if (n < 1 || n > pages) {
            throw new ShopServer.ShopError(1000, "页码不正确");
        }
        JsonArray list = new JsonArray();
        for (int i = (n - 1) * GOODS_PAGE; i < Math.min(all.size(), n * GOODS_PAGE); i++) {
            list.add(good(all.get(i).getAsJsonObject()));
        }
        JsonObject data = new JsonObject();
        data.addProperty("page", n);
        data.addProperty("total", pages); // the app counts pages with it
        data.add("list", list);
        return data;
    }

    private JsonObject goodsSince(String shopId, String goodsVer) {
        JsonObject versions = versions(shopId);
        int since;
        try {
            since = Integer.parseInt(goodsVer);
        } catch (NumberFormatException e) {
            since = -1;
        }
        JsonObject data = new JsonObject();
        JsonArray list = new JsonArray();
        boolean recapture = since < versions.get("goodsBaseVer").getAsInt() || since > versions.get("goodsConfigVer").getAsInt();
        data.addProperty("recapture", recapture);
        if (!recapture) {
            for (JsonElement g : rows("goods", shopId)) {
                if (g.getAsJsonObject().has("ver") && g.getAsJsonObject().get("ver").getAsInt() > since) {
                    list.add(good(g.getAsJsonObject()));
                }
            }
        }
        data.add("list", list);
        return data;
    }

    // ---- store helpers ----------------------------------------------------------------------------

    /** A good as the app's shop_goods rows take it (the store's own link lists left out). */
    private static JsonObject good(JsonObject stored) {
        JsonObject good = stored.deepCopy();
        good.remove("categoryIds");
        good.remove("radioIds");
        good.remove("ver");
        return good;
    }

    private JsonObject versions(String shopId) {
        if (!store().has("syncVersions")) {
            store().add("syncVersions", new JsonObject());
        }
        JsonObject all = store().getAsJsonObject("syncVersions");
        if (!all.has(shopId)) {
            JsonObject versions = new JsonObject();
            for (String key : VERSIONS) {
                versions.addProperty(key, 1);
            }
            versions.addProperty("goodsBaseVer", 1);
            all.add(shopId, versions);
        }
        return all.getAsJsonObject(shopId);
    }

    private JsonObject settings(String shopId) {
        JsonArray rows = rows("shopSettings", shopId);
        return rows.size() > 0 ? rows.get(0).getAsJsonObject() : new JsonObject();
    }

    /** The rows of a store list that belong to the shop. */
    private JsonArray rows(String key, String shopId) {
        JsonArray out = new JsonArray();
        if (store().has(key)) {
            for (JsonElement e : store().getAsJsonArray(key)) {
                if (e.getAsJsonObject().get("shopId").getAsString().equals(shopId)) {
                    out.add(e);
                }
            }
        }
        return out;
    }

    private static JsonObject list(JsonArray list) {
        JsonObject data = new JsonObject();
        data.add("list", list);
        return data;
    }
}
