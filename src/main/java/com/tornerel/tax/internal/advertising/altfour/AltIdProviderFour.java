package com.tornerel.tax.internal.advertising.altfour;

import android.content.Context;

import com.tornerel.tax.k.advertising.BaseIdProvider;
import com.tornerel.tax.k.advertising.IdInfo;

/** A maker's id provider; its maker and service names are hidden (IdProviderFactory), so it finds no id. */
public class AltIdProviderFour extends BaseIdProvider {
    public AltIdProviderFour(Context context) {
        super(context);
    }

    @Override
    public IdInfo fetchInfo() {
        return null;
    }
}
