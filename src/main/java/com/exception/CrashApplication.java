package com.exception;

import android.app.Application;

/**
 * The app's Application; static code uses g_application as the app's Context.
 */
public class CrashApplication extends Application {

    public static CrashApplication g_application;

    @Override
    public void onCreate() {
        super.onCreate();
        g_application = this;
    }
}
