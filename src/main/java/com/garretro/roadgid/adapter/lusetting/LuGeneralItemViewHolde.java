/*
 * Caches the title, detail text and bottom divider views of a general settings row, so they can be
 * filled without repeated lookups.
 */
package com.garretro.roadgid.adapter.lusetting;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garretro.roadgid.R;

public class LuGeneralItemViewHolde {
    public ImageView arrowImageView;
    public View bottomLine;
    public TextView titleTextView;
    public TextView detailTextView;

    public LuGeneralItemViewHolde(View view) {
        this.titleTextView = view.findViewById(R.id.title_textview);
        this.detailTextView = view.findViewById(R.id.detail_textview);
        this.bottomLine = view.findViewById(R.id.bottom_splitline_view);
    }

    /**
     * Hides the divider with GONE, so it takes no space when off.
     */
    public void showBottomLine(boolean bShow) {
        this.bottomLine.setVisibility(bShow ? View.VISIBLE : View.GONE);
    }
}
