/*
 * Keeps one shared link to the camera over the DeviceClient control socket and caches what the
 * camera reports. connectDevice marks the state connecting, opens or reuses the socket, and blocks
 * on mGlobalLock for up to 5 s until a listener callback sets the final state and notifies it; on
 * success a heartbeat thread keeps the link alive. The notify listener stores topics such as
 * storage, AP credentials, record state, firmware version and video sizes, and rebroadcasts GET
 * and NOTIFY replies as intents. Getters read those cached values; the setters send GET or PUT
 * commands whose replies come back through the same listener.
 */
package com.garretro.roadgid.util.jieli;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.garretro.roadgid.service.SocketService;
import com.garretro.roadgid.util.FileUtil;
import com.garretro.roadgid.util.LuLog;
import com.garretro.roadgid.util.Utils;
import com.exception.CrashApplication;
import com.jieli.lib.dv.control.DeviceClient;
import com.jieli.lib.dv.control.connect.listener.OnConnectStateListener;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.NotifyInfo;
import com.jieli.lib.dv.control.json.bean.RequestCmd;
import com.jieli.lib.dv.control.json.bean.SettingCmd;
import com.jieli.lib.dv.control.receiver.listener.OnNotifyListener;
import com.jieli.lib.dv.control.utils.Constants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class LuJieLiDataCenter {

    /**
     * Intent action used to rebroadcast each GET or NOTIFY reply; the extras are the topic plus
     * every parameter pair of the reply.
     */
    public static final String g_jieliParamBroadcast = "g_jieliParamBroadcast";

    private static LuJieLiDataCenter g_jieliDataCenter = null;

    private String tag = this.getClass().getSimpleName();

    //general
    private Context m_context = null;
    /**
     * Created once per singleton in initDataCenter, with the state and notify listeners registered
     * before any connect is attempted.
     */
    private DeviceClient mDeviceClient = null;
    /**
     * States of the connect handshake: none, connecting while connectDevice waits, and connected
     * once the firmware version arrives or the description download completes.
     */
    private static final int LuJieLiConnectState_none = 0;
    private static final int LuJieLiConnectState_connecting = 1;
    private static final int LuJieLiConnectState_connected = 2;
    /**
     * Monitor for the handshake: connectDevice waits on it, and the listeners and the download
     * callback notify it after changing mConnectState.
     */
    private Object mGlobalLock = new Object();
    /**
     * Read by the heartbeat loop, which stops once this leaves connected.
     */
    public int mConnectState = LuJieLiConnectState_none;
    //camera
    private JSONObject mDescJsonObj = null;
    /**
     * Filled by CTP_CMD_GETDVER and reset to null on each connectDevice.
     */
    private String mFirmwareVersion = null;
    //ap mode
    private String apSSID = null;
    /**
     * AP credentials from the last AP_SSID_INFO notify; each AP setter resends the other one
     * unchanged.
     */
    private String apPwd = null;
    //memory
    private ArrayMap<String, String> mTFInfoMap = null;
    //video resolution list
    public ArrayList<String> videoResList = new ArrayList<>();
    //record status
    private int mRecordState = -1;
    /**
     * Keep-alive timeout from KEEP_ALIVE_INTERVAL, in milliseconds since the heartbeat passes it
     * to sleep; 0 until that notify arrives.
     */
    private int mTimeout = 0;
    /**
     * Set from PULL_VIDEO_STATUS: true only when its status is "1".
     */
    public boolean isExistRearCamera = false;
    private LoadDeviceDesTxtThread loadDesTxtThread;

    /**
     * Lazily creates the single instance on the first call and initialises it; later calls return
     * the same object.
     */
    public static LuJieLiDataCenter shareInstance() {
        if (g_jieliDataCenter == null) {
            g_jieliDataCenter = new LuJieLiDataCenter();
            g_jieliDataCenter.initDataCenter();
        }
        return g_jieliDataCenter;
    }

    /**
     * Takes the context from the application object, not from any caller, so broadcasts use it.
     */
    private void initDataCenter() {
        m_context = CrashApplication.g_application;

        mDeviceClient = new DeviceClient(CrashApplication.g_application);
        mDeviceClient.registerConnectStateListener(deviceConnectStateListener);
        mDeviceClient.registerNotifyListener(onNotifyResponse);
    }

    /**
     * Releases the client and drops the reference; the singleton itself is kept.
     */
    public void destroyDataCenter() {
        if (mDeviceClient != null) {
            mDeviceClient.release();
            mDeviceClient = null;
        }
    }

    public DeviceClient getDeviceClient() {
        return mDeviceClient;
    }

    public boolean isConnected() {
        if (mConnectState == LuJieLiConnectState_connected) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Resets the cached camera data, then waits up to 5 s on mGlobalLock for a callback to decide
     * the state. If the socket is already open only the access request is resent; otherwise a new
     * socket is created and onStateChanged sends the access request once it reports state 0. The
     * wait ends when CTP_CMD_GETDVER or the description download marks connected, or an error
     * marks none; on timeout the state stays connecting and false is returned. Blocks the calling
     * thread meanwhile.
     */
    public boolean connectDevice() {
        synchronized (mGlobalLock) {
            //reset data for each initiative connect
            mDescJsonObj = null;
            mFirmwareVersion = null;
            apSSID = null;
            apPwd = null;
            mRecordState = -1;

            // Set before any socket work, because the notify paths only complete the handshake
            // while the state is connecting.
            mConnectState = LuJieLiConnectState_connecting;
            boolean result = mDeviceClient.isConnected();
            if (result) {
                //if app and device is connected, try to access them
                mDeviceClient.tryToAccessDevice(String.valueOf(Utils.getVersionName(m_context)), new SendResponse() {
                    @Override
                    public void onResponse(Integer response) {
                        LuLog.e(tag, "access device return " + response);
                    }
                });
                try {
                    // wait releases mGlobalLock so the listener threads can enter it and call
                    // notify.
                    mGlobalLock.wait(5000);
                } catch (Exception e) {
                    LuLog.e(tag, e.toString());
                    e.printStackTrace();
                    // Reached if the wait is interrupted; the link is closed and the state reset.
                    mConnectState = LuJieLiConnectState_none;
                    mDeviceClient.close();
                }
                LuLog.e(tag, "connect finished " + isConnected());
            } else {
                // Device address and control port; the state listener reacts to the outcome
                // of this socket creation.
                mDeviceClient.create(System.getProperty("roadgid.address.jieli", "192.168.1.1"), 3333);
                try {
                    mGlobalLock.wait(5000);
                } catch (Exception e) {
                    LuLog.e(tag, e.toString());
                    e.printStackTrace();
                    mConnectState = LuJieLiConnectState_none;
                    mDeviceClient.close();
                }
                LuLog.e(tag, "connect finished " + isConnected());
            }
        }

        // Read outside the lock; the heartbeat thread runs only while the state stays connected.
        if (isConnected()) {
            SendBeatHeartThread sendBeatHeartThread = new SendBeatHeartThread();
            sendBeatHeartThread.start();
        }
        return isConnected();
    }

    public void disconnectDevice() {
        mDeviceClient.close();
    }

    //GetAPSSIDInfo
    public String getAPSSIDInfo() {
        return apSSID;
    }

    //getTotalSpace
    public int getTotalSpace() {
        // -1 means no TF_CAP notify yet; 0 means "total" was missing or not a number, e.g. a null
        // value throws in the parse and gives 0.
        if (mTFInfoMap != null) {
            int result = 0;
            try {
                result = Integer.valueOf(mTFInfoMap.get("total"));
            } catch (Exception exp) {
                result = 0;
            }
            return result;
        } else {
            return -1;
        }
    }

    //getFreeSpace
    public int getFreeSpace() {
        // Same rules as getTotalSpace, reading "left" instead.
        if (mTFInfoMap != null) {
            int result = 0;
            try {
                result = Integer.valueOf(mTFInfoMap.get("left"));
            } catch (Exception exp) {
                result = 0;
            }
            return result;
        } else {
            return -1;
        }
    }

    //getBattery
    public void getBattery() {
        LuLog.d("TAG", "BATTERY_STATUS get battery info...");
        // Returns nothing; any reply arrives through onNotify, which rebroadcasts it, and the send
        // callback is ignored.
        RequestCmd bat = new RequestCmd();
        bat.setTopic("BAT_STATUS");
        bat.setOperation("GET");
        mDeviceClient.tryToGet(bat, new SendResponse() {
            @Override
            public void onResponse(Integer integer) {

            }
        });
    }

    //get firmware version
    public String getFirmwareVersion() {
        // Gives an empty string, not null, until CTP_CMD_GETDVER arrives.
        return mFirmwareVersion != null ? mFirmwareVersion : "";
    }

    //get record status
    public int localRecordState() {
        // -1 until a VIDEO_CTRL notify arrives; 0 if its status was not a number.
        return mRecordState;
    }

    public void syncSystemTime() {
        // Sends local time as 14 digits, year down to second, with no separators or zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date(System.currentTimeMillis());
        String dateTime = sdf.format(date);
        mDeviceClient.tryToSyncDevDate(dateTime, new SendResponse() {
            @Override
            public void onResponse(Integer integer) {

            }
        });
    }

    /**
     * Results arrive asynchronously through onNotify and g_jieliParamBroadcast, not as a return
     * value.
     */
    public void getParamForTopic(String topic) {
        RequestCmd requestCmd = new RequestCmd();
        requestCmd.setTopic(topic);
        requestCmd.setOperation("GET");
        mDeviceClient.tryToGet(requestCmd, new SendResponse() {
            @Override
            public void onResponse(Integer integer) {

            }
        });
    }

    public void setParamForTopic(String topic, String ctpKey, String ctpValue) {
        LuLog.e(tag, "will set topic " + topic + " with key " + ctpKey + " and value " + ctpValue);
        SettingCmd param = new SettingCmd();
        param.setTopic(topic);
        param.setOperation("PUT");
        // With a null key the PUT is sent with no parameters.
        if (ctpKey != null) {
            param.setParams(ctpKey, ctpValue);
        }
        mDeviceClient.tryToPut(param, new SendResponse() {
            @Override
            public void onResponse(Integer i) {

            }
        });
    }

    public void setParamsForTopic(String topic, List<String> ctpKeys, List<String> ctpValues) {
        SettingCmd param = new SettingCmd();
        param.setTopic(topic);
        param.setOperation("PUT");
        // Keys and values are paired by index, so ctpValues needs at least as many items as
        // ctpKeys; a null key list sends no parameters.
        if (ctpKeys != null) {
            for (int i = 0; i < ctpKeys.size(); i++) {
                param.setParams(ctpKeys.get(i), ctpValues.get(i));
            }
        }
        mDeviceClient.tryToPut(param, new SendResponse() {
            @Override
            public void onResponse(Integer i) {

            }
        });
    }

    /**
     * Sends the new SSID with the password cached from the last AP_SSID_INFO, which is null if
     * none arrived since the last connectDevice.
     */
    public void setAPSSID(String ctpKey) {
        mDeviceClient.tryToSetApAccount(ctpKey, apPwd, true, new SendResponse() {
            @Override
            public void onResponse(Integer integer) {

            }
        });
    }

    /**
     * Mirror of setAPSSID: the cached SSID is resent together with the new password.
     */
    public void setAPPassword(String ctpKey) {
        mDeviceClient.tryToSetApAccount(apSSID, ctpKey, true, new SendResponse() {
            @Override
            public void onResponse(Integer integer) {

            }
        });
    }

    public void resetDefault() {
        mDeviceClient.tryToFactoryReset(new SendResponse() {
            @Override
            public void onResponse(Integer integer) {

            }
        });
    }

    /**
     * getRtsFormat returns 0, so the avi_pcm_rt/front.sd stream is chosen; the host comes from the
     * system property roadgid.address.jieli, else the default shown.
     */
    public static String getRtspUrl() {
        String result = "";
        if (1 == LuJieLiDataCenter.getRtsFormat()) {
            result = "rtsp://" + System.getProperty("roadgid.address.jieli", "192.168.1.1") + ":554/264_pcm_rt/XXX.sd";
        } else {
            result = "rtsp://" + System.getProperty("roadgid.address.jieli", "192.168.1.1") + ":554/avi_pcm_rt/front.sd";
        }
        return result;
    }

    //utilities
    private class SendBeatHeartThread extends Thread {
        @Override
        public void run() {
            super.run();
            // Ends on its own once a connect error sets the state to none; one such thread is
            // started per successful connectDevice.
            while (mConnectState == LuJieLiConnectState_connected) {
                mDeviceClient.tryToKeepAlive(new SendResponse() {
                    @Override
                    public void onResponse(Integer response) {

                    }
                });
                try {
                    // Sends keep-alive 5 seconds before the device timeout; e.g. a timeout of
                    // 10000 gives a 5000 ms sleep. A timeout of 6000 or less, or none yet
                    // (KEEP_ALIVE_INTERVAL not arrived, mTimeout 0), sends it every second.
                    sleep(Math.max(mTimeout - 5000, 1000));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Reacts to socket state: 0 sends the access request, 2 waits, and any other value ends the
     * handshake as none, wakes connectDevice and broadcasts a HeartBeat disconnect on
     * SocketService.SOCKER_RCV.
     */
    private final OnConnectStateListener deviceConnectStateListener = new OnConnectStateListener() {
        @Override
        public void onStateChanged(Integer state) {
            LuLog.e(tag, "--onStateChanged-- " + Constants.getConnectDescription(state));
            if (state == 0) {
                LuLog.e(tag, "Third, connect device success...");
                mDeviceClient.tryToAccessDevice(String.valueOf(Utils.getVersionName(m_context)), new SendResponse() {
                    @Override
                    public void onResponse(Integer response) {
                        LuLog.e(tag, "access device return " + response);
                    }
                });
            } else if (state == 2) {
                // still connecting, wait for the next state
            } else {
                LuLog.w(tag, "connect error = " + state);
                // Closes the socket only if it is still open before the state is reset.
                if (mDeviceClient.isConnected()) {
                    mDeviceClient.close();
                }
                mConnectState = LuJieLiConnectState_none;
                // notify needs the monitor held; this wakes a connectDevice still waiting.
                synchronized (mGlobalLock) {
                    mGlobalLock.notify();
                }
                //notify disconnect
                Intent intent = new Intent(SocketService.SOCKER_RCV);
                intent.putExtra("action", "HeartBeat");
                intent.putExtra("content", "disconnect");
                m_context.sendBroadcast(intent);
            }
        }
    };

    /**
     * Fixed at 0, which selects the second URL form in getRtspUrl.
     */
    public static int getRtsFormat() {
        return 0;
    }

    /**
     * Downloads the device description over HTTP on port 8080, saves it under
     * FileUtil.THUMB_FILE_PATH, parses it into mDescJsonObj and uses the outcome to settle a
     * pending connect: connected if the record state is already known, none on any failure.
     */
    private class LoadDeviceDesTxtThread extends Thread {
        @Override
        public void run() {
            super.run();
            String url = formatUrl(System.getProperty("roadgid.address.jieli", "192.168.1.1"), 8080, "mnt/spiflash/res/dev_desc.txt");
            LuLog.e(tag, "download url = " + url);
            HttpManager.downloadFile(url, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LuLog.w(tag, "download failed, reason = " + e.getMessage());
                    // A call that already ran counts as a real failure and ends a pending connect
                    // as none; one never run is queued again with the same callback.
                    if (call.isExecuted()) {
                        synchronized (mGlobalLock) {
                            if (mConnectState == LuJieLiConnectState_connecting) {
                                mConnectState = LuJieLiConnectState_none;
                                mGlobalLock.notify();
                            }
                        }
                    } else {
                        call.enqueue(this);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    LuLog.e(tag, "download code = " + response.code());
                    if (response.code() == 200) {
                        ResponseBody body = response.body();
                        if (body != null) {
                            byte[] buffer = body.bytes();
                            if (buffer != null) {
                                LuLog.e(tag, "download ok, desc \uff1a " + new String(buffer));
                                //save json data to file
                                String descFilePath = FileUtil.THUMB_FILE_PATH + "dev_desc.txt";
                                OutputStream os = null;
                                try {
                                    // Overwrites any earlier copy of the file.
                                    os = new FileOutputStream(new File(descFilePath));
                                    os.write(buffer);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    if (os != null) {
                                        os.close();
                                    }
                                }
                                //parse data
                                try {
                                    // Parses the saved copy read back from disk; a read failure
                                    // yields an empty string, which makes the JSONObject
                                    // constructor throw JSONException.
                                    mDescJsonObj = new JSONObject(getJsonFromFile(descFilePath));
                                    LuLog.e(tag, "json object is " + mDescJsonObj);

                                    synchronized (mGlobalLock) {
                                        if (mConnectState == LuJieLiConnectState_connecting) {
                                            // If no VIDEO_CTRL status has arrived yet, the state
                                            // stays connecting and the method returns, leaving the
                                            // wait to CTP_CMD_GETDVER or the timeout.
                                            if (mRecordState != -1) {
                                                mConnectState = LuJieLiConnectState_connected;
                                                mGlobalLock.notify();
                                            }
                                            response.close();
                                            return;
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // Reached on a non-200 code, an empty body or a parse error; a pending connect
                    // then ends as none.
                    response.close();
                    synchronized (mGlobalLock) {
                        if (mConnectState == LuJieLiConnectState_connecting) {
                            mConnectState = LuJieLiConnectState_none;
                            mGlobalLock.notify();
                        }
                    }
                }
            });
        }
    }

    /**
     * Joins the lines without their line breaks; on an IOException returns what was read so far,
     * possibly an empty string.
     */
    public static String getJsonFromFile(String filePath) {
        StringBuilder strBuilder = new StringBuilder();
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(new File(filePath))));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                strBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return strBuilder.toString();
    }

    public static String formatUrl(String domain, int port, String path) {
        String url = null;
        if (!TextUtils.isEmpty(domain) && port > 0) {
            url = "http://" + domain + ":" + port + "/";
            if (!TextUtils.isEmpty(path)) {
                url += path;
            }
        }
        return url;
    }

    /**
     * Handles every notify from the device: caches selected topics, then rebroadcasts GET and
     * NOTIFY replies.
     */
    private final OnNotifyListener onNotifyResponse = new OnNotifyListener() {
        @Override
        public void onNotify(NotifyInfo notifyInfo) {
            if (notifyInfo == null) {
                return;
            }
            String operation = notifyInfo.getOperation();
            if (operation == null) {
                return;
            }

            LuLog.e(tag, "topic info: " + notifyInfo.toString());
            String topic = notifyInfo.getTopic();
            if (TextUtils.isEmpty(topic)) {
                return;
            }

            // These three topics return early and so are never rebroadcast.
            if ("CTP_KEEP_ALIVE".equals(topic)) {
                return;
            } else if ("KEEP_ALIVE_INTERVAL".equals(topic)) {
                ArrayMap<String, String> retMap = notifyInfo.getParams();
                // Only sets the heartbeat interval and is not rebroadcast.
                mTimeout = Integer.valueOf(retMap.get("timeout"));
                return;
            } else if ("APP_ACCESS".equals(topic)) {
                return;
            } else if ("TF_CAP".equals(topic)) {
                // Kept whole for getTotalSpace and getFreeSpace, which read the "total" and "left"
                // keys.
                mTFInfoMap = notifyInfo.getParams();
            } else if ("PULL_VIDEO_STATUS".equals(topic)) {
                ArrayMap<String, String> retMap = notifyInfo.getParams();
                // Any status other than "1" clears the rear-camera flag.
                if (retMap.get("status").equals("1")) {
                    isExistRearCamera = true;
                } else
                    isExistRearCamera = false;
            } else if ("AP_SSID_INFO".equals(topic)) {
                ArrayMap<String, String> retMap = notifyInfo.getParams();
                apSSID = retMap.get("ssid");
                apPwd = retMap.get("pwd");
            } else if ("VIDEO_CTRL".equals(topic)) {
                ArrayMap<String, String> retMap = notifyInfo.getParams();
                try {
                    // A missing or non-numeric status becomes 0, which the description download
                    // still treats as a known record state.
                    mRecordState = Integer.valueOf(retMap.get("status"));
                } catch (Exception exp) {
                    mRecordState = 0;
                }
                LuLog.e(tag, "record state is " + mRecordState);
            } else if ("MULTI_COVER_FIGURE".equals(topic)
                    || "THUMBNAILS".equals(topic)) {
                // Thumbnail topics go to DeviceThumbHelper and are still rebroadcast below.
                DeviceThumbHelper.getInstance().onCommand(notifyInfo);
            } else if ("CTP_CMD_GETDVER".equals(topic)) {
                ArrayMap<String, String> retMap = notifyInfo.getParams();
                mFirmwareVersion = retMap.get("ver");
                // Receiving the version completes a pending connect and wakes connectDevice.
                synchronized (mGlobalLock) {
                    if (mConnectState == LuJieLiConnectState_connecting) {
                        mConnectState = LuJieLiConnectState_connected;
                        mGlobalLock.notify();
                    }
                }

            } else if ("CTP_CMD_VIDEO_SIZE".equals(topic)) {
                ArrayMap<String, String> retMap = notifyInfo.getParams();
                LuLog.d(tag, "retMap = " + retMap);
                // Rebuilt on each reply: keys whose value is 1 are inserted at index 0, so they
                // end up in reverse map iteration order; e.g. iteration a=1, b=0, c=1 gives [c,
                // a].
                videoResList.clear();
                for (String key : retMap.keySet()) {
                    if (Integer.valueOf(retMap.get(key)) == 1) {
                        videoResList.add(0, key);
                    }
                }
            }

            //broadcast if need
            if (operation.equals("GET")
                    || operation.equals("NOTIFY")) {
                // Each parameter becomes a string extra under its own key, next to the topic
                // extra.
                Intent intent = new Intent(g_jieliParamBroadcast);
                intent.putExtra("topic", topic);
                ArrayMap<String, String> retMap = notifyInfo.getParams();
                for (int i = 0; i < retMap.size(); ++i) {
                    intent.putExtra(retMap.keyAt(i), retMap.valueAt(i));
                }
                m_context.sendBroadcast(intent);
            }
        }
    };
}
