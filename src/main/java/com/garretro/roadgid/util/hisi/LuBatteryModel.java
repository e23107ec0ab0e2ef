package com.garretro.roadgid.util.hisi;

/**
 * Filled by LuHisiDataCenter.getBatteryInfo from the camera's capacity and charge values.
 */
public class LuBatteryModel {
    public int capacity;     // percent, 0..100
    public boolean bCharge;  // true while charging
}
