package com.tornerel.tax.proxy.cache.file;

import java.io.File;

/** Keeps at most the given number of files in the cache folder. */
public class FileCountLimiter extends FileSizeLimiter {
    public final int maxCount;

    public FileCountLimiter(int maxCount) {
        super(Long.MAX_VALUE);
        this.maxCount = maxCount;
    }

    @Override
    public boolean accept(File[] files, long totalSize, int count) {
        return count <= maxCount;
    }
}
