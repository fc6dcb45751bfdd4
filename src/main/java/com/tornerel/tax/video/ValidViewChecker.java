/*
 * Counts runs made while the ad is showing and not paused toward the threshold
 * CommonUtils.getAdValue(adItem), and calls onValidShow once that threshold is reached. A paused
 * run reschedules through scheduleValidCheck without counting, and the chain ends once isShowing
 * is false.
 */
package com.tornerel.tax.video;

import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.ui.TaxVideoActivity;
import com.tornerel.tax.util.CommonUtils;

public class ValidViewChecker implements Runnable {
    public final TaxVideoActivity activity;

    public ValidViewChecker(TaxVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.isShowing) {
            if (activity.isPaused) {
                TaxVideoActivity.scheduleValidCheck(activity);
            } else {
                ++activity.validCount;
                LogUtil.iv("TaxVideoActivity", "valid number  = " + CommonUtils.getAdValue(activity.adItem));

                // With a threshold of 3, the third unpaused run calls onValidShow and no further
                // check is scheduled.
                if (activity.validCount >= CommonUtils.getAdValue(activity.adItem)) {
                    activity.onValidShow();
                } else {
                    TaxVideoActivity.scheduleValidCheck(activity);
                }
            }
        }
    }

}
