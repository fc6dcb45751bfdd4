package com.melteno.google_ad_common;

public final class R {
    private R() {
    }
}
