package com.garretro.roadgid.standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for an MStar dash cam: GET /cgi-bin/Config.cgi?action=A&property=P[&value=V] answered
 * with text lines (a status line, "OK" on success, then PROPERTY=VALUE lines), the listings
 * action=dir|reardir as XML &lt;file&gt; entries, the recordings at /SD/Normal|Event/F|R/NAME and
 * their thumbnails at /thumb/Normal|Event/F|R/NAME. "set X=V" is kept as Camera.Menu.X and read back
 * by "get Camera.Menu.X"; "set SD0=format" deletes the recordings, "set FactoryReset=Camera" brings
 * back the settings it started with.
 */
public class MstarCamera extends StandInCamera {
    private final Map<String, String> defaults = new HashMap<String, String>();

    public MstarCamera(File folder) {
        super(folder);
        settings.put("Camera.Menu.FWversion", "V2.1.0");
        settings.put("Camera.GetIdentify", "ROADGIDM1");
        settings.put("Camera.WIFISSID", "Roadgid M1");
        settings.put("Camera.Menu.VideoClipTime", "3MIN");
        settings.put("Camera.Menu.GSensor", "Middle");
        settings.put("Camera.Menu.HDR", "OFF");
        settings.put("Camera.Menu.MTD", "OFF");
        settings.put("Camera.Menu.SoundRecord", "ON");
        settings.put("Camera.Preview.Source.1.Camid", "front");
        settings.put("Camera.Preview.RTSP.av", "1");
        settings.put("Camera.Battery.Level", "0");
        defaults.putAll(settings);
    }

    @Override
    protected void serve(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        if (path.startsWith("/SD/") || path.startsWith("/thumb/")) {
            String[] parts = path.split("/");   // "", SD|thumb, Normal|Event, F|R, NAME
            File file = parts.length == 5 ? recording("Event".equals(parts[2]), parts[4]) : null;
            sendFile(exchange, file != null && "thumb".equals(parts[1]) ? thumbnail(file) : file);
            return;
        }
        String action = query.get("action");
        String property = query.get("property");
        String value = query.get("value");
        if (!path.equals("/cgi-bin/Config.cgi") || action == null || property == null) {
            send(exchange, 404, "text/plain", "not found");
            return;
        }
        String reply = null;
        if (action.equals("get")) {
            String v = property.equals("Camera.Record.Total") ? String.valueOf(recordMillis())
                    : property.equals("Camera.SDTotalSpace") ? String.valueOf(SD_TOTAL_BYTES >> 20)
                    : property.equals("Camera.SDFreeSpace") ? String.valueOf(freeBytes() >> 20) : settings.get(property);
            reply = v == null ? null : property + "=" + v + "\n";
        } else if (action.equals("set") && value != null) {
            if (property.equals("Video") && value.equals("record")) {
                setRecording(!recording);
            } else if (property.equals("SD0") && value.equals("format")) {
                for (int i = 0; i < 2; i++) for (File f : recordings(i == 1, null)) delete(f);
            } else if (property.equals("FactoryReset") && value.equals("Camera")) {
                settings.putAll(defaults);
            } else {
                settings.put("Camera.Menu." + property, value);
            }
            reply = "";
        } else if (action.equals("setcamid") && value != null) {
            settings.put(property, value);
            reply = "";
        } else if (action.equals("del")) {
            String[] parts = property.split("\\$");   // "", SD, Normal|Event, F|R, NAME
            reply = parts.length == 5 && delete(recording("Event".equals(parts[2]), parts[4])) ? "" : null;
        } else if (action.equals("dir") || action.equals("reardir")) {
            send(exchange, 200, "text/xml", fileList(property, action.equals("reardir"), Integer.parseInt(query.get("from")), Integer.parseInt(query.get("count"))));
            return;
        }
        send(exchange, 200, "text/plain", reply == null ? "703\n?\n" : "0\nOK\n" + reply);
    }

    private String fileList(String kind, boolean rear, int from, int count) {
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<File> files = kind.equals("Parking") ? java.util.Collections.<File>emptyList() : recordings(kind.equals("Event"), rear);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DCIM>\n");
        for (int i = from; i < files.size() && i < from + count; i++) {
            File f = files.get(i);
            sb.append("<file>\n<name>/SD/").append(kind).append(rear ? "/R/" : "/F/").append(f.getName()).append("</name>\n<format>mp4</format>\n<size>")
                    .append(f.length()).append("</size>\n<attr>RW</attr>\n<time>").append(time.format(f.lastModified())).append("</time>\n</file>\n");
        }
        return sb.append("</DCIM>\n").toString();
    }
}
