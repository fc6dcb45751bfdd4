package com.melteno.yandexadapter;

/**
 * Auto-generated, do not modify.
 */
public final class R {
    private R() {
    }
}
