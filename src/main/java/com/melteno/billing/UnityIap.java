package com.melteno.billing;

import com.melteno.iap.googleplay.DDIap;

/**
 * The game's entry to in-app purchases; the implementation is Google Play's (DDIap).
 */
public final class UnityIap {
    private static final UnityIap INSTANCE = new UnityIap();
    private final GooglePlayIap impl = new GooglePlayIap();

    private UnityIap() { }

    public static UnityIap getInstance() {
        return INSTANCE;
    }

    public GooglePlayIap getImpl() {
        return impl;
    }

    /** Whether the user has bought the removal of ads. */
    public static boolean isIAPNoAD() {
        return DDIap.getInstance().isNoAD();
    }
}
