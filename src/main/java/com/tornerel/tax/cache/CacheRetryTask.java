package com.tornerel.tax.cache;

import java.io.File;

/** Deletes a cached request once it has been sent again. */
public class CacheRetryTask implements Runnable {
    public final CacheManager manager;
    public final CacheManager.CachedItem item;

    public CacheRetryTask(CacheManager manager, CacheManager.CachedItem item) {
        this.manager = manager;
        this.item = item;
    }

    @Override
    public void run() {
        new File(manager.cacheDir, item.fileName).delete();
    }
}
