/*
 * Abstract base for ads shown inside a view: it collects descendant views, routes a click to the
 * ad's click URL, its tracking URL or a handler chosen by the given URL's prefix, and sends
 * impression and click tracking. reportImpression posts the OMID impression to the main thread and
 * uses the one-shot flags startTrackingSent, endTrackingSent and reportSent, so each tracking
 * batch goes out at most once per instance. Subclasses such as PrivacyAdView decide when to call
 * reportImpression and reportEvent, after their own visibility and click detection.
 */
package com.tornerel.tax.ad.flow;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.iab.omid.library.taurusx.adsession.AdEvents;
import com.iab.omid.library.taurusx.adsession.AdSession;
import com.safedk.android.utils.Logger;
import com.tornerel.tax.cache.CacheEntry;
import com.tornerel.tax.cache.EventReporter;
import com.tornerel.tax.cache.EventReporter2;
import com.tornerel.tax.request.AdResponse;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.StringCipher;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.ui.TaxWebViewActivity;
import com.tornerel.tax.util.GlobalFlag;
import com.tornerel.tax.util.Handlers;
import com.tornerel.tax.util.UrlMacros;
import com.tornerel.tax.util.UrlUtils;
import com.tornerel.tax.k.diskcache.MemoryCache;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONObject;

public abstract class BaseAdView extends BaseAdLoader {
    /**
     * Ad size in dp; PrivacyAdView converts it to pixels and treats a value of 0 or less as an
     * unknown size.
     */
    public int adWidth;
    public int adHeight;
    /**
     * Keeps the OMID impression to a single call per instance, however often reportImpression
     * runs.
     */
    public boolean impressionOccurred;
    public AdSession adSession;
    public AdEvents adEvents;

    public boolean startTrackingSent;
    public boolean endTrackingSent;
    public boolean reportSent;
    /**
     * Counts one-second polls in PrivacyAdView that found the ad visible and unobscured; it is
     * compared with the slot's showTime and is never reset.
     */
    public int checkCount;
    /**
     * Set when the web view is destroyed; checkVisibility then stops rescheduling.
     */
    public boolean visibilityCheckStopped;
    /**
     * Passed as an extra to the in-app web activity opened by openLink.
     */
    public String link;

    public BaseAdView(String adKey, AdResponse adResponse) {
        super(adKey, adResponse);
    }

