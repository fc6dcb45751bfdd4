// Stand-in for Google's User Messaging Platform (not served on Maven Central): debug settings of a request.
package com.google.android.ump;

import android.content.Context;

public class ConsentDebugSettings {
    /** Debug geography that, as with the real service, asks for a consent form. */
    public static final int DEBUG_GEOGRAPHY_EEA = 1;

    final int debugGeography;

    private ConsentDebugSettings(int debugGeography) {
        this.debugGeography = debugGeography;
    }

    public static class Builder {
        private int debugGeography;

        public Builder(Context context) {
        }

        public Builder setDebugGeography(int debugGeography) {
            this.debugGeography = debugGeography;
            return this;
        }

        public Builder addTestDeviceHashedId(String hashedId) {
            return this;
        }

        public ConsentDebugSettings build() {
            return new ConsentDebugSettings(debugGeography);
        }
    }
}
