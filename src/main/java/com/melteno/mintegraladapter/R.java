package com.melteno.mintegraladapter;

public final class R {

    private R() {
    }
}
