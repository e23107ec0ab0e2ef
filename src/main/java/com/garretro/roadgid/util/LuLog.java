/*
 * Thin wrapper over android.util.Log with v, d, i, w and e methods, each with and without a
 * Throwable. Every method writes at error level through Log.e when isLogcatMode is true, and
 * otherwise logs nothing and returns 0. So isLogcatMode alone switches all output, and it starts
 * false.
 */
package com.garretro.roadgid.util;

import android.util.Log;

public class LuLog {

	public static boolean isLogcatMode;
	public static boolean isEnableLogcat;
	public static String logpath;

	public static int v(String tag, String msg) {
		return isLogcatMode ? Log.e(tag, msg) : 0;
	}

	public static int v(String tag, String msg, Throwable tr) {
		return isLogcatMode ? Log.e(tag, msg, tr) : 0;
	}

	public static int d(String tag, String msg) {
		return isLogcatMode ? Log.e(tag, msg) : 0;
	}

	public static int d(String tag, String msg, Throwable tr) {
		return isLogcatMode ? Log.e(tag, msg, tr) : 0;
	}

	public static int i(String tag, String msg) {
		return isLogcatMode ? Log.e(tag, msg) : 0;
	}

	public static int i(String tag, String msg, Throwable tr) {
		return isLogcatMode ? Log.e(tag, msg, tr) : 0;
	}

	public static int w(String tag, String msg) {
		return isLogcatMode ? Log.e(tag, msg) : 0;
	}

	public static int w(String tag, String msg, Throwable tr) {
		return isLogcatMode ? Log.e(tag, msg, tr) : 0;
	}

	public static int e(String tag, String msg) {
		return isLogcatMode ? Log.e(tag, msg) : 0;
	}

	public static int e(String tag, String msg, Throwable tr) {
		return isLogcatMode ? Log.e(tag, msg, tr) : 0;
	}

}
