package com.melteno.globaltrack;

public final class BuildConfig {
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String GLOBAL_VERSION_NAME = "1.0.0";
    public static final String LIBRARY_PACKAGE_NAME = "com.melteno.globaltrack";
}
