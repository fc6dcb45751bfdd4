/*
 * End card screen that fills the base content frame with a DefaultAdWebView, loads url with
 * encoded device info appended, and closes on either the close or the dismiss button. The url and
 * sessionState fields are read in onCreate and in the window attach and detach callbacks, so they
 * must be assigned before those run. Attach and detach each report one JSON event through
 * ConfigManager's eventReporter unless sessionState is null or blocks that event.
 */
package com.tornerel.tax.video.endcard;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.tornerel.tax.config.ConfigManager;
import com.tornerel.tax.cache.EventReporter2;
import com.tornerel.tax.StringCipher;
import com.tornerel.tax.core.dispatch.EventDispatcher;
import com.tornerel.tax.tracking.EventReporter;
import com.tornerel.tax.video.DefaultAdWebView;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class EndCardView extends EndCardBase {
    public FrameLayout container;
    public View closeButton;
    public View dismissButton;
    /**
     * Page to load; null or empty loads nothing, and onCreate rewrites it with the device_info
     * parameter.
     */
    public String url;
    /**
     * Supplies configId and format for the lifecycle events; null turns those events off.
     */
    public EventReporter2 sessionState;

    public EndCardView(Activity activity) {
        super(activity);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventReporter2 state = sessionState;
        // The record holds the attach event type, the current time, configId and format under keys
        // returned by StringCipher.decrypt.
        if (state != null && !state.isBlocked(EventReporter2.EVENT_ATTACH)) {
            JSONObject ext = new JSONObject();

            try {
                ext.put(StringCipher.decrypt(new byte[]{}, new byte[]{-65, 34}), EventReporter2.EVENT_ATTACH);
                ext.put(StringCipher.decrypt(new byte[]{}, new byte[]{-27, 79}), System.currentTimeMillis());
                ext.put(StringCipher.decrypt(new byte[]{}, new byte[]{-74, -32}), state.configId);
                ext.put(StringCipher.decrypt(new byte[]{111}, new byte[]{}), state.format);
                ConfigManager.getInstance().eventReporter.report(ext);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Base-class views are copied first so the listeners set at the end of onCreate have
        // targets.
        container = contentFrame;
        closeButton = closeView;
        dismissButton = dismissView;
        Context context = getContext();
        DefaultAdWebView adWebView = new DefaultAdWebView(context);
        container.addView(adWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        adWebView.setWebViewListener(new EndCardWebViewListener(this));
        if (!TextUtils.isEmpty(url)) {
            // Stays empty when the reporter has no dispatcher, there is no host activity, or
            // filling or encoding throws; the url then loads unchanged.
            String deviceInfoEncode = "";

            try {
                EventReporter reporter = ConfigManager.getInstance().eventReporter;
                Activity activity = getHostActivity();
                EventDispatcher dispatcher = reporter.eventDispatcher;
                JSONObject deviceInfo = null;
                if (dispatcher != null && activity != null) {
                    deviceInfo = new JSONObject();
                    dispatcher.fillCommonFields(activity, deviceInfo);
                }

                if (deviceInfo != null) {
                    // Common fields are sent as URL-encoded UTF-8 JSON so they fit in a single
                    // query value.
                    deviceInfoEncode = URLEncoder.encode(deviceInfo.toString(), "UTF-8");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(deviceInfoEncode)) {
                // 'page?a=1' becomes 'page?a=1&device_info=<encoded JSON>', while 'page' becomes
                // 'page?device_info=<encoded JSON>'.
                String flag = this.url.contains("?") ? "&" : "?";
                // The field itself is extended, so running onCreate again would append a second
                // device_info.
                this.url = this.url + flag;
                this.url = this.url + "device_info=";
                this.url = this.url + deviceInfoEncode;
            }

            adWebView.loadUrl(this.url);
        }

        // Close and dismiss behave the same way, both calling closeEndCard.
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                closeEndCard();
            }
        });
        dismissButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                closeEndCard();
            }
        });
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventReporter2 state = sessionState;
        // Mirrors the attach report with EVENT_DETACH, which is checked separately against
        // sessionState's block list.
        if (state != null && !state.isBlocked(EventReporter2.EVENT_DETACH)) {
            JSONObject ext = new JSONObject();

            try {
                ext.put(StringCipher.decrypt(new byte[]{}, new byte[]{}), EventReporter2.EVENT_DETACH);
                ext.put(StringCipher.decrypt(new byte[]{}, new byte[]{-34, -13}), System.currentTimeMillis());
                ext.put(StringCipher.decrypt(new byte[]{}, new byte[]{}), state.configId);
                ext.put(StringCipher.decrypt(new byte[]{11}, new byte[]{}), state.format);
                ConfigManager.getInstance().eventReporter.report(ext);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
    }

}
