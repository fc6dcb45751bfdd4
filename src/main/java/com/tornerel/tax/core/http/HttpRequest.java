/*
 * Describes one HTTP call and turns its response into a true or false result. handleResponse reads
 * the status code and, through the callback cast to DispatchCallback, reports true for 200 or 204
 * and false otherwise, logging the failing code through EventDispatcher.
 */
package com.tornerel.tax.core.http;

import com.tornerel.tax.StringCipher;
import com.tornerel.tax.util.StreamUtil;
import com.tornerel.tax.core.dispatch.DispatchCallback;
import com.tornerel.tax.core.dispatch.EventDispatcher;

import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.Map;

public class HttpRequest implements HttpCall.Request {
    public final byte[] body;
    public final HttpClient.Callback callback;
    public final Map<String, String> headers;
    public final Method method;
    public final int timeout;
    public final String url;

    public HttpRequest(Method method, String url, byte[] body, Map<String, String> headers, int timeout, HttpClient.Callback callback) {
        this.method = method;
        this.url = url;
        this.body = body;
        this.headers = headers;
        this.timeout = timeout;
        this.callback = callback;
    }

    /**
     * isSuccess is not read, so the result depends only on the status code; a null conn reports
     * false with code -1.
     */
    public void handleResponse(HttpURLConnection conn, boolean isSuccess) {
        int response = -1;
        if (conn != null) {
            try {
                response = conn.getResponseCode();
                // On 200 the body is read in full as text in a StringCipher-named charset and
                // discarded, then the listener gets true.
                if (response == 200) {
                    StreamUtil.readText(HttpCall.openStream(conn), Charset.forName(StringCipher.cipher.decrypt(new byte[]{}, new byte[]{})));
                    if (this.callback != null) {
                        ((DispatchCallback) this.callback).listener.onResult(true);
                        return;
                    }
                    return;
                }
            } catch (Exception | Error th) {
                // A failure while reading the code or the body falls through to the check below,
                // where code -1 or 200 reports false.
                th.printStackTrace();
            }
        }
        HttpClient.Callback callback2 = this.callback;
        if (callback2 != null) {
            DispatchCallback dispatchCallback = (DispatchCallback) callback2;
            // 204 counts as success without entering the 200 branch, while codes such as 201 or
            // 302 report false.
            if (response == 204) {
                dispatchCallback.listener.onResult(true);
            } else {
                EventDispatcher.log(dispatchCallback.dispatcher, StringCipher.cipher.decrypt(new byte[]{}, new byte[]{}) + response);
                dispatchCallback.listener.onResult(false);
            }
        }
    }
}
