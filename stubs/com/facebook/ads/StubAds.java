// Stand-in for Meta Audience Network (ad service, not rebuilt): the timing its ads share. A load
// answers after a short delay on the main looper, with no fill (1001) for an empty placement id
// or when the setting stub.facebook.nofill is true; a shown ad runs its callbacks one main-looper
// turn apart, with a click among them when the setting stub.ads.click is true.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

final class StubAds {
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    static final long LOAD_DELAY_MS = 100;

    static void load(final Ad ad, final AdListener listener, final Runnable onLoaded) {
        MAIN.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(ad.getPlacementId()) || Boolean.getBoolean("stub.facebook.nofill")) {
                    if (listener != null) listener.onError(ad, new AdError(1001, "No Fill"));
                    return;
                }
                onLoaded.run();
                if (listener != null) listener.onAdLoaded(ad);
            }
        }, LOAD_DELAY_MS);
    }

    static boolean clicks() {
        return Boolean.getBoolean("stub.ads.click");
    }

    static void steps(final Runnable... steps) {
        step(steps, 0);
    }

    private static void step(final Runnable[] steps, final int i) {
        if (i >= steps.length) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                steps[i].run();
                step(steps, i + 1);
            }
        });
    }
}
