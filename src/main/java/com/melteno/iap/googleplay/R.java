package com.melteno.iap.googleplay;

public final class R {
    private R() { }

    public static final class string {
        private string() { }

        public static int dlg_iab_not_support = 0x7f1200ed;
        public static int dlg_iab_notice = 0x7f1200ee;
        public static int dlg_iab_ok = 0x7f1200ef;
    }
}
