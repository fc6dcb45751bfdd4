package com.melteno.zmaticooadapter;

/**
 * Auto-generated, do not modify.
 */
public final class R {
    private R() {
    }
}
