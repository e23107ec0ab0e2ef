package com.garretro.roadgid.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garretro.roadgid.BuildConfig;
import com.garretro.roadgid.R;
import com.garretro.roadgid.service.LuHisiMessageService;
import com.garretro.roadgid.service.MyFirebaseInstanceIDService;
import com.garretro.roadgid.service.SocketService;
import com.garretro.roadgid.util.FileUtil;
import com.garretro.roadgid.util.HttpUtils;
import com.garretro.roadgid.util.Utils;
import com.garretro.roadgid.util.hisi.LuHisiDataCenter;
import com.garretro.roadgid.util.jieli.LuJieLiDataCenter;
import com.garretro.roadgid.util.mstar.LuMstarDataCenter;
import com.garretro.roadgid.view.LuMainPartView;
import com.garretro.roadgid.view.TitleBarView;
import com.garretro.roadgid.view.xToast;
import com.garretro.roadgid.wifidevice.LuWiFiDataCenter;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import x1.Studio.Xml.ParseXml;

/**
 * The main menu: a column of tiles, one for each screen that nothing else opens.
 */
public class MainMenuActivity extends Activity {

    private static final String TAG = "MainMenuActivity";

    /**
     * Set in onCreate. In onDestroy it is cleared only if it still points here, so an older
     * instance's destroy never clears a newer one.
     */
    public static MainMenuActivity mSelf;

    private LinearLayout mTiles;
    private TextView mDeviceState;
    private Button mConnect;
    /**
     * Indexed by the type value, so its order must follow those constants. setDevice only reads it
     * for a found type.
     */
    private static final String[] FAMILIES = {"", "nvt", "hisi", "wifi", "mstar", "jieli"};   // by Utils.LuDeviceType_*

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelf = this;
        // Runs before any screen can open, so the FileUtil paths are set before they are used.
        initFilePaths();
        setContentView(R.layout.main_menu);

        TitleBarView titleBar = findViewById(R.id.main_title_bar);
        titleBar.setCommonTitle(View.GONE, View.VISIBLE, View.GONE);
        titleBar.setTitleTextStr(BuildConfig.g_appname);
        mDeviceState = findViewById(R.id.main_device_state);
        mTiles = findViewById(R.id.main_tiles);

