package com.garvanex.update;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app store's answer to an update check, as handed to UpdateListener.onCheckUpdateResult.
 * Text that is not a JSON object (or null) gives an empty object.
 */
public class AppJson {

    private final String json;

    private final JSONObject data;

    public AppJson(String json) {
        this.json = json;
        JSONObject parsed;
        try {
            // Null and invalid text both give an empty object, so getData never returns null.
            parsed = json == null ? new JSONObject() : new JSONObject(json);
        } catch (JSONException e) {
            parsed = new JSONObject();
        }
        this.data = parsed;
    }

    /** The parsed answer. */
    public JSONObject getData() {
        return data;
    }

    @Override
    public String toString() {
        // Returns the raw text, null included, not the parsed object.
        return json;
    }
}
