/*
 * Shows the live video of a connected camera device full screen and lets the user start or stop
 * recording, toggle the microphone, switch the camera pipe, choose a recording resolution and open
 * the settings or file screens from an overlay menu. Utils.g_deviceType picks one of four command
 * paths: nvt sends HTTP requests whose replies are parsed by ParseXml, hisi and mstar call their
 * data centers, and jieli uses a realtime H264 stream decoded by LuDisplayManager, while the other
 * types play through LibVLC on a SurfaceView. Worker threads do the device I/O and report back to
 * UiHandler through numeric what codes, and broadcast receivers feed device events into the same
 * handler. Recording and resolution changes stop playback before the device command and restart it
 * afterwards.
 */
package com.garretro.roadgid.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.garretro.roadgid.DisplayManager.LuDisplayManager;
import com.garretro.roadgid.DisplayManager.LuMediaObject;
import com.garretro.roadgid.R;
import com.garretro.roadgid.adapter.LeftBarListAdapter;
import com.garretro.roadgid.service.SocketService;
import com.garretro.roadgid.util.Commend;
import com.garretro.roadgid.util.GestureUtils;
import com.garretro.roadgid.util.HttpUtils;
import com.garretro.roadgid.util.LuLog;
import com.garretro.roadgid.util.Utils;
import com.garretro.roadgid.util.hisi.LuBatteryModel;
import com.garretro.roadgid.util.hisi.LuHisiDataCenter;
import com.garretro.roadgid.util.jieli.LuJieLiDataCenter;
import com.garretro.roadgid.util.mstar.LuMstarDataCenter;
import com.garretro.roadgid.view.xToast;
import com.garretro.roadgid.vo.GraphicItem;
import com.garretro.roadgid.vo.LeftBarItemInfo;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.player.OnRealTimeListener;
import com.jieli.lib.dv.control.player.RealtimeStream;
import com.tortetec.util.Util;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

import x1.Studio.Xml.ParseXml;

public class PlayerActivity extends Activity implements LuDisplayManager.LuDisplayManagerCallback {


    public static final String TAG = "VideoPlayerActivity";
    /**
     * These two what codes are removed from UiHandler on the back key, back icon and disconnect
     * exit paths, so neither runs after finish(); handleMessage has no case for either.
     */
    static final int g_msg_check_reconnect = 1111110;
    static final int g_msg_do_reconnect = 1111111;
    private ProgressBar loadingPb;

    private FrameLayout videoLayout;
    private SurfaceView mSurfaceView;
    private boolean isStartVideo = false;
    public LibVLC mLibVLC = null;
    /**
     * stopPlayer() only calls stop() on this player, so a stopped instance stays in the field
     * until doPlayHisiVLC replaces it or onDestroy releases it; it is read from worker threads and
     * replaced on the UI thread.
     */
    public MediaPlayer mediaPlayer = null;

    boolean IsLandScape = false;
    private ProgressDialog loadingDialog;

    private ImageView player_icon;//录像时间闪图片
    private TextView player_luxiang_time;//录像时间
    private TextView player_time;//系统时间
    private ImageView player_battery;//电池电量信息
    private ImageView player_back;//返回
    private ImageView player_luxiang;//录像图标
    private RelativeLayout menuLayout;//菜单布局
    private LinearLayout pipe_layout;//pip布局
    private LinearLayout menu_luyin;//录音布局
    private RelativeLayout menu_fenbian;//分辨率布局
    private LinearLayout menu_setting;//设置布局

    private LinearLayout fenbianlv_list_layout;//分辨率列表布局
    private ListView fenbianlv_list;//分辨率列表

    /**
     * A new receiver is registered in every onResume and unregistered in onPause, so socket
     * results, heartbeats and jieli parameter broadcasts are handled only while the activity is in
     * front.
     */
    SocketReceiver socketReceiver;
    /**
     * When true, onResume starts recording through RecordThread, which also restarts playback,
     * instead of the plain status query followed by startPlayer().
     */
    private boolean isAutoStopRecord = false;
    /**
     * Written from worker threads and from UI runnables; settings, playback, audio and resolution
     * actions are refused while it is true, and its turning false ends the RecodtimeUpdate loop at
     * its next check.
     */
    private boolean isRecordVideo = false;//是否开始录像
    /**
     * Mirrors the microphone icon; audioClicked passes its negation to AudioThread as the
     * requested state.
     */
    private boolean isRecordAudio = false;//是否开始录音
    private boolean isShowBrightnessSeekBar = false;//是显示亮度


    private boolean isShowVoiceSeekBar = false;//声音

    private boolean isConnect = false;
    private LeftBarListAdapter leftBar4Adapter;
    private List<LeftBarItemInfo> list_4 = new ArrayList<LeftBarItemInfo>();
    private List<LeftBarItemInfo> list_5 = new ArrayList<LeftBarItemInfo>();
    /**
     * Characters 8 to 11 of this pattern are the hour and minute, which localtimeUpdate cuts out
     * for the clock label.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
    /**
     * Tracks whether the overlay menu counts as shown, and onTouchStart toggles on it. onCreate
     * sets it true for three OEMs without touching the menu layout, so on those the first tap runs
     * the hide branch.
     */
    private boolean showMenu = false;
    /**
     * A new Timer is made each time the menu opens, to post message 4 after 10 s; cancel() is
     * wrapped in try because the field is null until the first opening.
     */
    private Timer timer;
    /**
     * Loop condition of localtimeUpdate; each exit path clears it, and the loop notices at its
     * next wake-up, up to a minute later.
     */
    private boolean isCysnTime = true;//是否更改时间
    private GestureUtils.Screen screen;
    private GestureDetector gestureDetector;

    private boolean isShowFenbianlist = false;
    /**
     * Static reference set in onCreate to the activity being created, so a later creation
     * overwrites it.
     */
    public static PlayerActivity instance;
    private Context context;
    /**
     * Starts at 1 and becomes 2 once onTouchStart has handled a tap.
     */
    public int Ontached = 1;

    /**
     * Holds the same list object as Commend.recordResolutiondatalist, filled by Commend.init or
     * Commend.initJL; selection flags changed here show through leftBar4Adapter.
     */
    private List<GraphicItem> recordResolutiondatalist;
    /**
     * Segment length read by RecordTimeDevideThread for nvt. When nonzero, the nvt record counter
     * wraps back to 1 after this many ticks; 0 means it counts on without wrapping.
     */
    private int RecodTimeDevide = 0;

    /**
     * Set while a RecordThread started by record() or socket result 1 runs and cleared at the end
     * of its run(). record() drops taps and the hisi receiver drops record events while it is set.
     */
    private boolean isLock = false;

    private Object object = new Object();
    /**
     * Seconds shown on the nvt record labels. SocketReceiver also compares it with the reported
     * record state so that it acts only when the state changes.
     */
    private int mRecTime = 0;
    LuDisplayManager mDispMan;

    private boolean isRecordIng = false;
    /**
     * True between onResume and onPause; the back key and disconnect paths stop the player only
     * when it is set.
     */
    private boolean isFontActivity = false;//是否是当前activity

    /**
     * Guards socket result -9 so it triggers only one stop and status re-read until message 5
     * clears it.
     */
    private boolean isDeal9 = false;

    private RelativeLayout record_flag_2;//录相状态时间
    private TextView record_flag_time2;//录相状态时间
    private ImageView main_record_flag2;//录相状态
    private ImageView menu_luyin_image;//录像下面的图标

    /**
     * The back key closes the activity only while this is true, and onResume sets it to false.
     */
    private boolean Video_Flag = false;
    /**
     * Created only for the jieli type; doPlayHisiVLC and doStopPlayHisiVLC call create and close
     * on it.
     */
    private RealtimeStream mRealtimeStream;
    private LuHisiMessageReceiver m_messageReceiver = null;

    /**
     * Selects which camera pipe is streamed. For jieli, true means pipe index 0 on port 2224 and
     * false index 1 on port 2225. For mstar it is loaded from the device at start-up and set in
     * changePipeThread.
     */
    private boolean isFrontPipe = true;

    private boolean bDestroyed = false;

