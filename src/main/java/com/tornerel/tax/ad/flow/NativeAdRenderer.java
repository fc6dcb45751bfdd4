/*
 * Loads and displays a native ad, then tracks its impression and clicks. doLoad parses the JSON
 * held in adResponse.title into NativeAdData, notifies the listener and posts AdSessionStarter to
 * the main thread. The host then passes that same data object to registerNativeView, which fills
 * the images, adds the privacy and "more" buttons, registers the views with the measurement
 * session, attaches the touch listener and starts visibility polling. Polling runs once per second
 * on a worker thread and reports the impression once enough visible checks are counted. Setting
 * adContainer at that point is what lets later touches count as clicks.
 */
package com.tornerel.tax.ad.flow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.iab.omid.library.taurusx.adsession.FriendlyObstructionPurpose;
import com.tornerel.tax.R;
import com.tornerel.tax.StringCipher;
import com.tornerel.tax.api.MediaView;
import com.tornerel.tax.api.TorneRelAdError;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.cache.CacheEntry;
import com.tornerel.tax.cache.EventReporter2;
import com.tornerel.tax.request.AdResponse;
import com.tornerel.tax.request.NativeAdData;
import com.tornerel.tax.util.CommonUtils;
import com.tornerel.tax.util.Handlers;
import com.tornerel.tax.util.ImageLoader;
import com.tornerel.tax.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NativeAdRenderer extends BaseAdView {

    /**
     * Set by doLoad; registerNativeView rejects any data object that is not this exact instance.
     */
    public NativeAdData adData;

    /**
     * A single entry reused for every gesture, so each touch overwrites the previous values, all
     * stored as strings.
     */
    public CacheEntry touchInfo = new CacheEntry();

    /**
     * Stays null until the impression is reported, so touches before then never count as clicks.
     */
    public ViewGroup adContainer;

    /**
     * While true, scheduleVisibilityCheck posts nothing, which also ends a running polling chain
     * at its next reschedule.
     */
    public boolean layoutPending;

    /**
     * Records touch coordinates and turns a completed touch into a click once the impression has
     * been reported.
     */
    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Coordinates are relative to the touched view and truncated to int, so 12.8 becomes
            // "12".
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touchInfo.name = String.valueOf((int) event.getX());
                touchInfo.url = String.valueOf((int) event.getY());
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // The release point goes into md5 and path; the press point from ACTION_DOWN is
                // still held in name and url.
                touchInfo.md5 = String.valueOf((int) event.getX());
                touchInfo.path = String.valueOf((int) event.getY());

                // The view size and release time finish the record that is sent with the click
                // event.
                touchInfo.suffix = String.valueOf(v.getHeight());
                touchInfo.extra = String.valueOf(v.getWidth());
                touchInfo.type = String.valueOf(System.currentTimeMillis());

                LogUtil.d(StringCipher.decrypt(new byte[]{}, new byte[]{}),
                        StringCipher.decrypt(new byte[]{}, new byte[]{}) + touchInfo.toString());

                CacheEntry _touchInfo = touchInfo;
                ViewGroup _adContainer = adContainer;
                // The click needs the container stored at impression time to still be on screen
                // and at least 101 px in each dimension.
                if (_adContainer != null && isViewVisible(NativeAdRenderer.this, _adContainer)) {
                    try {
                        if (adData != null) {
                            handleClick(v.getContext(), adData.clickUrl);

                            if (listener != null) {
                                listener.onAdClicked();
                            }
                            // Runs after the click URL is opened and the listener is told, so a
                            // throw in handleClick skips both the callback and this report.
                            reportEvent(adResponse.videoUrls, _touchInfo);
                        }
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }
            // Returning true consumes every event, including moves and cancels, so the views' own
            // touch handling never runs.
            return true;
        }
    };

    public NativeAdRenderer(String adSlotId, AdResponse response) {
        super(adSlotId, response);
    }

    /**
     * Copies each field only when its key is present, so missing keys leave NativeAdData's
     * defaults. The method always returns a new object.
     */
    public final NativeAdData parseAdData(JSONObject jsonObject) {
        NativeAdData good_data = new NativeAdData();

        if (jsonObject.has(StringCipher.decrypt(new byte[]{}, new byte[]{-65, 103}))) {
            good_data.title = jsonObject.optString(StringCipher.decrypt(new byte[]{}, new byte[]{-21, 76}));
        }
        if (jsonObject.has(StringCipher.decrypt(new byte[]{}, new byte[]{-46, 35}))) {
            good_data.describe = jsonObject.optString(StringCipher.decrypt(new byte[]{}, new byte[]{33, 65}));
        }
        if (jsonObject.has(StringCipher.decrypt(new byte[]{}, new byte[]{}))) {
            good_data.clickUrl = jsonObject.optString(StringCipher.decrypt(new byte[]{}, new byte[]{-108, -106}));
        }
        if (jsonObject.has(StringCipher.decrypt(new byte[]{}, new byte[]{}))) {
            String actionText = jsonObject.optString(StringCipher.decrypt(new byte[]{}, new byte[]{-114, -60}));
            // An empty action text falls back to the localized "know more" string.
            if (TextUtils.isEmpty(actionText)) {
                actionText = TorneRelAds.getContext().getString(R.string.tornerel_ads_know_more);
            } else {
                actionText = jsonObject.optString(StringCipher.decrypt(new byte[]{}, new byte[]{}));
            }
            good_data.callAction = actionText;
        }
        if (jsonObject.has(StringCipher.decrypt(new byte[]{}, new byte[]{}))) {
            good_data.bgCoverUrl = jsonObject.optString(StringCipher.decrypt(new byte[]{}, new byte[]{}));
        }
        if (jsonObject.has(StringCipher.decrypt(new byte[]{}, new byte[]{89, 120}))) {
            good_data.iconUrl = jsonObject.optString(StringCipher.decrypt(new byte[]{}, new byte[]{-23, 41}));
        }

        return good_data;
    }

    @Override
    public void doLoad() {
        try {
            // Malformed JSON throws here and ends up in the catch, which reports a parse error.
            adData = parseAdData(new JSONObject(adResponse.title));
            if (adData != null) {
                listener.onAdLoaded();
                // The measurement session is created after onAdLoaded returns, so adSession may
                // still be null if the host registers views straight away.
                Handlers.postToMain(new AdSessionStarter(this));
                return;
            }
            listener.onAdLoadFailed(TorneRelAdError.parseError(
                    StringCipher.decrypt(new byte[]{}, new byte[]{}))
            );
        } catch (Throwable e) {
            listener.onAdLoadFailed(TorneRelAdError.parseError(
                    StringCipher.decrypt(new byte[]{}, new byte[]{-102, 56}))
            );
        }
    }

    public void registerNativeView(final ViewGroup adContainer,
                                   final ImageView badgeView,
                                   final MediaView iconMediaView,
                                   List<View> clickViews,
                                   NativeAdData nativeAdData) {
        // Created lazily, so a renderer that never registers views never builds a reporter.
        if (adRequest == null) {
            adRequest = EventReporter2.fromConfig(adSlot);
        }
        adRequest.reportSessionStart();

        if (adContainer == null) {
            android.util.Log.v(StringCipher.decrypt(new byte[]{}, new byte[]{}),
                    StringCipher.decrypt(new byte[]{}, new byte[]{29, 38}));

            adRequest.reportProgress(3);
            return;
        }
        // Identity check: an equal copy of the data still fails and reports progress code 3, just
        // like a null container.
        if (nativeAdData == null || this.adData == null || nativeAdData != this.adData) {
            android.util.Log.v(StringCipher.decrypt(new byte[]{}, new byte[]{}),
                    StringCipher.decrypt(new byte[]{}, new byte[]{-88, -8}));

            adRequest.reportProgress(3);
            return;
        }
        Context ctx = adContainer.getContext();

        if (badgeView != null) {
            ImageLoader.load(badgeView, this.adData.bgCoverUrl);
        }

        // Fills the MediaView with a centered image that scales to fit, loaded from iconUrl.
        if (iconMediaView != null) {
            ImageView iconImageView = new ImageView(iconMediaView.getContext());
            iconImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iconImageView.setAdjustViewBounds(true);
            ImageLoader.load(iconImageView, this.adData.iconUrl);

            FrameLayout.LayoutParams imageParams =
                    new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT
                    );
            imageParams.gravity = Gravity.CENTER;
            iconMediaView.addView(iconImageView, imageParams);
        }

        // A 14 dp privacy icon, whose click listener receives this renderer.
        if (iconMediaView != null) {
            ImageView privacyView = new ImageView(ctx);
            privacyView.setImageResource(R.drawable.tornerel_ic_privacy);
            int adSize = CommonUtils.dpToPixel(ctx, 14);
            ViewGroup.LayoutParams params =
                    CommonUtils.createLayoutParams(iconMediaView, adSize, adSize, 2);

            privacyView.setOnClickListener(new PresenterClickListener(this));
            iconMediaView.addView(privacyView, params);
        }

        String placementLabel = adResponse != null && adResponse.placement != null
                ? adResponse.placement.label : "";
        // The "more" button needs a non-empty placement label and an Activity context; a view
        // built from an application context gets no button.
        if (!TextUtils.isEmpty(placementLabel) && iconMediaView != null
                && (ctx instanceof Activity)) {
            ImageView moreView = new ImageView(ctx);
            moreView.setImageResource(R.drawable.tornerel_ic_more);
            int adSize = CommonUtils.dpToPixel(ctx, 22);
            ViewGroup.LayoutParams params =
                    CommonUtils.createLayoutParams(iconMediaView, adSize, adSize, 1);

            // The 4 dp top and right margins apply only when createLayoutParams returns
            // margin-capable params.
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) params).topMargin = CommonUtils.dpToPixel(ctx, 4);
                ((ViewGroup.MarginLayoutParams) params).rightMargin = CommonUtils.dpToPixel(ctx, 4);
            }

            moreView.setOnClickListener(
                    new ActivityClickListener(this, ctx, placementLabel)
            );
            iconMediaView.addView(moreView, params);
        }

        try {
            ArrayList<View> allClickableViews = new ArrayList<>();
            ViewGroup container = adContainer;
            // Collection happens after the icon, privacy and "more" views are added, so any of
            // them inside adContainer are included.
            collectChildViews(container, allClickableViews);

            // Each child is marked as a friendly obstruction so the measurement session does not
            // treat it as covering the ad.
            if (adSession != null) {
                adSession.registerAdView(container);
                for (View view : allClickableViews) {
                    if (view != null) {
                        adSession.addFriendlyObstruction(
                                view, FriendlyObstructionPurpose.OTHER, null);
                    }
                }
            }

            View.OnTouchListener onTouchListener = touchListener;
            // Caller-given views outside the container are skipped; a null list attaches the
            // listener to every collected child.
            if (clickViews != null) {
                for (View view : clickViews) {
                    if (allClickableViews.contains(view)) {
                        view.setOnTouchListener(onTouchListener);
                    }
                }
            } else {
                for (View view : allClickableViews) {
                    view.setOnTouchListener(onTouchListener);
                }
            }

        } catch (Exception e) {
            android.util.Log.v(StringCipher.decrypt(new byte[]{}, new byte[]{}),
                    StringCipher.decrypt(new byte[]{}, new byte[]{4, 32}) + e);
        }

        // Still reached when the block above throws, so impression polling starts even if
        // registration failed partway.
        scheduleVisibilityCheck(adContainer);
    }

    /**
     * Posts one check one second ahead; each check either reports the impression or posts the next
     * check, so only one is pending at a time.
     */
    public void scheduleVisibilityCheck(final ViewGroup adContainer) {
        if (layoutPending) {
            return;
        }
        // Re-checks every second; reports the impression once the container has been
        // visible and unobscured for the configured number of checks.
        Handlers.postToWorkerDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs the visibility and obscured tests once for the log and again for the
                // decision, so the two results can differ.
                LogUtil.d(StringCipher.decrypt(new byte[]{}, new byte[]{-13, 10}),
                        StringCipher.decrypt(new byte[]{}, new byte[]{-113, -5}) + isViewVisible(NativeAdRenderer.this, adContainer)
                                + StringCipher.decrypt(new byte[]{-17}, new byte[]{})
                                + adWidth + StringCipher.decrypt(new byte[]{98}, new byte[]{}) + adHeight
                                + StringCipher.decrypt(new byte[]{125}, new byte[]{})
                                + CommonUtils.isViewObscured(adContainer, adSlot,
                                        CommonUtils.dpToPixel(adContainer.getContext(), adWidth),
                                        CommonUtils.dpToPixel(adContainer.getContext(), adHeight)));

                if (isViewVisible(NativeAdRenderer.this, adContainer)
                        && !CommonUtils.isViewObscured(adContainer, adSlot,
                                CommonUtils.dpToPixel(adContainer.getContext(), adWidth),
                                CommonUtils.dpToPixel(adContainer.getContext(), adHeight))) {
                    // A failed check leaves checkCount as it is, so counted checks need not be
                    // consecutive.
                    checkCount++;
                    // With no timing config the limit is 0, so the first visible check reports.
                    // With showTime 3, the impression fires on the third visible check, at least
                    // three seconds after registration.
                    int maxShowTime = adSlot != null
                            && adSlot.config != null && adSlot.config.timing != null
                                    ? adSlot.config.timing.showTime : 0;

                    if (checkCount >= maxShowTime) {
                        NativeAdRenderer.this.adContainer = adContainer;
                        // No further check is posted after this, so polling ends once the
                        // impression is reported.
                        reportImpression();
                    } else {
                        scheduleVisibilityCheck(adContainer);
                    }
                } else {
                    scheduleVisibilityCheck(adContainer);
                }
            }
        }, 1000L);
    }

    /**
     * Both width and height must exceed 100 px, so a 320x50 px view always fails.
     * getGlobalVisibleRect returns false when no part of the view is on screen.
     */
    public static boolean isViewVisible(NativeAdRenderer renderer, View view) {
        Rect parentBounds = new Rect();
        return view.getVisibility() == View.VISIBLE && view.isShown()
                && view.getWidth() > 100 && view.getHeight() > 100
                && view.getGlobalVisibleRect(parentBounds);
    }
}
