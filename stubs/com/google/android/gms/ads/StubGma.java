// Stand-in for Google Mobile Ads (ad service, not rebuilt): the timing its own ads share. A load
// answers after a short delay on the main looper (no fill, code 3, for an empty unit id or when
// the setting stub.admob.nofill is true); a shown ad runs its callbacks one main-looper turn apart.
// The paid value of an impression, in USD micros, comes from the setting stub.admob.value_micros
// (default 0, precision unknown).
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public final class StubGma {
    public static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface Loaded {
        void onLoaded();

        void onFailed(LoadAdError error);
    }

    public static void load(final String unitId, final Loaded callback) {
        MAIN.postDelayed(() -> {
            if (TextUtils.isEmpty(unitId) || Boolean.getBoolean("stub.admob.nofill")) {
                callback.onFailed(new LoadAdError(3, "No fill."));
            } else {
                callback.onLoaded();
            }
        }, 100);
    }

    public static AdValue paidValue() {
        long micros = Long.getLong("stub.admob.value_micros", 0L);
        return new AdValue("USD", micros, micros > 0 ? AdValue.PrecisionType.PRECISE : AdValue.PrecisionType.UNKNOWN);
    }

    public static boolean clicks() {
        return Boolean.getBoolean("stub.ads.click");
    }

    public static void steps(final Runnable... steps) {
        step(steps, 0);
    }

    private static void step(final Runnable[] steps, final int i) {
        if (i < steps.length) {
            MAIN.post(() -> {
                steps[i].run();
                step(steps, i + 1);
            });
        }
    }
}
