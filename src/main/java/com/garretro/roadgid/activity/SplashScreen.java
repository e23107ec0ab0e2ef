/*
 * Shows the launch screen, optionally starts a logcat process that writes to a file, picks a
 * splash layout by screen aspect ratio, then runs a permission check through
 * SplashScreenPermissionsDispatcher. Every permission callback and the permission result lead into
 * doEnterMain. doEnterMain records the Wi-Fi network id and posts message 1 to UiHandler, which
 * opens MainMenuActivity and finishes this screen. The didEnterMain flag makes that hand-off
 * happen at most once per instance.
 */
package com.garretro.roadgid.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.garretro.roadgid.R;
import com.garretro.roadgid.util.LuLog;
import com.garretro.roadgid.util.Utils;

import java.io.File;
import java.io.IOException;

import permissions.dispatcher.PermissionRequest;

public class SplashScreen extends Activity {

    private static final String TAG = "SplashScreen";
    /** The logcat writing the app log; started once per app process. */
    private static Process logcatProcess = null;

    private Context context;

    private UiHandler handler;

    /**
     * Set by the first doEnterMain call; later calls from other permission callbacks return early,
     * so MainMenuActivity is not started twice.
     */
    boolean didEnterMain = false;

    void doEnterMain(){
        if(didEnterMain)
            return ;
        didEnterMain = true;

        // 获取WifiManager
        try {
            // Any exception here is caught and printed, so a failed Wi-Fi lookup never stops entry
            // to the main menu; connectId stays unchanged when no connection info is returned.
            WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) Utils.connectId = wifiInfo.getNetworkId();
        } catch (Exception e){
            e.printStackTrace();
        }

        // Posts through the handler instead of starting the activity directly; message 1 is the
        // only code UiHandler acts on.
        handler.sendEmptyMessageDelayed(1, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Utils.translucentStatusBar(this,true);

        LuLog.d(TAG,     ".........begin applicatin......1111...");

        // 被带到前台时直接结束
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // Returning here skips handler creation and the permission check, so this instance
            // never reaches doEnterMain.
            this.finish();
            return;
        }
        context = this;

        if (LuLog.isEnableLogcat) {
            // Local logging turns on only when the debug preference holds exactly "open"; the
            // logcatProcess null check keeps a second splash instance in the same process from
            // starting another logcat.
            LuLog.isLogcatMode = Utils.getValueFromPrefrence(context, Utils.debugStatePrefence).equals("open");
            // 启动本地Logcat
            if (LuLog.isLogcatMode && logcatProcess == null) {
                File logDir = new File(getExternalCacheDir().getAbsolutePath() + "/Log/");
                String filePath = logDir.getPath();
                // mkdir creates only the Log folder itself and relies on the external cache
                // directory already existing.
                if(!logDir.exists()) logDir.mkdir();
                LuLog.logpath = filePath + "/appLog.txt";
                try {
                    LuLog.i("splash","打开本地Log: "+LuLog.logpath);
                    // Clears the existing logcat buffer first, then streams new output to
                    // appLog.txt under the external cache Log directory, once per app process.
                    Runtime.getRuntime().exec("logcat -c");
                    logcatProcess = Runtime.getRuntime().exec("logcat -f " + LuLog.logpath);
                } catch (IOException e) {
                    LuLog.e("splash", "Error: 打开本地 Log 失败。");
                }
            }
        }

        Window wd = getWindow();
        wd.setFormat(PixelFormat.RGBA_8888);
        wd.addFlags(WindowManager.LayoutParams.FLAG_DITHER);

        int width = Utils.getScreenWidth(context);
        int height = Utils.getScreenHeight(context);
        // Width over height, so portrait screens give values below 1; for example 1080 by 2340
        // gives about 0.46 and selects the hd layout below, while 1080 by 1920 gives 0.5625 and
        // selects the standard one.
        double scale = ((double)width / (double)height);
        LuLog.d("splash", "width = " + width + " height = " + height + "scale = " + scale);

        // Only these OEM builds choose a layout by aspect ratio; any other build always uses the
        // standard splash layout.
        if (Utils.g_current_oem == Utils.g_oem_marubox || Utils.g_current_oem == Utils.g_oem_aguri
                || Utils.g_current_oem == Utils.g_oem_axper || Utils.g_current_oem == Utils.g_oem_incar
                || Utils.g_current_oem == Utils.g_oem_muben || Utils.g_current_oem == Utils.g_oem_webvision
                || Utils.g_current_oem == Utils.g_oem_roadgid || Utils.g_current_oem == Utils.g_oem_streetstorm
                || Utils.g_current_oem == Utils.g_oem_carcam || Utils.g_current_oem == Utils.g_oem_trendvision
                || Utils.g_current_oem == Utils.g_oem_daocam) {
            try {
                if (scale < 0.53) {
                    setContentView(R.layout.splashscreen_hd);
                } else {
                    setContentView(R.layout.splashscreen);
                }
            } catch (Exception e) {
                setContentView(R.layout.splashscreen);
            }
        } else {
            setContentView(R.layout.splashscreen);
        }

        // The handler must exist before the permission check, because a check that finds the
        // permissions already granted calls permissionSucceed and then doEnterMain synchronously.
        handler = new UiHandler();
        SplashScreenPermissionsDispatcher.permissionSucceedWithPermissionCheck(this);
    }

    /**
     * True only when the permission check reports DENIED for this context.
     */
    public static boolean lacksPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) ==
                PackageManager.PERMISSION_DENIED;
    }

    public void permissionSucceed() {
        LuLog.d(TAG,"permissionSucceed");

        doEnterMain();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SplashScreenPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);

        LuLog.d(TAG,"onRequestPermissionsResult");
        // Called whether or not the permissions were granted, so the app moves on to the main menu
        // even after a refusal; the flag ignores this call if the dispatcher already triggered
        // entry.
        doEnterMain();
    }

    public void permissionShowRationable(final PermissionRequest request) {
        LuLog.d(TAG,"permissionShowRationable");
        // proceed asks for the permissions again, but entry to the main menu starts right away
        // without waiting for that answer.
        request.proceed();
        doEnterMain();
    }


    public void permissionDenied()
    {
        LuLog.d(TAG,"permissionDenied");
        doEnterMain();
    }

    public void permissionAskAgain()
    {
        LuLog.d(TAG,"permissionAskAgain");
        doEnterMain();
    }

    /**
     * 安排程式启动时的UI操作，由hanlder处理
     */
    class UiHandler extends Handler {

        /**
         * The no-argument form binds to the looper of the creating thread, which is the main
         * thread here because onCreate builds it.
         */
        public UiHandler() {
        }

        public UiHandler(Looper l) {
            super(l);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Starting MainMenuActivity and then finishing removes the splash screen from the back
            // stack; other message codes are ignored.
            if (msg.what == 1) {
                Intent mainMenuIntent = new Intent(SplashScreen.this, MainMenuActivity.class);
                SplashScreen.this.startActivity(mainMenuIntent);
                SplashScreen.this.finish();
                return ;
            }
        }
    }
}
