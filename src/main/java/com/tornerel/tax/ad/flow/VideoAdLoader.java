/*
 * Video ad loader. doLoad hands the content title to a VastManager, whose VastLoadListener later
 * stores vastConfig and downloadStarted on this loader. openPlayer then copies the loader's state
 * and the slot's options into an AdRequest2 and registers it in the process-wide ConfigRegistry
 * under adId. It then launches one of two activities, giving each only the adId.
 */
package com.tornerel.tax.ad.flow;

import com.tornerel.tax.request.AdRequest2;
import com.tornerel.tax.request.AdResponse;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.StringCipher.Decryptor;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.ui.AppOpenAdActivity;
import com.tornerel.tax.ui.TaxVideoActivity;
import com.tornerel.tax.vast.VastConfig;
import com.tornerel.tax.vast.VastManager;

import java.util.HashMap;
import java.util.Map;

public class VideoAdLoader extends BaseAdLoader {
    public VastConfig vastConfig;
    public boolean downloadStarted;

    public int playMode;
    public boolean closeable = false;

    public String landingUrl;
    public String placement;

    /**
     * Static setter used by VastLoadListener that returns the value it stored.
     */
    public static boolean setDownloadStarted(VideoAdLoader loader, boolean b) {
        loader.downloadStarted = b;
        return b;
    }

    @Override
    public void doLoad() {
        AdResponse.AdContent adcontent = this.adResponse;
        AdResponse data = this.adSlot;

        LogUtil.d(Decryptor.decrypt(new byte[]{}, new byte[]{83, 87}), Decryptor.decrypt(new byte[]{}, new byte[]{}));

        // This start time is passed to the listener, so reportLoadDuration measures from here.
        long loadStartTime = System.currentTimeMillis();
        VastManager manager = new VastManager(TorneRelAds.getContext(), true, data);
        // openPlayer should run only after onAdLoaded, since vastConfig and downloadStarted are
        // set only from within this listener.
        manager.prepareVastVideoConfiguration(adcontent.title, new VastLoadListener(this, manager, loadStartTime, adcontent), TorneRelAds.getContext());
    }

    public void openPlayer() {
        AdRequest2 request = new AdRequest2();
        request.requestKey = this.adId;
        request.listener = this.adResponse;
        request.vastConfig = this.vastConfig;
        request.finished = this.closeable;
        request.retryCount = this.playMode;
        request.started = this.downloadStarted;
        request.loader = this.adRequest;
        request.adSpace = this.adSlot;
        request.requestType = this.listener;
        request.placementId = this.landingUrl;

        // A missing slot, config or options object leaves all the option-derived AdRequest2 fields
        // at their defaults.
        if (this.adSlot != null) {
            AdResponse.Config config = this.adSlot.config;
            if (config != null) {
                AdResponse.Config.Options options = config.options;
                if (options != null) {
                    // Several options are scaled down by 1000 before being copied, and loadedCount
                    // is the constant 5 whatever the slot says.
                    request.maxCount = options.timeoutSeconds / 1000;
                    request.loadedCount = 5;
                    request.failedCount = options.maxRetries / 1000;
                    request.enabled = options.debug;
                    request.timeoutMs = options.priority / 1000;
                    request.autoRefresh = options.skippable;
                    request.cached = options.preload;
                    request.verified = options.tracking;
                    request.createdAt = options.delay;
                    // The division is done as long and then narrowed to int, so a refreshInterval
                    // of 30000 gives an index of 30.
                    request.index = (int) (options.refreshInterval / 1000L);
                    request.version = (int) (options.duration / 1000L);
                    request.ratio = options.volume;
                }
            }
        }

        // The entry is stored before the launch so it already exists under adId. Calling
        // openPlayer again with the same adId replaces the earlier request.
        VideoAdLoader.ConfigRegistry.SingletonHolder.INSTANCE.configs.put(this.adId, request);

        // Calling equals on the constant means a null placement does not throw and is sent to
        // TaxVideoActivity.
        if (Decryptor.decrypt(new byte[]{}, new byte[]{-128, 0}).equals(this.placement)) {
            AppOpenAdActivity.launch(this.adId);
        } else {
            TaxVideoActivity.launch(this.adId);
        }
    }

    public VideoAdLoader(String adId, AdResponse adSlot) {
        super(adId, adSlot);
    }

    /**
     * Keeps AdRequest2 objects by adId for the life of the process. The nested holder class
     * creates the single instance the first time INSTANCE is accessed, and the JVM initialises it
     * only once.
     */
    public static class ConfigRegistry {
        public Map<String, AdRequest2> configs = new HashMap<>(2);

        public static class SingletonHolder {
            public static final VideoAdLoader.ConfigRegistry INSTANCE = new VideoAdLoader.ConfigRegistry();
        }
    }
}
