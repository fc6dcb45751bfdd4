/*
 * Starts Open Measurement tracking for a native ad once its data has loaded;
 * NativeAdRenderer.doLoad posts it to the main thread. It builds a native-display ad session,
 * stores the session and its AdEvents on the renderer, starts the session and fires the loaded
 * event. Any failure is logged and swallowed.
 */
package com.tornerel.tax.ad.flow;

import android.util.Log;

import com.iab.omid.library.taurusx.adsession.AdEvents;
import com.iab.omid.library.taurusx.adsession.CreativeType;
import com.tornerel.tax.StringCipher;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.config.ConfigHelper;

public class AdSessionStarter implements Runnable {

    public final NativeAdRenderer adView;

    public AdSessionStarter(NativeAdRenderer adView) {
        this.adView = adView;
    }

    @Override
    public void run() {
        try {
            // If the session is null or creation throws, adSession stays null, and
            // registerNativeView then skips view registration.
            adView.adSession = ConfigHelper.createAdSession(TorneRelAds.getContext(), null,
                    CreativeType.NATIVE_DISPLAY, adView.adResponse.enabled);

            if (adView.adSession != null) {
                adView.adEvents = AdEvents.createAdEvents(adView.adSession);
                adView.adSession.start();

                if (adView.adEvents != null) {
                    adView.adEvents.loaded();
                }
            }
        } catch (Throwable e) {
            Log.d(StringCipher.decrypt(new byte[]{}, new byte[]{}),
                    StringCipher.decrypt(new byte[]{}, new byte[]{}), e);
        }
    }
}
