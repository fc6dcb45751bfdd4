/*
 * Carries an ad error as a numeric code and a message, with factory methods for the three fixed
 * kinds: parse 1, internal 2 and download 3.
 */
package com.tornerel.tax.api;

/** An ad load or show error: a code and a message. */
public class TorneRelAdError {
    public static final int PARSE_ERROR = 1;
    public static final int INTERNAL_ERROR = 2;
    public static final int DOWNLOAD_ERROR = 3;

    public final int code;
    public final String message;

    public TorneRelAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static TorneRelAdError parseError(String message) {
        return new TorneRelAdError(PARSE_ERROR, message);
    }

    public static TorneRelAdError internalError(String message) {
        return new TorneRelAdError(INTERNAL_ERROR, message);
    }

    public static TorneRelAdError downloadError(String message) {
        return new TorneRelAdError(DOWNLOAD_ERROR, message);
    }

    @Override
    public String toString() {
        // For example downloadError("timeout") prints as "3: timeout", and a null message prints
        // as "null".
        return code + ": " + message;
    }
}
