/*
 * Part of the stand-in for the shop's backend server (see ShopServer): one area's paths, working on the
 * server's one store. ShopServer keeps the token check, the envelope and the dispatch.
 */
package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

abstract class Area {

    final ShopServer server;

    Area(ShopServer server) {
        this.server = server;
    }

    JsonObject store() {
        return server.store();
    }

    /** The answer's data for a path of this area (normalized: lower case, single slashes), or null if it isn't one. */
    abstract JsonElement handle(String path, Map<String, String> p, Integer accountId);
}
