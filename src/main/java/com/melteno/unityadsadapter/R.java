package com.melteno.unityadsadapter;

/**
 * Auto-generated, do not modify.
 */
public final class R {
    private R() {
    }
}
