// Stand-in for the IAB Open Measurement SDK (partner build, not served): ad-measurement service, plain; records the session state.
package com.iab.omid.library.taurusx.adsession;

import com.iab.omid.library.taurusx.adsession.media.VastProperties;

public final class AdEvents {
    public final AdSession session;
    public boolean loaded;
    public boolean impression;

    private AdEvents(AdSession session) {
        this.session = session;
    }

    public static AdEvents createAdEvents(AdSession session) {
        return new AdEvents(session);
    }

    public void loaded() {
        loaded = true;
    }

    public void loaded(VastProperties properties) {
        loaded = true;
    }

    public void impressionOccurred() {
        if (!session.started || session.finished) {
            throw new IllegalStateException("AdSession is not started");
        }
        impression = true;
    }
}
