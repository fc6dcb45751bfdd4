package com.melteno.facebookadapter;

public final class R {
    private R() {
    }
}
