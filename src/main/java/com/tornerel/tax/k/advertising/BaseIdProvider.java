/*
 * Base for vendor identifier providers: holds the Context, and subclasses supply fetchInfo.
 */
package com.tornerel.tax.k.advertising;

import android.content.Context;

/**
 * desc   : 厂商数字标识符提供者基类
 */
public class BaseIdProvider {
    public Context context;

    public BaseIdProvider(Context context) {
        this.context = context;
    }

    public IdInfo fetchInfo() {
        throw null;
    }
}
