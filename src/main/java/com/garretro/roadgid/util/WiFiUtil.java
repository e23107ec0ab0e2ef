package com.garretro.roadgid.util;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * Wi-Fi helpers.
 */
public class WiFiUtil {

	/**
	 * Lets the phone join its saved network again (the one it used before the camera's), by id.
	 */
	public static void enableNetwork(Context context, int networkId) {
		// The application context's service, so no activity is held by the manager.
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// true also disables the other configured networks, so the phone tries this one.
		wifiManager.enableNetwork(networkId, true);
	}
}