    /**
     * Result codes 11 and 22 from the settings or file screens close this activity as well; any
     * other result returns here, and onResume restarts playback. The request code is not checked.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (resultCode) {
            case 11:
                bDestroyed = true;
                finish();
                break;
            case 22:
                bDestroyed = true;
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LuLog.d(TAG, "onCreate");

        super.onCreate(savedInstanceState);
        context = this;

        instance = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.player_surface);
        videoLayout = findViewById(R.id.video_surface_frame);
        mSurfaceView = findViewById(R.id.surfaceView);

        // setupView() must run before the device branches below, because they use
        // record_flag_time2 and pipe_layout and the adapter uses fenbianlv_list, all of which it
        // looks up.
        setupView();

        // OEM choices only hide buttons: these three OEMs lose the file, microphone and settings
        // buttons, some of them also the record or pipe buttons, and they start with showMenu
        // true.
        if (Utils.g_current_oem == Utils.g_oem_webvision || Utils.g_current_oem == Utils.g_oem_roadgid || Utils.g_current_oem == Utils.g_oem_daocam ) {
            findViewById(R.id.player_file).setVisibility(View.GONE);
            findViewById(R.id.menu_luyin).setVisibility(View.GONE);
            findViewById(R.id.menu_setting).setVisibility(View.GONE);

            if (Utils.g_current_oem == Utils.g_oem_roadgid || Utils.g_current_oem == Utils.g_oem_daocam) {
                findViewById(R.id.player_luxiang).setVisibility(View.GONE);
                if (Utils.g_deviceType == Utils.LuDeviceType_mstar) {
                    findViewById(R.id.pipe_layout).setVisibility(View.GONE);
                }
            } else if (Utils.g_current_oem == Utils.g_oem_webvision && Utils.g_isS6Device) {
                findViewById(R.id.player_luxiang).setVisibility(View.GONE);
            }
            showMenu = true;

        } else if (Utils.g_current_oem == Utils.g_oem_carcam) {
            findViewById(R.id.pipe_layout).setVisibility(View.GONE);
            findViewById(R.id.player_luxiang).setVisibility(View.GONE);
        } else if (Utils.g_current_oem == Utils.g_oem_muben) {
            findViewById(R.id.player_luxiang).setVisibility(View.GONE);
        }


        // Start-up for each device type: nvt only loads Commend data; hisi registers its client
        // off the UI thread and listens for device messages; mstar reads the current pipe in the
        // background; jieli hides the pipe button when no rear camera is reported.
        if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
            mSurfaceView.setVisibility(View.VISIBLE);
            Commend.init(this);
        } else if (Utils.g_deviceType == Utils.LuDeviceType_hisi) {
            mSurfaceView.setVisibility(View.VISIBLE);
            record_flag_time2.setVisibility(View.GONE);
            hisiConnectDevice(true);

            m_messageReceiver = new LuHisiMessageReceiver();
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                // From Android O on, the receiver is registered as not exported, so other apps
                // cannot deliver this action to it.
                this.registerReceiver(m_messageReceiver, new IntentFilter("com.hisilicon.CAMERA_DEVICE.MESSAGE_ACTION"), RECEIVER_NOT_EXPORTED);
            } else {
                this.registerReceiver(m_messageReceiver, new IntentFilter("com.hisilicon.CAMERA_DEVICE.MESSAGE_ACTION"));
            }

            LuLog.d("LuHisiMessageService", "did regist LuHisiMessageService");

            Commend.init(this);
        } else if (Utils.g_deviceType == Utils.LuDeviceType_mstar) {
            mSurfaceView.setVisibility(View.VISIBLE);
            record_flag_time2.setVisibility(View.GONE);
            new Thread(new Runnable() {
                public void run() {
                    // isFrontPipe keeps its default of true until this device query returns.
                    isFrontPipe = LuMstarDataCenter.isFrontPipe();
                }
            }).start();
            Commend.init(this);
        } else if (Utils.g_deviceType == Utils.LuDeviceType_jieli) {
            record_flag_time2.setVisibility(View.GONE);
            if (!LuJieLiDataCenter.shareInstance().isExistRearCamera) {
                pipe_layout.setVisibility(View.GONE);
            }
            Commend.initJL();
        }
        // Shares the list object that Commend.init or Commend.initJL filled, so the adapter shows
        // the device's resolution entries.
        recordResolutiondatalist = Commend.recordResolutiondatalist;
        leftBar4Adapter = new LeftBarListAdapter(this, recordResolutiondatalist);

        fenbianlv_list.setAdapter(leftBar4Adapter);

        // The clock and battery threads start once per creation, not once per resume; the clock
        // loop runs until isCysnTime is cleared.
        new Thread(new localtimeUpdate()).start();

        new Thread(new batteryLevelThread()).start();

        screen = GestureUtils.getScreenPix(this);

        // Restores the brightness stored by the vertical scroll gesture; a missing or empty value
        // leaves the window following the system brightness.
        String brightness = Utils.getValueFromPrefrence(context, "playerScreenBrightness");
        if (brightness != null && !"".equals(brightness)) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.screenBrightness = Float.valueOf(brightness);
            getWindow().setAttributes(params);
        }

        if (Utils.g_deviceType == Utils.LuDeviceType_jieli) {
            // Jieli frames are read by RealtimeStream and handed to mDispMan through
            // realtimePlayerListener; resolution and frame rate match the tryToOpenRTStream
            // request in doPlayHisiVLC.
            mRealtimeStream = new RealtimeStream(1);
            mRealtimeStream.setResolution(1280, 720);
            mRealtimeStream.setFrameRate(30);
            mRealtimeStream.setSampleRate(8000);
            mRealtimeStream.registerStreamListener(realtimePlayerListener);
        }
        // Pads the main layout by the left and right system insets only, so the controls sit
        // inside side insets in landscape, while top and bottom padding stay 0.
        ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                // 获取底部导航栏高度
                int bottomInset = insets.getSystemWindowInsetBottom();
                int topInset = insets.getSystemWindowInsetTop();
                int leftInset = insets.getSystemWindowInsetLeft();
                int rightInset = insets.getSystemWindowInsetRight();

                LuLog.d("MainMenu", "WindowInsets - 底部偏移: " + bottomInset + ", 顶部偏移: " + topInset);

                RelativeLayout mainlayout = findViewById(R.id.mainlayout);
                mainlayout.setPadding(leftInset, 0, rightInset, 0);
                return insets;
            }
        });
    }

    GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Only nearly vertical scrolls count, with horizontal movement under 1 px per event.
            // GestureDetector reports distance as previous minus current position, so a positive
            // distanceY is an upward finger move and raises brightness.
            if (distanceX > -1 && distanceX < 1) {
                if (distanceY > 1) {
                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    // -1 means the window follows the system setting, and the first step then
                    // jumps to 0.5. Otherwise each event adds 0.04, e.g. 0.50 to 0.54; the cap is
                    // tested before adding, so 0.96 becomes 1.00 and the next upward event sets
                    // 0.98.
                    if (params.screenBrightness == -1) {
                        params.screenBrightness = 0.5f;
                    } else if (params.screenBrightness > 0.98) {
                        params.screenBrightness = 0.98f;
                    } else {
                        params.screenBrightness += 0.04;
                    }
                    getWindow().setAttributes(params);

                    // The value is saved as a string on every step, and onCreate reads it back
                    // into the window attributes.
                    Utils.setValueToPrefrence(context, "playerScreenBrightness", String.valueOf(params.screenBrightness));
                } else if (distanceY < -1) {
                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    // Mirrors the upper bound: values under 0.02 are set to 0.02 and anything else
                    // drops by 0.04, e.g. 0.05 to 0.01, which the next downward event raises back
                    // to 0.02.
                    if (params.screenBrightness == -1) {
                        params.screenBrightness = 0.5f;
                    } else if (params.screenBrightness < 0.02) {
                        params.screenBrightness = 0.02f;
                    } else {
                        params.screenBrightness -= 0.04;
                    }
                    getWindow().setAttributes(params);

                    Utils.setValueToPrefrence(context, "playerScreenBrightness", String.valueOf(params.screenBrightness));
                }

            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Fires only when no second tap follows, so a double tap does not toggle the menu
            // twice.
            LuLog.d(TAG, "onSingleTapConfirmed");
            PlayerActivity.this.onTouchStart();
            return super.onSingleTapConfirmed(e);
        }

    };


    @Override
    public void onResume() {
        super.onResume();
        // nvt re-reads the segment length on every resume, so a change made in the settings screen
        // reaches the record counter.
        if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
            new Thread(new RecordTimeDevideThread()).start();
        }

        Video_Flag = false;

        socketReceiver = new SocketReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(SOCKER_RCV);
        if (Utils.g_deviceType == Utils.LuDeviceType_jieli) {
            filter.addAction(LuJieLiDataCenter.g_jieliParamBroadcast);
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            this.registerReceiver(socketReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(socketReceiver, filter);
        }

        isFontActivity = true;
        LuLog.d(TAG, "----------------------------------------onResume");

        // Both paths end in startPlayer(): RecordThread restarts playback after its command, and
        // the plain path first queries record and audio status and syncs the device clock.
        if (isAutoStopRecord) {
            RecordThread recordThread = new RecordThread(true, false, true, false);
            recordThread.start();
        } else {
            playInitVideo();
            startPlayer();
        }

    }

    /**
     * Returns at once; device preparation and player start run on a new thread in onResumeTask().
     */
    public void startPlayer() {
        LuLog.d(TAG, "----startPlayer---start--");
        onResumeTask();

        LuLog.d(TAG, "----startPlayer---end----");
    }

    /**
     * Called from the UI thread and from worker threads such as RecordThread and
     * updateMovieSizeThread; it stops synchronously through doStopPlayHisiVLC().
     */
    public void stopPlayer() {
        LuLog.d(TAG, "----stopPlayer----start--");
        doStopPlayHisiVLC();
        LuLog.d(TAG, "----stopPlayer----end--");
    }


    public static final String SOCKER_RCV = "com.jia.Socket.ReceiveStr";

    private void setupView() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Keeps the screen awake while the live view is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mDispMan = findViewById(R.id.display_manager);

        loadingPb = findViewById(R.id.loading_pb);

        record_flag_2 = findViewById(R.id.record_flag_2);
        record_flag_time2 = findViewById(R.id.record_flag_time2);
        main_record_flag2 = findViewById(R.id.main_record_flag2);

