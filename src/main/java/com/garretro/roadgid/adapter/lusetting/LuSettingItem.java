/*
 * Describes one row of the settings list: an id string, a bottom-divider flag and a celltype taken
 * from the integer constants below. The adapter uses celltype both to choose a layout and as its
 * view type, with LuSettingItemType_max as the number of types.
 */
package com.garretro.roadgid.adapter.lusetting;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class LuSettingItem {

    public String cellid;
    public boolean bHasBottomLine;

    public int celltype;

    /**
     * IntDef with CLASS retention lets lint flag constructor calls that pass an int outside these
     * constants; nothing checks it at run time. The set also admits LuSettingItemType_max, which
     * is the type count rather than a row type.
     */
    @IntDef({LuSettingItemType_general, LuSettingItemType_switch, LuSettingItemType_slider,
            LuSettingItemType_detail_bottom,
            LuSettingItemType_split_title,
            LuSettingItemType_split,
            LuSettingItemType_cell_button,
            LuSettingItemType_button,
            LuSettingItemType_righttext,
            LuSettingItemType_check,
            LuSettingItemType_tip,
            LuSettingItemType_center_text,
            LuSettingItemType_devfile,
            LuSettingItemType_max
    })
    @Retention(RetentionPolicy.CLASS)
    public @interface LuSettingItemType {
    }

    public static final int LuSettingItemType_general           = 0;
    public static final int LuSettingItemType_switch            = 1;
    public static final int LuSettingItemType_slider            = 2;
    public static final int LuSettingItemType_detail_bottom     = 3;

    public static final int LuSettingItemType_split_title       = 4;
    public static final int LuSettingItemType_split             = 5;

    public static final int LuSettingItemType_cell_button       = 6;
    public static final int LuSettingItemType_button            = 7;

    public static final int LuSettingItemType_righttext         = 8;
    public static final int LuSettingItemType_check             = 9;
    public static final int LuSettingItemType_tip               = 10;

    public static final int LuSettingItemType_center_text       = 11;

    public static final int LuSettingItemType_devfile           = 12;
    /**
     * One more than the highest row type, so it serves as the number of view types.
     */
    public static final int LuSettingItemType_max               = 13;

    //带底线的cell
    public LuSettingItem(@LuSettingItemType int nType, String strCellID , boolean has_bottom_line) {
        this.cellid = strCellID;
        this.celltype = nType;
        this.bHasBottomLine = has_bottom_line;
    }

    //不带底线的cell
    public LuSettingItem(@LuSettingItemType int nType, String strCellID) {
        // Same as the three-argument form with has_bottom_line set to false.
        this.cellid = strCellID;
        this.celltype = nType;
        this.bHasBottomLine = false;
    }
}
