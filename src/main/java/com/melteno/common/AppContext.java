/*
 * Process-wide singleton that tracks the app and game-activity lifecycle and offers helpers for
 * main-thread, background and scheduled work and for exception reporting. onCreate must run first.
 * It stores the AppConfig and creates the main-thread Handler. When the config's context is the
 * Application, it also registers activity lifecycle callbacks that update the pause and stop flags
 * and fan events out to listeners added through registerAppLifecycleCallbacks. The static helpers
 * reach the config through getInstance, so the exception and custom-key helpers do nothing before
 * onCreate.
 */
package com.melteno.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.melteno.common.callback.Callback0;
import com.melteno.common.handler.ExceptionHandler;
import com.melteno.common.scheduler.AsyncTaskExecutor;
import com.melteno.common.scheduler.SingleThreadCachedScheduler;
import com.melteno.common.scheduler.ThreadScheduler;
import com.melteno.common.util.SafeRunnable;
import com.melteno.common.util.StringUtil;
import com.melteno.common.util.Util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

public final class AppContext {

    /**
     * Adapter with empty bodies for every callback, so subclasses override only the events they
     * need.
     */
    public abstract static class GameLifecycleCallbacks implements AppLifecycleCallbacks {
        @Override
        public void onGameDidCreate(Activity activity) {

        }

        @Override
        public void onGameDidPause(Activity activity) {

        }

        @Override
        public void onGameDidResume(Activity activity) {

        }

        @Override
        public void onGameDidDestroy(Activity activity) {

        }

        @Override
        public void onAppDidPause(Context context) {

        }

        @Override
        public void onAppDidResume(Context context) {

        }
    }

    /**
     * Game events fire only for activities whose class name equals AppConfig's game activity; app
     * events fire when the count of started activities moves between zero and one.
     */
    public interface AppLifecycleCallbacks {
        void onGameDidCreate(Activity activity);

        void onGameDidPause(Activity activity);

        void onGameDidResume(Activity activity);

        void onGameDidDestroy(Activity activity);

        void onAppDidPause(Context context);

        void onAppDidResume(Context context);
    }

    /**
     * Guarded by its own monitor; dispatch iterates over a toArray snapshot, so a callback may
     * register or unregister during dispatch without disturbing the loop.
     */
    private final ArrayList<AppLifecycleCallbacks> appLifecycleCallbacks = new ArrayList<>();

    private AppConfig appConfig;
    private Handler handler;
    private Context appContext;

    /**
     * Started minus stopped activities, counted across all activities, not only the game one.
     */
    private int nActivity = 0;
    /**
     * Starts true because no activity has started yet; exposed through isAppDidPause.
     */
    private boolean isAppDidStop = true;
    private boolean isGameDidPause = true;
    /**
     * Set when the started count drops to zero and cleared on any activity resume, so it is true
     * only while the whole app is in the background.
     */
    private boolean isAppPausedByUser = false;

    /**
     * Weak so the singleton does not keep the activity alive; getActivity may return null once it
     * has been collected.
     */
    private WeakReference<Activity> activityRef;

    private ThreadScheduler scheduler;

    private DeviceInfo deviceInfo;

    private AppContext() {
    }

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and class initialization
     * makes that creation thread-safe.
     */
    private static class Instance {
        private static final AppContext INSTANCE = new AppContext();
    }

    public static AppContext getInstance() {
        return Instance.INSTANCE;
    }

    public void onCreate(final AppConfig appConfig) {
        this.onCreate(appConfig, null);
    }

