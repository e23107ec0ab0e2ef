package com.garretro.roadgid.util.hisi;

import com.garretro.roadgid.util.LuLog;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Talks to a Hisi camera over HTTP; every call is synchronous and never throws.
 * Wire format (the stand-in camera keeps to it):
 * - request: GET http://HOST/cgi-bin/hisnet/CGI.cgi?-NAME=VALUE&... with one CGI per member, named after
 *   it in lower case; HOST is the ip argument, or the roadgid.address.hisi setting (default 192.168.0.1)
 *   when it is null.
 * - reply: 200 text/plain, lines var KEY="VALUE"; and commands answer var result="INT"; (0 = ok, negative
 *   codes are passed on). A failed request gives -1, null or the defaults below.
 * - registerclient.cgi: the camera pushes its events to port 9002 of the address the request came from.
 * - files are paths like sd/front_norm/2024_05_01_101500_00.MP4 served at http://HOST/PATH, with the
 *   thumbnail at the same path ending in .jpg; sizes are bytes, SD spaces MB, times yyyyMMddHHmmss.
 */
public class LuHisiDataCenter {
    private static final String TAG = "LuHisiDataCenter";
    /**
     * One shared client pools connections; per-call longer reads derive from it through
     * newBuilder.
     */
    private static final OkHttpClient client = new OkHttpClient().newBuilder().connectTimeout(3, TimeUnit.SECONDS).readTimeout(5, TimeUnit.SECONDS).build();

    private static String host(String ip) {
        // A null ip always means the configured address, falling back to 192.168.0.1.
        return ip != null ? ip : System.getProperty("roadgid.address.hisi", "192.168.0.1");
    }

    public static int registerClient(String ip) {
        return result(request(ip, "registerclient"));
    }

    public static int unregisterClient(String ip) {
        return result(request(ip, "unregisterclient"));
    }

    public static boolean getRecordState() {
        // Always asks the default host; a failed request reads as not recording.
        return "1".equals(value(request(null, "getrecordstate"), "recording"));
    }

    public static int startRecord(String ip, boolean start) {
        return result(request(ip, "startrecord", "start", start ? "1" : "0"));
    }

    public static String getPreviewCamId(String ip) {
        return value(request(ip, "getpreviewcamid"), "camid");
    }

    public static String getcamchnl(String ip, int camId) {
        return value(request(ip, "getcamchnl", "camid", String.valueOf(camId)), "chnl");
    }

    public static int voswitch(String ip) {
        return result(request(ip, "voswitch"));
    }

    public static LuBatteryModel getBatteryInfo(String ip) {
        String reply = request(ip, "getbatteryinfo");
        String capacity = value(reply, "capacity");
        // No capacity means the request failed or the reply lacked it; the caller gets null, not
        // defaults.
        if (capacity == null) {
            return null;
        }
        LuBatteryModel model = new LuBatteryModel();
        model.capacity = Integer.parseInt(capacity);
        // Charging only when charge is exactly "1".
        model.bCharge = "1".equals(value(reply, "charge"));
        return model;
    }

    public static int setSystemTime(String ip, GregorianCalendar cal) {
        // MONTH is 0-based, hence +1; the result is 14 digits, yyyyMMddHHmmss, e.g. month index 4
        // gives "05".
        String time = String.format("%04d%02d%02d%02d%02d%02d", cal.get(GregorianCalendar.YEAR), cal.get(GregorianCalendar.MONTH) + 1,
                cal.get(GregorianCalendar.DAY_OF_MONTH), cal.get(GregorianCalendar.HOUR_OF_DAY), cal.get(GregorianCalendar.MINUTE),
                cal.get(GregorianCalendar.SECOND));
        return result(request(ip, "setsystemtime", "time", time));
    }

    public static LuDeviceAttributeModel getDeviceAttr(String ip) {
        LuDeviceAttributeModel model = new LuDeviceAttributeModel();
        // A missing softversion leaves firmwareVersion at "".
        String version = value(request(ip, "getdeviceattr"), "softversion");
        if (version != null) {
            model.firmwareVersion = version;
        }
        return model;
    }

    public static LuSDInfoModel getSdState(String ip) {
        String reply = request(ip, "getsdstate");
        String total = value(reply, "sdtotalspace");
        String free = value(reply, "sdfreespace");
        // A missing total or free reads as 0, shown as "0M".
        return new LuSDInfoModel(total == null ? 0 : Integer.parseInt(total), free == null ? 0 : Integer.parseInt(free));
    }

    public static LuSDInfoModel formatSDCard(String ip) {
        // Allows a 15 s read for this reply instead of 5; any nonzero result gives null, and
        // success re-reads the SD state.
        if (result(request(ip, 15, "formatsdcard")) != 0) {
            return null;
        }
        return getSdState(ip);
    }

    public static boolean getWDRState(String ip) {
        // Read from the NORM_REC work mode; anything but "ON", failure included, gives false.
        return "ON".equals(getParameter(ip, "NORM_REC", "WDR"));
    }

    public static String getCommCapability(String ip, String type) {
        return value(request(ip, "getcommcapability", "type", type), "capability");
    }

