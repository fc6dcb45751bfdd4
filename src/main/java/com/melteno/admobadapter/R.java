package com.melteno.admobadapter;

public final class R {

    private R() {
    }

}
