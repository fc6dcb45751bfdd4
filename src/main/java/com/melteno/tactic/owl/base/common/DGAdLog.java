/*
 * Lazily created singleton logger that writes everything under the tag "DGAd", with static
 * one-letter shortcuts forwarding to the level methods. Each level method writes only when
 * DataTransferStation.INSTANCE reports logging enabled and mLogLevel is at or below that level.
 * Messages without params are written as they are; otherwise they are formatted with String.format
 * under Locale.US. Any exception from formatting or logging is caught and replaced by an
 * error-level line showing the raw message and params, so a bad format string never reaches the
 * caller.
 */
package com.melteno.tactic.owl.base.common;

import android.util.Log;

import com.melteno.googlead.common.model.DataTransferStation;

import java.util.Arrays;
import java.util.Locale;

public class DGAdLog {

    private static final String TAG = "DGAd";
    /**
     * The two %s slots take the unformatted message and Arrays.toString(params).
     */
    private static final String ERR_MESSAGE = "Error formatting log message: %s, with params: %s";
    private static DGAdLog mInstance = null;
    /**
     * Threshold compared against each level constant; at the default DEBUG, verbose output is
     * dropped while debug through assert pass.
     */
    private int mLogLevel = Log.DEBUG;

    /* Get the singleton instance of DGAdLog */
    public synchronized static DGAdLog getInstance() {
        // The method is synchronized, so concurrent first calls still create one instance, which
        // all static shortcuts share.
        if (mInstance == null) {
            mInstance = new DGAdLog();
        }
        return mInstance;
    }

    public static void v(String message, Object... params) {
        getInstance().verbose(message, params);
    }

    public static void d(String message, Object... params) {
        getInstance().debug(message, params);
    }

    public static void i(String message, Object... params) {
        getInstance().info(message, params);
    }

    public static void w(String message, Object... params) {
        getInstance().warn(message, params);
    }

    public static void e(String message, Object... params) {
        getInstance().error(message, params);
    }

    public static void a(String message, Object... params) {
        getInstance().Assert(message, params);
    }

    /**
     * Log Verbose level messages
     *
     * @param message the message to log.
     * @param params the format arguments
     */
    public void verbose(String message, Object... params) {
        // Dropped at the default threshold, since VERBOSE is below DEBUG.
        if (DataTransferStation.INSTANCE.isLoggingEnabled() && mLogLevel <= Log.VERBOSE) {
            try {
                // With no params the text is not treated as a format string, so a message such as
                // "100% done" is logged literally instead of failing in String.format.
                if (params.length == 0) {
                    Log.v(TAG, message);
                } else {
                    // Locale.US keeps numbers stable across device locales, e.g. %.2f of 1.5 gives
                    // "1.50" rather than "1,50".
                    Log.v(TAG, String.format(Locale.US, message, params));
                }
            } catch (Exception formatException) {
                // Example: d("%d items", "x") throws IllegalFormatConversionException and this
                // logs "Error formatting log message: %d items, with params: [x]". The fallback is
                // always at error level, whatever level was requested.
                Log.e(TAG, String.format(Locale.US, ERR_MESSAGE, message, Arrays.toString(params)));
            }
        }
    }

    /**
     * Log Debug level messages
     *
     * @param message the message to log.
     * @param params the format arguments
     */
    public void debug(String message, Object... params) {
        if (DataTransferStation.INSTANCE.isLoggingEnabled() && mLogLevel <= Log.DEBUG) {
            try {
                if (params.length == 0) {
                    Log.d(TAG, message);
                } else {
                    Log.d(TAG, String.format(Locale.US, message, params));
                }
            } catch (Exception formatException) {
                Log.e(TAG, String.format(Locale.US, ERR_MESSAGE, message, Arrays.toString(params)));
            }
        }
    }

    /**
     * Log Info level messages
     *
     * @param message the message to log.
     * @param params the format arguments
     */
    public void info(String message, Object... params) {
        if (DataTransferStation.INSTANCE.isLoggingEnabled() && mLogLevel <= Log.INFO) {
            try {
                if (params.length == 0) {
                    Log.i(TAG, message);
                } else {
                    Log.i(TAG, String.format(Locale.US, message, params));
                }
            } catch (Exception formatException) {
                Log.e(TAG, String.format(Locale.US, ERR_MESSAGE, message, Arrays.toString(params)));
            }
        }
    }

    /**
     * Log Warn level messages
     *
     * @param message the message to log.
     * @param params the format arguments
     */
    public void warn(String message, Object... params) {
        if (DataTransferStation.INSTANCE.isLoggingEnabled() && mLogLevel <= Log.WARN) {
            try {
                if (params.length == 0) {
                    Log.w(TAG, message);
                } else {
                    Log.w(TAG, String.format(Locale.US, message, params));
                }
            } catch (Exception formatException) {
                Log.e(TAG, String.format(Locale.US, ERR_MESSAGE, message, Arrays.toString(params)));
            }
        }
    }

    /**
     * Log Error level messages
     *
     * @param message the message to log.
     * @param params the format arguments
     */
    public void error(String message, Object... params) {
        // Errors pass unless mLogLevel is raised to ASSERT.
        if (DataTransferStation.INSTANCE.isLoggingEnabled() && mLogLevel <= Log.ERROR) {
            try {
                if (params.length == 0) {
                    Log.e(TAG, message);
                } else {
                    Log.e(TAG, String.format(Locale.US, message, params));
                }
            } catch (Exception formatException) {
                Log.e(TAG, String.format(Locale.US, ERR_MESSAGE, message, Arrays.toString(params)));
            }
        }
    }

    /**
     * Log Assert level messages
     *
     * @param message the message to log.
     * @param params the format arguments
     */
    public void Assert(String message, Object... params) {
        // Log.ASSERT is the highest priority, so this passes for any threshold up to ASSERT.
        if (DataTransferStation.INSTANCE.isLoggingEnabled() && mLogLevel <= Log.ASSERT) {
            try {
                if (params.length == 0) {
                    Log.println(Log.ASSERT, TAG, message);
                } else {
                    Log.println(Log.ASSERT, TAG, String.format(Locale.US, message, params));
                }
            } catch (Exception formatException) {
                Log.e(TAG, String.format(Locale.US, ERR_MESSAGE, message, Arrays.toString(params)));
            }
        }
    }

}
