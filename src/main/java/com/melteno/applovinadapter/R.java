package com.melteno.applovinadapter;

public final class R
{
    private R() {}
}
