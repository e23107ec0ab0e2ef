/*
 * Builds short-duration toasts from a string or a string resource without showing them; callers
 * must call show() on the result.
 */
package com.garretro.roadgid.view;

import android.content.Context;
import android.widget.Toast;

public class xToast {
    
    public static Toast makeText(Context context, int resId) {
        return makeText(context, context.getApplicationContext().getString(resId));
    }


    public static Toast makeText(Context context, String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        return toast;
    }
}
