/*
 * Receives VastManager results for a VideoAdLoader. When a config is prepared, it reports load
 * timing, decides whether to fail or proceed, stores the config on the loader and signals
 * onAdLoaded. When a download starts, it reports a JSON event. The loader's adRequest and listener
 * are read at callback time and null-checked on every use.
 */
package com.tornerel.tax.ad.flow;

import com.tornerel.tax.config.ConfigManager;
import com.tornerel.tax.cache.EventReporter2;
import com.tornerel.tax.request.AdResponse;
import com.tornerel.tax.api.TorneRelAdError;
import com.tornerel.tax.StringCipher.Decryptor;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.vast.VastConfig;
import com.tornerel.tax.vast.VastManager;

import org.json.JSONException;
import org.json.JSONObject;

public class VastLoadListener implements VastManager.VastManagerListener {
    public final VastManager manager;
    public final AdResponse.AdContent response;
    public final long startTime;
    public final VideoAdLoader loader;

    public VastLoadListener(VideoAdLoader loader, VastManager manager, long startTime, AdResponse.AdContent response) {
        this.loader = loader;
        this.manager = manager;
        this.startTime = startTime;
        this.response = response;
    }

    public void onVastVideoConfigurationPrepared(VastConfig vastConfig, String adId) {
        LogUtil.v(Decryptor.decrypt(new byte[]{}, new byte[]{-79, 94}), Decryptor.decrypt(new byte[]{}, new byte[]{}) + (vastConfig == null ? Decryptor.decrypt(new byte[]{}, new byte[]{}) : vastConfig.toJsonString()));
        // With no config or no local media file, the duration is reported with status 2 only if a
        // download had begun. The ad's title then decides between failing and continuing without a
        // cached file.
        if (vastConfig == null || vastConfig.getDiskMediaFileUrl() == null) {
            if (this.loader.adRequest != null && this.manager.isStartDownload()) {
                this.loader.adRequest.reportLoadDuration(Decryptor.decrypt(new byte[]{}, new byte[]{-127, -45}), 2, adId, this.startTime);
            }
            // A title matching this first check fails with a download error. A title matching the
            // next pattern continues, and any other title fails.
            if (this.response.title.contains(Decryptor.decrypt(new byte[]{}, new byte[]{}))) {
                if (this.loader.listener != null) {
                    this.loader.listener.onAdLoadFailed(TorneRelAdError.downloadError(adId));
                }
                return;
            } else if (this.response.title.startsWith(Decryptor.decrypt(new byte[]{110}, new byte[]{82, 114})) || this.response.title.contains(Decryptor.decrypt(new byte[]{}, new byte[]{-127, 37}))) {
                // The flag is stored on the loader so openPlayer passes it on as
                // AdRequest2.started.
                VideoAdLoader.setDownloadStarted(this.loader, true);
            } else {
                if (this.loader.listener != null) {
                    this.loader.listener.onAdLoadFailed(TorneRelAdError.downloadError(adId));
                }
                return;
            }
        } else if (this.loader.adRequest != null) {
            this.loader.adRequest.reportLoadDuration(Decryptor.decrypt(new byte[]{}, new byte[]{-83, 120}), 1, adId, this.startTime);
        }
        // This line is reached both on success and on the fall-through branch above, so vastConfig
        // may be null here.
        this.loader.vastConfig = vastConfig;
        if (this.loader.listener != null) {
            this.loader.listener.onAdLoaded();
        }
    }

    public void onVastVideoDownloadStart() {
        EventReporter2 request = this.loader.adRequest;
        String configId = Decryptor.decrypt(new byte[]{}, new byte[]{});

        // The event is skipped when there is no reporter or when the reporter blocks this event
        // id.
        if (request == null || request.isBlocked(configId)) return;

        // The event carries the id, a millisecond timestamp and the reporter's configId, sessionId
        // and format.
        JSONObject event = new JSONObject();
        try {
            event.put(Decryptor.decrypt(new byte[]{}, new byte[]{}), configId);
            event.put(Decryptor.decrypt(new byte[]{}, new byte[]{-5, 62}), System.currentTimeMillis());
            event.put(Decryptor.decrypt(new byte[]{}, new byte[]{}), request.configId);
            event.put(Decryptor.decrypt(new byte[]{}, new byte[]{}), request.sessionId);
            event.put(Decryptor.decrypt(new byte[]{-107}, new byte[]{-27, 46}), request.format);
            ConfigManager.getInstance().eventReporter.report(event);
        } catch (JSONException e) {
            // A JSONException is rethrown unchecked, so it propagates to whoever invoked this
            // callback.
            throw new RuntimeException(e);
        }
    }
}
