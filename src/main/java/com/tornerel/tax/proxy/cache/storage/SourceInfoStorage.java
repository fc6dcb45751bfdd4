package com.tornerel.tax.proxy.cache.storage;

import android.content.Context;
import android.content.SharedPreferences;

/** The length of each cached source, kept in preferences, to tell a complete file from a partial one. */
public class SourceInfoStorage {
    public final SharedPreferences prefs;

    public SourceInfoStorage(Context context) {
        prefs = context.getSharedPreferences("tornerel_video_cache", Context.MODE_PRIVATE);
    }

    public long getLength(String url) {
        return prefs.getLong(url, -1L);
    }

    public void putLength(String url, long length) {
        prefs.edit().putLong(url, length).apply();
    }
}
