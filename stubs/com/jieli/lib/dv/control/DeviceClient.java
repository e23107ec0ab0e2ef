// Stand-in for the Jieli DV SDK's DeviceClient (com.jieli.lib.dv.control), which no registry serves. It is the
// client of a Jieli camera: one TCP connection to the device (the stand-in camera's jieli part), one JSON object per
// line each way: {"operation":"GET"|"PUT"|"NOTIFY","topic":...,"params":{...}}. The device keeps the state and
// answers; listeners are called on this client's own thread, a SendResponse on the caller's thread.
package com.jieli.lib.dv.control;

import android.content.Context;

import com.jieli.lib.dv.control.connect.listener.OnConnectStateListener;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.CmdInfo;
import com.jieli.lib.dv.control.json.bean.NotifyInfo;
import com.jieli.lib.dv.control.json.bean.RequestCmd;
import com.jieli.lib.dv.control.json.bean.SettingCmd;
import com.jieli.lib.dv.control.receiver.listener.OnNotifyListener;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Iterator;
import java.util.List;

public class DeviceClient {
    /** The device last connected to; the live stream (player.RealtimeStream) comes from it. */
    public static volatile String deviceAddress;

    private OnConnectStateListener stateListener;
    private OnNotifyListener notifyListener;
    private volatile Socket socket;
    private Writer writer;

    public DeviceClient(Context context) {
    }

    public void registerConnectStateListener(OnConnectStateListener listener) {
        stateListener = listener;
    }

    public void registerNotifyListener(OnNotifyListener listener) {
        notifyListener = listener;
    }

    public boolean isConnected() {
        Socket s = socket;
        return s != null && s.isConnected() && !s.isClosed();
    }

    public void create(final String ip, final int port) {
        new Thread("DeviceClient") {
            @Override
            public void run() {
                state(2);
                Socket s = new Socket();
                try {
                    s.connect(new InetSocketAddress(ip, port), 3000);
                    synchronized (DeviceClient.this) {
                        writer = new OutputStreamWriter(s.getOutputStream(), "UTF-8");
                        socket = s;
                    }
                } catch (Exception e) {
                    state(1);
                    return;
                }
                deviceAddress = ip;
                state(0);
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
                    String line;
                    while ((line = in.readLine()) != null) {
                        JSONObject json = new JSONObject(line);
                        NotifyInfo info = new NotifyInfo();
                        info.setOperation(json.getString("operation"));
                        info.setTopic(json.getString("topic"));
                        JSONObject params = json.optJSONObject("params");
                        for (Iterator<String> keys = params == null ? null : params.keys(); keys != null && keys.hasNext(); ) {
                            String key = keys.next();
                            info.setParams(key, params.getString(key));
                        }
                        OnNotifyListener l = notifyListener;
                        if (l != null) {
                            l.onNotify(info);
                        }
                    }
                } catch (Exception e) {
                    // the connection ended
                }
                // A close() of our own is no lost connection.
                if (socket == s) {
                    state(3);
                }
            }
        }.start();
    }

    private void state(int state) {
        OnConnectStateListener l = stateListener;
        if (l != null) {
            l.onStateChanged(state);
        }
    }

    public synchronized void close() {
        Socket s = socket;
        socket = null;
        writer = null;
        try {
            if (s != null) {
                s.close();
            }
        } catch (Exception e) {
        }
    }

    public void release() {
        stateListener = null;
        notifyListener = null;
        close();
    }

    private synchronized int send(CmdInfo cmd) {
        try {
            JSONObject json = new JSONObject();
            json.put("operation", cmd.getOperation());
            json.put("topic", cmd.getTopic());
            JSONObject params = new JSONObject();
            for (int i = 0; i < cmd.getParams().size(); i++) {
                params.put(cmd.getParams().keyAt(i), cmd.getParams().valueAt(i));
            }
            json.put("params", params);
            writer.write(json + "\n");
            writer.flush();
            return 1;
        } catch (Exception e) {
            return 0;
        }
    }

    private void put(SendResponse response, String topic, String... keyValues) {
        SettingCmd cmd = new SettingCmd();
        cmd.setTopic(topic);
        cmd.setOperation("PUT");
        for (int i = 0; i < keyValues.length; i += 2) {
            cmd.setParams(keyValues[i], keyValues[i + 1]);
        }
        answer(response, send(cmd));
    }

    private void putEach(SendResponse response, String topic, List<String> paths) {
        int sent = 1;
        for (String path : paths) {
            SettingCmd cmd = new SettingCmd();
            cmd.setTopic(topic);
            cmd.setOperation("PUT");
            cmd.setParams("path", path);
            sent &= send(cmd);
        }
        answer(response, sent);
    }

    private static void answer(SendResponse response, int sent) {
        if (response != null) {
            response.onResponse(sent);
        }
    }

    public void tryToAccessDevice(String appVersion, SendResponse response) {
        put(response, "APP_ACCESS", "ver", appVersion);
    }

    public void tryToGet(RequestCmd cmd, SendResponse response) {
        answer(response, send(cmd));
    }

    public void tryToPut(SettingCmd cmd, SendResponse response) {
        answer(response, send(cmd));
    }

    public void tryToSyncDevDate(String date, SendResponse response) {
        put(response, "DATE_TIME", "date", date);
    }

    public void tryToSetApAccount(String ssid, String pwd, boolean save, SendResponse response) {
        put(response, "AP_SSID_INFO", "ssid", ssid, "pwd", pwd, "save", save ? "1" : "0");
    }

    public void tryToFactoryReset(SendResponse response) {
        put(response, "FACTORY_RESET");
    }

    public void tryToKeepAlive(SendResponse response) {
        put(response, "CTP_KEEP_ALIVE");
    }

    public void tryToRecordVideo(boolean record, SendResponse response) {
        put(response, "VIDEO_CTRL", "status", record ? "1" : "0");
    }

    public void tryToRequestVideoContentThumbnail(String path, int offset, int interval, int count, SendResponse response) {
        put(response, "THUMBNAILS", "path", path, "offset", String.valueOf(offset), "interval", String.valueOf(interval),
                "count", String.valueOf(count));
    }

    public void tryToRequestVideoCover(List<String> paths, SendResponse response) {
        putEach(response, "MULTI_COVER_FIGURE", paths);
    }

    public void tryToDeleteFile(List<String> paths, SendResponse response) {
        putEach(response, "FILES_DELETE", paths);
    }

    public void tryToOpenRTStream(int camera, int format, int width, int height, int fps, SendResponse response) {
        put(response, "OPEN_RT_STREAM", "cam", String.valueOf(camera), "format", String.valueOf(format),
                "w", String.valueOf(width), "h", String.valueOf(height), "fps", String.valueOf(fps));
    }

    public void tryToCloseRTStream(int camera, SendResponse response) {
        put(response, "CLOSE_RT_STREAM", "cam", String.valueOf(camera));
    }
}
