/*
 * Exposes one loaded MAX ad to the framework. The constructor copies type, ids, platform, eCPM,
 * grade and subscription flag from a DGAdInfo built from the ad, and showAd delegates to the
 * owning wrapper.
 */
package com.melteno.tactic.owl.base.max;

import com.melteno.googlead.common.model.DGAdRevenueSource;
import com.melteno.tactic.owl.base.internal.DGAdAdapter;
import com.melteno.tactic.owl.base.util.DGAdInfoBuilder;

public class DGAdMaxAdAdapter extends DGAdAdapter {

    private DGAdMaxAd maxAd;

    protected DGAdMaxAdAdapter() {}

    public DGAdMaxAdAdapter(DGAdMaxAd maxAd, double discount) {
        this.maxAd = maxAd;
        // Revenue starts at 0.0 USD with source Max.
        this.mAdInfo = DGAdInfoBuilder.build(maxAd.getMaxAd(), "", getTransactionId(),
                0.0, "USD", DGAdRevenueSource.Max.name());
        this.mAdType = mAdInfo.getAdType();
        this.mPlatformId = mAdInfo.getUnitId();
        this.mPlatform = mAdInfo.getPlatform();
        this.mNetworkUnitId = mAdInfo.getNetworkUnitId();
        this.mFloorEcpm = mAdInfo.getEcpm();
        this.mGrade = mAdInfo.getAdGrade();
        this.mIsSubs = mAdInfo.isSubs();
        // Discount applies only to subscription ads.
        if (isSubs()) {
            setDiscount(discount);
        }
    }

    @Override
    public boolean isInvalidated() {
        // Also true after the no-argument constructor.
        return (null == maxAd);
    }

    @Override
    public void invalidate() {
        maxAd = null;
        super.invalidate();
    }

    /**
     * Loading is driven by the wrapper.
     */
    @Override
    public void loadAd() {
        // do nothing.
    }

    @Override
    public void showAd() {
        if (null != maxAd) {
            maxAd.showAd();
        }
    }
}
