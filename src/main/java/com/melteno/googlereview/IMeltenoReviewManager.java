/*
 * Static entry point that wraps MeltenoReviewManager.INSTANCE.openGoogleReview in a Runnable and
 * hands it to AppContext.run.
 */
package com.melteno.googlereview;

import com.melteno.common.AppContext;

public class IMeltenoReviewManager {
    public static void openGoogleReview() {
        AppContext.run(new Runnable() {
            @Override
            public final void run() {
                MeltenoReviewManager.INSTANCE.openGoogleReview();
            }
        });
    }
}
