// Stand-in for the SafeDK ad-quality SDK's Logger (outside code that can't be had): the calls the
// app's code makes stay and print to the Android log.
package com.safedk.android.utils;

public class Logger {
    public static void d(String message) {
        android.util.Log.d("SafeDK", message);
    }
}
