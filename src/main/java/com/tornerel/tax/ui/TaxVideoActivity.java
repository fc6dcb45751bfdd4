/*
 * Shows one ad full screen. onCreate takes the request registered under the intent's id out of
 * VideoAdLoader's registry and copies its settings into adItem, adResponse and the timing fields.
 * It builds the views in code, then either loads HTML into a web view or plays the disk media file
 * through TaxMediaView with a VideoPlaybackListener. Helpers posted to Handlers (cover loader,
 * controls revealer, session starter, valid-view checker) work on the public fields and call back
 * through the static methods. The finished, rewarded and isShowing flags shape the end state.
 * close reports the time on screen, tells the listener and finishes the activity.
 */
package com.tornerel.tax.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iab.omid.library.taurusx.adsession.AdEvents;
import com.iab.omid.library.taurusx.adsession.AdSession;
import com.iab.omid.library.taurusx.adsession.FriendlyObstructionPurpose;
import com.iab.omid.library.taurusx.adsession.media.MediaEvents;
import com.tornerel.tax.ad.flow.AdListener2;
import com.tornerel.tax.ad.flow.VideoAdLoader;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.cache.EventReporter;
import com.tornerel.tax.cache.EventReporter2;
import com.tornerel.tax.request.AdRequest2;
import com.tornerel.tax.request.AdResponse;
import com.tornerel.tax.util.Handlers;
import com.tornerel.tax.util.UrlUtils;
import com.tornerel.tax.vast.VastConfig;
import com.tornerel.tax.video.AdWebView;
import com.tornerel.tax.video.BackgroundImageLoader;
import com.tornerel.tax.video.ControlsRevealer;
import com.tornerel.tax.video.DefaultAdWebView;
import com.tornerel.tax.video.ValidViewChecker;
import com.tornerel.tax.video.VideoActivityCallback;
import com.tornerel.tax.video.VideoPlaybackListener;
import com.tornerel.tax.video.VideoSessionStarter;

import org.json.JSONObject;

/**
 * The full-screen player of an interstitial or rewarded video ad (playMode 1 = rewarded), or of an HTML ad when
 * the ad has no media file. It takes the ad that VideoAdLoader.openPlayer registered under its id.
 */
public class TaxVideoActivity extends Activity {
    /**
     * The intent extra holding the id under which the request waits in VideoAdLoader's registry.
     */
    public static final String EXTRA_AD_ID = "adId";

    /** The ad as the playback helpers read it: the AdResponse plus its video settings. */
    public static class AdItem extends AdResponse {
        public Creative creative = new Creative();
    }

    public static class Creative {
        public VideoSettings videoSettings = new VideoSettings();
    }

    public static class VideoSettings {
        public long rewardedCloseTime;
        public long closeTime;
        public boolean reportSpendTime;
    }

    /** The report endpoint of the ad (its events and reward check go there) and whether it is measured. */
    public static class VideoAd {
        public String adId;
        public boolean omidVerifications;
    }

    public static class PlayState {
        public int state;

        public void setState(int state) {
            this.state = state;
        }
    }

    public AdRequest2 request;
    public AdItem adItem = new AdItem();
    public VideoAd adResponse = new VideoAd();
    public AdResponse.AdContent content;
    public EventReporter2 reporter;
    public AdListener2 adListener;
    public VastConfig videoConfig;
    public AdSession adSession;
    public AdEvents adEvents;
    public MediaEvents mediaEvents;
    public final PlayState playState = new PlayState();

    public Bitmap blurredCover;
    public View closeView, closeIcon, skipView, skipIcon, loadingView, topBar, adRootView, htmlAdView;
    public TextView countdownView;
    public TaxMediaView mediaView;
    public boolean isShowing, isPaused, rewarded, skipHidden, isHtmlAd, finished;
    public int validCount, playMode, skipSeconds, closeSeconds;
    public long openTime;

    public static void launch(String adId) {
        start(TaxVideoActivity.class, adId);
    }

