/*
 * Caches the default WebView user agent in a static field on first use, falling back to a system
 * property if WebSettings throws.
 */
package com.tornerel.tax.util;

import android.content.Context;
import android.webkit.WebSettings;

import com.tornerel.tax.StringCipher;

/**
 * Class is resolving default User agent string from default WebView instance.
 */

public class UserAgent {
    public static String userAgent;

    public static String fallbackUserAgent = System.getProperty(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}));

    public static String getUserAgent(Context context) {
        if (userAgent == null) {
            synchronized (UserAgent.class) {
                if (userAgent == null) {
                    // This local shadows the static field, which is assigned only once the lookup
                    // has finished.
                    String userAgent = null;

                    try {
                        userAgent = WebSettings.getDefaultUserAgent(context);
                    } catch (Exception e) {
                        // If the fallback is also null, the static field stays null and the next
                        // call runs the lookup again.
                        userAgent = fallbackUserAgent;
                    }
                    UserAgent.userAgent = userAgent;
                }
            }
        }
        return userAgent;
    }
}
