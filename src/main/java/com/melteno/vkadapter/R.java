package com.melteno.vkadapter;

/**
 * Auto-generated, do not modify.
 */
public final class R {
    private R() {
    }
}
