package com.melteno.tactic.owl;

public final class R {

    private R() {

    }
}
