package com.melteno.middlemediationcombine;

public final class R {

    private R() {
    }
}
