/*
 * Shared load sequence for ad loaders. load() first makes sure a listener exists, then builds the
 * EventReporter2 from the slot and reads the slot's content. It rejects content that has no title
 * and otherwise hands off to the subclass's doLoad(). Every failure on this path, thrown or
 * detected, is reported through listener.onAdLoadFailed instead of propagating to the caller.
 */
package com.tornerel.tax.ad.flow;

import android.text.TextUtils;

import com.tornerel.tax.cache.EventReporter2;
import com.tornerel.tax.request.AdResponse;
import com.tornerel.tax.api.TorneRelAdError;
import com.tornerel.tax.StringCipher.Decryptor;
import com.tornerel.tax.log.LogUtil;

public abstract class BaseAdLoader {
    public AdResponse.AdContent adResponse;
    public EventReporter2 adRequest;

    public AdResponse adSlot;
    public String adId;
    public AdListener2 listener;

    static {
        Decryptor.decrypt(new byte[]{}, new byte[]{-124, -36});
    }

    public BaseAdLoader(String adId, AdResponse adSlot) {
        this.adSlot = adSlot;
        this.adId = adId;
    }

    public abstract void doLoad();

    public void load() {
        LogUtil.d(Decryptor.decrypt(new byte[]{}, new byte[]{}), Decryptor.decrypt(new byte[]{}, new byte[]{-110, 56}));
        try {
            // The default must be set before anything else, because the catch block below calls
            // listener without a null check.
            if (listener == null) {
                listener = new AdListener2();
            }
            this.adRequest = EventReporter2.fromConfig(this.adSlot);
            this.adResponse = this.adSlot.content;

            // A null content object or a null or empty title ends the load with a failure before
            // doLoad runs.
            if (this.adResponse == null || TextUtils.isEmpty(this.adResponse.title)) {
                this.listener.onAdLoadFailed(TorneRelAdError.parseError(Decryptor.decrypt(new byte[]{}, new byte[]{83, 125})));
                return;
            }
            doLoad();
        } catch (Exception ignored) {
            this.listener.onAdLoadFailed(TorneRelAdError.parseError(Decryptor.decrypt(new byte[]{}, new byte[]{})));
        }
    }
}
