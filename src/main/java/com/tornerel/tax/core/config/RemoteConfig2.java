/*
 * Reads a locally cached, encrypted JSON configuration and exposes typed settings from it, and
 * also runs SDK start-up. Every typed getter goes through getConfigValue. On first use that calls
 * refreshConfig(false) to load the file at getCacheFilePath into the shared static cachedConfig,
 * then walks a key path split by a separator. initSdk fills an EventReporter and, under a lock,
 * starts its worker thread, database counter and dispatcher once. It then reports an init event
 * and may install a default crash handler. reportInstalledApps compares a configured package list
 * with stored preferences and records which of those packages are installed.
 */
package com.tornerel.tax.core.config;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.tornerel.tax.core.event.Database;
import com.tornerel.tax.core.event.db.DbOpenHelper;
import com.tornerel.tax.core.event.db.DbStrategy;
import com.tornerel.tax.core.event.db.DbTable;
import com.tornerel.tax.device.DeviceInfo;
import com.tornerel.tax.core.dispatch.EventDispatcher;
import com.tornerel.tax.core.session.TaskQueue;
import com.tornerel.tax.core.session.TaskWorker;
import com.tornerel.tax.tracking.EventReporter;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.config.ConfigHelper;
import com.tornerel.tax.config.ConfigManager;
import com.tornerel.tax.cache.EventReporter2;
import com.tornerel.tax.StringCipher;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.util.CommonUtils;
import com.tornerel.tax.util.CrashReporter;
import com.tornerel.tax.util.DeviceIdHelper;
import com.tornerel.tax.util.DeviceProperties;
import com.tornerel.tax.util.PrefsStore;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members, so all callers share one cachedConfig and the constants decrypted at
 * class load.
 */
public class RemoteConfig2 {

    /**
     * Null until refreshConfig parses the cache file, and set back to null whenever a load fails,
     * which makes the next lookup try the file again.
     */
    public static JSONObject cachedConfig;

    public static final String logTag;

    public static final String cacheFileName;

    public static final String cacheDirName;

    public static final String configSecretKey;

    public static final String fallbackKey;

    public static final String fallbackHostName;

    public static final String defaultLabel;

    static {
        // Constants are decrypted once when the class loads, so the cache path, the secret key and
        // the fallbacks stay the same for every later call.
        logTag = StringCipher.decrypt(new byte[]{}, new byte[]{});
        StringCipher.decrypt(new byte[]{}, new byte[]{});
        StringCipher.decrypt(new byte[]{}, new byte[]{});
        StringCipher.decrypt(new byte[]{}, new byte[]{7, 18});
        StringCipher.decrypt(new byte[]{}, new byte[]{-122, -42});
        StringCipher.decrypt(new byte[]{}, new byte[]{-92, -68});
        StringCipher.decrypt(new byte[]{}, new byte[]{});
        cacheFileName = StringCipher.decrypt(new byte[]{}, new byte[]{});
        cacheDirName = StringCipher.decrypt(new byte[]{}, new byte[]{});
        configSecretKey = StringCipher.decrypt(new byte[]{}, new byte[]{});
        StringCipher.decrypt(new byte[]{}, new byte[]{});
        fallbackKey = StringCipher.decrypt(new byte[]{}, new byte[]{-112, 61});
        fallbackHostName = StringCipher.decrypt(new byte[]{}, new byte[]{-113, -56});
        defaultLabel = StringCipher.decrypt(new byte[]{}, new byte[]{113, 121});
        StringCipher.decrypt(new byte[]{}, new byte[]{});
    }

    public static String getHost() {
        // Returns the configured value or fallbackKey when the key is missing; unlike getHostName
        // it does not replace an empty configured string.
        return getConfigValue(StringCipher.decrypt(new byte[]{}, new byte[]{-24, 66}), fallbackKey);
    }

