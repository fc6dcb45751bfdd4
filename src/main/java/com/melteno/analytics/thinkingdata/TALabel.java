package com.melteno.analytics.thinkingdata;

/**
 * The ThinkingData projects an app reports to; toString() is the app key that callers pass.
 */
public enum TALabel {
    DEFAULT,
    FIRST_PARTY;

    /**
     * The label whose app key is appKey; DEFAULT for null or an unknown key.
     */
    public static TALabel fromString(String appKey) {
        for (TALabel label : values()) {
            if (label.toString().equals(appKey)) {
                return label;
            }
        }
        return DEFAULT;
    }
}
