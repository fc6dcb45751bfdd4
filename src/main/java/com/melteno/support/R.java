package com.melteno.support;

public final class R {

    private R() {
    }
}
