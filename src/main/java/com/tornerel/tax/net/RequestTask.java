package com.tornerel.tax.net;

/** Holds the HTTP method of an ad API request. */
public class RequestTask {
    public static class HttpMethod {
        public enum Type { GET, POST }
    }
}
