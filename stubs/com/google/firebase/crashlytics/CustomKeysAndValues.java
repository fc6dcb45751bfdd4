// Stand-in for Firebase Crashlytics (not served on Maven Central): a set of custom keys.
package com.google.firebase.crashlytics;

import java.util.HashMap;
import java.util.Map;

public class CustomKeysAndValues {
    final Map<String, String> keysAndValues;

    private CustomKeysAndValues(Map<String, String> keysAndValues) {
        this.keysAndValues = keysAndValues;
    }

    @Override
    public String toString() {
        return keysAndValues.toString();
    }

    /**
     * Only strings go in here; the real builder also takes numbers and booleans.
     */
    public static class Builder {
        private final Map<String, String> keysAndValues = new HashMap<>();

        public Builder putString(String key, String value) {
            keysAndValues.put(key, value);
            return this;
        }

        public CustomKeysAndValues build() {
            return new CustomKeysAndValues(new HashMap<>(keysAndValues));
        }
    }
}
