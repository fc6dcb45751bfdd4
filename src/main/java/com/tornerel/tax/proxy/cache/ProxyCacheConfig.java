/*
 * Settings the video proxy reads for each request. The file name generator picks the cached file
 * under cacheRoot, the storage records the length of complete downloads, the limiter prunes the
 * folder after each serve, and the header injector supplies extra headers for requests to the
 * source.
 */
package com.tornerel.tax.proxy.cache;

import com.tornerel.tax.proxy.cache.file.FileNameGenerator;
import com.tornerel.tax.proxy.cache.file.FileSizeLimiter;
import com.tornerel.tax.proxy.cache.headers.HeaderInjector;
import com.tornerel.tax.proxy.cache.storage.SourceInfoStorage;

import java.io.File;

/** Where and how the video proxy caches. */
public class ProxyCacheConfig {
    public final File cacheRoot;
    public final FileNameGenerator fileNameGenerator;
    public final FileSizeLimiter limiter;
    public final SourceInfoStorage storage;
    public final HeaderInjector headerInjector;

    public ProxyCacheConfig(File cacheRoot, FileNameGenerator fileNameGenerator, FileSizeLimiter limiter,
                            SourceInfoStorage storage, HeaderInjector headerInjector) {
        this.cacheRoot = cacheRoot;
        this.fileNameGenerator = fileNameGenerator;
        this.limiter = limiter;
        this.storage = storage;
        this.headerInjector = headerInjector;
    }
}
