/*
 * Keeps one process-wide ProxyCacheServer behind a lazily created singleton. Callers call init
 * with a Context before using proxyCache, which stays null until then; init builds the server from
 * a ProxyCacheConfig of cache directory, name generator, size limiter, source info store and
 * header injector.
 */
package com.tornerel.tax.util;

import android.content.Context;

import com.tornerel.tax.config.ConfigHelper;
import com.tornerel.tax.proxy.cache.CacheDirectory;
import com.tornerel.tax.proxy.cache.ProxyCacheConfig;
import com.tornerel.tax.proxy.cache.ProxyCacheServer;
import com.tornerel.tax.proxy.cache.file.FileCountLimiter;
import com.tornerel.tax.proxy.cache.file.FileNameGenerator;
import com.tornerel.tax.proxy.cache.file.FileSizeLimiter;
import com.tornerel.tax.proxy.cache.headers.HeaderInjector;
import com.tornerel.tax.proxy.cache.storage.SourceInfoStorage;

import java.io.File;

public class CacheManager {
    public static CacheManager instance;
    public ProxyCacheServer proxyCache;

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static CacheManager getInstance() {
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null)
                    instance = new CacheManager();
            }
        }
        return instance;
    }

    /**
     * Only the first call builds the server; later calls change nothing. The application context
     * is passed on instead of the caller's.
     */
    public final void init(Context context) {
        if (proxyCache == null) {
            context = context.getApplicationContext();
            SourceInfoStorage sourceInfoStorage = ConfigHelper.PreferenceStore(context);
            File cacheRoot = CacheDirectory.resolve(context);
            new FileSizeLimiter(536870912L);
            FileNameGenerator md5FileNameGenerator = new FileNameGenerator();
            HeaderInjector headerInjector = new HeaderInjector();
            new FileCountLimiter(10);
            // 104857600 bytes is 100 × 1024 × 1024, a 100 MiB cap; this is the limiter the config
            // receives.
            FileSizeLimiter fileSizeLimiter = new FileSizeLimiter(104857600L);
            ProxyCacheConfig proxyCacheConfig = new ProxyCacheConfig(
                    cacheRoot,
                    md5FileNameGenerator,
                    fileSizeLimiter,
                    sourceInfoStorage,
                    headerInjector
            );
            proxyCache = new ProxyCacheServer(proxyCacheConfig);
        }
    }

}
