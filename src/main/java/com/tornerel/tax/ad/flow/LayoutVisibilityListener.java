/*
 * One-shot global-layout callback that waits for the container's first layout pass, then
 * unregisters itself, loads the ad HTML into the web view and starts impression detection. That
 * detection is either immediate or via PrivacyAdView.checkVisibility polling.
 */
package com.tornerel.tax.ad.flow;

import android.view.ViewTreeObserver;

import com.tornerel.tax.StringCipher;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.util.CommonUtils;

public class LayoutVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final PrivacyAdView adView;
    public final ViewTreeObserver observer;

    public LayoutVisibilityListener(PrivacyAdView adView, ViewTreeObserver observer) {
        this.adView = adView;
        this.observer = observer;
    }

    @Override
    public void onGlobalLayout() {
        // Removing a listener from a dead ViewTreeObserver throws IllegalStateException, hence the
        // isAlive check.
        if (observer.isAlive()) {
            observer.removeOnGlobalLayoutListener(this);
        }

        LogUtil.d(StringCipher.decrypt(new byte[]{}, new byte[]{}),
                StringCipher.decrypt(new byte[]{}, new byte[]{-114, -39}) + adView.container.getWidth()
                        + StringCipher.decrypt(new byte[]{}, new byte[]{}) + adView.container.getHeight());
        // layoutDone makes the HTML load once per doLoad, even if another layout pass arrives
        // before removal takes effect.
        if (!adView.layoutDone) {
            PrivacyAdView.setLayoutDone(adView, true);
            adView.webView.loadHtmlResponse(adView.adResponse.title);
            // When CommonUtils.isEmptyResponse holds for the slot, the impression is reported at
            // once with no on-screen check.
            if (CommonUtils.isEmptyResponse(adView.adSlot)) {
                adView.reportImpression();
            } else {
                adView.checkVisibility(adView.container);
            }
        }
    }
}
