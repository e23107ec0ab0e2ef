package com.garretro.roadgid.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * A modal "please wait" dialog showing the given layout while the device works.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, int layoutResId) {
        super(context);
        // Must come before setContentView, or the window throws AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutResId);
        // Back and outside taps do not close it; only closeDialog does.
        setCancelable(false);
    }

    public void showDialog() {
        show();
    }

    /**
     * Closing a dialog that is not showing does nothing.
     */
    public void closeDialog() {
        dismiss();
    }
}
