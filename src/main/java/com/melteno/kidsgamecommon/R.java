package com.melteno.kidsgamecommon;

public final class R {
    private R() {}

    public static final class attr {
        public static int backColor = 0x7f040050;
        public static int yPoint = 0x7f040480;

        private attr() {}
    }

    public static final class styleable {
        public static int[] SplashWidget = {0x7f040050, 0x7f040480};
        public static int SplashWidget_backColor = 0;
        public static int SplashWidget_yPoint = 1;

        private styleable() {}
    }
}
