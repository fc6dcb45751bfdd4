/*
 * Runnable that calls ConfigLoader.load and IdProviderFactory.getIdInfo for its context and
 * ignores both results.
 */
package com.tornerel.tax.core.session;

import android.content.Context;

import com.tornerel.tax.appconfig.ConfigLoader;
import com.tornerel.tax.k.advertising.IdProviderFactory;

public class TaskWorker implements Runnable {
    public final Context context;

    public TaskWorker(TaskQueue sessionConfig, Context context) {
        this.context = context;
    }

    public void run() {
        ConfigLoader.load(this.context);
        IdProviderFactory.getIdInfo(this.context);

    }
}
