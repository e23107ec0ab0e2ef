package com.garretro.roadgid.util.hisi;

import android.content.Context;

import com.garretro.roadgid.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One Hisi setting: capabilityArr holds the device values from the comma-separated capability
 * string and localCapabilityArr the display label at the same index (the raw value when no label is
 * known); curIndex points at the current value.
 */
public class LuHisiDeviceParamModel {
    public List<String> capabilityArr;
    public List<String> localCapabilityArr = new ArrayList<String>();
    public int curIndex = 0;

    public LuHisiDeviceParamModel(String capabilityStr, String type, Context context) {
        // A null or empty string gives one empty value, since "".split(",") is [""]. The list is
        // fixed-size: add and remove throw.
        this.capabilityArr = Arrays.asList((capabilityStr == null ? "" : capabilityStr).split(","));
        for (String value : capabilityArr) {
            int label = 0;
            // Labels exist only for these two types; type must be non-null.
            if (type.equals("GSR_SENSITIVITY")) {
                label = value.equals("OFF") ? R.string.dev_setting_level_close : value.equals("LOW") ? R.string.dev_setting_level_low
                        : value.equals("MIDDLE") ? R.string.dev_setting_level_medium : value.equals("HIGH") ? R.string.dev_setting_level_high : 0;
            } else if (type.equals("Rec_Split_Time")) {
                label = value.equals("1") ? R.string.global_minute_1 : value.equals("2") ? R.string.global_minute_2
                        : value.equals("3") ? R.string.global_minute_3 : value.equals("5") ? R.string.global_minute_5 : 0;
            }
            // 0 means no label, because resource ids are never 0; the raw value is shown instead.
            localCapabilityArr.add(label != 0 ? context.getString(label) : value);
        }
    }

    /**
     * An unknown value leaves curIndex as it is.
     */
    public void setCurrentCapability(String currentValue) {
        if (capabilityArr.contains(currentValue)) {
            // indexOf gives the first match when a value repeats.
            curIndex = capabilityArr.indexOf(currentValue);
        }
    }
}
