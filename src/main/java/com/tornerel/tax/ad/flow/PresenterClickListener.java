package com.tornerel.tax.ad.flow;

import android.view.View;

import com.tornerel.tax.config2.RemoteConfig2;

public class PresenterClickListener implements View.OnClickListener {
    public final NativeAdRenderer target;

    public PresenterClickListener(NativeAdRenderer target) {
        this.target = target;
    }

    @Override 
    public void onClick(View target) {
        this.target.openLink(target.getContext(), RemoteConfig2.getConfigString());
    }
}
