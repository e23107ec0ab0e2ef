package com.garretro.roadgid;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.garretro.roadgid";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "ROADGID";
    public static final String VERSION_NAME = "2.8.4";
    public static final int VERSION_CODE = 20250821;
    public static final String g_appname = "Roadgid Blick 3";
    public static final int g_current_oem = 12;
}
