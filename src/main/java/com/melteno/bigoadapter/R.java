package com.melteno.bigoadapter;

public final class R
{
    private R() {}
}
