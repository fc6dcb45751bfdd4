/*
 * Wraps SharedPreferences in a lazily created singleton whose string and long getters and setters
 * all run under one lock and use the application context. Most methods use the file named by
 * PREFS_NAME, while the "In" variants take the file name from the caller. Every method swallows
 * exceptions, so a failed write is silent and a failed read yields an empty string or 0.
 */
package com.tornerel.tax.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.tornerel.tax.StringCipher;

public class PrefsStore {
    public static PrefsStore instance;
    /**
     * One lock shared by all methods of the instance, so reads and commits from different threads
     * do not interleave.
     */
    public Object lock = new Object();

    public static final String PREFS_NAME = StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{});

    static {
        // Decoded values are not kept
        StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{});
        StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-52,123});
        StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-49,105});
        StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{69,83});
        StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{});
        StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{});
        StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{});
    }


    public static PrefsStore getInstance() {
        if (instance == null) {
            synchronized (PrefsStore.class) {
                if (instance == null) {
                    instance = new PrefsStore();
                }
            }
        }
        return instance;
    }

    public void putString(Context context, String key, String value) {
        try {
            synchronized(lock) {
                // A null context throws here, and the outer catch turns that into a silent no-op.
                Context context2 = context.getApplicationContext();

                // Mode 0 is Context.MODE_PRIVATE; commit writes synchronously, blocking the caller
                // (and every other method waiting on the lock) until the file is written.
                SharedPreferences.Editor editor = context2.getSharedPreferences(PREFS_NAME, 0).edit();
                editor.putString(key, value);
                editor.commit();
            }
        }catch (Exception ex){
        }
    }

    public String getString(Context context, String key) {
        try {
            synchronized(lock) {
                Context context2 = context.getApplicationContext();

                SharedPreferences pref = context2.getSharedPreferences(PREFS_NAME, 0);
                // A missing key reads as an empty string, the same as a read failure, so callers
                // cannot tell an unset key from a stored empty value.
                String result = pref.getString(key, "");
                return result;
            }
        }catch (Exception ex){
        }
        return "";
    }


    public void putStringIn(Context context, String name, String key, String value) {
        try {
            synchronized(lock) {
                Context context2 = context.getApplicationContext();

                // Writes to the preferences file named by the caller rather than PREFS_NAME.
                SharedPreferences.Editor editor = context2.getSharedPreferences(name, 0).edit();
                editor.putString(key, value);
                editor.commit();
            }
        }catch (Exception ex){
        }
    }

    public String getStringIn(Context context, String name,  String key) {
        try {
            synchronized(lock) {
                Context context2 = context.getApplicationContext();

                SharedPreferences pref = context2.getSharedPreferences(name, 0);
                // Same empty-string default as getString, for the caller-named file.
                String result = pref.getString(key, "");
                return result;
            }
        }catch (Exception ex){
        }
        return "";
    }

    public void putLong(Context context, String key, long value) {
        try {
            synchronized(lock) {
                Context context2 = context.getApplicationContext();

                SharedPreferences.Editor editor = context2.getSharedPreferences(PREFS_NAME, 0).edit();
                // Stored in the PREFS_NAME file alongside the strings, so a long and a string
                // written under the same key share that key.
                editor.putLong(key, value);
                editor.commit();
            }
        }catch (Exception ex){
        }
    }

    public long getLong(Context context, String key) {
        long result = 0L;
        try {
            synchronized(lock) {
                Context context2 = context.getApplicationContext();

                SharedPreferences pref = context2.getSharedPreferences(PREFS_NAME, 0);
                // A missing key reads as 0, which looks the same as a stored 0 or a failed read.
                result = pref.getLong(key, 0);
                return result;
            }
        }catch (Exception ex){
        }
        return result;
    }
}
