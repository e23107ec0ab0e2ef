/*
 * Caches the title, check image and bottom divider of a checkable settings row and keeps a checked
 * flag, which it mirrors by showing or hiding the check image.
 */
package com.garretro.roadgid.adapter.lusetting;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garretro.roadgid.R;

public class LuCheckItemViewHolde {
    public View bottomLine;
    public ImageView checkImageView;
    public TextView titleTextView;

    private boolean isChecked = false;

    public LuCheckItemViewHolde(View view) {
        this.titleTextView = view.findViewById(R.id.title_textview);
        this.checkImageView = view.findViewById(R.id.check_imageview);
        this.bottomLine = view.findViewById(R.id.bottom_splitline_view);
    }

    /**
     * Uses GONE rather than INVISIBLE, so an unchecked row frees the image's space. The flag
     * starts false, but the image is left as inflated until this is first called.
     */
    public void setChecked(boolean bChecked) {
        this.isChecked = bChecked;
        this.checkImageView.setVisibility(bChecked ? View.VISIBLE : View.GONE);
    }

    public boolean getChecked() {
        return this.isChecked;
    }

    public void showBottomLine(boolean bShow) {
        this.bottomLine.setVisibility(bShow ? View.VISIBLE : View.GONE);
    }
}
