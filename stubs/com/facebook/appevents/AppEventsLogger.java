// Stand-in for Facebook app events (its ad-measurement service is not rebuilt): records the app
// activations and the logged events, with their parameters.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppEventsLogger {
    public static final List<Pair<String, Bundle>> loggedEvents = new CopyOnWriteArrayList<>();
    public static final List<Application> activatedApps = new CopyOnWriteArrayList<>();

    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
        activatedApps.add(application);
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        loggedEvents.add(new Pair<>(eventName, parameters));
    }
}