    /**
     * A second call replaces the config and registers another set of lifecycle callbacks, so
     * listeners then receive each event once per registration.
     */
    public void onCreate(final AppConfig appConfig, Callback0 metaDataInitCallback) {

        this.appConfig = appConfig;
        if(appConfig.context != null ){
            this.appContext = appConfig.context.getApplicationContext() ;
        }

        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        // This only switches logging on; when enableLog is false, Log stays off because its
        // constructor starts it disabled.
        if (this.appConfig.enableLog) {
            Log.getInstance().setLogLevel(LogLevel.DEBUG, true);
        }

        DGLog.i("CommonSdk", StringUtil.format("%s version=%s", "CommonSdk", "0.2.2"));

        // AppConfig stores getApplicationContext(), so this holds when that call returned the
        // Application object.
        if (appConfig.context instanceof Application) {
            Application application = (Application) appConfig.context;

            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {
                    if (isGameActivity(activity)) {
                        // Set only while no activity is stored; after onActivityDestroyed clears
                        // the reference, the next created game activity takes its place.
                        if (activityRef == null) {
                            setActivity(activity);
                        }
                        Object[] callbacks = collectAppLifecycleCallbacks();
                        if (callbacks != null) {
                            for (Object callback : callbacks) {
                                ((AppLifecycleCallbacks) callback).onGameDidCreate(activity);
                            }
                        }
                    }
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    if (isGameActivity(activity)) {
                        // Cleared only if the destroyed instance is the stored one, so destroying
                        // a second game instance leaves the first in place.
                        if (activityRef != null && activityRef.get() == activity) {
                            activityRef = null;
                        }

                        Object[] callbacks = collectAppLifecycleCallbacks();
                        if (callbacks != null) {
                            for (Object callback : callbacks) {
                                ((AppLifecycleCallbacks) callback).onGameDidDestroy(activity);
                            }
                        }
                    }
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    nActivity++;
                    isAppDidStop = false;

                    // Fires onAppDidResume only on the 0 to 1 transition, such as the first start
                    // or a return from the background; a second activity starting (count 2) does
                    // not fire it.
                    if (1 == nActivity) {
                        Object[] callbacks = collectAppLifecycleCallbacks();
                        if (callbacks != null) {
                            for (Object callback : callbacks) {
                                ((AppLifecycleCallbacks) callback).onAppDidResume(appConfig.context);
                            }
                        }
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    nActivity--;

                    // A 1 to 0 transition means no activity is started; switching from A to B
                    // starts B (count 2) before stopping A (count 1), so no pause fires.
                    if (nActivity == 0) {
                        isAppDidStop = true;
                        isAppPausedByUser = true;

                        Object[] callbacks = collectAppLifecycleCallbacks();
                        if (callbacks != null) {
                            for (Object callback : callbacks) {
                                ((AppLifecycleCallbacks) callback).onAppDidPause(appConfig.context);
                            }
                        }
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    if (isGameActivity(activity)) {
                        isGameDidPause = true;

                        Object[] callbacks = collectAppLifecycleCallbacks();
                        if (callbacks != null) {
                            for (Object callback : callbacks) {
                                ((AppLifecycleCallbacks) callback).onGameDidPause(activity);
                            }
                        }
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    if (isGameActivity(activity)) {
                        isGameDidPause = false;

                        Object[] callbacks = collectAppLifecycleCallbacks();
                        if (callbacks != null) {
                            for (Object callback : callbacks) {
                                ((AppLifecycleCallbacks) callback).onGameDidResume(activity);
                            }
                        }
                    }
                    // Runs for every resumed activity, not only the game one, so resuming any
                    // activity clears the user-pause flag.
                    isAppPausedByUser = false;
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                }

            });
        }

        Util.initMetaDataCache(metaDataInitCallback);
    }

    /**
     * 返回主线程的 handler.
     */
    public Handler getHandler() {
        // Lazy creation lets run and post work before onCreate; a Handler made here uses the main
        // looper, just like the one onCreate makes.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    /**
     * Synchronized, so concurrent first calls still share a single scheduler.
     */
    public synchronized ThreadScheduler getScheduler() {
        if (scheduler == null) {
            scheduler = new SingleThreadCachedScheduler("AppContext");
        }
        return scheduler;
    }

    public boolean isDebug() {
        if (appConfig != null)
            return appConfig.isDebug();
        return false;
    }

    public boolean isEnableLog() {
        if (appConfig != null)
            return appConfig.isEnableLog();
        return false;
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }

    public DeviceInfo getDeviceInfo() {
        if (deviceInfo == null) {
            // Built on first use from the config's context, so it needs onCreate to have set
            // appConfig.
            deviceInfo = new DeviceInfo(appConfig.context);
        }
        return deviceInfo;
    }

    public boolean isGameActivity(Activity activity) {

        // Exact match on the fully qualified class name, so a subclass of the configured activity
        // does not count as the game.
        if (appConfig != null && appConfig.getGameActivity() != null && activity != null) {
            return appConfig.getGameActivity().equals(activity.getClass().getName());
        } else {
            return false;
        }
    }

    public Activity getActivity() {

        if (activityRef != null) {
            return activityRef.get();
        }
        return null;
    }

    public void setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /**
     * Returns isAppDidStop: true from startup until the first activity starts, and again whenever
     * the started count returns to zero.
     */
    public boolean isAppDidPause() {
        return isAppDidStop;
    }

    public boolean isAppPausedByUser() { return isAppPausedByUser; }

    public boolean isGameDidPause() {
        return this.isGameDidPause;
    }

    public void registerAppLifecycleCallbacks(AppLifecycleCallbacks appLifecycleCallbacks) {
        if(appLifecycleCallbacks != null){
            synchronized (this.appLifecycleCallbacks) {
                this.appLifecycleCallbacks.add(appLifecycleCallbacks);
            }
        }
    }

    public void unregisterAppLifecycleCallbacks(AppLifecycleCallbacks appLifecycleCallbacks) {
        if(appLifecycleCallbacks != null){
            synchronized (this.appLifecycleCallbacks) {
                this.appLifecycleCallbacks.remove(appLifecycleCallbacks);
            }
        }
    }

    /**
     * Returns null instead of an empty array when nothing is registered, which is why every
     * dispatch site checks for null.
     */
    private Object[] collectAppLifecycleCallbacks() {
        synchronized (appLifecycleCallbacks) {
            Object[] callbacks = null;
            if (false == appLifecycleCallbacks.isEmpty()) {
                callbacks = appLifecycleCallbacks.toArray();
            }
            return callbacks;
        }
    }

    //region Convenience Method

    /**
     * 返回 AppConfig 中的 Context, 未配置 AppConfig 时返回 appContext.
     */
    public static Context getContext() {
        // appContext is assigned only inside onCreate, together with appConfig, so before onCreate
        // this returns null.
        if (getInstance().appConfig != null) {
            return getInstance().appConfig.getContext();
        }
        return getInstance().appContext;
    }

    /**
     * 以主线程运行{@link Runnable#run()}; 当前是主线程时直接运行.
     */
    public static void run(Runnable runnable) {
        // On the main thread the runnable runs synchronously before this returns; from any other
        // thread it is queued on the main looper.
        if (Looper.getMainLooper().equals(Looper.myLooper())) {
            new SafeRunnable(runnable).run();
        } else {
            getInstance().getHandler().post(new SafeRunnable(runnable));
        }
    }

    /**
     * 以主线程运行{@link Runnable#run()}.
     */
    public static void post(Runnable runnable) {
        // Always queues, even on the main thread, so the runnable runs after the current message
        // finishes.
        getInstance().getHandler().post(new SafeRunnable(runnable));
    }

    /**
     * 以主线程延时运行{@link Runnable#run()}.
     */
    public static void postDelayed(Runnable runnable, long delayMillis) {
        getInstance().getHandler().postDelayed(new SafeRunnable(runnable), delayMillis);
    }

    /**
     * 在后台运行{@link Runnable#run()}; 当前不是主线程时直接运行.
     */
    public static void async(final Runnable runnable) {
        //不是在主线, 直接运行
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Already off the main thread, so the task runs inline and blocks the caller until it
            // finishes.
            new SafeRunnable(runnable).run();
        } else {
            // From the main thread, the wrapped runnable becomes the task's only parameter, and
            // doInBackground reads it back from params[0].
            new AsyncTaskExecutor<Object, Void>() {

                @Override
                protected Void doInBackground(Object... params) {
                    Runnable runnable = ((Runnable) params[0]);
                    runnable.run();
                    return null;
                }
            }.execute(new SafeRunnable(runnable));
        }
    }

    /**
     * 提交任务到调度器中运行{@link Runnable#run()}.
     */
    public static void submit(Runnable runnable) {
        // Runs on the shared scheduler from getScheduler, which is created on first use.
        getInstance().getScheduler().submit(new SafeRunnable(runnable));
    }

    /**
     * 提交任务到调度器中定时运行{@link Runnable#run()}.
     */
    public static void submit(Runnable runnable, long afterDelayMillis) {
        getInstance().getScheduler().schedule(new SafeRunnable(runnable), afterDelayMillis);
    }

    /**
     * 在debug和使用第三方异常记录的时候才记录异常 {@link Exception}
     */
    public static void recordException(String message) {
        recordException(new Throwable(message));
    }

    /**
     * 在debug和使用第三方异常记录的时候才记录异常 {@link Exception}
     */
    public static void recordException(Throwable e) {
        // Before onCreate, the exception is dropped without logging or forwarding.
        if (null == AppContext.getInstance().appConfig) {
            return;
        }

        // Strict mode throws before logging or forwarding, so the handler never receives the
        // exception in that mode.
        if (AppContext.getInstance().appConfig.isStrictMode()) {
            throw new IllegalStateException(e);
        }

        // In debug mode only toString() is logged, not the stack trace.
        if (AppContext.getInstance().appConfig.isDebug) {
            DGLog.e("recordException", e.toString());
        }

        ExceptionHandler handler = AppContext.getInstance().appConfig.getExceptionHandler();
        if (null != handler) {
            handler.onException(e);
        }
    }

    /**
     * 在使用第三方异常记录的时候才记录key-value日志 {@link String}
     */
    public static void setExceptionCustomKey(String key, String value) {
        if (null == AppContext.getInstance().appConfig) {
            return;
        }

        ExceptionHandler handler = AppContext.getInstance().appConfig.getExceptionHandler();
        if (null != handler) {
            handler.setExceptionCustomKey(key, value);
        }
    }

    /**
     * 在使用第三方异常记录的时候才记录key-value日志 {@link String}
     */
    public static void setCrashlyticsCustomKeys(Map<String, String> keysAndValues) {
        if (null == AppContext.getInstance().appConfig) {
            return;
        }

        ExceptionHandler handler = AppContext.getInstance().appConfig.getExceptionHandler();
        if (null != handler) {
            handler.setExceptionCustomKeys(keysAndValues);
        }
    }

    /**
     * 在使用第三方异常记录的时候才记录日志 {@link String}
     */
    public static void crashlyticsLog(String message) {
        if (null == AppContext.getInstance().appConfig) {
            return;
        }

        ExceptionHandler handler = AppContext.getInstance().appConfig.getExceptionHandler();
        if (null != handler) {
            handler.log(message);
        }
    }

    public static void crashlyticsLog(String format, Object... args) {
        try {
            // With no args the text is passed verbatim, so a '%' in it is never parsed; any
            // exception from formatting or from the handler is swallowed.
            if (args.length == 0) {
                crashlyticsLog(format);
            } else {
                crashlyticsLog(StringUtil.format(format, args));
            }
        } catch (Exception e) {
        }
    }

    /**
     * 获取版本号 {@link String}
     */
    public static String getVersion() {
        // Same literal as the version logged in onCreate, so the two must be changed together.
        return "0.2.2";
    }
    //endregion

}
