package com.tornerel.tax.proxy.cache.headers;

import java.util.Collections;
import java.util.Map;

/** Headers added to each request for a source: none. */
public class HeaderInjector {
    public Map<String, String> addHeaders(String url) {
        return Collections.emptyMap();
    }
}
