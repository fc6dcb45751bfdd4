/*
 * Runnable that carries out the HttpCall it wraps, branching on the method of its HttpRequest. A
 * GET is opened here with HttpURLConnection, given the request's headers and a connect timeout,
 * and its response goes to HttpRequest.handleResponse. A POST is handed to HttpCall.executePost,
 * and any other method does nothing.
 */
package com.tornerel.tax.core.http;

import android.util.Log;

import com.tornerel.tax.StringCipher;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class RequestTask implements Runnable {
    public final HttpCall request;

    public RequestTask(HttpCall request) {
        this.request = request;
    }

    public void run() {
        HttpCall httpRequest = this.request;
        if (((HttpRequest) httpRequest.request).method == HttpCall.Request.Method.GET) {
            try {

                Log.d(httpRequest.tag, StringCipher.cipher.decrypt(new byte[]{}, new byte[]{15, 95}) + ((HttpRequest) httpRequest.request).url);
                HttpURLConnection conn = (HttpURLConnection) new URL(((HttpRequest) httpRequest.request).url).openConnection();
                conn.setRequestMethod(StringCipher.cipher.decrypt(new byte[]{}, new byte[]{-8, 98}));
                // The timeout is taken as seconds, so 15 becomes a 15000 ms connect timeout.
                conn.setConnectTimeout(((HttpRequest) httpRequest.request).timeout * 1000);
                Map<String, String> map = ((HttpRequest) httpRequest.request).headers;
                // A null or empty header map sends no extra request properties.
                if (map != null && !map.isEmpty()) {
                    for (String key : ((HttpRequest) httpRequest.request).headers.keySet()) {
                        conn.setRequestProperty(key, ((HttpRequest) httpRequest.request).headers.get(key));
                    }
                }
                conn.connect();
                int responseCode = conn.getResponseCode();
                // Codes 200 to 399 pass true and all others false, though handleResponse decides
                // from the status code alone.
                if (responseCode < 200 || responseCode >= 400) {
                    ((HttpRequest) httpRequest.request).handleResponse(conn, false);
                } else {
                    ((HttpRequest) httpRequest.request).handleResponse(conn, true);
                }
                return;
            } catch (Exception | Error th) {
                // A thrown exception or error, such as a malformed URL or a refused connection, is
                // printed and reported through onFailure with null.
                th.printStackTrace();
                httpRequest.onFailure(null);
                return;
            }
        } else if (((HttpRequest) httpRequest.request).method == HttpCall.Request.Method.POST) {
            HttpCall.executePost(httpRequest);
            return;
        }
    }
}
