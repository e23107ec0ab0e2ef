package com.garretro.roadgid.util;

/**
 * The album's name for the app's UI helpers (dip2px), which SystemMethod holds.
 */
public class HWUIUtils extends SystemMethod {
}
