/*
 * Wraps a device's HTTP CGI interface as static calls for reading and changing settings,
 * recording, storage, time, the preview stream and file lists. Nearly every method goes through
 * serverRequest, which builds a Config.cgi query on the host named by the roadgid.address.mstar
 * system property and turns the plain-text reply into a key/value map via buildResultDictionary. A
 * reply counts as success when that map holds result=ok. Getters then read the key named after the
 * property, and setters return 0 or -1. loadFileList instead pages through deviceFilesRequest,
 * whose XML reply is parsed by ParseXml, and refills the shared static lists that callers read
 * afterwards.
 */
package com.garretro.roadgid.util.mstar;

import com.garretro.roadgid.util.LuLog;
import com.garretro.roadgid.util.hisi.LuSDInfoModel;
import com.garretro.roadgid.vo.SDCardFileEntity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import x1.Studio.Xml.ParseXml;

public class LuMstarDataCenter {
    private static final String TAG = "LuMstarDataCenter";
    /**
     * Page size asked for in each file-list request; a page this full tells loadFileList that more
     * pages may follow.
     */
    public static final int g_mstar_max_page_file_count = 50;

    /**
     * Shared result of loadFileList holding files from the Normal and Parking folders under both
     * dir and reardir; it is cleared and refilled on each load.
     */
    public static ArrayList<SDCardFileEntity> videoList = new ArrayList<SDCardFileEntity>();
    /**
     * Filled by loadFileList with Event-folder files only, from both dir and reardir.
     */
    public static ArrayList<SDCardFileEntity> lockVideoList = new ArrayList<SDCardFileEntity>();
    public static ArrayList<SDCardFileEntity> imageList = new ArrayList<SDCardFileEntity>();

    public static String readDeviceVersionInfo() {
        Map<String, String> result = serverRequest("get", "Camera.Menu.FWversion", null);
        // Returns null on failure, whereas the SSID and identify getters below return an empty
        // string.
        if (result != null && result.get("result").equals("ok")) {
            return result.get("Camera.Menu.FWversion");
        }
        return null;
    }

    // 后台wifi名称
    public static String getDeviceSSID() {
        Map<String, String> result = serverRequest("get", "Camera.WIFISSID", null);
        if (result != null && result.get("result").equals("ok")) {
            return result.get("Camera.WIFISSID");
        }
        return "";
    }

    public static String getIdentify() {
        Map<String, String> result = serverRequest("get", "Camera.GetIdentify", null);
        if (result != null && result.get("result").equals("ok")) {
            return result.get("Camera.GetIdentify");
        }
        return "";
    }

    public static int readRecordState() {
        int ret = -1;
        Map<String, String> result = serverRequest("get", "Camera.Record.Total", null);
        if (result != null && result.get("result").equals("ok")) {
            // The reported value is divided by 1000 with integer division, e.g. "125999" gives
            // 125; -1 means the request failed.
            ret = Integer.valueOf(result.get("Camera.Record.Total")) / 1000;
        }
        return ret;
    }

    // 读取存储卡存储信息
    public static LuSDInfoModel readSDInfo() {
        // Each size falls back to 0 on its own, so a failed second request still yields a model
        // carrying the free space from the first.
        int freeSpace = 0;
        Map<String, String> result = serverRequest("get", "Camera.SDFreeSpace", null);
        if (result != null && result.get("result").equals("ok")) {
            freeSpace = Integer.valueOf(result.get("Camera.SDFreeSpace"));
        }

        int totalSpace = 0;
        result = serverRequest("get", "Camera.SDTotalSpace", null);
        if (result != null && result.get("result").equals("ok")) {
            totalSpace = Integer.valueOf(result.get("Camera.SDTotalSpace"));
        }

        return new LuSDInfoModel(totalSpace, freeSpace);
    }

    public static void startRecord(boolean record) {
        serverRequest("set", "Video", "record");
    }

    public static void doCapture() {
        serverRequest("set", "Video", "capture");
    }

    public static int getCycleRecordLevel() {
        Map<String, String> result = serverRequest("get", "Camera.Menu.VideoClipTime", null);
        if (result != null && result.get("result").equals("ok")) {
            String value = result.get("Camera.Menu.VideoClipTime");
            // Maps clip length to a level index: 1MIN gives 0, 3MIN gives 1, 5MIN gives 2; an
            // unknown value or a failed request also gives 0, so 0 does not prove the device
            // reported 1MIN.
            if (value.equals("1MIN")) {
                return 0;
            } else if (value.equals("3MIN")) {
                return 1;
            } else if (value.equals("5MIN")) {
                return 2;
            }
        }
        return 0;
    }

