/*
 * Base wrapper for one AppLovin MAX ad unit, with an optional Amazon unit id and a discount.
 * Subclasses own the SDK object and call setMaxAd when an ad loads. setMaxAd then builds a
 * DGAdMaxAdAdapter and takes its transaction id. A pause flag lets subclasses defer loads, and
 * getIntervals supplies the retry delays they share.
 */
package com.melteno.tactic.owl.base.max;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.melteno.googlead.common.model.DGAdGrade;
import com.melteno.googlead.common.model.DGAdPlatform;
import com.melteno.googlead.common.model.DGAdRemoteConfig;
import com.melteno.googlead.common.model.DGAdType;
import com.melteno.tactic.owl.base.common.DGAdAssert;
import com.melteno.tactic.owl.base.util.Supports;

public class DGAdMaxAd {

    private MaxAd maxAd;
    private DGAdMaxAdAdapter adapter;
    protected String unitId;
    private boolean isPaused = false;
    private String transactionId = "";
    /**
     * Retry delays in seconds, shared by every instance.
     */
    private static int[] intervals;
    protected String amazonUnitId;
    private double discount;

    public static int[] getIntervals() {
        // Read once from remote config key MAX_intervals and never reloaded. The int cast
        // truncates, so 12.7 becomes 12. The default yields 10, 20, 30, 40 and 50.
        if (intervals == null) {
            float[] floatValues = DGAdRemoteConfig.getInstance().
                    getFloatArrayForKey("MAX_intervals", new float[]{10, 20, 30, 40, 50});
            intervals = new int[floatValues.length];
            for (int i = 0; i < floatValues.length; i++) {
                intervals[i] = (int) floatValues[i];
            }
        }

        return intervals;
    }

    public DGAdMaxAd(String unitId, String amazonUnitId, double discount) {
        this.unitId = unitId;
        this.amazonUnitId = amazonUnitId;
        this.discount = discount;
    }

    public DGAdGrade getGrade() {
        return null != maxAd ? Supports.getGrade(maxAd) : null;
    }

    public DGAdPlatform getPlatform() {
        return null != maxAd ? Supports.getAdPlatform(maxAd) : null;
    }

    public MaxAd getMaxAd() {
        return maxAd;
    }

    public String getTransactionId() {
        return transactionId;
    }

    /**
     * The field is set before the adapter is built because the adapter constructor reads the ad
     * back through getMaxAd. Null invalidates and drops the current adapter, while transactionId
     * keeps its last value.
     */
    protected void setMaxAd(MaxAd maxAd) {
        this.maxAd = maxAd;
        if (null != maxAd) {
            adapter = new DGAdMaxAdAdapter(this, discount);
            transactionId = adapter.getTransactionId();
        } else if (null != adapter) {
            adapter.invalidate();
            adapter = null;
        }
    }

    public DGAdMaxAdAdapter getAdapter() {
        return adapter;
    }

    /**
     * Subclasses override this to also require the SDK object to be ready. The two masked checks
     * below call it, so they inherit that stricter test.
     */
    public boolean hasCached() {
        return maxAd != null;
    }

    /**
     * True only when an ad is loaded, its grade is known and the grade is in the grades mask.
     */
    public boolean hasCached(long grades) {
        return hasCached() && getGrade() != null && getGrade().isHit(grades);
    }

    /**
     * Same as hasCached(grades), but checked against the ad's platform instead of its grade.
     */
    public boolean hasCacheByPlatforms(long platforms) {
        return hasCached() && getPlatform() != null && getPlatform().isHit(platforms);
    }

    /**
     * Both subclasses override showAd and loadAd(Activity); these bodies only call
     * DGAdAssert.checkState(false).
     */
    public void showAd() { DGAdAssert.checkState(false); }

    public void loadAd(Activity activity) { DGAdAssert.checkState(false); }

    public boolean isPaused() {
        return isPaused;
    }

    public void pause() {
        this.isPaused = true;
    }

    public void resume() {
        this.isPaused = false;
    }

    /**
     * Events that subclasses relay from the MAX SDK, passing the wrapper rather than the raw
     * MaxAd. A load failure passes the unit id instead, since no ad exists yet.
     */
    public interface Listener {
        void onAdStartLoad(DGAdType adType);
        /***********************Ad Loading****************************/

        void onAdLoaded(DGAdMaxAd ad);

        void onAdLoadFailed(String adUnitId, MaxError maxError);

        /***********************Ad Displaying****************************/

        void onAdDisplayed(DGAdMaxAd ad);

        void onAdDisplayFailed(DGAdMaxAd ad, MaxError maxError);

        void onAdHidden(DGAdMaxAd ad);

        /***********************Ad Interaction****************************/

        void onAdClicked(DGAdMaxAd ad);

        /***********************Ad Revenue****************************/

        void onRevenuePaid(DGAdMaxAd ad);
    }
}
