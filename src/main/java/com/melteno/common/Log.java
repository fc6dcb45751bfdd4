/*
 * Formatting layer over DGLog. A shared instance tagged "DGLog" filters messages by a minimum
 * level and an enabled flag, formats varargs with StringUtil.format, and passes the text to the
 * matching DGLog method. Because DGLog adds its own prefix, the shared instance's messages appear
 * under "DGLog-DGLog" in logcat. It stays silent until setLogLevel enables it, which
 * AppContext.onCreate does at DEBUG when the config enables logging. Assert alone skips DGLog and
 * writes to logcat directly.
 */
package com.melteno.common;

import com.melteno.common.util.StringUtil;

import java.util.Arrays;

@Deprecated
public final class Log
{
    //region Static Members

    private static final String TAG = "DGLog";
    /**
     * Used when formatting throws, so the raw format and the argument list are logged as an error
     * instead.
     */
    private static final String ERR_MESSAGE = "Error formatting log message: %s, with params: %s";

    private static class Instance {
        private static final Log INSTANCE = new Log(TAG);
    }

    public static Log getInstance() {
        return Instance.INSTANCE;
    }


    public static void v(final String message, final Object... args) {
        getInstance().verbose(message, args);
    }

    public static void d(final String message, final Object... args) {
        getInstance().debug(message, args);
    }

    public static void i(final String message, final Object... args) {
        getInstance().info(message, args);
    }

    public static void w(final String message, final Object... args) {
        getInstance().warn(message, args);
    }

    public static void e(final String message, final Object... args) {
        getInstance().error(message, args);
    }

    public static void a(final String message, final Object... args) {
        getInstance().Assert(message, args);
    }



    //endregion

    private final String logTag;
    private boolean enabled;
    private LogLevel logLevel;

    public Log (final String tag)
    {
        // Off by default, so nothing is emitted until setLogLevel(..., true) is called.
        enabled = false;
        logLevel = LogLevel.VERBOSE;
        logTag = tag;
    }

    public void setLogLevel(final LogLevel logLevel, boolean enabled)
    {
        this.logLevel = logLevel;
        this.enabled = enabled;
    }

    public void verbose(final String format, final Object... args)
    {
        // A message passes when the configured level's androidLogLevel is at or below this call's
        // priority; if it equals android.util.Log.DEBUG, verbose calls are dropped while debug and
        // higher pass.
        if ( !enabled || logLevel.androidLogLevel > android.util.Log.VERBOSE ) return;
        try {
            // With no args the format is logged verbatim, so a stray '%' cannot make formatting
            // fail.
            if (args.length == 0) {
                DGLog.v(logTag, format);
            } else {
                DGLog.v(logTag, StringUtil.format(format, args));
            }
        } catch (Exception e) {
            // The failure report goes straight to DGLog.e, skipping this instance's level filter.
            DGLog.e(logTag, StringUtil.format(ERR_MESSAGE, format, Arrays.toString(args)));
        }
    }

    public void debug(final String format, final Object... args)
    {
        if ( !enabled || logLevel.androidLogLevel > android.util.Log.DEBUG ) return;

        try {
            if (args.length == 0) {
                DGLog.d(logTag, format);
            } else {
                DGLog.d(logTag, StringUtil.format(format, args));
            }
        } catch (Exception e) {
            DGLog.e(logTag, StringUtil.format(ERR_MESSAGE, format, Arrays.toString(args)));
        }
    }

    public void info(final String format, final Object... args)
    {
        if ( !enabled || logLevel.androidLogLevel > android.util.Log.INFO ) return;

        try {
            if (args.length == 0) {
                DGLog.i(logTag, format);
            } else {
                DGLog.i(logTag, StringUtil.format(format, args));
            }
        } catch (Exception e) {
            DGLog.e(logTag, StringUtil.format(ERR_MESSAGE, format, Arrays.toString(args)));
        }
    }

    public void warn(final String format, final Object... args)
    {
        if ( !enabled || logLevel.androidLogLevel > android.util.Log.WARN ) return;

        try {
            if (args.length == 0) {
                DGLog.w(logTag, format);
            } else {
                DGLog.w(logTag, StringUtil.format(format, args));
            }
        } catch (Exception e) {
            DGLog.e(logTag, StringUtil.format(ERR_MESSAGE, format, Arrays.toString(args)));
        }
    }

    public void error(final String format, final Object... args)
    {
        // Error calls pass unless the configured level is set above ERROR.
        if ( !enabled || logLevel.androidLogLevel > android.util.Log.ERROR ) return;

        try {
            if (args.length == 0) {
                DGLog.e(logTag, format);
            } else {
                DGLog.e(logTag, StringUtil.format(format, args));
            }
        } catch (Exception e) {
            DGLog.e(logTag, StringUtil.format(ERR_MESSAGE, format, Arrays.toString(args)));
        }
    }

    public void Assert(final String format, final Object... args)
    {
        if ( !enabled || logLevel.androidLogLevel > android.util.Log.ASSERT ) return;

        try {
            if (args.length == 0) {
                // Writes to logcat with the bare tag, skipping DGLog's debug check and listeners,
                // so it prints even in release mode once enabled.
                android.util.Log.println(android.util.Log.ASSERT, logTag, format);
            } else {
                android.util.Log.println(android.util.Log.ASSERT, logTag, StringUtil.format(format, args));
            }
        } catch (Exception e) {
            // The formatting fallback still goes through DGLog.e, so in release mode it reaches
            // only release listeners.
            DGLog.e(logTag, StringUtil.format(ERR_MESSAGE, format, Arrays.toString(args)));
        }
    }
}
