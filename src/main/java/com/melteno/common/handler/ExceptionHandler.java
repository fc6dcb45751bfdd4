/*
 * Contract for passing log lines, caught throwables and custom key-value tags to an error
 * reporter.
 */
package com.melteno.common.handler;

import java.util.Map;

/**
 * Bridge to the app's crash reporter.
 */
public interface ExceptionHandler {
    void log(String message);

    void onException(Throwable e);

    void setExceptionCustomKey(String key, String value);

    void setExceptionCustomKeys(Map<String, String> keysAndValues);
}
