package com.tornerel.tax.util;

import com.tornerel.tax.core.session.SessionConfig;
import com.tornerel.tax.core.session.TaskQueue;

/** The id getters DeviceIdHelper asks for the advertising id. */
public class AdvertisingIdProvider {
    public static SessionConfig provider = new TaskQueue();
}