    /**
     * The runtime type of defaultValue picks the org.json accessor. For example, a 1f default goes
     * through optDouble and is narrowed to float, a JSONArray default falls to the generic opt
     * branch, and an int default uses optInt. A present key of a mismatched type yields the
     * accessor's own fallback (0, false or ""), not defaultValue. Only a null result returns
     * defaultValue.
     */
    public static <T> T getConfigValue(String key, T defaultValue) {
        T value = null;
        refreshConfig(false);
        JSONObject configJson = cachedConfig;
        if (!TextUtils.isEmpty(key) && configJson != null) {
            // 按分隔符拆分后逐级查找嵌套的配置项
            String[] keys = key.split(StringCipher.decrypt(new byte[]{-94, 60}, new byte[]{-2, 18}));

            if (keys != null && keys.length > 0) {
                try {
                    // Intermediate segments descend with getJSONObject, which throws when the
                    // value is not an object; the catch below then leaves value null so the
                    // default is returned. A segment absent at the current level is skipped and
                    // the search stays at that level.
                    for (int i = 0; i < keys.length; i++) {
                        if (configJson.has(keys[i])) {
                            if (i == keys.length - 1) {
                                if (defaultValue instanceof Boolean) {
                                    value = (T) Boolean.valueOf(configJson.optBoolean(keys[i]));
                                } else if (defaultValue instanceof Long) {
                                    value = (T) Long.valueOf(configJson.optLong(keys[i]));
                                } else if (defaultValue instanceof Float) {
                                    Double floatValue = configJson.optDouble(keys[i]);
                                    if (floatValue != null) {
                                        value = (T) Float.valueOf(floatValue.floatValue());
                                    }
                                } else if (defaultValue instanceof Integer) {
                                    value = (T) Integer.valueOf(configJson.optInt(keys[i]));
                                } else if (defaultValue instanceof String) {
                                    value = (T) configJson.optString(keys[i]);
                                } else if (defaultValue instanceof Boolean) {
                                    value = (T) Boolean.valueOf(configJson.optBoolean(keys[i]));
                                } else {
                                    value = (T) configJson.opt(keys[i]);
                                }
                            } else {
                                configJson = configJson.getJSONObject(keys[i]);
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtil.iv(StringCipher.decrypt(new byte[]{}, new byte[]{}), StringCipher.decrypt(new byte[]{}, new byte[]{-80, -8}) + e);
                }
            }
        } else {
            LogUtil.iv(StringCipher.decrypt(new byte[]{}, new byte[]{-38, 113}), StringCipher.decrypt(new byte[]{}, new byte[]{-11, 86}) + LogUtil.getCallClassAndMethod());
        }

        // A null value covers a missing key, a missing config, an empty key and any exception.
        if (value != null) {
            return value;
        }
        return defaultValue;
    }

    public static String getHostName() {
        // An empty configured string is treated like a missing one, so callers always get a
        // non-empty host unless fallbackHostName itself is empty.
        String value = getConfigValue(StringCipher.decrypt(new byte[]{}, new byte[]{9, 84}), fallbackHostName);
        if (!TextUtils.isEmpty(value)) {
            return value;
        }
        return fallbackHostName;
    }

    public static int getRequestTimeout() {
        // The Integer default of 10000 makes the lookup use optInt.
        return getConfigValue(StringCipher.decrypt(new byte[]{}, new byte[]{}), 1000 * 10);
    }

    public static boolean isEnabled() {
        return getConfigValue(StringCipher.decrypt(new byte[]{}, new byte[]{-12, 105}), Boolean.TRUE);
    }

    public static float getWeight() {
        // A Float default means the value is read with optDouble and narrowed to float.
        return getConfigValue(StringCipher.decrypt(new byte[]{}, new byte[]{-64, 103}), 1f);
    }

    public static JSONArray getPackageList() {
        // A JSONArray default hits the generic opt branch, so the stored array object itself is
        // returned; initSdk scans it for a matching entry.
        return getConfigValue(StringCipher.decrypt(new byte[]{}, new byte[]{}), new JSONArray());
    }

    public static float getScaleFactor() {
        return getConfigValue(StringCipher.decrypt(new byte[]{}, new byte[]{-11, 49}), 1f);
    }

    public static float getSampleRate() {
        return getConfigValue(StringCipher.decrypt(new byte[]{}, new byte[]{}), 0.5f);
    }

    public static String getStringValue() {
        return getConfigValue(StringCipher.decrypt(new byte[]{}, new byte[]{-99, 123}), StringCipher.decrypt(new byte[]{}, new byte[]{}));
    }

    public static long getCacheDuration() {
        // The int default 30000 makes the lookup use optInt, and the result is widened to long on
        // return.
        return getConfigValue(StringCipher.decrypt(new byte[]{}, new byte[]{}), 30 * 1000);
    }

    public static boolean isCacheExpired(Context context) {
        try {
            // The last update time comes from preferences; the refresh interval comes from config.
            long lastUpdateTime = PrefsStore.getInstance().getLong(context, StringCipher.decrypt(new byte[]{}, new byte[]{}));//获取上次更新时间
            long refreshInterval = getRefreshInterval();
            // The interval has a floor of 300000 ms. A configured 60000 becomes 300000, and a
            // configured 600000 is kept.
            if (refreshInterval <= TimeUnit.SECONDS.toMillis(300)) {
                refreshInterval = TimeUnit.SECONDS.toMillis(300);
            }
            // Example: with a stored time of 0 and the 300000 ms floor, any current time gives
            // true, so a never-updated cache counts as expired.
            boolean cacheExpired = System.currentTimeMillis() - lastUpdateTime > refreshInterval;
            LogUtil.iv(StringCipher.decrypt(new byte[]{}, new byte[]{}), StringCipher.decrypt(new byte[]{}, new byte[]{}) + cacheExpired);
            return cacheExpired;
        } catch (Exception e) {
        }
        // Any exception while reading reports the cache as not expired.
        return false;
    }

    public static long getRefreshInterval() {
        // The default of 300000 ms equals the floor applied in isCacheExpired.
        return getConfigValue(StringCipher.decrypt(new byte[]{}, new byte[]{91, 114}), TimeUnit.SECONDS.toMillis(1 * 60 * 5));
    }

    public static int getMaxConcurrency() {
        return getConfigValue(StringCipher.decrypt(new byte[]{}, new byte[]{}), 1);
    }

    public static long getTimeoutMillis() {
        // A Long default, so the value is read with optLong.
        return getConfigValue(StringCipher.decrypt(new byte[]{}, new byte[]{-63, 89}), 30000L);
    }

    public static long getConnectTimeout() {
        // This getter and the retry, read-timeout and max-wait getters pass int defaults, so they
        // read with optInt and widen to long.
        return getConfigValue(StringCipher.decrypt(new byte[]{}, new byte[]{}), 5000);
    }

    public static long getCacheExpireTime() {
        return getConfigValue(StringCipher.decrypt(new byte[]{}, new byte[]{-6, 39}), TimeUnit.SECONDS.toMillis(1800));
    }

    public static String getCacheFilePath() {
        Context context = TorneRelAds.getContext();
        // Without an application context there is no files directory, so refreshConfig treats the
        // null path as a failed load.
        if (context == null) {
            LogUtil.iv(StringCipher.decrypt(new byte[]{}, new byte[]{}), StringCipher.decrypt(new byte[]{}, new byte[]{-126, 87}));
            return null;
        }
        // The directory is created on each call so the returned path can be read or written
        // directly.
        File dirFile = new File(context.getFilesDir(), cacheDirName);
        dirFile.mkdirs();
        File file = new File(dirFile, cacheFileName);
        return file.getAbsolutePath();
    }

    public static long getPollInterval() {
        return getConfigValue(StringCipher.decrypt(new byte[]{}, new byte[]{}), TimeUnit.SECONDS.toMillis(1));
    }

    public static long getRetryCount() {
        return getConfigValue(StringCipher.decrypt(new byte[]{}, new byte[]{8, 64}), 0);
    }

    public static long getRetryInterval() {
        return getConfigValue(StringCipher.decrypt(new byte[]{}, new byte[]{}), TimeUnit.SECONDS.toMillis(3));
    }

    public static long getReadTimeout() {
        return getConfigValue(StringCipher.decrypt(new byte[]{}, new byte[]{}), 1000 * 10);
    }

    public static long getMaxWait() {
        return getConfigValue(StringCipher.decrypt(new byte[]{}, new byte[]{-100, -83}), 1000 * 70);
    }

    public static long getWaitTime() {
        return getConfigValue(StringCipher.decrypt(new byte[]{}, new byte[]{-56, -4}), 3000);
    }

    public static int getMaxThreads() {
        return getConfigValue(StringCipher.decrypt(new byte[]{}, new byte[]{39, 110}), 2);
    }

    public static boolean isLogEnabled() {
        return getConfigValue(StringCipher.decrypt(new byte[]{}, new byte[]{-51, 22}), Boolean.FALSE);
    }

    public static String getConfigString() {
        return getConfigValue(StringCipher.decrypt(new byte[]{}, new byte[]{-106, 101}), "");
    }

    public static boolean isAutoLoadEnabled() {
        return getConfigValue(StringCipher.decrypt(new byte[]{}, new byte[]{-73, 17}), Boolean.TRUE);
    }

    public static boolean isPreloadEnabled() {
        return getConfigValue(StringCipher.decrypt(new byte[]{}, new byte[]{17, 62}), Boolean.TRUE);
    }

    public static void refreshConfig(boolean isForce) {
        // Reloads only when nothing is cached or a reload is forced. Because every getter calls
        // this with false, a successful load is reused until a forced refresh.
        if (cachedConfig == null || isForce) {
            Context context = TorneRelAds.getContext();
            // 读取失败时缓存的配置被置空
            JSONObject config = null;
            if (context == null) {
                LogUtil.iv(StringCipher.decrypt(new byte[]{}, new byte[]{-107, -82}), StringCipher.decrypt(new byte[]{}, new byte[]{}));
            } else {
                String cacheFilePath = getCacheFilePath();
                if (TextUtils.isEmpty(cacheFilePath)) {
                    LogUtil.iv(StringCipher.decrypt(new byte[]{}, new byte[]{}), StringCipher.decrypt(new byte[]{}, new byte[]{-120, -116}));
                } else {
                    String strConfig = CommonUtils.readFile(cacheFilePath);
                    try {
                        if (!TextUtils.isEmpty(strConfig)) {
                            // The file text is decrypted with configSecretKey before parsing; a
                            // decrypt or parse failure leaves config null.
                            String decrypted = ConfigHelper.decryptConfig(configSecretKey, strConfig);
                            config = new JSONObject(decrypted);
                        }
                    } catch (Exception e) {
                        LogUtil.iv(StringCipher.decrypt(new byte[]{}, new byte[]{-68, -26}), StringCipher.decrypt(new byte[]{}, new byte[]{-86, 8}) + e);
                    }
                }
            }
            // Replaces the cache even on a forced refresh, so a failed reload discards the
            // previously loaded config.
            cachedConfig = config;
        }
    }

    public static void initSdk(Context context, EventReporter eventReporter) {
        // Reporter fields are filled on every call, before the one-time initialisation guarded
        // below.
        String label = getConfigValue(StringCipher.decrypt(new byte[]{}, new byte[]{}), defaultLabel);
        eventReporter.label = label;
        ConfigManager configManager = ConfigManager.getInstance();
        // A missing API key is stored as an empty string rather than null.
        eventReporter.appId = TextUtils.isEmpty(configManager.apiKey) ? "" : configManager.apiKey;

        eventReporter.uuid = DeviceIdHelper.getDeviceId(TorneRelAds.getContext());//设备的唯一标识
        eventReporter.count = 115;
        eventReporter.name = StringCipher.decrypt(new byte[]{}, new byte[]{});

        eventReporter.region = DeviceProperties.getValue(DeviceProperties.context, DeviceProperties.fifthKey);
        eventReporter.sdk = DeviceProperties.getValue(DeviceProperties.context, DeviceProperties.sixthKey);

        // Locking on the reporter and checking ready makes concurrent or repeated calls initialise
        // the queue, worker, database and dispatcher only once.
        synchronized (eventReporter) {
            if (!eventReporter.ready) {
                if (context == null) {
                    Log.e(EventReporter.keyName, StringCipher.decrypt(new byte[]{}, new byte[]{}));
                } else {
                    Log.d(EventReporter.keyName, StringCipher.decrypt(new byte[]{}, new byte[]{40, 40}));

                    // The application context is kept so the reporter does not hold on to an
                    // Activity.
                    eventReporter.context = context.getApplicationContext();

                    // The same TaskQueue is stored on the reporter and handed to the worker
                    // thread, which consumes it.
                    TaskQueue taskQueue = new TaskQueue();
                    eventReporter.config = taskQueue;
                    TaskWorker taskWorker = new TaskWorker(taskQueue, eventReporter.context);
                    new Thread(taskWorker).start();
                    Database database = new Database();
                    eventReporter.queue = database;

                    // 打开数据库并统计表中已有的记录数
                    DbTable strategy = database.table;
                    strategy.helper = new DbOpenHelper(eventReporter.context, DbOpenHelper.schema());
                    strategy.tableName = DbStrategy.tableName();
                    // Counts the rows already stored so the database counter starts at the
                    // existing backlog.
                    SQLiteDatabase readableDatabase = strategy.helper.getReadableDatabase();
                    Cursor cursor = null;
                    int count;
                    try {
                        cursor = readableDatabase.query(strategy.tableName, null, null, null, null, null, null);
                        count = cursor.getCount();
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                        count = 0;
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    database.counter = new AtomicInteger(count);

                    EventDispatcher eventDispatcher = new EventDispatcher(eventReporter, eventReporter.queue);
                    eventReporter.eventDispatcher = eventDispatcher;
                    Context appContext = eventReporter.context;
                    // The started flag under the dispatcher's own lock means the handler message
                    // is posted at most once per dispatcher.
                    synchronized (eventDispatcher) {
                        if (eventDispatcher.started) {
                            Log.d(EventDispatcher.TAG, StringCipher.decrypt(new byte[]{}, new byte[]{}));
                        } else {
                            Log.d(EventDispatcher.TAG, StringCipher.decrypt(new byte[]{}, new byte[]{-106, -90}));
                            eventDispatcher.started = true;
                            // The dispatcher gets the application context before its handler is
                            // triggered with message 1.
                            eventDispatcher.context = appContext.getApplicationContext();
                            eventDispatcher.handler.sendEmptyMessage(1);
                        }
                    }
                    // Set last, so an exception thrown earlier in this block leaves ready false
                    // and a later call retries initialisation.
                    eventReporter.ready = true;
                }
            }
        }
        // 记录初始化上报埋点
        EventReporter2 eventReport2 = new EventReporter2();
        // The init event is skipped when EventReporter2 reports it as blocked.
        if (!eventReport2.isBlocked(EventReporter2.EVENT_INIT)) {
            JSONObject joParam = new JSONObject();
            try {
                // 1 事件名称
                joParam.put(StringCipher.decrypt(new byte[]{}, new byte[]{-69, -14}), EventReporter2.EVENT_INIT);
                // 2 时间
                joParam.put(StringCipher.decrypt(new byte[]{}, new byte[]{-76, -13}), System.currentTimeMillis());
                ConfigManager.getInstance().eventReporter.report(joParam);
            } catch (JSONException e) {
                // A JSONException is rethrown unchecked, so initSdk stops before the crash-handler
                // step.
                throw new RuntimeException(e);
            }
        }
        String matchValue = StringCipher.decrypt(new byte[]{}, new byte[]{});
        JSONArray jsonArray = getPackageList();
        boolean isSupported = false;
        // The comparison ignores case and stops at the first match.
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                if (matchValue.equalsIgnoreCase(jsonArray.getString(i))) {
                    isSupported = true;
                    break;
                }
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
        // The crash handler is installed only when no entry matches, including when the configured
        // list is empty.
        if (!isSupported) {
            // 捕获异常
            if (CrashReporter.instance == null) {
                // Double-checked creation, so concurrent callers share one CrashReporter instance.
                synchronized (CrashReporter.class) {
                    if (CrashReporter.instance == null) {
                        CrashReporter.instance = new CrashReporter();
                    }
                }
            }
            CrashReporter crashReporter = CrashReporter.instance;
            // Replaces any default uncaught-exception handler already set in the process.
            Thread.setDefaultUncaughtExceptionHandler(crashReporter);
        }
    }


    /**
     * 更新已安装应用
     */
    public static void reportInstalledApps(Context context) {
        try {
            // Nothing happens when the configured list is missing or empty.
            JSONArray packageList = getConfigValue(StringCipher.decrypt(new byte[]{}, new byte[]{-110, 85}), new JSONArray());
            if (packageList != null && packageList.length() > 0) {
                //本次已安装的应用集合
                String currentInstalledApps = "";
                String lastInstalledApps = "";
                // Despite its name, this string holds the configured package names joined with a
                // separator, not what is installed.
                for (int i = 0; i < packageList.length(); i++) {
                    lastInstalledApps = lastInstalledApps + packageList.getString(i) + StringCipher.decrypt(new byte[]{97}, new byte[]{});
                }
                //应用集合与缓存不同时需要重新检查
                boolean needUploadInstalledApp = false;
                if (!TextUtils.isEmpty(lastInstalledApps)) {
                    //获取缓存的应用集合
                    String cachedInstalledApps = PrefsStore.getInstance().getString(context, StringCipher.decrypt(new byte[]{}, new byte[]{}));
                    // A missing stored string differs from the joined list, so the first run
                    // always stores it and flags an upload.
                    if (!lastInstalledApps.equals(cachedInstalledApps)) {
                        PrefsStore.getInstance().putString(context, StringCipher.decrypt(new byte[]{}, new byte[]{}), lastInstalledApps);
                        needUploadInstalledApp = true;
                    }

                }

                //本地缓存读取
                //获取"上次检查所有应用"时间
                long currentTime = System.currentTimeMillis();
                long lastCheckAllAppsTime = PrefsStore.getInstance().getLong(context, StringCipher.decrypt(new byte[]{}, new byte[]{}));
                boolean needCheckAllApps = false;
                //比较"当前时间-上次检查所有应用时间>1天"
                if (currentTime - lastCheckAllAppsTime > 86400000L) {
                    needCheckAllApps = true;
                }
                // The full scan runs only when the configured list changed or a day has passed.
                if (!needUploadInstalledApp && !needCheckAllApps) {
                    return;
                }

                for (int i = 0; i < packageList.length(); i++) {
                    String packageName = packageList.getString(i);
                    // Only configured packages that are installed on the device are appended, each
                    // followed by a separator.
                    if (DeviceInfo.isPackageInstalled(context, packageName)) {
                        currentInstalledApps = currentInstalledApps + packageName + StringCipher.decrypt(new byte[]{54}, new byte[]{13, 29});
                    }
                }
                //check过所有应用后，缓存当前时间，下次需要"间隔1天后"才进行所有应用的check
                PrefsStore.getInstance().putLong(context, StringCipher.decrypt(new byte[]{}, new byte[]{41, 47}), System.currentTimeMillis());

                // When nothing is installed the previous stored string is kept rather than
                // overwritten with an empty one.
                if (!TextUtils.isEmpty(currentInstalledApps)) {
                    PrefsStore.getInstance().putString(context, StringCipher.decrypt(new byte[]{}, new byte[]{-21, 20}), currentInstalledApps);
                }
            }
        } catch (JSONException e) {
            // A JSONException from reading the array is rethrown unchecked to the caller.
            throw new RuntimeException(e);
        }

    }

}
