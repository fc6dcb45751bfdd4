// Stand-in for Amazon Publisher Services (ad service, not rebuilt): a bid request. It answers after
// a short delay on the main looper: a bid for the slots, no fill for an empty slot id, an internal
// error before AdRegistration.getInstance; stop drops a pending answer.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class DTBAdRequest {
    public static final long BID_DELAY_MS = 100;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final List<DTBAdSize> sizes = new ArrayList<>();
    private final Map<String, String> customTargets = new HashMap<>();
    private Runnable pending;

    public void putCustomTarget(String key, String value) {
        customTargets.put(key, value);
    }

    /** Drops the answer of a request still pending. */
    public void stop() {
        if (pending != null) {
            MAIN.removeCallbacks(pending);
            pending = null;
        }
    }

    public void setSizes(DTBAdSize... adSizes) {
        sizes.clear();
        sizes.addAll(Arrays.asList(adSizes));
    }

    public void loadAd(final DTBAdCallback callback) {
        final List<DTBAdSize> requested = new ArrayList<>(sizes);
        pending = () -> {
            pending = null;
            if (!AdRegistration.isInitialized()) {
                callback.onFailure(new AdError(AdError.ErrorCode.INTERNAL_ERROR, "AdRegistration not initialized"));
                return;
            }
            boolean noSlot = requested.isEmpty();
            for (DTBAdSize size : requested) {
                noSlot |= TextUtils.isEmpty(size.getSlotUUID());
            }
            if (noSlot) {
                callback.onFailure(new AdError(AdError.ErrorCode.NO_FILL, "No fill"));
                return;
            }
            callback.onSuccess(new DTBAdResponse(requested, UUID.randomUUID().toString()));
        };
        MAIN.postDelayed(pending, BID_DELAY_MS);
    }
}
