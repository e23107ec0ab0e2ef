package com.garretro.roadgid.util.hisi;

/**
 * SD card space as display strings, "<n>M" from sizes in MB.
 */
public class LuSDInfoModel {
    public String totalCapacity;
    public String freeCapacity;

    public LuSDInfoModel(int total, int free) {
        // No unit change: 30436 MB becomes "30436M".
        totalCapacity = total + "M";
        freeCapacity = free + "M";
    }
}
