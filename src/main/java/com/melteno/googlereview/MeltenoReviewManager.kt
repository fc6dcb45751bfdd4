/*
 * Keeps the one listener given to init, then on each openGoogleReview requests a review flow from
 * a Play ReviewManager and launches it over the current activity. Each failing step reports false.
 */
package com.melteno.googlereview

import com.google.android.play.core.review.ReviewManagerFactory
import com.melteno.common.AppContext

/**
 * Runs the Play in-app review flow over the current activity and reports whether it was shown.
 */
object MeltenoReviewManager {
    fun interface OnReviewResultListener {
        fun onResult(success: Boolean)
    }

    /**
     * Replaced by each init call; while it is null, results are dropped.
     */
    private var listener: OnReviewResultListener? = null

    fun init(listener: OnReviewResultListener) {
        this.listener = listener
    }

    fun openGoogleReview() {
        val activity = AppContext.getInstance().activity
        // Without an activity no flow can be shown, so false is reported before Play is touched.
        if (activity == null) {
            listener?.onResult(false)
            return
        }
        val manager = ReviewManagerFactory.create(activity)
        manager.requestReviewFlow().addOnCompleteListener { request ->
            if (!request.isSuccessful) {
                listener?.onResult(false)
                return@addOnCompleteListener
            }
            manager.launchReviewFlow(activity, request.result).addOnCompleteListener { flow ->
                listener?.onResult(flow.isSuccessful)
            }
        }
    }
}