    public static int changeCycleRecord(int level) {
        String value = "1MIN";
        // Any level other than 0 or 1, such as -1 or 5, selects 5MIN. The set request uses the
        // short name VideoClipTime while the getter reads Camera.Menu.VideoClipTime.
        if (level == 0) {
            value = "1MIN";
        } else if (level == 1) {
            value = "3MIN";
        } else {
            value = "5MIN";
        }
        Map<String, String> result = serverRequest("set", "VideoClipTime", value);
        if (result != null && result.get("result").equals("ok")) {
            return 0;
        }
        return -1;
    }

    public static int getGSensorLevel() {
        Map<String, String> result = serverRequest("get", "Camera.Menu.GSensor", null);
        if (result != null && result.get("result").equals("ok")) {
            String value = result.get("Camera.Menu.GSensor");
            // OFF, Low, Middle and High map to 0 through 3; any other value, or a failed request,
            // falls back to 0 just like OFF.
            if (value.equals("OFF")) {
                return 0;
            } else if (value.equals("Low")) {
                return 1;
            } else if (value.equals("Middle")) {
                return 2;
            } else if (value.equals("High")) {
                return 3;
            }
        }
        return 0;
    }

    public static int changeGSensorLevel(int level) {
        String value = "OFF";
        // Any level outside 0 to 2 selects High.
        if (level == 0) {
            value = "OFF";
        } else if (level == 1) {
            value = "Low";
        } else if (level == 2) {
            value = "Middle";
        } else {
            value = "High";
        }
        Map<String, String> result = serverRequest("set", "GSensor", value);
        if (result != null && result.get("result").equals("ok")) {
            return 0;
        }
        return -1;
    }

    public static boolean getWDRState() {
        Map<String, String> result = serverRequest("get", "Camera.Menu.HDR", null);
        if (result != null && result.get("result").equals("ok")) {
            String value = result.get("Camera.Menu.HDR");
            // Only the exact string ON counts as enabled; a failed request reads as off.
            if (value.equals("ON")) {
                return true;
            }
        }
        return false;
    }

    public static int setWDRState(boolean state) {
        String value = state ? "ON" : "OFF";

        Map<String, String> result = serverRequest("set", "HDR", value);
        if (result != null && result.get("result").equals("ok")) {
            return 0;
        }
        return -1;
    }

    public static boolean getMotionState() {
        Map<String, String> result = serverRequest("get", "Camera.Menu.MTD", null);
        if (result != null && result.get("result").equals("ok")) {
            String value = result.get("Camera.Menu.MTD");
            if (value.equals("ON")) {
                return true;
            }
        }
        return false;
    }

    public static int setMotionState(boolean state) {
        String value = state ? "ON" : "OFF";

        Map<String, String> result = serverRequest("set", "MTD", value);
        if (result != null && result.get("result").equals("ok")) {
            return 0;
        }
        return -1;
    }

    public static boolean getMicroPhoneState() {
        Map<String, String> result = serverRequest("get", "Camera.Menu.SoundRecord", null);
        if (result != null && result.get("result").equals("ok")) {
            String value = result.get("Camera.Menu.SoundRecord");
            if (value.equals("ON")) {
                return true;
            }
        }
        return false;
    }

    public static int openMicroPhone(boolean state) {
        String value = state ? "ON" : "OFF";

        Map<String, String> result = serverRequest("set", "SoundRecord", value);
        if (result != null && result.get("result").equals("ok")) {
            return 0;
        }
        return -1;
    }

    public static int formatSDCard() {
        // Uses a 6-second connect timeout instead of the 3 seconds that the three-argument
        // overload passes.
        Map<String, String> result = serverRequest("set", "SD0", "format", 6);
        if (result != null && result.get("result").equals("ok")) {
            return 0;
        }
        return -1;
    }

    public static int restoreDefault() {
        Map<String, String> result = serverRequest("set", "FactoryReset", "Camera");
        if (result != null && result.get("result").equals("ok")) {
            return 0;
        }
        return -1;
    }

    public static void enterPlaybackMode(boolean enter) {
        String value = enter ? "enter" : "exit";

        serverRequest("set", "Playback", value);
    }

