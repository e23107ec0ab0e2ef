package com.garretro.roadgid.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.jzvd.JzvdStd;

/**
 * The app's JzvdStd: it gives the served player the names the app uses for it. The poster image is
 * thumbImageView, and the player's own switches to and from fullscreen go through
 * gotoScreenFullscreen and gotoScreenNormal, so subclasses that override those see them.
 */
public class MYKJJzvdStd extends JzvdStd {
    public ImageView thumbImageView;

    public MYKJJzvdStd(Context context) {
        super(context);
    }

    public MYKJJzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // Must come after super.init: thumbImageView aliases the posterImageView as the parent's
        // init left it.
        thumbImageView = posterImageView;
    }

    public void gotoScreenFullscreen() {
        // Calls super.gotoFullscreen, not gotoFullscreen, which would route back here and recurse
        // without end.
        super.gotoFullscreen();
    }

    public void gotoScreenNormal() {
        super.gotoNormalScreen();
    }

    @Override
    public void gotoFullscreen() {
        // The player's own fullscreen switch goes through gotoScreenFullscreen, so an override of
        // that method sees it too.
        gotoScreenFullscreen();
    }

    @Override
    public void gotoNormalScreen() {
        // Same routing as gotoFullscreen, for the return to normal screen.
        gotoScreenNormal();
    }
}
