/*
 * Main-thread task that evaluates the loaded Open Measurement script and then a caller-supplied
 * script in the container's web view. When the holder has measurement enabled, it also creates and
 * starts an ad session for that web view. The session and its AdEvents are stored on
 * holder.adContainer, which also holds the impression flags used here. Any Throwable is caught and
 * dropped.
 */
package com.tornerel.tax.ad.flow;

import android.content.Context;
import android.webkit.ValueCallback;

import com.iab.omid.library.taurusx.Omid;
import com.iab.omid.library.taurusx.adsession.AdEvents;
import com.iab.omid.library.taurusx.adsession.AdSession;
import com.iab.omid.library.taurusx.adsession.AdSessionConfiguration;
import com.iab.omid.library.taurusx.adsession.AdSessionContext;
import com.iab.omid.library.taurusx.adsession.CreativeType;
import com.iab.omid.library.taurusx.adsession.ImpressionType;
import com.iab.omid.library.taurusx.adsession.Owner;
import com.iab.omid.library.taurusx.adsession.Partner;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.omid.OmidScriptLoader;
import com.tornerel.tax.video.AdWebView;

public class OmidSessionStarter implements Runnable {
    public final SessionContainer holder;
    public final String script;

    public OmidSessionStarter(SessionContainer holder, String script) {
        this.holder = holder;
        this.script = script;
    }

    public void run() {
        try {
            Context ctx = TorneRelAds.getContext();
            String scriptContent = OmidScriptLoader.loadScript(ctx);
            // Both calls are made in this order so the caller's script is evaluated after the
            // measurement script. WebView.evaluateJavascript must run on the UI thread, which is
            // why SessionContainer posts this task to main.
            holder.adContainer.webView.evaluateJavascript(scriptContent, null);
            holder.adContainer.webView.evaluateJavascript(script, new ValueCallback<String>() {
                public void onReceiveValue(String value) {
                }
            });

            AdWebView webView = holder.adContainer.webView;
            // The creative type is fixed to HTML_DISPLAY, so the ternary below always picks
            // Owner.NATIVE as the media-events owner.
            CreativeType creativeType = CreativeType.HTML_DISPLAY;
            AdSession session = null;
            // When measurement is disabled, session stays null and the null check after the
            // assignment skips registration and all events.
            if (holder.omidEnabled) {
                // The measurement library is activated with the application context before any
                // session is created.
                Omid.activate(ctx.getApplicationContext());
                session = AdSession.createAdSession(
                        AdSessionConfiguration.createAdSessionConfiguration(
                                creativeType,
                                ImpressionType.VIEWABLE,
                                Owner.NATIVE,
                                creativeType == CreativeType.NATIVE_DISPLAY ? Owner.NONE : Owner.NATIVE,
                                false
                        ),
                        AdSessionContext.createJavascriptAdSessionContext(
                                Partner.createPartner("Tornerel", "1.1.5"),
                                webView,
                                null,
                                ""
                        )
                );
            }

            holder.adContainer.adSession = session;
            if (holder.adContainer.adSession != null) {
                // The web view is registered before start(), and AdEvents is created only after
                // the session has started. loaded() is therefore always sent before any
                // impression.
                holder.adContainer.adSession.registerAdView(holder.adContainer.webView);
                holder.adContainer.adSession.start();
                holder.adContainer.adEvents = AdEvents.createAdEvents(holder.adContainer.adSession);

                if (holder.adContainer.adEvents != null) {
                    holder.adContainer.adEvents.loaded();
                    // The impression fires here only if tracking had already started and no
                    // impression was recorded yet. impressionOccurred is set first so the event
                    // goes out at most once per container.
                    if (holder.adContainer.startTrackingSent && !holder.adContainer.impressionOccurred) {
                        holder.adContainer.impressionOccurred = true;
                        holder.adContainer.adEvents.impressionOccurred();
                    }
                }
            }
        } catch (Throwable t) {

        }
    }
}
