package com.melteno.common;

public final class R {
    private R() {
    }

    public static final class string {
        public static int ui_progress_waiting = 2131886728;

        private string() {
        }
    }
}
