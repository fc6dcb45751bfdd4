package com.melteno.googlereview;

public final class R {
    private R() {
    }
}
