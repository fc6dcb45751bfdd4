package com.melteno.amazonadapter;

public final class R {

    private R() {
    }

}
