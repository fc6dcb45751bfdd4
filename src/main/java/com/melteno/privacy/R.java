package com.melteno.privacy;

public final class R {

    private R() {
    }

    public static final class array {

        public static int autosize_text = 0x7f030002;

        private array() {
        }
    }

    public static final class drawable {

        public static int alertdialog_single_selector = 0x7f08008e;
        public static int consent_background = 0x7f080153;
        public static int consent_background_gray = 0x7f080154;
        public static int consent_background_white = 0x7f080155;

        private drawable() {
        }
    }

    public static final class id {

        public static int content_text = 0x7f0a012a;
        public static int content_title = 0x7f0a012b;
        public static int ppWebView = 0x7f0a03c4;
        public static int pp_close_button = 0x7f0a03c5;
        public static int pp_main_bg = 0x7f0a03c6;
        public static int pp_title_textview = 0x7f0a03c7;
        public static int topbar = 0x7f0a04a3;

        private id() {
        }
    }

    public static final class layout {

        public static int consent = 0x7f0d006c;
        public static int dg_spread_privacy_policy = 0x7f0d0080;

        private layout() {
        }
    }

    public static final class string {

        public static int app_name = 0x7f12007c;
        public static int consent_ok = 0x7f1200d8;
        public static int consent_pp = 0x7f1200d9;
        public static int consent_terms = 0x7f1200da;
        public static int consent_text = 0x7f1200db;
        public static int consent_title = 0x7f1200dc;
        public static int des_img = 0x7f1200ea;
        public static int privacy_policy = 0x7f1201c6;
        public static int terms_of_service = 0x7f1201ef;

        private string() {
        }
    }

    public static final class style {

        public static int consent_dialog = 0x7f130352;
        public static int spread_dialog = 0x7f13036e;

        private style() {
        }
    }
}
