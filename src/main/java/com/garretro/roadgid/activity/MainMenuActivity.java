package com.garretro.roadgid.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garretro.roadgid.BuildConfig;
import com.garretro.roadgid.R;
import com.garretro.roadgid.util.FileUtil;
import com.garretro.roadgid.util.Utils;
import com.garretro.roadgid.view.LuMainPartView;
import com.garretro.roadgid.view.TitleBarView;
import com.garretro.roadgid.view.xToast;

import java.io.File;

/**
 * The main menu: a column of tiles, one for each screen that nothing else opens.
 */
public class MainMenuActivity extends Activity {

    private static final String TAG = "MainMenuActivity";

    public static MainMenuActivity mSelf;

    private LinearLayout mTiles;
    private TextView mDeviceState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelf = this;
        initFilePaths();
        setContentView(R.layout.main_menu);

        TitleBarView titleBar = (TitleBarView) findViewById(R.id.main_title_bar);
        titleBar.setCommonTitle(View.GONE, View.VISIBLE, View.GONE);
        titleBar.setTitleTextStr(BuildConfig.g_appname);
        mDeviceState = (TextView) findViewById(R.id.main_device_state);
        mTiles = (LinearLayout) findViewById(R.id.main_tiles);

        // Each screen's tile: addTile(title, screen, whether it needs a connected camera).
        // TILES
        mDeviceState.setText(R.string.main_no_device);
    }

    /**
     * The FileUtil folders live under the app's external files folder plus the OEM's root
     * folder, each ending in "/".
     */
    private void initFilePaths() {
        String root = getExternalFilesDir(null).getAbsolutePath() + Utils.getFileRootPath();
        FileUtil.IMAGE_FILE_PATH = makeDir(root + "Image/");
        FileUtil.VIDEO_FILE_PATH = makeDir(root + "Video/");
        FileUtil.LOCAL_FILE_PATH = makeDir(root + "Local/");
        FileUtil.APP_LOG_PATH = makeDir(root + "Log/");
        FileUtil.THUMB_FILE_PATH = makeDir(root + "Thumb/");
        FileUtil.GPS_FILE_PATH = makeDir(root + "GPS/");
        FileUtil.FW_UPDATE_PATH = makeDir(root + "FWUpdate/");
    }

    private static String makeDir(String path) {
        new File(path).mkdirs();
        return path;
    }

    private LuMainPartView addTile(int titleRes, final Class<?> screen, final boolean needsCamera) {
        LuMainPartView tile = new LuMainPartView(this);
        tile.setTitle(getString(titleRes));
        tile.setCustomClickListener(new LuMainPartView.customClickListener() {
            @Override
            public void onClick(View v) {
                if (needsCamera && Utils.g_deviceType == Utils.LuDeviceType_none) {
                    xToast.makeText(MainMenuActivity.this, R.string.main_no_device).show();
                    return;
                }
                startActivityForResult(new Intent(MainMenuActivity.this, screen), 0);
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, (int) (72 * getResources().getDisplayMetrics().density));
        int margin = (int) (8 * getResources().getDisplayMetrics().density);
        lp.setMargins(margin, margin, margin, 0);
        mTiles.addView(tile, lp);
        return tile;
    }

    /**
     * Called by the push service off the UI thread.
     */
    public void showHasNewFirmware() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) return;
                new AlertDialog.Builder(MainMenuActivity.this)
                        .setMessage(R.string.main_new_firmware)
                        .setPositiveButton(R.string.confirm, null)
                        .show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSelf == this) mSelf = null;
    }
}
