/*
 * Static logging facade. Each level method writes to Android logcat only while AppContext reports
 * debug mode, and in both modes it notifies a listener set before and after the write. Debug and
 * release listeners live in separate static Events, and each call picks one through
 * AppContext.isDebug. A listener added with addDebugListener therefore hears nothing in release
 * mode, and the reverse also holds. The instance methods only manage these static sets.
 */
package com.melteno.common;

public class DGLog {
    private static final String TAG = "DGLog";

    /**
     * Static, so listeners added through any instance apply to every static log call.
     */
    private static final Event<Listener> dgDebugLogListeners = new Event<>();
    private static final Event<Listener> dgReleaseLogListeners = new Event<>();

    public interface Listener {
        void onPreLog(LogLevel level, String tag, String message);

        void onPostLog(LogLevel level, String tag, String message);
    }


    private static class DGLogHelper {
        private static final DGLog INSTANCE = new DGLog();
    }

    private DGLog() {

    }

    public static DGLog getInstance() {
        return DGLogHelper.INSTANCE;
    }

    public static void v(String tag, String message) {
        // isDebug is false until AppContext.onCreate runs with a debug config, so earlier calls
        // skip logcat and go to the release listeners.
        if (AppContext.getInstance().isDebug()) {
            Event<Listener> event = dgDebugLogListeners;
            event.notifyListeners(listener -> listener.onPreLog(LogLevel.VERBOSE, tag, message));
            // The logcat tag is prefixed, e.g. tag "Ads" becomes "DGLog-Ads".
            android.util.Log.v(TAG + "-" + tag, message);
            event.notifyListeners(listener -> listener.onPostLog(LogLevel.VERBOSE, tag, message));
        } else {
            // Release mode writes nothing to logcat; the message reaches only release listeners,
            // with pre and post notified back to back.
            Event<Listener> event = dgReleaseLogListeners;
            event.notifyListeners(listener -> listener.onPreLog(LogLevel.VERBOSE, tag, message));
            event.notifyListeners(listener -> listener.onPostLog(LogLevel.VERBOSE, tag, message));
        }
    }

    public static void d(String tag, String message) {
        if (AppContext.getInstance().isDebug()) {
            Event<Listener> event = dgDebugLogListeners;
            event.notifyListeners(listener -> listener.onPreLog(LogLevel.DEBUG, tag, message));
            android.util.Log.d(TAG + "-" + tag, message);
            event.notifyListeners(listener -> listener.onPostLog(LogLevel.DEBUG, tag, message));
        } else {
            Event<Listener> event = dgReleaseLogListeners;
            event.notifyListeners(listener -> listener.onPreLog(LogLevel.DEBUG, tag, message));
            event.notifyListeners(listener -> listener.onPostLog(LogLevel.DEBUG, tag, message));
        }
    }

    public static void w(String tag, String message) {
        if (AppContext.getInstance().isDebug()) {
            Event<Listener> event = dgDebugLogListeners;
            event.notifyListeners(listener -> listener.onPreLog(LogLevel.WARN, tag, message));
            android.util.Log.w(TAG + "-" + tag, message);
            event.notifyListeners(listener -> listener.onPostLog(LogLevel.WARN, tag, message));
        } else {
            Event<Listener> event = dgReleaseLogListeners;
            event.notifyListeners(listener -> listener.onPreLog(LogLevel.WARN, tag, message));
            event.notifyListeners(listener -> listener.onPostLog(LogLevel.WARN, tag, message));
        }
    }

    public static void i(String tag, String message) {
        if (AppContext.getInstance().isDebug()) {
            Event<Listener> event = dgDebugLogListeners;
            event.notifyListeners(listener -> listener.onPreLog(LogLevel.INFO, tag, message));
            android.util.Log.i(TAG + "-" + tag, message);
            event.notifyListeners(listener -> listener.onPostLog(LogLevel.INFO, tag, message));
        } else {
            Event<Listener> event = dgReleaseLogListeners;
            event.notifyListeners(listener -> listener.onPreLog(LogLevel.INFO, tag, message));
            event.notifyListeners(listener -> listener.onPostLog(LogLevel.INFO, tag, message));
        }
    }

    /**
     * Errors follow the same split, so in release mode an error reaches logcat only if a release
     * listener writes it there.
     */
    public static void e(String tag, String message) {
        if (AppContext.getInstance().isDebug()) {
            Event<Listener> event = dgDebugLogListeners;
            event.notifyListeners(listener -> listener.onPreLog(LogLevel.ERROR, tag, message));
            android.util.Log.e(TAG + "-" + tag, message);
            event.notifyListeners(listener -> listener.onPostLog(LogLevel.ERROR, tag, message));
        } else {
            Event<Listener> event = dgReleaseLogListeners;
            event.notifyListeners(listener -> listener.onPreLog(LogLevel.ERROR, tag, message));
            event.notifyListeners(listener -> listener.onPostLog(LogLevel.ERROR, tag, message));
        }
    }

    public void addDebugListener(Listener listener) {
        dgDebugLogListeners.addListener(listener);
    }

    public void addReleaseListener(Listener listener) {
        dgReleaseLogListeners.addListener(listener);
    }

    public void removeDebugListener(Listener listener) {
        dgDebugLogListeners.removeListener(listener);
    }

    public void removeReleaseListener(Listener listener) {
        dgReleaseLogListeners.removeListener(listener);
    }

}
