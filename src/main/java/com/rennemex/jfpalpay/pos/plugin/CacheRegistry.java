/*
 * Process-wide key-value store for objects kept between calls, such as class loaders. Every
 * instance would share the one static map, and access goes through a lazily created singleton.
 * Lookups and removals scan the entries with equals instead of hashing, and put never replaces an
 * existing key.
 */
package com.rennemex.jfpalpay.pos.plugin;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class CacheRegistry {

    private static CacheRegistry instance;//单例

    protected static Map<String, Object> cache = new HashMap<String, Object>();

    private CacheRegistry() {
    }

    public static synchronized CacheRegistry getInstance() {
        if (instance == null) {
            instance = new CacheRegistry();
        }

        return instance;
    }

    /**
     * Returns null both for a missing key and for a key stored with a null value. key must not be
     * null, because key.equals is called on it.
     */
    public Object get(String key) {
        Object result = null;
        for (Map.Entry<String, Object> entry : cache.entrySet()) {
            if (key.equals(entry.getKey())) {
                result = entry.getValue();
                break;
            }
        }

        return result;
    }

    /**
     * Removes at most one entry, the first one whose key equals the given key.
     */
    public void remove(Object key) {
        for (Iterator<Map.Entry<String, Object>> it = cache.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Object> item = it.next();
            if (key.equals(item.getKey())) {
                it.remove();
                break;
            }
        }
    }

    /**
     * Works as put-if-absent: put(a, x) followed by put(a, y) leaves x stored. To replace a value,
     * remove the key first.
     */
    public void put(String key, Object value) {

        boolean contrain = false;
        for (Map.Entry<String, Object> item : cache.entrySet()) {
            if (key.equals(item.getKey())) {
                contrain = true;
                break;
            }
        }
        if (!contrain) {
            cache.put(key, value);
        }
    }
}
