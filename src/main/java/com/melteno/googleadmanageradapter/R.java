package com.melteno.googleadmanageradapter;

public final class R {
    private R() {
    }
}
