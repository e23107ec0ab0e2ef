/*
 * Video player view built on MYKJJzvdStd with the jz_layout_std layout. It logs taps, seeks and
 * screen changes, and passes the end of playback and progress updates to an optional Callback. It
 * also replaces the error screen layout, while its other overrides simply call the superclass.
 */
package com.garretro.roadgid.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.garretro.roadgid.R;
import com.garretro.roadgid.util.LuLog;

public class MyJzvdStd extends MYKJJzvdStd {

    /**
     * Null until its owner assigns one; each use checks for null first, so no callback means the
     * events are dropped.
     */
    public Callback callback = null;

    /**
     * Both methods are called only after the superclass has handled the same event.
     */
    public interface Callback{
        void onStateAutoComplete();

        void onProgress(int progress, long position, long duration);
    }



    public MyJzvdStd(Context context) {
        super(context);
    }

    public MyJzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }


    @Override
    public int getLayoutId() {
        return R.layout.jz_layout_std;
    }

    @Override
    public void onClick(View v) {
        // The superclass handles the click first; this override adds only a log line for the
        // fullscreen and start buttons.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.fullscreen) {
            LuLog.i("JZVD", "onClick: fullscreen button");
        } else if (id == R.id.start) {
            LuLog.i("JZVD", "onClick: start button");
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Whatever the superclass returns is ignored. Returning false tells Android this listener
        // did not consume the event.
        super.onTouch(v, event);
        int id = v.getId();
        if (id == R.id.surface_container) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    // The inherited seek and volume flags are read after the superclass has
                    // handled the ACTION_UP, and they only choose which log line is written.
                    if (mChangePosition) {
                        LuLog.i("JZVD", "Touch screen seek position");
                    }
                    if (mChangeVolume) {
                        LuLog.i("JZVD", "Touch screen change volume");
                    }
                    break;
            }
        }
        return false;
    }

    @Override
    public void startVideo() {
        super.startVideo();
        LuLog.i("JZVD", "startVideo");
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        super.onStopTrackingTouch(seekBar);
        LuLog.i("JZVD", "Seek position ");
    }

    @Override
    public void gotoScreenFullscreen() {
        super.gotoScreenFullscreen();
        LuLog.i("JZVD", "goto Fullscreen");
    }

    @Override
    public void gotoScreenNormal() {
        super.gotoScreenNormal();
        LuLog.i("JZVD", "quit Fullscreen");
    }

    @Override
    public void autoFullscreen(float x) {
        super.autoFullscreen(x);
        LuLog.i("JZVD", "auto Fullscreen");
    }

    @Override
    public void onClickUiToggle() {
        super.onClickUiToggle();
        LuLog.i("JZVD", "click blank");
    }

    @Override
    public void onStateNormal() {
        super.onStateNormal();

    }

    @Override
    public void onStatePreparing() {
        super.onStatePreparing();

    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();

    }

    @Override
    public void onStatePause() {
        super.onStatePause();

    }

    @Override
    public void onStateError() {
        super.onStateError();
    }

    @Override
    public void onStateAutoComplete() {
        // The superclass finishes its own completion handling before the callback is told.
        super.onStateAutoComplete();
        LuLog.i("JZVD", "Auto complete");

        if(callback != null){
            callback.onStateAutoComplete();
        }
    }

    @Override
    public void onProgress(int progress, long position, long duration) {
        // The three values are passed to the callback unchanged, after the superclass has used
        // them.
        super.onProgress(progress, position, duration);

        if(callback != null){
            callback.onProgress(progress, position, duration);
        }
    }

    @Override
    public void changeUiToNormal() {
        super.changeUiToNormal();
    }

    @Override
    public void changeUiToPreparing() {
        super.changeUiToPreparing();
    }

    @Override
    public void changeUiToPlayingShow() {
        super.changeUiToPlayingShow();
    }

    @Override
    public void changeUiToPlayingClear() {
        super.changeUiToPlayingClear();
    }

    @Override
    public void changeUiToPauseShow() {
        super.changeUiToPauseShow();
    }

    @Override
    public void changeUiToPauseClear() {
        super.changeUiToPauseClear();
    }

    @Override
    public void changeUiToComplete() {
        super.changeUiToComplete();
    }

    @Override
    public void changeUiToError() {
        // Does not call the superclass. The normal and fullscreen screens differ only in the first
        // visibility argument; any other screen leaves the controls as they are.
        switch (screen) {
            case SCREEN_NORMAL:
                setAllControlsVisiblity(View.INVISIBLE, View.INVISIBLE, View.VISIBLE,
                        View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
                // In both screen cases the start button image is refreshed after the control
                // visibilities are set.
                updateStartImage();
                break;
            case SCREEN_FULLSCREEN:
                setAllControlsVisiblity(View.VISIBLE, View.INVISIBLE, View.VISIBLE,
                        View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
                updateStartImage();
                break;
        }
    }

    @Override
    public void onInfo(int what, int extra) {
        super.onInfo(what, extra);
    }

    @Override
    public void onError(int what, int extra) {
        super.onError(what, extra);
    }
}
