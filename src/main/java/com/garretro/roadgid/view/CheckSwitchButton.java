package com.garretro.roadgid.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * The on/off switch of a settings row.
 */
public class CheckSwitchButton extends Switch {

    /**
     * Only the XML constructor, so it is inflated from layouts, not built with new(Context).
     */
    public CheckSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
