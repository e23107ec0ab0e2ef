package com.garretro.roadgid.util;

import android.content.Context;

/**
 * Display measures, under the names the playback screen uses.
 */
public class DisplayUtil {

	/**
	 * The same value as Utils.getScreenWidth, under the name the playback screen uses.
	 */
	public static int widthPixels(Context context) {
		return Utils.getScreenWidth(context);
	}
}
