package com.melteno.bigmediationcombine;

public final class R
{
    private R() {}
}
