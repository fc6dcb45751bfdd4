package com.tornerel.tax.device;

import java.util.concurrent.ConcurrentHashMap;

/** Values the SDK keeps for the analytics payload while it runs. */
public class PreferenceStore {
    public static final PreferenceStore instance = new PreferenceStore();
    public final ConcurrentHashMap<String, Object> values = new ConcurrentHashMap<>();

    public static PreferenceStore getInstance() {
        return instance;
    }

    public Object getValue(String key) {
        return key == null ? null : values.get(key);
    }
}