    /**
     * Depth-first and child-first: a nested group's descendants go in before the group itself, and
     * the root is never added. For root → A → B the list receives B, then A.
     */
    public void collectChildViews(ViewGroup contentView, ArrayList<View> contentViews) {
        for (int contentIndex = 0; contentIndex < contentView.getChildCount(); contentIndex++) {
            View subView = contentView.getChildAt(contentIndex);
            if (subView instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) subView;
                collectChildViews(viewGroup, contentViews);
            }
            contentViews.add(subView);
        }
    }

    public final void startViewIntent(Context context, String originalUrl) {
        Intent intent = new Intent(
                StringCipher.decrypt(new byte[]{}, new byte[]{}));
        intent.setData(Uri.parse(originalUrl));
        // NEW_TASK is needed because the context may not be an Activity, and Android refuses to
        // start an activity from such a context without it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivitySafely(context, intent);
    }

    /**
     * With GlobalFlag.enabled the URL goes to an external handler as intent data. Otherwise
     * TaxWebViewActivity opens it in-app. The slot object is put in MemoryCache under a fresh
     * random UUID, and only that key travels in the intent.
     */
    public void openLink(Context context, String url) {
        Intent intent;
        if (GlobalFlag.enabled) {
            intent = new Intent(StringCipher.decrypt(new byte[]{}, new byte[]{-91, 98}),
                    Uri.parse(url));
            intent.addCategory(StringCipher.decrypt(new byte[]{}, new byte[]{-115, -102}));
        } else {
            intent = new Intent(context, TaxWebViewActivity.class);
            intent.putExtra(StringCipher.decrypt(new byte[]{}, new byte[]{}), url);
            String UUID_KEY = UUID.randomUUID().toString();
            MemoryCache.getInstance().put(UUID_KEY, adSlot);
            intent.putExtra(StringCipher.decrypt(new byte[]{}, new byte[]{-20, -14}), UUID_KEY);
            intent.putExtra(StringCipher.decrypt(new byte[]{}, new byte[]{}), link);
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivitySafely(context, intent);
    }

    /**
     * Priority order: an openable clickUrl, then trackUrl, then the given url. trackUrl is only
     * tried when clickUrl is non-empty but not openable. If clickUrl is empty, control goes
     * straight to the url dispatch.
     */
    public void handleClick(Context context, String url) {
        AdResponse.AdContent adContent = adResponse;
        String clickUrl = adContent.clickUrl;
        String trackUrl = adContent.trackUrl;
        if (!TextUtils.isEmpty(clickUrl)) {
            if (UrlUtils.isUrlOpenable(context, clickUrl)) {
                StringCipher.decrypt(new byte[]{}, new byte[]{-10, 47});
                UrlUtils.openInTaxBrowser(context, clickUrl);
                return;
            }
            if (!TextUtils.isEmpty(trackUrl)) {
                StringCipher.decrypt(new byte[]{}, new byte[]{13, 118});
                UrlUtils.openInTaxBrowser(context, trackUrl);
                return;
            }
        }
        // An empty url with no usable ad URLs does nothing.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The prefix check runs first, then the custom scheme, then the second prefix. A url
        // matching none of them is ignored. Failures while starting an activity are logged here
        // and not passed on.
        try {
            if (url.startsWith(StringCipher.decrypt(new byte[]{}, new byte[]{}))) {
                startViewIntent(context, url);

            } else if (UrlUtils.isCustomScheme(url)) {
                UrlUtils.handleIntentUri(context, null, url);

            } else if (url.startsWith(StringCipher.decrypt(new byte[]{}, new byte[]{-66, 22}))) {
                openLink(context, url);
            }
        } catch (Throwable error) {
            LogUtil.v(StringCipher.decrypt(new byte[]{}, new byte[]{}),
                    StringCipher.decrypt(new byte[]{}, new byte[]{6, 15}) + error.getMessage());
        }
    }


    /**
     * Only the OMID impression and the two URL batches are guarded. onAdImpression and
     * reportProgress(1) fire on every call, so callers must call this once if they want a single
     * callback.
     */
    public void reportImpression() {
        LogUtil.d(StringCipher.decrypt(new byte[]{}, new byte[]{}),
                StringCipher.decrypt(new byte[]{}, new byte[]{1, 69}));
        // Posted to the main thread. The check inside the runnable also waits for both adSession
        // and adEvents to exist, so no impression is recorded before the OMID session is set up.
        Handlers.postToMain(new Runnable() {
            @Override
            public void run() {
                try {
                    if (adSession != null && !impressionOccurred && adEvents != null) {
                        impressionOccurred = true;
                        adEvents.impressionOccurred();
                    }
                } catch (Throwable error) {
                    error.printStackTrace();
                }
            }
        });
        // A flag is only set when adResponse is non-null, so a call made without a response sends
        // nothing and leaves a later call free to send the batch.
        if (!startTrackingSent && adResponse != null) {
            EventReporter.reportUrls(TorneRelAds.getContext(),
                    adResponse.imageUrls, StringCipher.decrypt(new byte[]{}, new byte[]{-95, -18}));
            EventReporter.reportEvent(TorneRelAds.getContext(),
                    adResponse.videoUrl, StringCipher.decrypt(new byte[]{}, new byte[]{}), 0L, adSlot);
            startTrackingSent = true;
        }
        if (!endTrackingSent && adResponse != null) {
            EventReporter.reportUrls(TorneRelAds.getContext(),
                    adResponse.htmlUrls, StringCipher.decrypt(new byte[]{}, new byte[]{-116, 52}));
            EventReporter.reportEvent(TorneRelAds.getContext(),
                    adResponse.videoUrl, StringCipher.decrypt(new byte[]{}, new byte[]{-61, 38}), 0L, adSlot);
            endTrackingSent = true;
        }
        AdListener2 listener2 = listener;
        if (listener2 != null) {
            listener2.onAdImpression();
        }
        EventReporter2 adRequest2 = adRequest;
        if (adRequest2 != null) {
            adRequest2.reportProgress(1);
        }
    }

    /**
     * Click tracking: macros in the URLs are filled from cacheEntry, then one event carries
     * cacheEntry as JSON extras. reportSent limits this to the first click per instance.
     */
    public void reportEvent(ArrayList<String> originalUrls, CacheEntry cacheEntry) {
        if (!reportSent && adResponse != null) {
            EventReporter.reportUrls(TorneRelAds.getContext(),
                    UrlMacros.replaceMacros(originalUrls, cacheEntry), StringCipher.decrypt(new byte[]{}, new byte[]{64, 99}));
            JSONObject extras = EventReporter.toJsonObject(cacheEntry);
            EventReporter.reportEventWithExtras(TorneRelAds.getContext(),
                    adResponse.videoUrl, StringCipher.decrypt(new byte[]{}, new byte[]{}), 0L,
                    adSlot, extras, null);
            reportSent = true;
        }
    }

    /**
     * Only a null intent is handled. Exceptions from startActivity reach the caller, and
     * handleClick catches them around its dispatch.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
