/*
 * Turns media-view playback callbacks into UI changes on TaxVideoActivity and into tracking
 * events. Progress ticks drive the countdown, the reward and the skip and close controls. Start,
 * milestone and end callbacks build a JSON extra with totalDuration, send a named event through
 * EventReporter and pass a percentage to reportProgress. Activity fields are read and written
 * directly, so adResponse, adItem and mediaView must be set before playback begins. A
 * JSONException while building an extra is rethrown unchecked.
 */
package com.tornerel.tax.video;

import android.util.Log;
import android.view.View;

import com.tornerel.tax.cache.EventReporter;
import com.tornerel.tax.ad.flow.AdListener2;
import com.tornerel.tax.ui.TaxMediaView;
import com.tornerel.tax.ui.TaxVideoActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoPlaybackListener implements TaxMediaView.MediaListener {
    public final TaxVideoActivity activity;

    public VideoPlaybackListener(TaxVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressUpdate(int progress, int duration) {
        // Whole seconds left, truncated: a length of 30000 at progress 12500 gives 17, and less
        // than one second left gives 0, which falls to the else branch.
        int remain = (activity.mediaView.getVideoLength() - progress) / 1000;
        if (remain > 0) {
            activity.countdownView.setText(remain + "");
            // playMode 1 uses skipSeconds and rewardedCloseTime; every other mode uses
            // closeSeconds and closeTime.
            int skipAfter = activity.playMode == 1 ? activity.skipSeconds : activity.closeSeconds;
            long showEndCardAfter = activity.playMode == 1 ? activity.adItem.creative.videoSettings.rewardedCloseTime : activity.adItem.creative.videoSettings.closeTime;
            // Controls change mid-play only when the video runs longer than skipAfter seconds;
            // shorter videos get the reward and skip only through the else branch near the end.
            if (activity.mediaView.getDuration() / 1000 > skipAfter) {
                // In playMode 1, passing skipAfter grants the reward, and the rewarded flag stops
                // repeat calls on later ticks.
                if (activity.playMode == 1 && (progress / 1000) > skipAfter) {
                    if (!activity.rewarded) {
                        TaxVideoActivity.setRewarded(activity, true);
                    }
                }

                if (progress / 1000 > skipAfter) {
                    TaxVideoActivity.enableSkip(activity);
                }

                // When skipHidden is set, skip stays off screen and close is left as it is.
                if (progress / 1000 > skipAfter && !activity.skipHidden) {
                    activity.skipView.setVisibility(View.VISIBLE);
                    activity.skipIcon.setVisibility(View.VISIBLE);
                    activity.closeView.setVisibility(View.GONE);
                    activity.closeIcon.setVisibility(View.GONE);
                }

                // showEndCardAfter is compared with raw progress, not with the whole seconds used
                // above; once it is exceeded, every tick switches back to the close control,
                // overriding the skip swap made just before.
                if (progress > showEndCardAfter) {
                    activity.skipView.setVisibility(View.GONE);
                    activity.skipIcon.setVisibility(View.GONE);
                    activity.closeView.setVisibility(View.VISIBLE);
                    activity.closeIcon.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // With less than one second left, grant any pending reward in playMode 1 and enable
            // skip whatever the video length.
            if (activity.playMode == 1 && !activity.rewarded) {
                TaxVideoActivity.setRewarded(activity, true);
            }

            TaxVideoActivity.enableSkip(activity);
        }
    }

    @Override
    public void onMute() {
        Log.v("TaxVideoActivity", "onMute");
    }

    @Override
    public void onPlayStart() {
        AdListener2 listener = activity.adListener;
        if (listener != null) {
            listener.onAdVideoStart();
        }

        activity.loadingView.setVisibility(View.GONE);
        JSONObject ext = new JSONObject();

        try {
            ext.put("totalDuration", activity.mediaView.getVideoLength());
            // spendTime, the milliseconds since openTime, is added only when
            // videoSettings.reportSpendTime is set.
            if (activity.adItem != null && activity.adItem.creative != null && activity.adItem.creative.videoSettings != null && activity.adItem.creative.videoSettings.reportSpendTime) {
                ext.put("spendTime", System.currentTimeMillis() - activity.openTime);
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        EventReporter.reportEventWithExtras(activity, activity.adResponse.adId, "PLAY_START", 0L, activity.adItem, ext, null);
        TaxVideoActivity.reportProgress(activity, 0);
        activity.countdownView.setVisibility(View.VISIBLE);
        activity.topBar.setVisibility(View.VISIBLE);
        activity.onPlayStarted();
    }

    @Override
    public void onPlayError() {
        TaxVideoActivity.reportError(activity, "405");
        activity.onVideoFinished();
    }

    @Override
    public void onPlayEnd() {
        Log.v("TaxVideoActivity", "onPlayEnd");
        // State 1 is set before onVideoFinished runs; the listener, PLAY_COMPLETE and 100 percent
        // are then reported before playback is stopped.
        activity.playState.setState(1);
        activity.onVideoFinished();
        AdListener2 listener = activity.adListener;
        if (listener != null) {
            listener.onAdVideoEnd();
        }

        JSONObject ext = new JSONObject();

        try {
            ext.put("totalDuration", activity.mediaView.getVideoLength());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        EventReporter.reportEventWithExtras(activity, activity.adResponse.adId, "PLAY_COMPLETE", 0L, activity.adItem, ext, null);
        TaxVideoActivity.reportProgress(activity, 100);
        TaxMediaView mediaView = activity.mediaView;
        if (mediaView != null) {
            mediaView.stopPlayback();
        }
    }

    @Override
    public void onProgressMilestone(int milestone) {
        int videoLength = activity.mediaView.getVideoLength();
        JSONObject ext = new JSONObject();

        try {
            ext.put("totalDuration", videoLength);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        // Only 25, 50 and 75 map to named events; reportProgress still receives any other
        // milestone value.
        if (milestone == 25) {
            EventReporter.reportEventWithExtras(activity, activity.adResponse.adId, "PLAY_25", 0L, activity.adItem, ext, null);
        } else if (milestone == 50) {
            EventReporter.reportEventWithExtras(activity, activity.adResponse.adId, "PLAY_50", 0L, activity.adItem, ext, null);
        } else if (milestone == 75) {
            EventReporter.reportEventWithExtras(activity, activity.adResponse.adId, "PLAY_75", 0L, activity.adItem, ext, null);
        }

        TaxVideoActivity.reportProgress(activity, milestone);
    }

    @Override
    public void onVideoPrepared() {
        Log.v("TaxVideoActivity", "");
    }

}
