package com.garretro.roadgid.util.jieli;

import android.view.View;
import android.widget.MediaController;

public interface IMediaController {

    /**
     * Set the view that acts as the anchor for the control view.
     *
     * @param view The view to which to anchor the controller when it is visible.
     */
    void setAnchorView(View view);

    /**
     * @param enabled The enabled state
     */
    void setEnabled(boolean enabled);

    /**
     * Supplies the player whose state and controls the controller operates on.
     */
    void setMediaPlayer(MediaController.MediaPlayerControl player);

    /**
     * Show the controller on screen.
     */
    void show();

    /**
     * Show the controller on screen.
     *
     * @param timeout The timeout
     */
    void show(int timeout);

    /**
     * Show the controller only once
     *
     * @param topBar: The upper header bar
     */
    void showOnce(View topBar);

    /**
     * Removes the controller from screen; isShowing reports false afterwards.
     */
    void hide();

    boolean isShowing();
}
