package com.dralerix.melteno.template;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.melteno.common.AppContext;

/**
 * Facebook app events: starts the SDK, activates the app and logs named events.
 */
public class UnityFB {
    private static final UnityFB sInstance = new UnityFB();
    private AppEventsLogger mLogger;

    public static UnityFB getInstance() {
        return sInstance;
    }

    private synchronized AppEventsLogger logger() {
        if (mLogger == null) {
            Context context = AppContext.getContext();
            if (context == null) {
                return null;
            }
            FacebookSdk.sdkInitialize(context);
            mLogger = AppEventsLogger.newLogger(context);
        }
        return mLogger;
    }

    public void onCreate() {
        if (logger() != null) {
            AppEventsLogger.activateApp((Application) AppContext.getContext().getApplicationContext());
        }
    }

    /** App events take no activity results (the app uses no Facebook login or share dialog). */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static void logEvent(String name, Bundle params) {
        AppEventsLogger logger = sInstance.logger();
        if (logger != null) {
            logger.logEvent(name, params);
        }
    }
}