    public static void start(Class<? extends TaxVideoActivity> type, String adId) {
        Context context = TorneRelAds.getContext();
        // FLAG_ACTIVITY_NEW_TASK is needed because the start uses the SDK's stored context, which
        // may not be an activity.
        Intent intent = new Intent(context, type).putExtra(EXTRA_AD_ID, adId).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        UrlUtils.launchActivity(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removing the request consumes it, so a second launch with the same id finds nothing and
        // finishes at once.
        request = VideoAdLoader.ConfigRegistry.SingletonHolder.INSTANCE.configs.remove(
                getIntent().getStringExtra(EXTRA_AD_ID));
        if (request == null) {
            finish();
            return;
        }
        openTime = System.currentTimeMillis();
        adListener = request.requestType;
        content = request.listener;
        reporter = request.loader;
        videoConfig = request.vastConfig;
        // The request's retryCount, maxCount and failedCount fields supply the play mode, skip
        // delay and close delay.
        playMode = request.retryCount;
        skipSeconds = request.maxCount;
        closeSeconds = request.failedCount;
        if (request.adSpace != null) {
            adItem.type = request.adSpace.type;
            adItem.name = request.adSpace.name;
            adItem.format = request.adSpace.format;
            adItem.content = request.adSpace.content;
            adItem.config = request.adSpace.config;
        }
        // Converts seconds to milliseconds, so version 5 becomes 5000.
        adItem.creative.videoSettings.rewardedCloseTime = request.version * 1000L;
        adItem.creative.videoSettings.closeTime = request.index * 1000L;
        adItem.creative.videoSettings.reportSpendTime = request.verified;
        if (content != null) {
            adResponse.adId = content.videoUrl;
            adResponse.omidVerifications = content.enabled;
        }
        buildViews();
        // Without a VAST config, or with an empty disk media path, the ad is shown as HTML.
        isHtmlAd = videoConfig == null || TextUtils.isEmpty(videoConfig.getDiskMediaFileUrl());
        if (isHtmlAd) {
            AdWebView webView = new DefaultAdWebView(this);
            htmlAdView = webView;
            ((FrameLayout) adRootView).addView(webView, 0, new FrameLayout.LayoutParams(-1, -1));
            webView.loadHtmlResponse(content == null ? "" : content.title);
            loadingView.setVisibility(View.GONE);
            closeView.setVisibility(View.VISIBLE);
            closeIcon.setVisibility(View.VISIBLE);
            // An HTML ad counts as started at once, which starts the impression timer.
            onPlayStarted();
        } else {
            // Cover work is posted to the worker thread so the main thread is not blocked.
            Handlers.workerHandler.post(new BackgroundImageLoader(this));
            mediaView.play(videoConfig.getDiskMediaFileUrl(), new VideoPlaybackListener(this));
        }
        if (request.finished) {
            // When the request's finished flag is set, the controls appear after closeSeconds. For
            // example, 5 seconds becomes a 5000 ms delay.
            Handlers.postToMainDelayed(new ControlsRevealer(this), closeSeconds * 1000L);
        }
        // Posting the session start makes it run after onCreate has returned and the views are
        // attached.
        Handlers.postToMain(new VideoSessionStarter(this));
    }

    public void buildViews() {
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        adRootView = root;
        mediaView = new TaxMediaView(this);
        root.addView(mediaView, new FrameLayout.LayoutParams(-1, -1, Gravity.CENTER));
        // The listener returns true to consume every touch, and only the lifting of a finger
        // counts as a click on the ad.
        mediaView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                onAdClick(event.getX(), event.getY());
            }
            return true;
        });
        loadingView = new ProgressBar(this);
        root.addView(loadingView, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        topBar = bar;
        countdownView = label("");
        bar.addView(countdownView);
        skipView = label("Skip");
        skipIcon = icon(android.R.drawable.ic_media_ff);
        closeView = label("Close");
        closeIcon = icon(android.R.drawable.ic_menu_close_clear_cancel);
        // Skip and close controls, the countdown and the bar all start hidden. Other helpers
        // reveal them later.
        for (View v : new View[]{skipView, skipIcon, closeView, closeIcon}) {
            v.setVisibility(View.GONE);
            bar.addView(v);
        }
        closeView.setOnClickListener(v -> close());
        closeIcon.setOnClickListener(v -> close());
        countdownView.setVisibility(View.GONE);
        bar.setVisibility(View.GONE);
        root.addView(bar, new FrameLayout.LayoutParams(-1, -2, Gravity.TOP));
        setContentView(root);
    }

    public TextView label(String text) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setPadding(16, 16, 16, 16);
        return view;
    }

    public ImageView icon(int resId) {
        ImageView view = new ImageView(this);
        view.setImageResource(resId);
        return view;
    }

    /**
     * Skipping stops playback, which also removes the progress polling, and then goes to the same
     * end state as natural completion.
     */
    public static void enableSkip(TaxVideoActivity a) {
        View.OnClickListener skip = v -> {
            a.skipHidden = true;
            a.mediaView.stopPlayback();
            a.onVideoFinished();
        };
        a.skipView.setOnClickListener(skip);
        a.skipIcon.setOnClickListener(skip);
    }

    /**
     * Marking the top bar and spinner as friendly obstructions keeps measurement from counting
     * them as covering the ad. adSession must already exist.
     */
    public static void prepareAdSession(TaxVideoActivity a) {
        a.adSession.addFriendlyObstruction(a.topBar, FriendlyObstructionPurpose.OTHER, null);
        a.adSession.addFriendlyObstruction(a.loadingView, FriendlyObstructionPurpose.OTHER, null);
    }

    public static void reportError(TaxVideoActivity a, String code) {
        if (a.reporter != null) {
            // An error is reported as a failed result carrying the given code.
            a.reporter.reportResult(code, false);
        }
    }

    public static void reportProgress(TaxVideoActivity a, int progress) {
        if (a.reporter != null) {
            a.reporter.reportProgress(progress);
        }
    }

    public static void scheduleValidCheck(TaxVideoActivity a) {
        // Schedules the valid-view check one second later.
        Handlers.postToMainDelayed(new ValidViewChecker(a), 1000L);
    }

    public static void setRewarded(TaxVideoActivity a, boolean rewarded) {
        a.rewarded = rewarded;
    }

    /**
     * Reads the first frame of the disk media file. Any failure gives null, and the retriever is
     * released either way.
     */
    public Bitmap getCoverBitmap() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoConfig.getDiskMediaFileUrl());
            return retriever.getFrameAtTime(0);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public void onPlayStarted() {
        isShowing = true;
        // Marks the ad as on screen and schedules the impression check.
        scheduleValidCheck(this);
    }

    /** The ad has been seen long enough: the impression. */
    public void onValidShow() {
        // Each of the three impression receivers is optional and is skipped when it is null.
        if (adEvents != null) {
            adEvents.impressionOccurred();
        }
        if (adListener != null) {
            adListener.onAdImpression();
        }
        if (reporter != null) {
            reporter.reportShow();
        }
    }

    /** Playback ended or was skipped: the end state shows the cover and the close button. */
    public void onVideoFinished() {
        // Skip and natural completion can both arrive, and this guard makes the end state and the
        // reward report happen once.
        if (finished) {
            return;
        }
        finished = true;
        if (blurredCover != null) {
            adRootView.setBackground(new BitmapDrawable(getResources(), blurredCover));
        }
        mediaView.setVisibility(View.GONE);
        countdownView.setVisibility(View.GONE);
        skipView.setVisibility(View.GONE);
        skipIcon.setVisibility(View.GONE);
        closeView.setVisibility(View.VISIBLE);
        closeIcon.setVisibility(View.VISIBLE);
        // A reward is reported only in play mode 1 and only after setRewarded set the flag. It
        // goes to adResponse.adId, which onCreate filled from content.videoUrl.
        if (playMode == 1 && rewarded) {
            EventReporter.reportEventWithExtras(this, adResponse.adId, "REWARD", 0L, adItem, new JSONObject(),
                    new VideoActivityCallback(this));
        }
    }

    public void onAdClick(float x, float y) {
        if (reporter != null) {
            reporter.reportTouch(x, y);
        }
        // The VAST click-through URL is used first, then the content's clickUrl. The touch is
        // reported even when neither URL exists.
        String url = videoConfig != null && !TextUtils.isEmpty(videoConfig.clickThroughUrl)
                ? videoConfig.clickThroughUrl : content == null ? null : content.clickUrl;
        if (!TextUtils.isEmpty(url)) {
            UrlUtils.openInTaxBrowser(this, url);
            if (adListener != null) {
                adListener.onAdClicked();
            }
        }
    }

    public void close() {
        if (reporter != null) {
            // Reports the milliseconds since onCreate. A close 12 seconds after opening reports
            // 12000.
            reporter.reportDuration(System.currentTimeMillis() - openTime);
        }
        if (adListener != null) {
            adListener.onAdClosed();
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // The back button takes the same path as the close button, so the duration and close
        // events are still sent.
        close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
        // Playback resumes only for a video ad that has not reached its end state.
        if (mediaView != null && !finished && !isHtmlAd) {
            mediaView.start();
        }
    }

    @Override
    protected void onPause() {
        isPaused = true;
        if (mediaView != null && !isHtmlAd) {
            mediaView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Clearing isShowing lets pending checks see that the ad has left the screen. Stopping
        // playback also removes the progress polling.
        isShowing = false;
        if (adSession != null) {
            adSession.finish();
        }
        if (mediaView != null) {
            mediaView.stopPlayback();
        }
        super.onDestroy();
    }
}
