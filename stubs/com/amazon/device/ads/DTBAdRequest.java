// Stand-in for Amazon Publisher Services (ad service, not rebuilt): a bid request. It answers after
// a short delay on the main looper: a bid for the slots, no fill for an empty slot id, an internal
// error before AdRegistration.getInstance.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class DTBAdRequest {
    public static final long BID_DELAY_MS = 100;
    private final List<DTBAdSize> sizes = new ArrayList<>();

    public void setSizes(DTBAdSize... adSizes) {
        sizes.clear();
        sizes.addAll(Arrays.asList(adSizes));
    }

    public void loadAd(final DTBAdCallback callback) {
        final List<DTBAdSize> requested = new ArrayList<>(sizes);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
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
        }, BID_DELAY_MS);
    }
}
