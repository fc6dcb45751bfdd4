package com.melteno.google_ad_manager;

public final class R {
    private R() {
    }

    public static final class xml {
        public static int network_security_config = 2132082692;

        private xml() {
        }
    }
}
