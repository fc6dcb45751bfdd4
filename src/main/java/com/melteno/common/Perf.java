/*
 * Runs a Runnable synchronously and returns whether it took under the given milliseconds (100 by
 * default); in strict mode an overrun prints a stack trace.
 */
package com.melteno.common;

import java.util.Locale;

public class Perf {
    public static boolean run(Runnable runnable) {
        return run(runnable, 100);
    }

    public static boolean run(Runnable runnable, long timeoutInMills) {
        final long beginTimeInNs = System.nanoTime();
        runnable.run();
        // Truncating division, so 99.9 ms counts as 99.
        final long durationInMs = (System.nanoTime() - beginTimeInNs) / 1000000;
        boolean pass = durationInMs < timeoutInMills;
        if (!pass && AppContext.getInstance().getAppConfig().isStrictMode()) {
            new Exception(String.format(Locale.US, "Perf: %d < %d", durationInMs, timeoutInMills)).printStackTrace();
        }
        return pass;
    }
}
