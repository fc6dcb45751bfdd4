/*
 * Sets up and writes to one process-wide disk cache held in the static diskCache field. initCache
 * must succeed before writeToCache does anything; until then writes return false. initCache opens
 * the cache in a subfolder of the app cache dir, sized from the free-standing filesystem total and
 * clamped to 30–100 MiB. writeToCache stores a stream under the SHA-1 of its URL as value 0 of one
 * entry, then commits or discards that edit.
 */
package com.tornerel.tax.k.diskcache;

import android.content.Context;
import android.os.StatFs;

import com.tornerel.tax.StringCipher;
import com.tornerel.tax.util.CommonUtils;
import com.tornerel.tax.log.LogUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DiskCacheHelper {

    public static final String cacheDirName = StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{25,46});

    public static DiskCache diskCache;

    /**
     * Opens the cache only on the first successful call; once diskCache is set, later calls return
     * true at once. Returns false when the app has no cache dir or DiskCache.open throws.
     */
    public static boolean initCache(Context context) {
        if(diskCache == null ){
            File cacheDir = null;
            File cachePath = context.getCacheDir();
            if(cachePath != null){
                cacheDir = new File(cachePath.getPath() + File.separator + cacheDirName);
            }
            if (cacheDir == null) {
                return false;
            }

            long cacheSize;

            StatFs stats;
            try {
                // mkdirs must run first, because StatFs needs an existing path.
                cacheDir.mkdirs();
                stats = new StatFs(cacheDir.getAbsolutePath());
                long totalSpace = stats.getBlockCount();
                long blockSize = stats.getBlockSize();
                // Uses 1/50 of the filesystem's total bytes: a 16 GiB volume gives about 328 MiB,
                // which the clamp below cuts to 100 MiB.
                long quarterTotalSpace = totalSpace * blockSize / 50;
                cacheSize = quarterTotalSpace;
            } catch (IllegalArgumentException e) {
                // Falls back to 30 MiB when StatFs rejects the path.
                cacheSize = 1024 * 1024 * 30;
                byte[] bytes1 = {};
                byte[] bytes2 = new byte[]{};
                LogUtil.v(StringCipher.Decryptor.decrypt(bytes1, bytes2), StringCipher.Decryptor.decrypt(bytes1, bytes2));
            }

            // Keeps the size between 30 and 100 MiB, so a 1 GiB volume (about 20 MiB by the rule
            // above) still gets 30 MiB.
            cacheSize = Math.max(Math.min(cacheSize, 1024 * 1024 * 100), 1024 * 1024 * 30);

            try {
                diskCache = DiskCache.open(cacheDir, 1, 1, cacheSize);
            } catch (IOException e) {
                byte[] bytes1 = {};
                byte[] bytes2 = new byte[]{-14,124};
                LogUtil.v(StringCipher.Decryptor.decrypt(bytes1, bytes2), StringCipher.Decryptor.decrypt(bytes1, bytes1) + e);
                return false;
            }
        }
        return true;
    }


    /**
     * The URL is hashed with SHA-1 to form the entry key, so any URL maps to a fixed-length key.
     * Returns true once the edit is completed, whether it was committed or discarded because the
     * editor reported errors.
     */
    public static boolean writeToCache(String url, InputStream b) {
        if(diskCache == null) return false;
        DiskCache.Editor editor = null;
        try {
            editor= diskCache.edit(CommonUtils.sha1(url));
            // A null editor means the cache handed out no edit for this key, so nothing is
            // written.
            if(editor != null) {
                OutputStream cacheOut= new BufferedOutputStream(editor.newOutputStream(0));
                CommonUtils.copyStream(b, cacheOut);
                cacheOut.flush();
                // The stream is closed before the edit is completed, so any buffered bytes have
                // reached the entry first.
                cacheOut.close();
                // flush the cache, then commit the edit
                synchronized (diskCache) {
                    // The cache is locked while it is checked as open, trimmed to its size limit
                    // and its writer flushed.
                    diskCache.checkOpen();
                    diskCache.trim();
                    diskCache.writer.flush();
                }
                if (editor.hasErrors) {
                    DiskCache.completeEdit(diskCache, editor, false);
                    // A failed edit is completed as unsuccessful and its entry is removed, so no
                    // partial value stays under the key.
                    diskCache.remove(editor.entry.key);
                } else {
                    DiskCache.completeEdit(diskCache, editor, true);
                }
                return true;
            }else{
                return false;
            }
        } catch (Exception e) {
            byte[] bytes1 = {};
            byte[] bytes2 = new byte[]{-86,-24};
            LogUtil.v(StringCipher.Decryptor.decrypt(bytes1, bytes2), StringCipher.Decryptor.decrypt(bytes1, bytes1) + e);
            try {
                // On any exception the edit is aborted so the entry is not left open. A failure in
                // abort itself is ignored, and the method still returns false.
                if(editor != null )  editor.abort();
            } catch (IOException e1) {
            }
            return false;
        }
    }

}
