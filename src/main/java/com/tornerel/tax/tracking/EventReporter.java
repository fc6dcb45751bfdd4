package com.tornerel.tax.tracking;

import android.content.Context;

import com.tornerel.tax.core.dispatch.EventDispatcher;
import com.tornerel.tax.core.event.Database;
import com.tornerel.tax.core.event.SendEventTask;
import com.tornerel.tax.core.session.TaskQueue;

import org.json.JSONObject;

/** The analytics client: the common parameters, the event store and the dispatcher that uploads it. */
public class EventReporter {
    public static String keyName = EventReporter.class.getSimpleName();

    public String label;
    public String appId;
    public String uuid;
    public String name;
    public String region;
    public String sdk;
    public String reportUrl;
    public String aesKey;
    public String aesIv;
    public int count;
    public boolean ready;
    public Context context;
    public TaskQueue config;
    public Database queue;
    public EventDispatcher eventDispatcher;

    public String getUuid() {
        return uuid;
    }

    public String getAppId() {
        return appId;
    }

    public int getCount() {
        return count;
    }

    public String getName() {
        return name;
    }

    public TaskQueue getConfig() {
        return config;
    }

    /** Stores the event; the dispatcher uploads the store in batches. Events before init are dropped. */
    public void report(JSONObject event) {
        Database database = queue;
        if (database != null && event != null) {
            database.executor.execute(new SendEventTask(database, event.toString()));
        }
    }
}