    public static String getCommParameter(String ip, String type) {
        return value(request(ip, "getcommparameter", "type", type), "value");
    }

    public static int setCommParameter(String ip, String type, String value) {
        return result(request(ip, "setcommparameter", "type", type, "value", value));
    }

    public static String getCapability(String ip, String workMode, String type) {
        return value(request(ip, "getcapability", "workmode", workMode, "type", type), "capability");
    }

    public static String getParameter(String ip, String workMode, String type) {
        return value(request(ip, "getparameter", "workmode", workMode, "type", type), "value");
    }

    public static int setParameter(String ip, String workMode, String type, String value) {
        return result(request(ip, "setparameter", "workmode", workMode, "type", type, "value", value));
    }

    public static int restoreFactorySettings(String ip) {
        return result(request(ip, "restorefactorysettings"));
    }

    public static int getFileCountForDir(String ip, String dir) {
        String count = value(request(ip, "getfilecountfordir", "dir", dir), "count");
        // -1 when no count came back.
        return count == null ? -1 : Integer.parseInt(count);
    }

    /**
     * end is exclusive. One var path="..."; line per file, in the camera's order.
     */
    public static List<String> getFileList(String ip, String dir, String start, String end) {
        // A failed request and an empty directory both give an empty list.
        List<String> list = new ArrayList<String>();
        String reply = request(ip, "getfilelist", "dir", dir, "start", start, "end", end);
        if (reply != null) {
            // Parsed line by line: parsing the whole reply would keep only the last path, since
            // later keys win.
            for (String line : reply.split("\n")) {
                Map<String, String> map = parse(line);
                if (map.containsKey("path")) {
                    list.add(map.get("path"));
                }
            }
        }
        return list;
    }

    public static int deleteFile(String ip, String path) {
        return result(request(ip, "deletefile", "name", path));
    }

    /**
     * Always puts "path" (the requested one when the camera names none); 0 only when size and
     * create came back too.
     */
    public static int getFileAttribute(String ip, String path, Map<String, String> outAttr) {
        Map<String, String> map = parse(request(ip, "getfileattribute", "name", path));
        // Put before putAll so a path named by the camera replaces the requested one.
        outAttr.put("path", path);
        outAttr.putAll(map);
        return map.containsKey("size") && map.containsKey("create") ? 0 : -1;
    }

    public static String getDownloadUrlFromFileName(String path) {
        return "http://" + host(null) + "/" + (path.startsWith("/") ? path.substring(1) : path);
    }

    public static String getThumbUrlFromFileName(String path) {
        String url = getDownloadUrlFromFileName(path);
        // Replaces the text after the last dot: ".../a.MP4" becomes ".../a.jpg".
        return url.substring(0, url.lastIndexOf('.')) + ".jpg";
    }

    private static String request(String ip, String cgi, String... params) {
        return request(ip, 0, cgi, params);
    }

    /**
     * params are name, value pairs. A readSeconds of 0 keeps the 5 second read timeout. Returns
     * the body, or null when the request fails or the status is not 200.
     */
    private static String request(String ip, int readSeconds, String cgi, String... params) {
        try {
            StringBuilder url = new StringBuilder("http://" + host(ip) + "/cgi-bin/hisnet/" + cgi + ".cgi");
            // Pairs only: a trailing name without a value is dropped. Values are URL-encoded,
            // names are not.
            for (int i = 0; i + 1 < params.length; i += 2) {
                // The first pair opens with "?-", the rest with "&-", as the CGI expects.
                url.append(i == 0 ? "?-" : "&-").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
            LuLog.d(TAG, "will send request to url " + url);
            // newBuilder keeps the base client's pool and dispatcher and changes only the read
            // timeout.
            OkHttpClient c = readSeconds > 0 ? client.newBuilder().readTimeout(readSeconds, TimeUnit.SECONDS).build() : client;
            Response response = c.newCall(new Request.Builder().url(url.toString()).get().build()).execute();
            try {
                // The body is read inside try so the response is closed on every path; any status
                // but 200 gives null.
                return response.code() == 200 ? response.body().string() : null;
            } finally {
                response.close();
            }
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the lines var key="value"; into a map, the last one of a key winning. A null reply
     * gives an empty map.
     */
    private static Map<String, String> parse(String reply) {
        Map<String, String> map = new HashMap<String, String>();
        if (reply != null) {
            for (String line : reply.split("\n")) {
                line = line.trim();
                // eq > 4 makes sure a key follows "var "; e.g. var result="0"; gives result -> 0.
                int eq = line.indexOf("=\"");
                // Lines without the "var " start or the "; end are skipped.
                if (line.startsWith("var ") && eq > 4 && line.endsWith("\";")) {
                    map.put(line.substring(4, eq).trim(), line.substring(eq + 2, line.length() - 2));
                }
            }
        }
        return map;
    }

    private static String value(String reply, String key) {
        return parse(reply).get(key);
    }

    private static int result(String reply) {
        String result = value(reply, "result");
        try {
            // A non-numeric result counts as a failure, -1.
            return result == null ? -1 : Integer.parseInt(result);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
