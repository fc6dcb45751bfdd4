package com.melteno.molocoadapter;

public final class R {

    private R() {
    }
}
