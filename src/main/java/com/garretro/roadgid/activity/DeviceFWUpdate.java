/*
 * Holds the push server base URL, read from a system property, and URL-encodes text as UTF-8 for
 * it.
 */
package com.garretro.roadgid.activity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DeviceFWUpdate {

    // Base URL of the push server, ending in "/".
    public static String pushServerUrl = System.getProperty("roadgid.push.url", "http://localhost/");

    public static String encodeUrl(String str) {
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always present, so this unencoded fallback should not run.
            e.printStackTrace();
            return str;
        }
    }
}
