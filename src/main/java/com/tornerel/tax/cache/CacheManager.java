/*
 * Stores request payloads as files in the app's private files directory and later replays them
 * over the network. saveToCache writes each payload on the shared thread pool. scheduleCleanup
 * starts a one-shot scheduler whose CacheSyncTask reads the matching files through
 * readCachedItems, parses each as JSON and re-sends it with HttpHelper.get or HttpHelper.post. The
 * running flag, lastRunTime and the scheduler field are shared by scheduleCleanup and the task,
 * and together they limit how often a replay can start.
 */
package com.tornerel.tax.cache;

import android.content.Context;
import android.text.TextUtils;

import com.tornerel.tax.StringCipher;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.net.HttpHelper;
import com.tornerel.tax.util.FileUtils2;
import com.tornerel.tax.util.UrlUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class CacheManager {
    /**
     * The shared instance, created lazily by getInstance; the context from the first call is the
     * one it keeps.
     */
    public static CacheManager instance;
    /**
     * True while a CacheSyncTask body is running; both scheduleCleanup and the task itself check
     * it before starting.
     */
    public boolean running;
    public Context context;
    public File cacheDir;
    public ExecutorService executor;
    /**
     * Time in milliseconds when the sync task last started; scheduleCleanup waits at least
     * DELAY_TIME after it.
     */
    public long lastRunTime;
    /**
     * Non-null while a sync is pending or running; the task's finally block shuts it down and
     * clears it.
     */
    public ScheduledExecutorService scheduler;
    public final String filePrefix;
    public final String tempPrefix;

    public CacheManager(Context ctx) {
        StringCipher.decrypt(new byte[] { }, new byte[] { });
        // Both prefixes must be assigned before getCachePath runs, because that method reads
        // filePrefix to build the directory path.
        this.filePrefix = StringCipher.decrypt(new byte[] { }, new byte[] { });
        this.tempPrefix = StringCipher.decrypt(new byte[] { }, new byte[] { });
        this.context = ctx;
        this.cacheDir = new File(getCachePath());
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        // This cached pool runs the cache writes and the CacheRetryTask jobs submitted after a
        // successful resend.
        this.executor = Executors.newCachedThreadPool();
    }

    public final String getCachePath() {
        // The result is the app's files directory, then a separator, then filePrefix.
        return context.getFilesDir().getAbsolutePath().concat(File.separator).concat(filePrefix);
    }

    public List<CachedItem> readCachedItems() {
        // Only files whose names start with a fixed decrypted prefix are read; other files in the
        // directory are ignored.
        File[] files = cacheDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.startsWith(StringCipher.Decryptor.decrypt(new byte[] { }, new byte[] { -83, 40 }));
            }
        });

        List<CachedItem> list = new ArrayList<>();
        for (File f : files) {
            String content = FileUtils2.readFile(f);
            // Files with empty content are skipped, so only non-empty payloads reach the sync
            // task.
            if (!TextUtils.isEmpty(content)) {
                CachedItem item = new CachedItem();
                item.fileName = f.getName();
                item.content = content;
                list.add(item);
            }
        }
        return list;
    }

    public static CacheManager getInstance(Context context) {
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null) {
                    instance = new CacheManager(context);
                }
            }
        }
        return instance;
    }

    public void saveToCache(final String content) {
        // A null or empty payload returns at once and schedules nothing.
        if (TextUtils.isEmpty(content)) return;

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Errors, including Error subclasses, are printed and swallowed, so a failed write
                // is never reported to the caller.
                try {
                    String fileName = createFileName(CacheManager.this, content);
                    LogUtil.iv(StringCipher.Decryptor.decrypt(new byte[] { }, new byte[] { 9, 14 }), StringCipher.Decryptor.decrypt(new byte[] { }, new byte[] { 76, 103 }) + fileName);
                    FileUtils2.writeFile(content, cacheDir, fileName, false);
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The name is tempPrefix, then content.hashCode(), then a separator, then the current millis.
     * For example, content with hashCode -42 saved at 5000 ms gives tempPrefix + "-42" + separator
     * + "5000". Saving the same payload twice gives two distinct files.
     */
    public static String createFileName(CacheManager cm, String content) {
        String name = cm.tempPrefix.concat(String.valueOf(content.hashCode()));
        return name.concat(StringCipher.Decryptor.decrypt(new byte[] { -57 }, new byte[] { -104, 121 }))
                .concat(String.valueOf(System.currentTimeMillis()));
    }

    /**
     * 15 seconds, in milliseconds.
     */
    private static final long DELAY_TIME = 15 * 1000;

    public void scheduleCleanup() {
        // All three conditions are needed. For example, with lastRunTime 10000 and a current time
        // of 20000, only 10000 ms have passed, so nothing is scheduled; at 25000 the task is
        // scheduled.
        if (!running && (System.currentTimeMillis() - lastRunTime >= DELAY_TIME) && scheduler == null) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
            // Each scheduler runs the task once, one second after this call.
            scheduler.schedule(new CacheSyncTask(context), 1, TimeUnit.SECONDS);
        }
    }

    // Resends the cached requests once the network is available
    public class CacheSyncTask implements Runnable {
        public WeakReference<Context> contextRef;

        public CacheSyncTask(Context ctx) {
            this.contextRef = new WeakReference<>(ctx);
        }

        @Override
        public void run() {
            // Guards against overlapping runs even if a second task got scheduled.
            if (running) return;
            // The time is stamped before the context checks, so a run that exits early still
            // restarts the 15 second wait.
            lastRunTime = System.currentTimeMillis();
            try {
                if (contextRef == null) return;
                final Context appCtx = contextRef.get();
                if (appCtx == null) return;

                running = true;
                // With no network, the run only logs and then falls through to the cleanup in
                // finally.
                if (UrlUtils.isNetworkConnected(appCtx)) {
                    List<CachedItem> items = CacheManager.getInstance(appCtx).readCachedItems();
                    if (!items.isEmpty()) {

                        for (final CachedItem item : items) {
                            if (item == null || TextUtils.isEmpty(item.content) || TextUtils.isEmpty(item.fileName)) {
                                continue;
                            }

                            LogUtil.iv(StringCipher.decrypt(new byte[] { }, new byte[] { }), item.content + StringCipher.decrypt(new byte[] { }, new byte[] { }) + item.fileName);
                            // Malformed content makes the JSONObject constructor throw; the outer
                            // catch then ends the whole loop, so later items wait for another run.
                            JSONObject jsonObject = new JSONObject(item.content);
                            final String url = jsonObject.optString(StringCipher.decrypt(new byte[] { }, new byte[] { }));
                            String method = jsonObject.optString(StringCipher.decrypt(new byte[] { }, new byte[] { }));
                            final long timeStamp = jsonObject.optLong(StringCipher.decrypt(new byte[] { }, new byte[] { }));
                            final String requestId = jsonObject.optString(StringCipher.decrypt(new byte[] { }, new byte[] { }));
                            // Two keys are removed from the object, so they are left out of the
                            // body sent on the POST path.
                            jsonObject.remove(StringCipher.decrypt(new byte[] { }, new byte[] { }));
                            jsonObject.remove(StringCipher.decrypt(new byte[] { }, new byte[] { }));

                            if (StringCipher.decrypt(new byte[] { }, new byte[] { }).equals(method)) {
                                HttpHelper.get(url, 2, null, new HttpHelper.ResultCallback() {
                                    @Override
                                    public void onResult(int code, String response, String msg) {
                                        LogUtil.iv(StringCipher.Decryptor.decrypt(new byte[] { }, new byte[] { }), StringCipher.Decryptor.decrypt(new byte[] { }, new byte[] { -122, 120 }) + code +
                                                StringCipher.Decryptor.decrypt(new byte[] { }, new byte[] { }) + response + StringCipher.Decryptor.decrypt(new byte[] { }, new byte[] { }) + item.content);
                                        // The range 200 to 399 counts as success; for example, 302
                                        // passes and 404 does not. Only then is the item handed to
                                        // CacheRetryTask on the shared executor.
                                        if (code >= 200 && code < 400) {
                                            CacheManager mgr = CacheManager.getInstance(appCtx);
                                            mgr.executor.execute(new CacheRetryTask(mgr, item));
                                        }

                                        // The GET path reports every result, whatever the code,
                                        // through EventReporter2; the POST path does not report.
                                        new EventReporter2().reportRequest(url, code, response, msg, timeStamp, requestId);
                                    }
                                });
                            } else if (StringCipher.decrypt(new byte[] { }, new byte[] { }).equals(method)) {
                                HttpHelper.post(url, 2, null, jsonObject.toString(), new HttpHelper.ResultCallback() {

                                    @Override
                                    public void onResult(int code, String response, String msg) {
                                        LogUtil.iv(StringCipher.Decryptor.decrypt(new byte[] { }, new byte[] { -47, 64 }), StringCipher.Decryptor.decrypt(new byte[] { }, new byte[] { }) + code +
                                                StringCipher.Decryptor.decrypt(new byte[] { }, new byte[] { -74, -40 }) + response + StringCipher.Decryptor.decrypt(new byte[] { }, new byte[] { -68, 126 }) + item.content);
                                        if (code >= 200 && code < 400) {
                                            CacheManager mgr = CacheManager.getInstance(appCtx);
                                            mgr.executor.execute(new CacheRetryTask(mgr, item));
                                        }
                                    }
                                });
                            }
                        }
                    } else {
                        LogUtil.iv(StringCipher.decrypt(new byte[] { }, new byte[] { }), StringCipher.decrypt(new byte[] { }, new byte[] { }));
                    }
                } else {
                    LogUtil.iv(StringCipher.decrypt(new byte[] { }, new byte[] { }), StringCipher.decrypt(new byte[] { }, new byte[] { }));
                }

            } catch (Exception | Error e) {
                e.printStackTrace();
            } finally {
                // Resetting running and clearing the scheduler here lets a later scheduleCleanup
                // call create a fresh scheduler.
                running = false;
                getScheduler(CacheManager.this).shutdown();
                clearScheduler(CacheManager.this, null);
            }
        }
    }

    public static ScheduledExecutorService getScheduler(CacheManager cm) {
        return cm.scheduler;
    }

    /**
     * Sets the manager's scheduler field to null and always returns null; the service argument is
     * not read.
     */
    public static ScheduledExecutorService clearScheduler(CacheManager cm, ScheduledExecutorService service) {
        cm.scheduler = null;
        return null;
    }

    /**
     * Pairs a cache file's name with its full text content, as read by readCachedItems.
     */
    public static class CachedItem {
        public String fileName;
        public String content;
    }
}
