package com.melteno.chartboostadapter;

public final class R
{
    private R() {}
}
