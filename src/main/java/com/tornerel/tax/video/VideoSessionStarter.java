/*
 * Creates and starts an Open Measurement ad session for the activity and stores it, with its event
 * objects, on the activity. Non-HTML ads get a VIDEO session when videoConfig has a non-empty disk
 * media file URL and a NATIVE_DISPLAY session otherwise, plus MediaEvents that can be handed to
 * the media view. HTML ads get an HTML_DISPLAY session registered on htmlAdView without
 * MediaEvents. Both paths register the view, call prepareAdSession, start the session and then
 * signal loaded. Any Throwable is only logged, which can leave the session fields partly set.
 */
package com.tornerel.tax.video;

import android.text.TextUtils;
import android.util.Log;

import com.iab.omid.library.taurusx.adsession.AdEvents;
import com.iab.omid.library.taurusx.adsession.AdSession;
import com.iab.omid.library.taurusx.adsession.CreativeType;
import com.iab.omid.library.taurusx.adsession.media.MediaEvents;
import com.iab.omid.library.taurusx.adsession.media.Position;
import com.iab.omid.library.taurusx.adsession.media.VastProperties;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.config.ConfigHelper;
import com.tornerel.tax.ui.TaxMediaView;
import com.tornerel.tax.ui.TaxVideoActivity;

public class VideoSessionStarter implements Runnable {
    public final TaxVideoActivity activity;

    public VideoSessionStarter(TaxVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            if (!activity.isHtmlAd) {
                boolean hasVideo = activity.videoConfig != null && !TextUtils.isEmpty(activity.videoConfig.getDiskMediaFileUrl());
                // A null result from createAdSession skips all further setup, leaving adEvents and
                // mediaEvents as they were.
                activity.adSession = ConfigHelper.createAdSession(TorneRelAds.getContext(), null, hasVideo ? CreativeType.VIDEO : CreativeType.NATIVE_DISPLAY, activity.adResponse.omidVerifications);
                if (activity.adSession != null) {
                    activity.adEvents = AdEvents.createAdEvents(activity.adSession);
                    activity.mediaEvents = MediaEvents.createMediaEvents(activity.adSession);
                    // Only a video session with a media view present shares its session and
                    // MediaEvents with that view.
                    if (hasVideo && activity.mediaView != null) {
                        TaxMediaView mediaView = activity.mediaView;
                        AdSession adSession = activity.adSession;
                        MediaEvents mediaEvents = activity.mediaEvents;
                        // The media view keeps the first session and events it is given
                        if (mediaView.adSession == null) {
                            mediaView.adSession = adSession;
                        }
                        if (mediaView.mediaEvents == null) {
                            mediaView.mediaEvents = mediaEvents;
                        }
                    }

                    // The root view is registered and the session started before adEvents.loaded
                    // is signalled.
                    activity.adSession.registerAdView(activity.adRootView);
                    TaxVideoActivity.prepareAdSession(activity);
                    activity.adSession.start();
                    if (activity.adEvents != null) {
                        if (hasVideo) {
                            // skipSeconds is converted to milliseconds for the skip offset, so 5
                            // becomes 5000f; true marks autoplay, and the position is standalone.
                            VastProperties vastProperties = VastProperties.createVastPropertiesForSkippableMedia(Float.valueOf(activity.skipSeconds * 1000), true, Position.STANDALONE);
                            activity.adEvents.loaded(vastProperties);
                        } else {
                            activity.adEvents.loaded();
                        }
                    }

                }
            } else {
                // HTML ads register htmlAdView before creating AdEvents and create no MediaEvents.
                activity.adSession = ConfigHelper.createAdSession(TorneRelAds.getContext(), null, CreativeType.HTML_DISPLAY, activity.adResponse.omidVerifications);
                if (activity.adSession != null) {
                    activity.adSession.registerAdView(activity.htmlAdView);
                    activity.adEvents = AdEvents.createAdEvents(activity.adSession);
                    TaxVideoActivity.prepareAdSession(activity);
                    activity.adSession.start();
                    if (activity.adEvents != null) {
                        activity.adEvents.loaded();
                    }
                }
            }
        } catch (Throwable t) {
            Log.d("TaxVideoActivity", "createSession failed", t);
        }
    }

}
