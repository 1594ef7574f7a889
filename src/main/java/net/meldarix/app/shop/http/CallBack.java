/*
 * Receives a request's data object and method name, or null on failure.
 */
package net.meldarix.app.shop.http;

import org.json.JSONObject;

public interface CallBack {
    void back(JSONObject object, String method);
}
