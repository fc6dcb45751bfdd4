package com.melteno.fyberadapter;

public final class R {
    private R() {
    }
}
