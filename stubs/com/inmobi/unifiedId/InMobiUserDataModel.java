// Stand-in for the InMobi SDK (ad service, not rebuilt): user data for the unified id service.
package com.inmobi.unifiedId;

import java.util.Map;

public class InMobiUserDataModel {
    private final Map<String, Object> extras;

    private InMobiUserDataModel(Map<String, Object> extras) {
        this.extras = extras;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    public static class Builder {
        private Map<String, Object> extras;

        public Builder extras(Map<String, Object> extras) {
            this.extras = extras;
            return this;
        }

        public InMobiUserDataModel build() {
            return new InMobiUserDataModel(extras);
        }
    }
}
