package com.tornerel.tax.proxy.cache.file;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/** Keeps the cache folder under a total size: the least recently used files go first. */
public class FileSizeLimiter {
    public final long maxSize;

    public FileSizeLimiter(long maxSize) {
        this.maxSize = maxSize;
    }

    public boolean accept(File[] files, long totalSize, int count) {
        return totalSize <= maxSize;
    }

    /** Marks the file as used, then deletes old files until the folder is accepted. */
    public void touch(File file) {
        file.setLastModified(System.currentTimeMillis());
        File[] files = file.getParentFile().listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        int count = files.length;
        for (File f : files) {
            if (accept(files, total, count)) {
                break;
            }
            if (!f.equals(file)) {
                total -= f.length();
                count--;
                f.delete();
            }
        }
    }
}
