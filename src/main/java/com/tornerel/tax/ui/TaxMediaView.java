/*
 * A VideoView that reports playback to a MediaListener. play installs the prepared, completion and
 * error listeners before setting the path. When the video is prepared it records the duration,
 * starts playback and begins a main-thread polling task. Every 250 ms that task reports the
 * position and fires the 25, 50 and 75 percent milestones once each. Completion, error and
 * stopPlayback remove the polling task.
 */
package com.tornerel.tax.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.VideoView;

import com.iab.omid.library.taurusx.adsession.AdSession;
import com.iab.omid.library.taurusx.adsession.media.MediaEvents;

/** The video player of a video ad: reports start, progress, quartiles, end and errors to its listener. */
public class TaxMediaView extends VideoView {
    public AdSession adSession;
    public MediaEvents mediaEvents;
    public MediaListener listener;
    /**
     * The duration taken when the video was prepared, in milliseconds. It stays 0 until then.
     */
    public int videoLength;
    /**
     * The last milestone reported, in percent. It only grows, so each quarter fires once.
     */
    public int milestone;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public interface MediaListener {
        void onProgressUpdate(int progress, int duration);

        void onMute();

        void onPlayStart();

        void onPlayError();

        void onPlayEnd();

        void onProgressMilestone(int milestone);

        void onVideoPrepared();
    }

    public final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            int position = getCurrentPosition();
            int length = getVideoLength();
            listener.onProgressUpdate(position, length);
            if (length > 0) {
                // The while loop catches up on quarters skipped between polls. For example, with a
                // length of 10000 and a position of 5200 (52%), it fires 25 and then 50, and stops
                // because 52 is below 75.
                while (milestone < 75 && position * 100L / length >= milestone + 25) {
                    milestone += 25;
                    listener.onProgressMilestone(milestone);
                }
            }
            // The task reposts itself every 250 ms until something removes it.
            handler.postDelayed(this, 250);
        }
    };

    public TaxMediaView(Context context) {
        super(context);
    }

    /** Plays the file, telling the listener each step. */
    public void play(String path, final MediaListener mediaListener) {
        this.listener = mediaListener;
        setOnPreparedListener(mp -> {
            videoLength = mp.getDuration();
            listener.onVideoPrepared();
            start();
            listener.onPlayStart();
            handler.post(progressTask);
        });
        setOnCompletionListener(mp -> {
            handler.removeCallbacks(progressTask);
            listener.onPlayEnd();
        });
        // Returning true marks the error as handled, so MediaPlayer does not also go on to call
        // the completion listener.
        setOnErrorListener((mp, what, extra) -> {
            handler.removeCallbacks(progressTask);
            listener.onPlayError();
            return true;
        });
        setVideoPath(path);
    }

    public int getVideoLength() {
        // Before the prepared listener has stored a length, the value falls back to VideoView's
        // own duration.
        return videoLength > 0 ? videoLength : getDuration();
    }

    @Override
    public void stopPlayback() {
        // The polling task is removed first so it stops reading the position of a released player.
        handler.removeCallbacks(progressTask);
        super.stopPlayback();
    }
}