    public static void loadFileList() {
        // The shared lists are emptied first, so readers see them empty until the whole load
        // finishes, and a run where every request fails leaves them empty.
        videoList.clear();
        lockVideoList.clear();
        imageList.clear();

        List<String> keys = new ArrayList<String>();
        List<String> values = new ArrayList<String>();
        keys.add("dir");
        keys.add("reardir");
        values.add("Normal");
        values.add("Parking");
        values.add("Event");

        int count = 0;

        List<SDCardFileEntity> list;
        // Walks six folder combinations, Normal, Parking and Event under both dir and reardir,
        // each sent as action=dir or reardir with the folder as the property.
        for (String value : values) {
            for (String key : keys) {
                list = new ArrayList<SDCardFileEntity>();
                int from = 0;
                // size of the last received page; a failed request counts as an empty page
                count = 0;
                // Keeps requesting while the last page was full; e.g. 120 files arrive as pages of
                // 50, 50 and 20 from offsets 0, 50 and 100, while exactly 100 files costs a third
                // request that comes back empty or fails.
                do {
                    // The offset is the number of files gathered so far for this folder, so pages
                    // are requested back to back.
                    from = list.size();
                    count = 0;
                    Map<String, ArrayList<SDCardFileEntity>> result = deviceFilesRequest(key, value, from, g_mstar_max_page_file_count);
                    if (result != null) {
                        // ParseXml returns the parsed entries under the videoList key for every
                        // folder, Event included.
                        List<SDCardFileEntity> fileList = result.get("videoList");
                        if (fileList != null) {
                            list.addAll(fileList);
                            count = fileList.size();
                        }
                    }
                } while (count >= g_mstar_max_page_file_count);
                if (list.size() > 0) {
                    // Event files go to lockVideoList and all others to videoList; a folder with
                    // no files adds nothing.
                    if (value.equals("Event")) {
                        lockVideoList.addAll(list);
                    } else {
                        videoList.addAll(list);
                    }
                }
            }
        }
    }

    public static int deleteDeviceFile(String path) {
        // Every slash in the path becomes '$' and the result is sent as the property, e.g.
        // /SD/Normal/a.MP4 is sent as $SD$Normal$a.MP4.
        Map<String, String> result = serverRequest("del", path.replace("/", "$"), null);
        if (result != null && result.get("result").equals("ok")) {
            return 0;
        }
        return -1;
    }
    // 0:Rear   1 ;Front
     public static int changePipView(boolean isFront) {
        // Uses the setcamid action rather than set; isFrontPipe reads the same property back.
        String value = isFront ? "front" : "rear";
        Map<String, String> result = serverRequest("setcamid", "Camera.Preview.Source.1.Camid", value);
        if (result != null && result.get("result").equals("ok")) {
            return 0;
        }
        return -1;
    }

    public static boolean isFrontPipe() {
        Map<String, String> result = serverRequest("get", "Camera.Preview.Source.1.Camid", null);
        if (result != null && result.get("result").equals("ok")) {
            // True only when the property is present and equal to front; a missing key, another
            // value or a failed request all read as rear.
            if (result.containsKey("Camera.Preview.Source.1.Camid")) {
                if (result.get("Camera.Preview.Source.1.Camid").equals("front")) {
                    return true;
                } else {
                    return false;
                }
            } else{
                return false;
            }
        }
        return false;
    }

    public static int synchroDateTimeToDevice(GregorianCalendar calendar) {
        Map<String,String> result = null;
        // Joins zero-padded fields with '$' as YYYY$MM$DD$hh$mm$ss; Calendar months start at 0, so
        // the +1 makes the first month go out as 01.
        String value = String.format("%04d$%02d$%02d$%02d$%02d$%02d",calendar.get(GregorianCalendar.YEAR),(calendar.get(GregorianCalendar.MONTH)+1),
                calendar.get(GregorianCalendar.DAY_OF_MONTH), calendar.get(GregorianCalendar.HOUR_OF_DAY), calendar.get(GregorianCalendar.MINUTE),
                calendar.get(GregorianCalendar.SECOND));

        result = serverRequest("set", "TimeSettings", value);

        if(result != null) {
            if (result.get("result").equals("ok")) {
                return 0;
            } else {
                return -1;
            }
        }
        return -1;
    }

    // 获取设备电池电量
    public static int getDeviceBattery() {
        // A failed request returns 0, which cannot be told apart from a reported level of 0.
        int level = 0;

        Map<String, String> result = serverRequest("get", "Camera.Battery.Level", null);
        if (result != null && result.get("result").equals("ok")) {
            level = Integer.valueOf(result.get("Camera.Battery.Level"));
        }
        return level;
    }

    public static String httpPlayURL() {
        Map<String,String> result = serverRequest("get", "Camera.Preview.RTSP.av", null);
        if (result != null && result.get("result").equals("ok")) {
            // The reported stream number picks the RTSP path: 1 gives av1, 2 gives v1, 3 gives
            // av2, and any other number gives av4.
            int i = Integer.valueOf(result.get("Camera.Preview.RTSP.av"));
            String url;
            switch (i) {
                case 1:
                    url = "rtsp://" + System.getProperty("roadgid.address.mstar", "192.72.1.1") + "/liveRTSP/av1";
                    break;
                case 2:
                    url = "rtsp://" + System.getProperty("roadgid.address.mstar", "192.72.1.1") + "/liveRTSP/v1";
                    break;
                case 3:
                    url = "rtsp://" + System.getProperty("roadgid.address.mstar", "192.72.1.1") + "/liveRTSP/av2";
                    break;
                default:
                    url = "rtsp://" + System.getProperty("roadgid.address.mstar", "192.72.1.1") + "/liveRTSP/av4";
                    break;
            }
            return url;
        }
        // A failed request falls back to the av4 path, the same as the default case above.
        return "rtsp://" + System.getProperty("roadgid.address.mstar", "192.72.1.1") + "/liveRTSP/av4";
    }

