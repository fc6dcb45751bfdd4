/*
 * Click handler that asks its stored BaseAdView to open the string returned by
 * RemoteConfig2.getConfigString(), using the clicked view's Context.
 */
package com.tornerel.tax.ad.flow;

import android.view.View;

import com.tornerel.tax.core.config.RemoteConfig2;

public class PresenterClickListener implements View.OnClickListener {
    public final BaseAdView target;

    public PresenterClickListener(BaseAdView target) {
        this.target = target;
    }

    @Override 
    public void onClick(View target) {
        this.target.openLink(target.getContext(), RemoteConfig2.getConfigString());
    }
}
