package com.garretro.roadgid.util.jieli;

import android.os.Handler;
import android.os.Looper;

public class HandlerUtil {
    /** Runs r on the main thread. */
    public static void post(Runnable r) {
        // Always queued, even when already on the main thread, so r runs later, not at once.
        new Handler(Looper.getMainLooper()).post(r);
    }
}
