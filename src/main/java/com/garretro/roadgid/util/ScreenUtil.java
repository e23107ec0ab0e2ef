package com.garretro.roadgid.util;

import android.content.Context;

/**
 * Screen measures the screens lay themselves out by.
 */
public class ScreenUtil {

	/**
	 * Height of the system status bar in px, from the platform's own dimension; 0 if it has none.
	 */
	public static int getStatusBarHeight(Context context) {
		// Looked up by name in the "android" package; getIdentifier gives 0 when the platform has
		// no such dimension.
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}
}
