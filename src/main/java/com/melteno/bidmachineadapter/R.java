package com.melteno.bidmachineadapter;

public final class R
{
    private R() {}
}
