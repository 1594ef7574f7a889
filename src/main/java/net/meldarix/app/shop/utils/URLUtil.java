/*
 * parse cuts the trimmed address at the first '?' into base and query. It drops any '#' fragment
 * from the query and splits the rest on '&' into pairs decoded as UTF-8. A null address gives an
 * entity with both fields null.
 */
package net.meldarix.app.shop.utils;

import java.net.URLDecoder;
import java.util.HashMap;

/**
 * Splits a web address into its base and its query parameters.
 */
public class URLUtil {

    public static class URLEntity {
        private String baseUrl;
        private HashMap<String, String> urlParams;

        /** The query parameters, or null when the address has none. */
        public HashMap<String, String> getUrlParams() {
            return urlParams;
        }
    }

    public static URLEntity parse(String url) {
        URLEntity entity = new URLEntity();
        if (url == null) {
            return entity;
        }
        // Limit 2 keeps later '?' in the query: "a?b=1?2" gives base "a" and b = "1?2".
        String[] parts = url.trim().split("\\?", 2);
        entity.baseUrl = parts[0];
        if (parts.length < 2 || parts[1].isEmpty()) {
            return entity;
        }
        entity.urlParams = new HashMap<>();
        for (String pair : parts[1].split("#", 2)[0].split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            String[] kv = pair.split("=", 2);
            // A key without '=' maps to ""; a repeated key keeps its last value.
            entity.urlParams.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
        }
        return entity;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }
}
