package com.melteno.lowmediationcombine;

public final class R {

    private R() {
    }
}
