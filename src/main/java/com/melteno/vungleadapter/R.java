package com.melteno.vungleadapter;

/**
 * Auto-generated, do not modify.
 */
public final class R {
    private R() {
    }
}
