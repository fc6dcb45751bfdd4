package com.melteno.taurusxadapter;

/**
 * Auto-generated, do not modify.
 */
public final class R {
    private R() {
    }
}
