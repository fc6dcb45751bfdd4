/*
 * Holds one shared String-to-Object map, created on the first getInstance call.
 */
package com.tornerel.tax.k.diskcache;

import java.util.concurrent.ConcurrentHashMap;

public class MemoryCache {
    public static MemoryCache instance = null;

    public ConcurrentHashMap<String, Object> cache =
            new ConcurrentHashMap<>();

    public static MemoryCache getInstance() {
        if (instance == null) {
            instance = new MemoryCache();
        }
        return instance;
    }

    /**
     * Exceptions from put are printed and swallowed; for example, ConcurrentHashMap rejects a null
     * key or value with NullPointerException.
     */
    public void put(String key, Object value) {
        try {
            cache.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
