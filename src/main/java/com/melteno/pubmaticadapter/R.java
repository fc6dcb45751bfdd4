package com.melteno.pubmaticadapter;

public final class R {

    private R() {

    }
}