        // Each screen's tile: addTile(title, screen, whether it needs a connected camera).
        addTile(R.string.main_live_view, PlayerActivity.class, true);
        addTile(R.string.main_menu_setting, DeviceSettingActivity.class, true);
        addTile(R.string.main_menu_radar_setting, LuRootSettingActivity.class, true);
        addTile(R.string.main_menu_camerafile_short, DownLoadFileActivity.class, true);
        // Local files need no camera.
        addTile(R.string.main_menu_localfile_short, LocalFileActivity.class, false);
        mConnect = findViewById(R.id.main_connect);
        mConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectDevice();
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(mSocketReceiver, new IntentFilter(SocketService.SOCKER_RCV), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mSocketReceiver, new IntentFilter(SocketService.SOCKER_RCV));
        }
        // Tries at launch; the button retries later.
        connectDevice();
    }

    /**
     * The connection step: off the UI thread, asks each family's camera at its address for its
     * version (nvt, then mstar, then hisi, then the radar box, then jieli); the first that answers
     * is the connected camera.
     */
    private void connectDevice() {
        mDeviceState.setText(R.string.main_connecting);
        // Disabled until setDevice reports a result.
        mConnect.setEnabled(false);
        SocketService.isHidden = false;   // a new connection: the nvt heartbeat watches the camera again
        new Thread(new Runnable() {
            @Override
            public void run() {
                int type = Utils.LuDeviceType_none;
                String ssid = null;
                String version = new ParseXml().readStringXmlOutString(HttpUtils.submitGetData(HttpUtils.GetVersion));
                // An empty version means no nvt camera answered.
                if (version.length() > 0) {
                    type = Utils.LuDeviceType_nvt;
                    ssid = HttpUtils.getNVTDeviceSSID(MainMenuActivity.this);
                } else if ((version = LuMstarDataCenter.readDeviceVersionInfo()) != null) {
                    type = Utils.LuDeviceType_mstar;
                    version = LuMstarDataCenter.getIdentify() + "_" + version;
                    ssid = LuMstarDataCenter.getDeviceSSID();
                } else if ((version = LuHisiDataCenter.getDeviceAttr(null).firmwareVersion).length() > 0) {
                    type = Utils.LuDeviceType_hisi;
                } else if (connectRadarBox()) {
                    type = Utils.LuDeviceType_wifi;
                    version = LuWiFiDataCenter.getInstance().getVersion();
                    ssid = LuWiFiDataCenter.getInstance().getDeviceInfo();
                } else if (LuJieLiDataCenter.shareInstance().connectDevice()) {
                    // Last: a failed jieli connect broadcasts a HeartBeat, which resets the type.
                    type = Utils.LuDeviceType_jieli;
                    version = LuJieLiDataCenter.shareInstance().getFirmwareVersion();
                    ssid = LuJieLiDataCenter.shareInstance().getAPSSIDInfo();
                    // Sets the camera's clock from the phone once connected.
                    LuJieLiDataCenter.shareInstance().syncSystemTime();
                }
                // Copied into finals so the UI-thread runnable can read them.
                final int found = type;
                final String foundSSID = ssid;
                final String foundVersion = version;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setDevice(found, foundSSID, foundVersion);
                    }
                });
            }
        }).start();
    }

    /**
     * The radar box answers on its TCP port; a new client drops the old connection.
     */
    private static boolean connectRadarBox() {
        // Disconnect and init first, so each try starts from a fresh connection.
        LuWiFiDataCenter.getInstance().disconnect();
        LuWiFiDataCenter.getInstance().init();
        return LuWiFiDataCenter.getInstance().connectDevice();
    }

    /**
     * Makes type the connected camera (LuDeviceType_none for none): saves it, starts the service
     * that watches it and shows it.
     */
    private void setDevice(int type, String ssid, String version) {
        // Saved first, so a lost device also clears the type that the tiles and screens check.
        Utils.g_deviceType = type;
        mConnect.setEnabled(true);
        if (type == Utils.LuDeviceType_none) {
            mDeviceState.setText(R.string.main_no_device);
            return;
        }
        // Only a found camera is saved. Losing one keeps the last saved type, SSID and version.
        Utils.setValueToPrefrence(this, Utils.lastDeviceTypePrefence, String.valueOf(type));
        if (ssid != null) {
            Utils.setValueToPrefrence(this, Utils.curDeviceSSIDPrefence, ssid);
        }
        Utils.setValueToPrefrence(this, Utils.curDeviceVersionPrefence, version);
        MyFirebaseInstanceIDService.onTokenRefresh();   // registers the push token with this camera's model and version
        // The jieli SDK keeps its own connection alive; the radar box has no service.
        if (type != Utils.LuDeviceType_jieli && type != Utils.LuDeviceType_wifi) {
            // hisi has its own message service; nvt and mstar share SocketService.
            startService(new Intent(this, type == Utils.LuDeviceType_hisi ? LuHisiMessageService.class : SocketService.class));
        }
        // For example, FAMILIES[type] is "nvt" for LuDeviceType_nvt.
        mDeviceState.setText(getString(R.string.main_connected, FAMILIES[type], version));
    }

    /**
     * A HeartBeat broadcast, or a camera notice of status 3 or 6 (as the screens read them), means
     * the camera is gone.
     */
    private final BroadcastReceiver mSocketReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getStringExtra("action");
            // Only RcvStr carries a status. Other actions count as 0, which never means a
            // disconnect.
            int status = "RcvStr".equals(action) ? new ParseXml().readStringXmlOut(intent.getStringExtra("content")) : 0;
            if ("HeartBeat".equals(action) || status == 3 || status == 6) {
                // The receiver runs on the UI thread, as setDevice's view updates need.
                setDevice(Utils.LuDeviceType_none, null, null);
            }
        }
    };

    /**
     * The FileUtil folders live under the app's external files folder plus the OEM's root
     * folder, each ending in "/".
     */
    private void initFilePaths() {
        // The root path is joined as it is. For example, "/Cam/" gives ".../files/Cam/Image/", so
        // it must start and end with "/".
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
        // The result of mkdirs is ignored; it is also false for a folder that already exists.
        new File(path).mkdirs();
        return path;
    }

    private void addTile(int titleRes, final Class<?> screen, final boolean needsCamera) {
        LuMainPartView tile = new LuMainPartView(this);
        tile.setTitle(getString(titleRes));
        tile.setCustomClickListener(new LuMainPartView.customClickListener() {
            @Override
            public void onClick(View v) {
                // The radar box screen needs the radar box, the other screens a camera.
                if (needsCamera && (Utils.g_deviceType == Utils.LuDeviceType_none
                        || (screen == LuRootSettingActivity.class) != (Utils.g_deviceType == Utils.LuDeviceType_wifi))) {
                    xToast.makeText(MainMenuActivity.this, R.string.main_no_device).show();
                    return;
                }
                // These screens need the camera's record state first.
                if (RECORD_AWARE.contains(screen)) {
                    openWithRecordState(screen);
                    return;
                }
                startActivityForResult(new Intent(MainMenuActivity.this, screen), 0);
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, (int) (72 * getResources().getDisplayMetrics().density));
        // 8 dp on the left, top and right, with no bottom margin, so each gap between tiles is 8
        // dp.
        int margin = (int) (8 * getResources().getDisplayMetrics().density);
        lp.setMargins(margin, margin, margin, 0);
        mTiles.addView(tile, lp);
    }

    /**
     * Screens that are opened with the camera not recording (as the live view opens them) and
     * restart its recording when they close if the extra "isRecord" says it was recording.
     */
    private static final List<Class<?>> RECORD_AWARE = Arrays.<Class<?>>asList(DownLoadFileActivity.class, DeviceSettingActivity.class);

    /**
     * Asks the camera off the UI thread whether it records and stops it if so, then opens the
     * screen with the answer.
     */
    private void openWithRecordState(final Class<?> screen) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean recording = isRecording();
                // Stopped before the screen opens, because these screens expect a camera that is
                // not recording.
                if (recording) {
                    stopRecording();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startActivityForResult(new Intent(MainMenuActivity.this, screen).putExtra("isRecord", recording), 0);
                    }
                });
            }
        }).start();
    }

    /**
     * Whether the connected camera records, asked as each family's code asks it (jieli answers
     * only by broadcast, so it counts as not recording).
     */
    private static boolean isRecording() {
        if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
            // nvt reports status 2 while recording.
            return new ParseXml().readStringXmlOut(HttpUtils.submitGetData(HttpUtils.isOnRecord)) == 2;
        } else if (Utils.g_deviceType == Utils.LuDeviceType_hisi) {
            return LuHisiDataCenter.getRecordState();
        } else if (Utils.g_deviceType == Utils.LuDeviceType_mstar) {
            // For mstar, any positive state counts as recording.
            return LuMstarDataCenter.readRecordState() > 0;
        }
        return false;
    }

    private static void stopRecording() {
        if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
            HttpUtils.submitGetData(HttpUtils.RecordStop);
        } else if (Utils.g_deviceType == Utils.LuDeviceType_hisi) {
            // false stops the recording.
            LuHisiDataCenter.startRecord(null, false);
        } else if (Utils.g_deviceType == Utils.LuDeviceType_mstar) {
            LuMstarDataCenter.startRecord(false);
        }
    }

    /**
     * Called by the push service off the UI thread.
     */
    public void showHasNewFirmware() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A finishing activity's window is going away, so the notice is dropped.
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
        unregisterReceiver(mSocketReceiver);
        if (mSelf == this) mSelf = null;
    }
}