        player_icon = findViewById(R.id.player_icon);
        menuLayout = findViewById(R.id.player_menu_layout);

        menu_luyin_image = findViewById(R.id.menu_luyin_image);
        player_luxiang = findViewById(R.id.player_luxiang);
        player_luxiang_time = findViewById(R.id.player_luxiang_time);
        player_time = findViewById(R.id.player_time);
        player_battery = findViewById(R.id.player_battery);
        player_back = findViewById(R.id.player_back);

        /***********菜单选项********************************/

        player_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same exit steps as the back key and exitBy2Click, but stopPlayer() runs without
                // checking isFontActivity, because the icon can only be tapped while the activity
                // is in front.
                bDestroyed = true;
                isCysnTime = false;
                UiHandler.removeMessages(g_msg_check_reconnect);
                UiHandler.removeMessages(g_msg_do_reconnect);

                stopPlayer();

                if(Utils.g_deviceType == Utils.LuDeviceType_hisi) {
                    new Thread() {
                        @Override
                        public void run() {
                            // Unregistering the hisi client is device I/O, so it runs on a new
                            // thread that may still be running after finish().
                            LuHisiDataCenter.unregisterClient(null);
                        }
                    }.start();
                }
                finish();
            }
        });

        pipe_layout = findViewById(R.id.pipe_layout);
        menu_fenbian = findViewById(R.id.menu_fenbian);
        // The resolution button starts hidden; its label and listener are set later by message 1
        // or by updateMovieSizeThread.
        menu_fenbian.setVisibility(View.GONE);
        menu_setting = findViewById(R.id.menu_setting);
        menu_luyin = findViewById(R.id.menu_luyin);

        // A new spinner dialog is built on each tap, and the message 2 posted by changePipeThread
        // dismisses it.
        pipe_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initDialog();
                loadingDialog.show();
                new Thread(new changePipeThread()).start();
            }
        });
        menu_setting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Settings are refused while recording; otherwise playback stops before
                // DeviceSettingActivity opens with request code 2 and an empty extras bundle.
                setFenbianmenu();
                if (!isRecordVideo) {
                    stopPlayer();
                    Intent intent = new Intent(context, DeviceSettingActivity.class);
                    Bundle bundle = new Bundle();
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 2);
                } else {
                    xToast.makeText(PlayerActivity.this, PlayerActivity.this.getResources().getString(R.string.tip_setting_needstop)).show();
                }

            }
        });
        /*****列表******************************************/
        fenbianlv_list_layout = findViewById(R.id.fenbianlv_list_layout);
        fenbianlv_list = findViewById(R.id.fenbianlv_list);
        // Preselects index 0 until message 1 or a resolution change replaces this listener with
        // the current index.
        menu_fenbian.setOnClickListener(new fenbianOnclickListener(0));
        fenbianlv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The selection flags move to the tapped row at once, before the device has
                // answered; the device request itself runs in updateMovieSizeThread.
                if (!isRecordVideo) {
                    for (int i = 0; i < recordResolutiondatalist.size(); i++) {
                        recordResolutiondatalist.get(i).setSelect(false);
                    }
                    recordResolutiondatalist.get(position).setSelect(true);
                    leftBar4Adapter.notifyDataSetChanged();
                    new Thread(new updateMovieSizeThread(position)).start();
                } else {
                    xToast.makeText(PlayerActivity.this, PlayerActivity.this.getResources().getString(R.string.tip_setting_needstop)).show();
                }
            }
        });


        gestureDetector = new GestureDetector(this, onGestureListener);

        screen = GestureUtils.getScreenPix(this);

        // Jieli does not use the SurfaceView: the VLC frame and loading bar are hidden, and
        // LuDisplayManager decodes the H264 frames pushed from the realtime stream, with this
        // activity as its callback.
        if (Utils.g_deviceType == Utils.LuDeviceType_jieli) {
            findViewById(R.id.video_surface_frame).setVisibility(View.GONE);
            loadingPb.setVisibility(View.GONE);

            mDispMan.setInterface(this);
            mDispMan.initMediaDecoder("jieli");
            mDispMan.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Every touch the activity receives goes to the gesture detector, which gives single taps for
     * the menu and vertical scrolls for brightness.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Called before most menu actions so that an open resolution list is closed first.
     */
    public void setFenbianmenu() {
        //隐藏列表
        if (isShowFenbianlist) {
            fenbianlv_list_layout.setVisibility(View.GONE);
            isShowFenbianlist = false;
        }
    }

    /**
     * Starts independent background work: record status (message 0), audio and resolution status
     * for nvt and mstar, and a clock sync. None waits for the others, and exceptions while
     * starting them are only printed.
     */
    private void playInitVideo() {
        try {
            LuLog.d(TAG, "playInitVideo.........mLibVLC before:");

            getRecordStatus();

            if (Utils.g_deviceType == Utils.LuDeviceType_nvt || Utils.g_deviceType == Utils.LuDeviceType_mstar) {
                getAudioStatus();
            }

            new SetTimeThread().start();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    @Override
    protected void onDestroy() {
        LuLog.d(TAG, "onDestroy");
        super.onDestroy();

        // Only hisi and mstar reschedule message 10086 in batteryLevelThread, so removing it here
        // ends their minute-by-minute battery polling.
        if (Utils.g_deviceType == Utils.LuDeviceType_hisi || Utils.g_deviceType == Utils.LuDeviceType_mstar) {
            UiHandler.removeMessages(10086);
        }
        if (m_messageReceiver != null) {
            unregisterReceiver(m_messageReceiver);
        }
        // The listener is detached before release, in the same order doPlayHisiVLC uses when it
        // replaces a player.
        if (mediaPlayer != null) {
            mediaPlayer.setEventListener(null);
            mediaPlayer.release();
        }

        if (mLibVLC != null) {
            mLibVLC.release();
        }
        // Ends the clock loop on every way out, at its next wake-up.
        isCysnTime = false;

    }

    @Override
    protected void onPause() {
        // Playback stops whenever the activity leaves the front. Any exception from unregistering
        // the socket receiver, such as one for a receiver that is not registered, is ignored.
        isFontActivity = false;
        LuLog.d(TAG, "onPause");
        stopPlayer();

        try {
            unregisterReceiver(socketReceiver);
        } catch (Exception e) {
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        // With the screen off, SocketService is flagged hidden, the device session is closed for
        // hisi or jieli, and the activity finishes. With the screen on, the activity stays alive
        // and onResume later restarts playback.
        Utils.reConnectBack(this);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = pm.isScreenOn();
        LuLog.d(TAG, "onStop---" + isScreenOn);
        if (isScreenOn == false) {
            SocketService.isHidden = true;
            if (Utils.g_deviceType == Utils.LuDeviceType_hisi) {

                new Thread() {
                    @Override
                    public void run() {
                        LuHisiDataCenter.unregisterClient(null);
                    }
                }.start();
            } else if (Utils.g_deviceType == Utils.LuDeviceType_jieli) {
                LuJieLiDataCenter.shareInstance().disconnectDevice();
            }

            finish();
        }

        super.onStop();
    }


    /**
     * Formats a signed millisecond duration as H:MM:SS, or M:SS under one hour, dropping fractions
     * of a second. For example 3725000 ms gives 3725 s, sec 5, min 62 % 60 = 2 and hours 1, so
     * 1:02:05; 65000 gives 1:05 and -65000 gives -1:05.
     */
    public static String millisToString(long millis) {
        boolean negative = millis < 0;
        millis = Math.abs(millis);

        millis /= 1000;
        int sec = (int) (millis % 60);
        millis /= 60;
        int min = (int) (millis % 60);
        millis /= 60;
        int hours = (int) millis;

        String time;
        DecimalFormat format = (DecimalFormat) NumberFormat
                .getInstance(Locale.US);
        // Locale.US keeps the two-digit fields in ASCII digits whatever the device locale is.
        format.applyPattern("00");
        // millis now holds whole hours, so this tests for at least one hour.
        if (millis > 0) {
            time = (negative ? "-" : "") + hours + ":" + format.format(min)
                    + ":" + format.format(sec);
        } else {
            time = (negative ? "-" : "") + min + ":" + format.format(sec);
        }
        return time;
    }

    /**
     * Every key returns true, so the default handling of every key, back included, is skipped.
     * Back closes the activity only while Video_Flag is true.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (Video_Flag) {
                bDestroyed = true;
                isCysnTime = false;
                UiHandler.removeMessages(g_msg_check_reconnect);
                UiHandler.removeMessages(g_msg_do_reconnect);

                if (isFontActivity) {
                    stopPlayer();
                }

                if (Utils.g_deviceType == Utils.LuDeviceType_hisi) {
                    new Thread() {
                        @Override
                        public void run() {
                            LuHisiDataCenter.unregisterClient(null);
                        }
                    }.start();

                }

                finish();

            }
        }
        return true;
    }

    /**
     * Registers or unregisters the hisi client on a new thread so the UI thread does not wait on
     * the device; the shown code calls it only with true.
     */
    private void hisiConnectDevice(final boolean bConnect) {
        new Thread() {
            @Override
            public void run() {
                if (bConnect){
                    LuHisiDataCenter.registerClient(null);
                } else {
                    LuHisiDataCenter.unregisterClient(null);
                }
            }
        }.start();
    }

    /**
     * Posts message 0 with arg1 -1 for not recording, or a value above -1 that isRecord uses as
     * start seconds. nvt asks isOnRecord and fetches the elapsed time only when the answer is 2.
     * hisi and mstar report 1. jieli posts nothing here; its VIDEO_CTRL broadcast becomes message
     * 0 in SocketReceiver.
     */
    private void getRecordStatus() {
        new Thread() {
            public void run() {
                ParseXml parseXml = new ParseXml();
                Message msg = new Message();
                msg.what = 0;
                msg.arg1 = -1;

                if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
                    String recordstatusStr = HttpUtils.submitGetData(HttpUtils.isOnRecord);
                    LuLog.i("getRecordStatus", "getRecordStatus:" + recordstatusStr);
                    int state = parseXml.readStringXmlOut(recordstatusStr);
                    if (state < 0) {
                        LuLog.i("getRecordStatus", "getRecordStatus:" + state);
                    } else if (state == 2) {
                        String getRecordStatus = HttpUtils.submitGetData(HttpUtils.GetRecordStatus);
                        LuLog.i("getRecordStatus", "获取录像时间返回:" + getRecordStatus);
                        int recordTime = parseXml.readStringXmlOut(getRecordStatus);
                        msg.arg1 = recordTime;
                    }


                } else if (Utils.g_deviceType == Utils.LuDeviceType_hisi) {
                    if (LuHisiDataCenter.getRecordState()) {
                        msg.arg1 = 1;
                    }
                } else if (Utils.g_deviceType == Utils.LuDeviceType_mstar) {
                    int recordTime = LuMstarDataCenter.readRecordState();
                    if (recordTime > 0) {
                        msg.arg1 = 1;
                    }
                } else if (Utils.g_deviceType == Utils.LuDeviceType_jieli){
                    LuJieLiDataCenter.shareInstance().getParamForTopic("VIDEO_CTRL");
                    return;
                }
                UiHandler.sendMessage(msg);
            };
        }.start();
    }

    /**
     * Same query as getRecordStatus, but after an 800 ms pause and posted as message 5, whose
     * handler also restarts playback and clears isDeal9. For jieli it only requests VIDEO_CTRL,
     * whose answer later arrives as message 0.
     */
    private void getRecordStatusThenPlay() {
        new Thread() {
            public void run() {
                try {
                    Thread.sleep(800);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                ParseXml parseXml = new ParseXml();
                Message msg = new Message();
                msg.what = 5;
                msg.arg1 = -1;
                if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
                    String status = HttpUtils.submitGetData(HttpUtils.isOnRecord);
                    int state = parseXml.readStringXmlOut(status);
                    if (state < 0) {
                        LuLog.i("getRecordStatus", "getRecordStatus:" + state);
                    } else if (state == 2) {
                        String getRecordStatus = HttpUtils.submitGetData(HttpUtils.GetRecordStatus);
                        int recordTime = parseXml.readStringXmlOut(getRecordStatus);
                        msg.arg1 = recordTime;
                    }

                } else if (Utils.g_deviceType == Utils.LuDeviceType_hisi) {
                    if (LuHisiDataCenter.getRecordState()) {
                        msg.arg1 = 1;
                    }
                } else if (Utils.g_deviceType == Utils.LuDeviceType_mstar) {
                    int recordTime = LuMstarDataCenter.readRecordState();
                    if (recordTime > 0) {
                        msg.arg1 = 1;
                    }
                } else if (Utils.g_deviceType == Utils.LuDeviceType_jieli){
                        LuJieLiDataCenter.shareInstance().getParamForTopic("VIDEO_CTRL");

                    return;
                }
                UiHandler.sendMessage(msg);
            };
        }.start();
    }

    /**
     * nvt reads the combined status map and posts message 1 with the value under key 2007 as arg1
     * and under key 2002 as arg2, only when both keys are present. mstar skips the handler and
     * sets the microphone icon directly through runOnUiThread.
     */
    private void getAudioStatus() {
        new Thread() {
            public void run() {
                if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
                    final String combRecord = HttpUtils.submitGetData(HttpUtils.GetAudioStatus);
                    LuLog.i("AudioStatus", combRecord);
                    ParseXml m = new ParseXml();

                    Map<Integer, Integer> map = m.parse(combRecord);
                    LuLog.i("AudioStatus", map + "---");
                    Integer mic = map.get(2007);
                    Integer resolutionIndex = map.get(2002);
                    if (mic != null && resolutionIndex != null) {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.arg1 = mic;
                        msg.arg2 = resolutionIndex;
                        UiHandler.sendMessage(msg);
                    }
                } else if (Utils.g_deviceType == Utils.LuDeviceType_mstar) {
                    final boolean isOpen = LuMstarDataCenter.getMicroPhoneState();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (!isOpen) {
                                noAudio();
                            } else {
                                isAudio();
                            }
                        }
                    });

                }

            };
        }.start();
    }

    /*
     * 回放
     */
    public void liveplayback(View v) {
        // Refused while recording; otherwise playback stops and DownLoadFileActivity opens with
        // request code 1, whose result codes onActivityResult checks.
        setFenbianmenu();
        if (!isRecordVideo) {
            stopPlayer();
            Intent intent = new Intent(context, DownLoadFileActivity.class);
            startActivityForResult(intent, 1);
        } else {
            xToast.makeText(PlayerActivity.this, PlayerActivity.this.getResources().getString(R.string.tip_setting_needstop)).show();
        }
    }

    /*
     * 录像
     */
    public void record(View v) {
        // Taps are dropped while a RecordThread holds isLock. Both branches lock, close the
        // resolution list, show the spinner and start RecordThread with the opposite of
        // isRecordVideo, with the result shown and playback restarted afterwards.
        if (isLock) {
            return;
        }
        if (!isRecordVideo) {
            isLock = true;
            setFenbianmenu();
            initDialog();

            loadingDialog.show();
            new RecordThread(!isRecordVideo, true, true, false).start();
        } else {

            isLock = true;
            setFenbianmenu();
            initDialog();

            loadingDialog.show();
            new RecordThread(!isRecordVideo, true, true, false).start();
        }

    }

    /**
     * isRecord chooses start or stop, isShowResult makes run() dismiss the spinner and show a
     * toast, and isPlay makes it restart playback after the command.
     */
    class RecordThread extends Thread {
        boolean isRecord;
        boolean isShowResult;
        boolean isPlay;
        boolean isDownloadFile;


        public RecordThread(boolean isRecord, boolean isShowResult, boolean isPlay, boolean isDownloadFile) {
            this.isShowResult = isShowResult;
            this.isRecord = isRecord;
            this.isPlay = isPlay;
            this.isDownloadFile = isDownloadFile;
        }

        /**
         * Playback is stopped before the record command and restarted 500 ms after it. The state
         * is changed only when the device returns 0.
         */
        public void run() {
            // run() takes about one second of fixed pauses plus the device call: 500 ms before
            // stopping playback and 500 ms before restarting it.
            try {
                Thread.sleep(500);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            stopPlayer();
            // -11111 stays when the device type matches no branch, so neither the flag nor the UI
            // changes. nvt uses the parsed reply and hisi the call result, while mstar and jieli
            // are taken as 0 without a reply.
            int state = -11111;
            if (isRecord) {
                if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
                    String combRecord = HttpUtils.submitGetData(HttpUtils.RecordStart);
                    LuLog.i("DDDDD", "run RecordThread......Start:" + combRecord);
                    ParseXml m = new ParseXml();
                    state = m.readStringXmlOut(combRecord);
                } else if (Utils.g_deviceType == Utils.LuDeviceType_hisi) {
                    state = LuHisiDataCenter.startRecord(null, true);
                } else if (Utils.g_deviceType == Utils.LuDeviceType_mstar) {
                    LuMstarDataCenter.startRecord(true);
                    state = 0;
                } else if (Utils.g_deviceType == Utils.LuDeviceType_jieli) {
                    LuJieLiDataCenter.shareInstance().getDeviceClient().tryToRecordVideo(true, null);
                    state = 0;
                }
                if (state == 0) {
                    // isRecord(0) resets the shown time to zero and starts RecodtimeUpdate for the
                    // new recording.
                    isRecord(0);
                    isRecordVideo = true;
                }

            } else {
                LuLog.i("", "run RecordThread......Stop");
                if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
                    String combRecord = HttpUtils.submitGetData(HttpUtils.RecordStop);
                    ParseXml m = new ParseXml();
                    state = m.readStringXmlOut(combRecord);
                } else if (Utils.g_deviceType == Utils.LuDeviceType_hisi) {
                    state = LuHisiDataCenter.startRecord(null, false);
                } else if (Utils.g_deviceType == Utils.LuDeviceType_mstar) {
                    LuMstarDataCenter.startRecord(false);
                    state = 0;
                } else if (Utils.g_deviceType == Utils.LuDeviceType_jieli) {
                    LuJieLiDataCenter.shareInstance().getDeviceClient().tryToRecordVideo(false, null);
                    state = 0;
                }
                if (state == 0) {
                    isRecordVideo = false;
                    noRecord();
                }
            }
            if (isPlay) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                startPlayer();
            }

            // The result branch dismisses loadingDialog, so callers that pass isShowResult true
            // show a spinner first, as record() does.
            if (isShowResult) {
                if (isRecordVideo) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            if (Utils.g_current_oem != Utils.g_oem_fujida) {
                                xToast.makeText(PlayerActivity.this, PlayerActivity.this.getResources().getString(R.string.StartRecording)).show();
                            }
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            if (Utils.g_current_oem != Utils.g_oem_fujida) {
                                xToast.makeText(PlayerActivity.this, PlayerActivity.this.getResources().getString(R.string.StopRecording)).show();
                            }
                        }
                    });
                }
            }
            // The lock is released only after playback restarts and the result is posted, so
            // record() and socket result 1 stay blocked for the whole run.
            isLock = false;
        }
    }

    public void audioClicked(View v) {
        // Refused while recording; otherwise the spinner shows and AudioThread requests the
        // opposite of isRecordAudio, and its message 2 dismisses the spinner.
        setFenbianmenu();
        if (isRecordVideo) {
            xToast.makeText(this, this.getResources().getString(R.string.tip_setting_needstop)).show();
        } else {
            initDialog();
            loadingDialog.show();

            (new AudioThread(!isRecordAudio, true)).start();
        }

    }

    class AudioThread extends Thread {
        boolean bAudio;
        boolean isShowResult;

        public AudioThread(boolean bAudio, boolean isShowResult) {
            super();
            this.isShowResult = isShowResult;
            this.bAudio = bAudio;
        }

        public void run() {
            // state stays -1 for hisi and jieli, which message 2 shows as a failure. The icon is
            // set before the reply is parsed, so it changes whatever the device answers, and the 1
            // s pause delays the result toast.
            int state = -1;
            if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
                String combAudio = null;
                if (bAudio) {
                    combAudio = HttpUtils.submitGetData(HttpUtils.AudioStop);
                    isAudio();
                } else {
                    combAudio = HttpUtils.submitGetData(HttpUtils.AudioStart);
                    noAudio();
                }
                ParseXml m = new ParseXml();
                state = m.readStringXmlOut(combAudio);
            } else if (Utils.g_deviceType == Utils.LuDeviceType_mstar) {
                state = LuMstarDataCenter.openMicroPhone(bAudio);
                if (bAudio) {
                    isAudio();
                } else {
                    noAudio();
                }
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (isShowResult) {
                Message msg = new Message();
                msg.what = 2;
                msg.arg1 = state;
                UiHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Builds a new spinner each time and stores it in loadingDialog, replacing the previous one;
     * it cannot be cancelled by back or an outside tap, so it stays until a worker's result
     * dismisses it.
     */
    public void initDialog() {
        loadingDialog = new ProgressDialog(context);
        loadingDialog.setMessage(context.getResources().getString(R.string.operation_wait));
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);

    }


    /**
     * Created while the activity is constructed on the main thread, so every message runs on the
     * UI thread. Codes: 0 and 5 record status, 1 audio and resolution, 2 command result, 3 socket
     * results, 4 and 1022 menu hide, 1023 record time, 1024 clock, 1025 battery, 10086 battery
     * poll, and 311 a short recording display followed by a status re-read.
     */
    Handler UiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    // -1 means not recording, and any arg1 above -1 is a start time in seconds for
                    // isRecord; other negative values change nothing.
                    if (msg.arg1 == -1) {
                        noRecord();
                    } else if (msg.arg1 > -1) {
                        isRecord(msg.arg1);
                    }
                    break;
                }
                case 5: {
                    if (msg.arg1 == -1) {
                        noRecord();
                    } else if (msg.arg1 > -1) {
                        isRecord(msg.arg1);
                    }
                    // Playback restarts here, once the status is known, which completes the stop
                    // made in the -9 branch.
                    startPlayer();
                    isDeal9 = false;
                    break;
                }

                case 3: {
                    // arg1 is the ParseXml result of a socket string, or 6 for a heartbeat: 1
                    // starts recording unless locked, 2 stops it, 3 and 6 close the screen, -25
                    // refreshes the battery, and -11 stops recording and warns that the card is
                    // full.
                    int result = msg.arg1;
                    LuLog.d(TAG, "result:" + result);
                    if (result == 1) {
                        if (!isLock) {
                            isLock = true;
                            new RecordThread(true, false, true, false).start();
                        }
                    } else if (result == 2) {
                        // Stopping does not check or take isLock, unlike starting.
                        new RecordThread(false, false, true, false).start();
                    } else if (result == 3) {
                        xToast.makeText(PlayerActivity.this, PlayerActivity.this.getResources().getString(R.string.disconnect)).show();
                        exitBy2Click();
                    } else if (result == 6) //心跳请求
                    {
                        xToast.makeText(PlayerActivity.this, PlayerActivity.this.getResources().getString(R.string.disconnect)).show();
                        exitBy2Click();
                    } else if (result == -25) {

                        new Thread(new batteryLevelThread()).start();
                    } else if (result == -11) {
                        // Only a running recording is stopped, and the card-full toast shows in
                        // both cases.
                        if (isRecordVideo) {
                            (new RecordThread(!isRecordVideo, false, true, false)).start();
                        }
                        xToast.makeText(PlayerActivity.this, PlayerActivity.this.getResources().getString(R.string.sdcardfull)).show();
                    } else if (result == -9) {
                        // Result -9 is handled once until case 5 clears isDeal9 after
                        // getRecordStatusThenPlay() finishes. Repeated -9 messages in between are
                        // ignored.
                        if (isDeal9) {
                            break;
                        }
                        isDeal9 = true;
                        stopPlayer();
                        getRecordStatusThenPlay();
                    }
                    break;
                }
                case 2: {
                    // Shared by AudioThread and changePipeThread: 0 means success, -26, -11, -36,
                    // -37 and 10 each pick their own message, and any other value shows the
                    // generic failure.
                    loadingDialog.dismiss();
                    if (msg.arg1 == 0) {
                        xToast.makeText(PlayerActivity.this, PlayerActivity.this.getResources().getString(R.string.tip_setting_success)).show();
                    } else if (msg.arg1 == -26) {
                        xToast.makeText(PlayerActivity.this, PlayerActivity.this.getResources().getString(R.string.no_sd_card)).show();
                    } else if (msg.arg1 == -11) {
                        xToast.makeText(PlayerActivity.this, PlayerActivity.this.getResources().getString(R.string.card_full)).show();
                    } else if (msg.arg1 == -36) {
                        xToast.makeText(PlayerActivity.this, PlayerActivity.this.getResources().getString(R.string.card_error)).show();
                    } else if (msg.arg1 == -37) {
                        xToast.makeText(PlayerActivity.this, PlayerActivity.this.getResources().getString(R.string.card_error_format)).show();
                    } else if (msg.arg1 == 10) {
                        xToast.makeText(PlayerActivity.this, PlayerActivity.this.getResources().getString(R.string.tip_setting_needstop)).show();
                    } else {
                        xToast.makeText(PlayerActivity.this, PlayerActivity.this.getResources().getString(R.string.tip_setting_fail)).show();
                    }
                    break;
                }
                case 1: {
                    // arg1 0 turns the microphone icon off and a positive value turns it on; a
                    // negative value leaves it unchanged.
                    if (msg.arg1 == 0) {
                        noAudio();
                    } else if (msg.arg1 > 0) {
                        isAudio();
                    }
                    if (recordResolutiondatalist.size() > 0) {
                        int current = msg.arg2;
                        for (int i = 0; i < recordResolutiondatalist.size(); i++) {

                            recordResolutiondatalist.get(i).setSelect(false);

                        }
                        // An index past the end is clamped to the last item, e.g. arg2 3 with two
                        // items selects index 1.
                        if (current < recordResolutiondatalist.size()) {

                        } else {
                            current = recordResolutiondatalist.size() - 1;
                        }
                        recordResolutiondatalist.get(current).setSelect(true);

                        leftBar4Adapter.notifyDataSetChanged();

                        TextView fenbianText = findViewById(R.id.fenbianText);

                        // Reads Commend.recordResolutiondatalist, the same list object as
                        // recordResolutiondatalist, for the button label.
                        fenbianText.setText(Commend.recordResolutiondatalist.get(current).getName());

                        menu_fenbian.setOnClickListener(new fenbianOnclickListener(current));


                    }
                    break;
                }

                case 311: {
                    // Shows recording from 1 s, then after 2 s clears isRecordVideo so that
                    // RecodtimeUpdate ends, and 1 s later asks the device for its actual state.
                    isRecord(1);

                    new Thread() {
                        public void run() {
                            try {
                                Thread.sleep(2000);
                                isRecordVideo = false;
                                Thread.sleep(1000);
                                getRecordStatus();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                    break;
                }
                case 4: {
                    // Posted by the onTouchStart timer 10 s after the menu opens; the record badge
                    // stays visible while recording.
                    menuLayout.setVisibility(View.GONE);
                    if (isRecordVideo) {
                        record_flag_2.setVisibility(View.VISIBLE);
                    }

                    showMenu = false;
                    try {
                        timer.cancel();
                    } catch (Exception e) {
                    }
                    if (isShowFenbianlist) {
                        fenbianlv_list_layout.setVisibility(View.GONE);
                        isShowFenbianlist = false;
                    }
                    break;
                }
                case 1022: {
                    // Hides only the menu, without cancelling the timer or closing the resolution
                    // list.
                    menuLayout.setVisibility(View.GONE);
                    showMenu = false;
                    break;
                }

                case 1023: {
                    // arg1 is seconds since the start, e.g. 75 shows 00:01:15 on both record
                    // labels.
                    int time = msg.arg1;
                    String recordTime = gettimeStr(time);

                    player_luxiang_time.setText(recordTime);
                    record_flag_time2.setText(recordTime);
                    player_icon.setImageResource(R.mipmap.top_icon_red);
                    break;
                }
                case 1024: {
                    // arg1 is the hour and minute as one int, so leading zeros are lost: 905 is
                    // padded to 0905 and shown as 09:05, and 0 becomes 00:00.
                    String systime = String.valueOf(msg.arg1);
                    int ss = 4 - systime.length();
                    for (int i = 0; i < ss; i++) {
                        systime = "0" + systime;
                    }
                    String st = systime.substring(0, 2) + ":" + systime.substring(2);
                    player_time.setText(st);
                    break;
                }
                case 1025: {
                    // Levels come from batteryLevelThread or the BAT_STATUS broadcast: 0 maps to
                    // battery_4 down to 4 to battery_0, 5 to battery_empty, and any other value
                    // leaves the icon unchanged.
                    int batterNum = msg.arg1;
                    if (batterNum == 0) {
                        player_battery.setImageResource(R.mipmap.battery_4);
                    } else if (batterNum == 1) {
                        player_battery.setImageResource(R.mipmap.battery_3);
                    } else if (batterNum == 2) {
                        player_battery.setImageResource(R.mipmap.battery_2);
                    } else if (batterNum == 3) {
                        player_battery.setImageResource(R.mipmap.battery_1);
                    } else if (batterNum == 4) {
                        player_battery.setImageResource(R.mipmap.battery_0);
                    } else if (batterNum == 5) {
                        player_battery.setImageResource(R.mipmap.battery_empty);
                    }
                    break;
                }
                case 10086:
                    // Posted with a delay by batteryLevelThread for hisi and mstar; handling it
                    // starts the next poll, which posts it again, so polling repeats every minute
                    // until onDestroy removes it.
                    new Thread(new batteryLevelThread()).start();
                    break;
            }

            super.handleMessage(msg);
        }
    };


    /**
     * Stores the start seconds, switches the record icon and badge on the UI thread and starts
     * RecodtimeUpdate; a counter started while another one runs returns at once through
     * _isRunRecordThread.
     */
    private void isRecord(final int time) {
        mRecTime = time;
        runOnUiThread(new Runnable() {
            public void run() {
                player_luxiang.setImageResource(R.mipmap.play_record_on);

                isRecordVideo = true;
                record_flag_2.setVisibility(View.VISIBLE);
            }
        });
        new Thread(new RecodtimeUpdate()).start();
    }

    /**
     * Resets the icon, both time labels and the badge on the UI thread; clearing isRecordVideo
     * also ends the RecodtimeUpdate loop at its next check.
     */
    private void noRecord() {
        runOnUiThread(new Runnable() {
            public void run() {
                player_luxiang.setImageResource(R.drawable.play_record_selector);

                isRecordVideo = false;
                player_luxiang_time.setText("00:00:00");
                record_flag_time2.setText("00:00:00");
                player_icon.setImageResource(R.mipmap.top_icon);
                record_flag_2.setVisibility(View.GONE);

            }
        });


    }

    /**
     * Posts to the UI thread so worker threads can call it; isRecordAudio changes only when the
     * runnable runs.
     */
    private void isAudio() {
        runOnUiThread(new Runnable() {
            public void run() {
                isRecordAudio = true;
                menu_luyin_image.setImageResource(R.mipmap.play_audio_press);

            }
        });
    }

    private void noAudio() {
        runOnUiThread(new Runnable() {
            public void run() {
                isRecordAudio = false;
                menu_luyin_image.setImageResource(R.mipmap.play_audio);

            }
        });
    }

    /**
     * Called for socket results 3 and 6; it does the same shutdown as the back key and then
     * finishes.
     */
    private void exitBy2Click() {
        bDestroyed = true;
        isCysnTime = false;
        UiHandler.removeMessages(g_msg_check_reconnect);
        UiHandler.removeMessages(g_msg_do_reconnect);
        if (isFontActivity) {
            stopPlayer();
        }
        if (Utils.g_deviceType == Utils.LuDeviceType_hisi) {
            new Thread() {
                @Override
                public void run() {
                    LuHisiDataCenter.unregisterClient(null);

                }
            }.start();
        }

        finish();

    }

    /**
     * Formats seconds as HH:MM:SS. 3725 gives mins 62 and secs 5, then hours 1 and mins 2, so
     * 01:02:05; 45 skips both divisions and gives 00:00:45. Hours above 99 print with all their
     * digits.
     */
    public String gettimeStr(int time) {
        int hours = 0;
        int mins = 0;
        if (time > 59) {
            mins = time / 60;
            time = time % 60;
            if (mins > 59) {
                hours = mins / 60;
                mins = mins % 60;
            }
        }
        String strhours = (hours < 10) ? ("0" + hours) : (hours + "");
        String strmins = (mins < 10) ? ("0" + mins) : (mins + "");
        String strsecs = (time < 10) ? "0" + time : "" + time;
        return strhours + ":" + strmins + ":" + strsecs;

    }

    class localtimeUpdate extends Thread {
        @Override
        public void run() {
            //获取时间
            while (isCysnTime) {
                // The first update is posted at once; later ones come every 60 s from that start,
                // not on the minute boundary, so the label can lag the real minute by up to a
                // minute.
                String systime = sdf.format(new Date());
                String time = systime.substring(8, 12);
                int hourMinute = Integer.valueOf(time);
                Message msg = new Message();
                msg.what = 1024;
                msg.arg1 = hourMinute;
                UiHandler.sendMessage(msg);

                try {
                    Thread.sleep(60000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Toggles the overlay menu: opening starts a timer that posts message 4 after 10 s, and
     * closing cancels it and hides the resolution list. The record badge is shown in both branches
     * while recording.
     */
    public void onTouchStart() {

        LuLog.i("info", "onTouchStart");

        if (!showMenu) {
            LuLog.i("info", "VISIBLE");

            menuLayout.setVisibility(View.VISIBLE);
            if (isRecordVideo) {
                record_flag_2.setVisibility(View.VISIBLE);
            }


            showMenu = true;
            // Timer(true) runs its thread as a daemon, so a pending hide does not keep the process
            // alive.
            timer = new Timer(true);
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    Message msg = new Message();
                    msg.what = 4;
                    UiHandler.sendMessage(msg);
                }
            };
            timer.schedule(task, 10000);
        } else {
            LuLog.i("info", "GONE");
            menuLayout.setVisibility(View.GONE);
            if (isRecordVideo) {
                record_flag_2.setVisibility(View.VISIBLE);
            }
            showMenu = false;
            try {
                timer.cancel();
            } catch (Exception e) {
            }
            if (isShowFenbianlist) {
                fenbianlv_list_layout.setVisibility(View.GONE);
                isShowFenbianlist = false;
            }
        }
        Ontached = 2;
    }

    /**
     * Asks the nvt device for its live-view links and keeps them in Util.movie_url and
     * Util.photo_url. A missing key keeps the previous value, and only an exception switches to
     * the defaults built from the roadgid.address.nvt system property.
     */
    private void checkDeviceStatus() {
        if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
            try {
                String state = HttpUtils.submitGetData(HttpUtils.getPlayAddress);
                ParseXml parseXml = new ParseXml();
                Map<String, String> map = parseXml.parsePlayUrl(state);
                if (map != null && map.get("MovieLiveViewLink") != null) {
                    Util.movie_url = map.get("MovieLiveViewLink").toString();
                }
                if (map != null && map.get("PhotoLiveViewLink") != null) {
                    Util.photo_url = map.get("PhotoLiveViewLink").toString();
                }

            } catch (Exception e) {
                Util.movie_url = "rtsp://" + System.getProperty("roadgid.address.nvt", "192.168.1.254") + "/xxx.mov";
                Util.photo_url = "http://" + System.getProperty("roadgid.address.nvt", "192.168.1.254") + ":8192";
            }
        }
    }

    /**
     * nvt needs its play address and record mode set before the player opens, so these calls run
     * first on the same thread as doPlayHisiVLC().
     */
    private void onResumeTask() {
        new Thread(new Runnable() {
            public void run() {
                if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
                    checkDeviceStatus();
                    HttpUtils.submitGetData(HttpUtils.ChangeModeRecord);
                }

                doPlayHisiVLC();

            }
        }).start();
    }

    /**
     * Jieli closes the local stream and asks the device to close the pipe chosen by isFrontPipe,
     * so the flag must still name the running pipe when this is called. Other types only stop the
     * MediaPlayer and leave it for the next play to release.
     */
    public void doStopPlayHisiVLC() {
        if (Utils.g_deviceType == Utils.LuDeviceType_jieli) {
            isStartVideo = false;
            mRealtimeStream.close();
            byte pipeIndex = 0x00;
            if (!isFrontPipe) {
                pipeIndex = 0x01;
            }
            LuJieLiDataCenter.shareInstance().getDeviceClient().tryToCloseRTStream(pipeIndex, new SendResponse() {
                @Override
                public void onResponse(Integer status) {

                }
            });
        } else {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }
        }
    }

    public void doPlayHisiVLC() {
        if (Utils.g_deviceType == Utils.LuDeviceType_jieli) {
            // Both the port and the pipe index follow isFrontPipe, so a pipe switch has to change
            // the flag between stop and start.
            mRealtimeStream.create(isFrontPipe ? 2224 : 2225);
            mRealtimeStream.setSoTimeout(5 * 1000);
            mRealtimeStream.useDeviceTimestamp(true);
            mRealtimeStream.configure(6666, 1234);
            byte pipeIndex = 0x00;
            if (!isFrontPipe) {
                pipeIndex = 0x01;
            }
            LuJieLiDataCenter.shareInstance().getDeviceClient().tryToOpenRTStream(pipeIndex, 1, 1280, 720, 30, new SendResponse() {
                @Override
                public void onResponse(Integer status) {

                }
            });
            return;
        }


        String uri = "";
        if (Utils.g_deviceType == Utils.LuDeviceType_hisi) {
            // The hisi camera id is kept only if it is 0 or 1, otherwise 0 is used; a null or
            // empty channel becomes 0. The channel ends the RTSP path, e.g. channel 1 gives a path
            // ending in /livestream/1.
            String camid = LuHisiDataCenter.getPreviewCamId(null);
            if (camid == null || (!camid.equals("1") && !camid.equals("0"))) {
                camid = "0";
            }
            String chanel = LuHisiDataCenter.getcamchnl(null, Integer.valueOf(camid));
            if (chanel == null || chanel.equals("")) {
                chanel = "0";
            }

            uri = String.format("rtsp://%s:554/livestream/%s", System.getProperty("roadgid.address.hisi", "192.168.0.1"), chanel);
        } else if (Utils.g_deviceType == Utils.LuDeviceType_mstar) {
            // mstar and nvt supply a ready URL; any other type leaves the URI empty.
            uri = LuMstarDataCenter.httpPlayURL();
        } else if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
            uri = Util.movie_url;
        }
        // One LibVLC instance is reused for every reconnect, created only the first time and
        // released in onDestroy.
        // --gain=0 mutes the audio of the live view.
        if (mLibVLC == null) {
            ArrayList<String> options = new ArrayList();
            options.add("--gain=0");

            mLibVLC = new LibVLC(context, options);
        }

        final Uri mUri = Uri.parse(uri);
        LuLog.e("LuMstarDataCenter", "play path is " + uri + " and uri is " + mUri);
        // Media and MediaPlayer are built on the UI thread because the surface and its size are
        // read from views there. A new MediaPlayer is made on each call and replaces the field,
        // the one it replaces is released here and the last one in onDestroy.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The runnable can run after finish(), and this check keeps it from building a
                // player for a destroyed activity.
                if (isDestroyed()) {
                    return;
                }
                if (mediaPlayer != null) {
                    mediaPlayer.setEventListener(null);
                    mediaPlayer.release();
                }
                final Media media = new Media(mLibVLC, mUri);
                // Software decoding and 100 ms of network caching are set on each new Media for
                // the live stream.
                media.setHWDecoderEnabled(false, false);
                media.addOption(":network-caching=100");
                mediaPlayer = new MediaPlayer(mLibVLC);

                SurfaceView mSurfaceView = findViewById(R.id.surfaceView);
                LuLog.d(TAG, "22222mSurfaceView.getHolder().getSurface(): " + mSurfaceView.getHolder().getSurface());
                mediaPlayer.getVLCVout().setVideoSurface(mSurfaceView.getHolder().getSurface(), mSurfaceView.getHolder());
                mediaPlayer.getVLCVout().attachViews();
                LuLog.d(TAG, "3333mSurfaceView getHolder width: " + mSurfaceView.getWidth() + " height: " + mSurfaceView.getHeight());
                // Uses the SurfaceView's current pixel size, which is 0 before the first layout
                // pass.
                mediaPlayer.getVLCVout().setWindowSize(mSurfaceView.getWidth(), mSurfaceView.getHeight());
                mediaPlayer.setMedia(media);
                media.release();
                mediaPlayer.setEventListener(new MediaPlayer.EventListener() {

                    public void onEvent(MediaPlayer.Event event) {
                        // hide the loading indicator once playback has started
                        if (event.type == MediaPlayer.Event.Playing) {
                            LuLog.d(TAG, "event is " + event.toString());
                            loadingPb.setVisibility(View.GONE);
                        }

                    }
                });
                mediaPlayer.play();
            }
        });
    }

    /**
     * Stores the parsed nvt reply as the segment length used by RecodtimeUpdate, counted in ticks
     * of its one-second loop.
     */
    class RecordTimeDevideThread extends Thread {
        public void run() {
            String combStr = HttpUtils.submitGetData(HttpUtils.clyceRecodTime);
            ParseXml m = new ParseXml();
            int state = m.readStringXmlOut(combStr);
            RecodTimeDevide = state;
        }
    }

    class batteryLevelThread extends Thread {
        public void run() {
            // battery is the 0 to 5 level sent as message 1025. For hisi: charging gives 5 and no
            // model 4; otherwise capacity under 10 gives 4, under 30 3, under 50 2, under 75 1,
            // and 75 or more stays 0, e.g. 40 gives 2. A non-charging reading of 0 is queried once
            // more.
            int battery = 0;
            if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
                String combRecord = HttpUtils.submitGetData(HttpUtils.getBatteryLevel);
                ParseXml m = new ParseXml();
                battery = m.readStringXmlOut(combRecord);
            } else if (Utils.g_deviceType == Utils.LuDeviceType_hisi) {
                LuBatteryModel model = LuHisiDataCenter.getBatteryInfo(null);
                if (model != null) {
                    if (model.bCharge == false && model.capacity == 0) {
                        model = LuHisiDataCenter.getBatteryInfo(null);
                    }
                }
                if (model != null) {
                    if (model.bCharge) {
                        battery = 5;
                    } else {
                        if (model.capacity < 10) battery = 4;
                        else if (model.capacity < 30) battery = 3;
                        else if (model.capacity < 50) battery = 2;
                        else if (model.capacity < 75) battery = 1;
                    }

                } else {
                    battery = 4;
                }

                UiHandler.sendEmptyMessageDelayed(10086, 60000);
            } else if (Utils.g_deviceType == Utils.LuDeviceType_mstar) {
                // The mstar value is passed on as reported by the device, with no mapping.
                battery = LuMstarDataCenter.getDeviceBattery();
                UiHandler.sendEmptyMessageDelayed(10086, 60000);
            } else if (Utils.g_deviceType == Utils.LuDeviceType_jieli){
                // jieli only requests the level; it arrives as a BAT_STATUS broadcast, so this
                // returns without posting message 1025 or scheduling another poll.
                LuJieLiDataCenter.shareInstance().getBattery();
                return;

            }

            Message msg = new Message();
            msg.what = 1025;
            msg.arg1 = battery;
            UiHandler.sendMessage(msg);
        }
    }

    class SocketReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Two actions reach this receiver: the socket action, with RcvStr, HeartBeat and
            // RecordState sub-actions, and the jieli parameter broadcast, with a topic extra.
            String intentAction = intent.getAction();
            if (intentAction.equals(SOCKER_RCV)) {
                String action = intent.getExtras().getString("action");
                if (action.equals("RcvStr")) {
                    String content = intent.getExtras().getString("content");
                    ParseXml m = new ParseXml();
                    int result = m.readStringXmlOut(content);
                    Message msg = new Message();
                    LuLog.i("SocketReceiver", "----------------:" + result);
                    msg.what = 3;
                    msg.arg1 = result;
                    UiHandler.sendMessage(msg);
                } else if (action.equals("HeartBeat")) {
                    Message msg = new Message();
                    msg.what = 3;
                    msg.arg1 = 6;
                    UiHandler.sendMessage(msg);
                } else if (action.equals("RecordState")) {
                    int recordTime = intent.getExtras().getInt("content");
                    LuLog.d(TAG, "recstate = " + recordTime + " time = " + mRecTime);
                    // Acts only when the reported state differs from mRecTime: recording seen
                    // while mRecTime is 0 starts the display at the reported seconds, and 0 while
                    // mRecTime is positive stops it; repeats of the same state do nothing.
                    if (recordTime > 0 && mRecTime == 0) {
                        isRecord(recordTime);
                    } else if (recordTime == 0 && mRecTime > 0) {
                        noRecord();
                        mRecTime = 0;
                    }
                }
            } else if (intentAction.equals(LuJieLiDataCenter.g_jieliParamBroadcast)) {
                String topic = intent.getStringExtra("topic");
                if (topic.equals("VIDEO_CTRL")) {
                    Message msg = new Message();
                    msg.what = 0;
                    // Maps the device's local record state to message 0: a positive value becomes
                    // 1, anything else -1.
                    msg.arg1 = (LuJieLiDataCenter.shareInstance().localRecordState() > 0) ? 1 : -1;
                    UiHandler.sendMessage(msg);
                } else if (topic.equals("VIDEO_MIC")) {
                } else if (topic.equals("BAT_STATUS")) {
                    String levelStr = intent.getStringExtra("level");
                    // The level extra is parsed as a decimal integer and sent to message 1025 as
                    // it is.
                    int battery = Integer.valueOf(levelStr);
                    LuLog.d(TAG, "battery is " + battery);
                    Message msg = new Message();
                    msg.what = 1025;
                    msg.arg1 = battery;
                    UiHandler.sendMessage(msg);
                } else if (topic.equals("PULL_VIDEO_STATUS")) {
                    // Shows the pipe button only while the device reports a rear camera.
                    pipe_layout.setVisibility(LuJieLiDataCenter.shareInstance().isExistRearCamera ? View.VISIBLE : View.GONE);
                }
            }
        }

    }

    class updateMovieSizeThread extends Thread {
        int position;

        public updateMovieSizeThread(int position) {
            this.position = position;
        }

        @Override
        public void run() {
            // Stops playback, sends the index appended to the SetRecordSize request, waits 1.5 s
            // and restarts playback; the UI step then dismisses the spinner and binds the
            // resolution button to the new index, so the dialog preselects it next time.
            stopPlayer();
            String reply = HttpUtils.submitGetData(HttpUtils.SetRecordSize + position);
            ParseXml m = new ParseXml();
            m.readStringXmlOut(reply);

            try {
                Thread.sleep(1500);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            startPlayer();
            runOnUiThread(new Runnable() {
                public void run() {

                    loadingDialog.dismiss();
                    TextView fenbianText = findViewById(R.id.fenbianText);

                    fenbianText.setText(Commend.recordResolutiondatalist.get(position).getName());

                    menu_fenbian.setOnClickListener(new fenbianOnclickListener(position));

                }
            });
        }
    }

    //	分辨率列表
    class fenbianOnclickListener implements View.OnClickListener {
        /**
         * Row preselected in the dialog, which is the index passed when the listener was created.
         */
        public int selectIndex = 0;

        public fenbianOnclickListener(int selectIndex) {
            this.selectIndex = selectIndex;
        }

        @Override
        public void onClick(View v) {

            // The two fixed choices are passed by position, so 1080P sends index 0 and 720P index
            // 1 to updateMovieSizeThread.
            Dialog ad = new AlertDialog.Builder(context)
                    .setTitle(getResources().getString(R.string.please_select))
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setSingleChoiceItems(new String[]{"1080P", "720P"},
                            selectIndex,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    initDialog();
                                    loadingDialog.show();

                                    new Thread(new updateMovieSizeThread(which)).start();

                                    dialog.dismiss();
                                }

                            })
                    .setNegativeButton(getResources().getString(R.string.cancel), null).create();
            WindowManager.LayoutParams layoutParams = ad.getWindow().getAttributes();
            ad.show();
            layoutParams = ad.getWindow().getAttributes();

            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // The dialog width is 40% of the screen width, e.g. 1920 px gives 768 px, and it is
            // applied after show().
            layoutParams.width = (int) (dm.widthPixels * 0.4);
            ad.getWindow().setAttributes(layoutParams);
        }
    }

    class changePipeThread extends Thread {

        public changePipeThread() {
            super();
        }

        public void run() {
            // state stays -1 unless a branch sets it, and message 2 then dismisses the spinner and
            // shows the outcome. hisi restarts the player only when the switch returns 0, and
            // mstar flips the pipe the device reports, not the local flag.
            int state = -1;
            if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
                String reply = HttpUtils.submitGetData(HttpUtils.changePipe);
                ParseXml m = new ParseXml();
                state = m.readStringXmlOut(reply);
            } else if (Utils.g_deviceType == Utils.LuDeviceType_hisi) {
                state = LuHisiDataCenter.voswitch(null);
                if (state == 0) {
                    doStopPlayHisiVLC();
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    doPlayHisiVLC();
                }
            } else if (Utils.g_deviceType == Utils.LuDeviceType_mstar) {
                isFrontPipe = !LuMstarDataCenter.isFrontPipe();
                state = LuMstarDataCenter.changePipView(isFrontPipe);
            } else if (Utils.g_deviceType == Utils.LuDeviceType_jieli){
                    state = 0;
                    // The stop must come before the flip because doStopPlayHisiVLC closes the pipe
                    // named by isFrontPipe.
                    doStopPlayHisiVLC();
                    isFrontPipe = !isFrontPipe;
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
					doPlayHisiVLC();
            }
            LuLog.d(TAG, "changePipeThread:" + state);
            Message msg = new Message();
            msg.what = 2;
            msg.arg1 = state;
            UiHandler.sendMessage(msg);
        }
    }

    class RecodtimeUpdate extends Thread {
        @Override
        public void run() {
            // Only one counter loop runs at a time; a start while one is active returns at once.
            if (_isRunRecordThread) {
                return;
            }
            _isRunRecordThread = true;
            while (isRecordVideo) {
                if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
                    // With RecodTimeDevide 180 the count goes 179, 180, then 181 is reset to 1, so
                    // the shown time restarts with each segment.
                    mRecTime++;
                    //兼容切片
                    if (RecodTimeDevide != 0 && mRecTime == (RecodTimeDevide + 1)) {
                        mRecTime = 1;
                    }
                    Message msg = new Message();
                    msg.what = 1023;
                    msg.arg1 = mRecTime;
                    UiHandler.sendMessage(msg);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }else if (Utils.g_deviceType == Utils.LuDeviceType_hisi || Utils.g_deviceType == Utils.LuDeviceType_mstar || Utils.g_deviceType == Utils.LuDeviceType_jieli) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The other types do not count time here; the record dot blinks by
                            // switching between visible and gone every 600 ms.
                            int visible = main_record_flag2.getVisibility() == View.GONE ? View.VISIBLE : View.GONE;
                            main_record_flag2.setVisibility(visible);
                        }
                    });
                    try {
                        Thread.sleep(600);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            _isRunRecordThread = false;
        }
    }

    private Boolean isExit = false;
    public boolean _isRunRecordThread = false;

    class SetTimeThread extends Thread {

        @Override
        public void run() {
            // nvt gets the date and the time in two requests, split at the space of the yyyy-MM-dd
            // HH:mm:ss text; hisi and mstar get a calendar with the current local time, and jieli
            // gets nothing.
            if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
                SimpleDateFormat srcdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String dateStr = srcdf.format(new Date());
                HttpUtils.submitGetData(HttpUtils.SynchronizeDate + dateStr.split(" ")[0]);
                HttpUtils.submitGetData(HttpUtils.SynchronizeTime + dateStr.split(" ")[1]);
            } else if (Utils.g_deviceType == Utils.LuDeviceType_hisi) {
                LuHisiDataCenter.setSystemTime(null, new GregorianCalendar());
            } else if (Utils.g_deviceType == Utils.LuDeviceType_mstar) {
                LuMstarDataCenter.synchroDateTimeToDevice(new GregorianCalendar());
            }
        }
    }


    /**
     * State changes and errors are only logged; nothing here stops or restarts the stream.
     */
    private final OnRealTimeListener realtimePlayerListener = new OnRealTimeListener() {
        @Override
        public void onStateChanged(int state) {
            LuLog.e(TAG, "onStateChanged:state=" + state);
        }

        @Override
        public void onError(int errorId, String errorMsg) {
            LuLog.e(TAG, "code=" + errorId + ", message=" + errorMsg);
        }

        @Override
        public void onVideo(int type, int code, byte[] data, long sequence, long timestamp) {
            // type 3 carries H264 video frames; NAL type 7 (SPS) marks a key frame
            if (type == 3) {
                int frameType = 0;
                // The low five bits of the byte at offset 4 give the NAL type, e.g. 0x67 & 0x1F =
                // 7.
                frameType = data[4] & 0x1F;
                LuLog.e(TAG, "type = " + type + " nalType = " + frameType + " seq = " + sequence + " ts = " + timestamp);
                // The size is fixed at the 1280x720 requested from the device, whatever the frame
                // holds.
                LuMediaObject frame = new LuMediaObject(data, data.length, 1280, 720, "H264", true, frameType == 7);
                mDispMan.pushMediaData(frame);
            }
        }
    };

    /**
     * Taps on the LuDisplayManager view have no effect on the menu.
     */
    @Override
    public void didSingleTapDisplayView() {

    }

    class LuHisiMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Expects a JSON object with eventid, arg1 and arg2 strings in the data extra; any
            // parse error or missing key drops the message without a trace.
            String JsonString = intent.getStringExtra("data");
            LuLog.d(TAG, "hisi message receiver " + JsonString);
            String eventid = "";
            String arg1 = "";
            String arg2 = "";
            try {
                // 构造JSONTokener对象对JSON文本进行解析
                JSONTokener jsonParser = new JSONTokener(JsonString);

                // 将JSON文本解析为JSONObject对象
                JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
                LuLog.d(TAG, "hisi message json " + jsonObject);
                arg1 = jsonObject.getString("arg1");
                arg2 = jsonObject.getString("arg2");
                eventid = jsonObject.getString("eventid");

                if (arg2.equals("NORM_REC")) {
                    // While RecordThread holds isLock, device record events are ignored, because
                    // that thread updates the record UI itself.
                    if (!isLock) {
                        if (eventid.equals("STATEMNG_START")) {
                            isRecord(0);
                        } else if (eventid.equals("STATEMNG_STOP")) {

                            noRecord();
                        }

                    }
                }
            } catch (Exception e1) {
            }

        }
    }
}
