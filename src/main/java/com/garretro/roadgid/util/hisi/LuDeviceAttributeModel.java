/*
 * Holds the camera's firmware version, which starts empty, not null.
 */
package com.garretro.roadgid.util.hisi;

public class LuDeviceAttributeModel {
    public String firmwareVersion = "";
}
