/*
 * Part of the stand-in for the shop's backend server (see ShopServer): one area's paths, working on the
 * server's one store. ShopServer keeps the token check, the envelope and the dispatch.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;

abstract class Area {

    final ShopServer server;

    Area(ShopServer server) {
        this.server = server;
    }

    JsonObject store() {
        return server.store();
    }

    /** A list of the store, made (empty) when the store has none yet. */
    JsonArray list(String key) {
        if (!store().has(key)) {
            store().add(key, new JsonArray());
        }
        return store().getAsJsonArray(key);
    }

    /** The entry of a list of the store whose field holds this value, or null. */
    JsonObject find(String key, String field, String value) {
        for (JsonElement e : list(key)) {
            if (e.getAsJsonObject().get(field).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Money as the answers give it: two decimals. */
    static String money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** A decimal field of an object, 0 when it has none. */
    static BigDecimal decimal(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsBigDecimal() : BigDecimal.ZERO;
    }

    /** The answer's data for a path of this area (normalized: lower case, single slashes), or null if it isn't one. */
    abstract JsonElement handle(String path, Map<String, String> p, Integer accountId);
}
