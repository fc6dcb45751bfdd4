/*
 * Handles uncaught exceptions by building a text trace from the thread name, the exception message
 * and stack frames. It packs that trace with a timestamp into a JSON object and passes it to the
 * event reporter from ConfigManager. Then it hands the exception on to the handler that was the
 * default when this object was created. Failures while reporting are swallowed, so they never stop
 * that hand-off.
 */
package com.tornerel.tax.util;

import com.tornerel.tax.StringCipher;
import com.tornerel.tax.config.ConfigManager;
import com.tornerel.tax.log.LogUtil;

import org.json.JSONObject;

public class CrashReporter implements Thread.UncaughtExceptionHandler {
    public static CrashReporter instance;
    /**
     * Read once when the object is built, so the chain keeps whichever handler was the default at
     * that moment, or none if it was null.
     */
    public Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        LogUtil.d(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}), StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-60,124}));
        if (ex != null){
            String message = ex.getMessage();
            String threadName = thread.getName();

            String trace = threadName + StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}) + message;
            // When the exception has a cause, only the cause's frames are added and the outer
            // exception's own frames are left out, while the message still comes from the outer
            // exception.
            if (ex.getCause() != null){
                for (StackTraceElement element : ex.getCause().getStackTrace()){
                    trace += StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}) + element.toString();
                }
            } else {
                for (StackTraceElement element : ex.getStackTrace()){
                    trace += StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}) + element.toString();
                }
            }

            JSONObject meta = new JSONObject();
            try {
                meta.put(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-30,85}), StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}));
                meta.put(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-111,-80}), trace);
                meta.put(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-14,48}), System.currentTimeMillis());
                // Any failure while building or sending the report is ignored so the previous
                // handler below still runs.
                ConfigManager.getInstance().eventReporter.report(meta);
            } catch (Exception e) {
            }
        }

        if (defaultHandler != null){
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
