package com.tornerel.tax.util;

/**
 * No-op Listener implementation, so subclasses override only the callbacks they need.
 */
public class UrlListenerAdapter implements UrlHandler.Listener {

    @Override
    public void onUrlHandled(String url, UrlAction action) {

    }

    @Override
    public void onUrlFailed(String url, UrlAction action) {

    }
}
