package com.melteno.unity.iap;

public enum UnitySkuType {
    CONSUMABLE,
    /** Bought once and kept (not consumed). */
    ENTITLED,
    SUBSCRIPTION
}
