package com.tornerel.tax;

/** The SDK's resources (res/values/public_tornerel.xml pins these ids). */
public final class R {
    private R() {}

    public static final class drawable {
        public static final int tornerel_ic_more = 0x7f0802a8;
        public static final int tornerel_ic_privacy = 0x7f0802a9;

        private drawable() {}
    }

    public static final class string {
        public static final int tornerel_ads_know_more = 0x7f1202cd;

        private string() {}
    }
}
