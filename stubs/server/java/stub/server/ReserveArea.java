/*
 * Part of the stand-in for the shop's backend server (see ShopServer): reservations (jobs J50-J53), over
 * the store's "reservations".
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public class ReserveArea extends Area {

    ReserveArea(ShopServer server) {
        super(server);
    }

    @Override
    JsonElement handle(String path, Map<String, String> p, Integer accountId) {
        switch (path) {
            case "pos/reserve/displayreservelist":
                return reservations(ShopServer.require(p, "shopId"));
            default:
                return null;
        }
    }

    /** The shop's reservations still to come (status 1 or 5), as pos/Reserve/displayReserveList lists them. */
    private JsonArray reservations(String shopId) {
        JsonArray list = new JsonArray();
        if (store().has("reservations")) {
            for (JsonElement r : store().getAsJsonArray("reservations")) {
                JsonObject reserve = r.getAsJsonObject();
                int status = reserve.get("status").getAsInt();
                if (reserve.get("shopId").getAsString().equals(shopId) && (status == 1 || status == 5)) {
                    list.add(reserve.deepCopy());
                }
            }
        }
        return list;
    }
}
