package com.melteno.verveadapter;

/**
 * Auto-generated, do not modify.
 */
public final class R {
    private R() {
    }
}
