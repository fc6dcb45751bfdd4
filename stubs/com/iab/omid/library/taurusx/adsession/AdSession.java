// Stand-in for the IAB Open Measurement SDK (partner build, not served): ad-measurement service, plain; records the session state.
package com.iab.omid.library.taurusx.adsession;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Only records views and flags; the session context passed at creation is ignored.
 */
public class AdSession {
    public final AdSessionConfiguration configuration;
    public View adView;
    public final List<View> obstructions = new ArrayList<>();
    public boolean started;
    public boolean finished;

    private AdSession(AdSessionConfiguration configuration) {
        this.configuration = configuration;
    }

    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        return new AdSession(configuration);
    }

    public void registerAdView(View view) {
        adView = view;
    }

    public void addFriendlyObstruction(View view, FriendlyObstructionPurpose purpose, String reason) {
        obstructions.add(view);
    }

    public void start() {
        started = true;
    }

    public void finish() {
        finished = true;
    }
}