    public static int updateFirmware() {
        Map<String, String> result = serverRequest("set", "FWUpdate", "SUCCESS");
        if (result != null && result.get("result").equals("ok")) {
            return 0;
        }
        return -1;
    }

    public static Map<String, String> serverRequest(String action, String property, String value) {
        // Supplies the default 3-second connect timeout.
        return serverRequest(action, property, value, 3);
    }

    public static Map<String, String> serverRequest(String action, String property, String value, int seconds) {

        // Host comes from the roadgid.address.mstar system property, falling back to the built-in
        // default when it is unset.
        String requestValue = "http://" + System.getProperty("roadgid.address.mstar", "192.72.1.1") + "/cgi-bin/Config.cgi?";
        // Each non-null part appends "name=value&"; e.g. get on Camera.WIFISSID with a null value
        // yields ...Config.cgi?action=get&property=Camera.WIFISSID& before trimming.
        if (action != null)
            requestValue = requestValue + String.format("action=%s&", action);
        if (property != null)
            requestValue = requestValue + String.format("property=%s&", property);
        if (value != null)
            requestValue = requestValue + String.format("value=%s&", value);

        // Drops the separator left behind by whichever part was added last.
        if (requestValue.endsWith("&"))
            requestValue = requestValue.substring(0, requestValue.length() - 1);

        try {
            Request request = new Request.Builder().url(requestValue).get().build();
            LuLog.d(TAG, "will send request to url " + request.url());

            // A new client is built for every call, and the seconds argument sets only the connect
            // timeout; the read timeout stays at the library default.
            OkHttpClient okHttpClient = new OkHttpClient().newBuilder().connectTimeout(seconds, TimeUnit.SECONDS).build();
            Call call = okHttpClient.newCall(request);
            Response response = call.execute();
            String result = response.body().string();
            LuLog.d(TAG, "=====result: " + result);
            // Null comes back on an IOException or when buildResultDictionary finds no usable
            // line.
            if (result != null)
                return buildResultDictionary(result);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Map<String, ArrayList<SDCardFileEntity>> deviceFilesRequest(String action, String property, int from, int count) {
        // Unlike serverRequest, the query always carries format=all with the page size and offset,
        // and the connect timeout is fixed at 5 seconds.
        String requestValue = String.format("http://%s/cgi-bin/Config.cgi?action=%s&property=%s&format=all&count=%d&from=%d", System.getProperty("roadgid.address.mstar", "192.72.1.1"), action, property, count, from);

        try {
            Request request = new Request.Builder().url(requestValue).get().build();
            LuLog.d(TAG, "will send request to url " + request.url());

            OkHttpClient okHttpClient = new OkHttpClient().newBuilder().connectTimeout(5, TimeUnit.SECONDS).build();
            Call call = okHttpClient.newCall(request);
            Response response = call.execute();
            String result = response.body().string();
            LuLog.d(TAG, "result: " + result);
            if (result != null) {
                ParseXml parseXml = new ParseXml();
                // The parser's map is returned as-is; null here means the request threw an
                // IOException.
                return parseXml.parseMSTARDeviceFilesXML(result, false);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static Map<String, String> buildResultDictionary(String result) {
        List<String> keys = new ArrayList<String>();
        List<String> values = new ArrayList<String>();
        // The reply is read line by line: a line with exactly one '=' becomes a pair and a bare OK
        // line becomes result=ok, so "OK\nCamera.WIFISSID=abc" gives {result=ok,
        // Camera.WIFISSID=abc}.
        String[] array = result.split("\n");

        if (array == null) {
            LuLog.i(TAG, "buildResultDictionary is null");
            return null;
        }

        for (String str : array) {
            String[] temp = str.split("=");
            // A value containing '=' splits into more than two parts and the line is dropped;
            // "key=" splits into one part because String.split discards trailing empty strings, so
            // it is dropped too.
            if (temp.length == 2) {
                keys.add(temp[0]);
                values.add(temp[1]);
            } else {
                if (str.equals("OK")) {
                    keys.add("result");
                    values.add("ok");
                }
            }
        }
        // A reply with no usable line yields null, which callers treat the same as a failed
        // request.
        if (keys.size() == 0)
            return null;
        Map<String, String> dic = new HashMap<String, String>();
        // A repeated key keeps its last value, since later puts overwrite earlier ones.
        for (int i = 0; i < keys.size(); i++) {
            dic.put(keys.get(i), values.get(i));
        }
        LuLog.i(TAG, "buildResultDictionary is " + dic);
        return dic;
    }
}
