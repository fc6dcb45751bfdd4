/*
 * Loads bitmaps by URL through an in-memory LRU cache sized to an eighth of the heap limit,
 * downloading misses one at a time on a single background thread. Both cache hits and finished
 * downloads reach the main thread as DisplayTask objects, which use the view's tag to skip stale
 * results. load is loadWithCallback without a callback, with its exceptions caught and printed.
 */
package com.tornerel.tax.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.tornerel.tax.StringCipher;
import com.tornerel.tax.log.LogUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
    /**
     * Budget in bytes, matching sizeOf below; for example, a 256 MB heap limit gives 32 MB of
     * bitmaps.
     */
    public static int cacheSize = (int)(Runtime.getRuntime().maxMemory() / 8);
    public static LruCache<String, Bitmap> memoryCache;
    public static ExecutorService executor = Executors.newSingleThreadExecutor();

    static {
        new HashMap<>();
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            public int sizeOf(String key, Bitmap value) {
                int size = 0;
                try {
                    // A bitmap whose size cannot be read counts as zero bytes, so it never pushes
                    // other entries out of the cache.
                    size = value.getByteCount();
                }catch (Exception e){
                }
                return size;
            }
        };
    }

    public interface Callback {
        void onLoaded(Bitmap icon);
    }

    public static void load(ImageView view, String url){
        try {
            loadWithCallback(view, url, null);
        }catch (Exception e){
          e.printStackTrace();
        }
    }

    public static void loadWithCallback(final ImageView imageView, final String url, final Callback callback){
        if (TextUtils.isEmpty(url)){
            return;
        }

        if (imageView != null) {
            // The tag must be set before any result is posted, since DisplayTask compares it with
            // the URL to drop results meant for a view that was since reused.
            imageView.setTag(url);
        }

        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null) {
            Handlers.postToMain(new DisplayTask(bitmap, imageView, url, callback));
            LogUtil.iv(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}), StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-56,101}));
            return;
        }

        // With a single-thread executor, downloads run one after another, and several requests for
        // the same uncached URL each download it.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                LogUtil.iv(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}), StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-78,-48}));
                Bitmap bm = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(6000);
                    conn.setDoInput(true);
                    conn.setUseCaches(false);
                    conn.connect();
                    InputStream inputStream = conn.getInputStream();
                    bm = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogUtil.iv(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}), StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}));

                // Failed downloads are not cached, so a later call for the same URL tries again.
                if (bm != null) {
                    memoryCache.put(url, bm);
                }

                // A failed download is still posted when a callback exists, so the callback
                // receives null.
                if (imageView != null || callback != null) {
                    Handlers.postToMain(new DisplayTask(bm, imageView, url, callback));
                }
            }
        });
    }
}
