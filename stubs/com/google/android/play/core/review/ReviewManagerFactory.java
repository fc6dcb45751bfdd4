// Stand-in for Play In-App Review (plain: there is no Play Store here). The flow completes as the
// store's does whether or not a review was left; launching fails only without a ReviewInfo from
// requestReviewFlow or with a finishing activity.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.Task;

public class ReviewManagerFactory {
    public static ReviewManager create(Context context) {
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                return new Task<>(new ReviewInfo(), null);
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                if (reviewInfo == null || activity == null || activity.isFinishing()) {
                    return new Task<>(null, new IllegalStateException("no review flow to launch"));
                }
                android.util.Log.i("ReviewManager", "review flow shown over " + activity.getLocalClassName());
                return new Task<>(null, null);
            }
        };
    }
}
