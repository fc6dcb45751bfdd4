package com.melteno.bytedanceadapter;

public final class R
{
    private R() {}
}
