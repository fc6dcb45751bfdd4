/*
 * Starts a POST on a background thread: post wraps its arguments in an HttpRequest inside an
 * HttpCall and runs a RequestTask for it on a new cached thread pool.
 */
package com.tornerel.tax.core.http;

import com.tornerel.tax.StringCipher;

import java.util.Map;
import java.util.concurrent.Executors;

public class HttpClient {
    static {
        // Result is discarded.
        StringCipher.cipher.decrypt(
                new byte[]{},
                new byte[]{-7, 51});
    }

    /**
     * Returns at once, and the outcome reaches the caller only through callback.
     */
    public static void post(String url, Map<String, String> headers, byte[] body, int timeout, Callback callback) {
        HttpCall request = new HttpCall();
        request.request = new HttpRequest(HttpCall.Request.Method.POST, url, body, headers, timeout, callback);
        Executors.newCachedThreadPool().execute(new RequestTask(request));
    }

    public interface Callback  {
    }
}
