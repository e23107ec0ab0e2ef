/*
 * Reads the current display size in pixels from the activity's resources and returns it as an
 * immutable Screen value.
 */
package com.garretro.roadgid.util;

import android.app.Activity;
import android.util.DisplayMetrics;

public class GestureUtils {

    /** The screen size in pixels. */
    public static class Screen {
        public final int widthPixels;
        public final int heightPixels;

        Screen(int widthPixels, int heightPixels) {
            this.widthPixels = widthPixels;
            this.heightPixels = heightPixels;
        }
    }

    public static Screen getScreenPix(Activity activity) {
        // The values follow the resources' current configuration.
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        return new Screen(dm.widthPixels, dm.heightPixels);
    }
}
