package com.tornerel.tax.ads;

import com.tornerel.tax.cache.ClickListener;

/** Holds the callback a click report ends in. */
public class AdListener2 implements ClickListener {
    public Callback callback;

    public AdListener2(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onSuccess(String message);

        void onFailure(int code, String message);
    }
}
