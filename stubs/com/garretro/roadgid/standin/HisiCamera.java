package com.garretro.roadgid.standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for a HiSilicon (hisi) dash cam, in the wire format LuHisiDataCenter documents:
 * GET /cgi-bin/hisnet/CGI.cgi?-NAME=VALUE answered with lines var KEY="VALUE"; and the recordings
 * at /sd/front_norm|back_norm|front_emr|back_emr/NAME (thumbnails with .jpg). Parameters are kept
 * under WORKMODE/TYPE (common ones under COMM/TYPE), their allowed values under the same key with
 * "/capability". Record-state changes are pushed as JSON events to port 9002 of every registered
 * client address.
 */
public class HisiCamera extends StandInCamera {
    private static final String[] DIRS = {"front_norm", "back_norm", "front_emr", "back_emr"};
    public final Set<InetAddress> clients = new CopyOnWriteArraySet<InetAddress>();

    public HisiCamera(File folder) {
        super(folder);
        settings.put("softversion", "ROADGIDH1_V3.0.1");
        settings.put("camid", "0");
        settings.put("battery", "80");
        settings.put("charge", "0");
        settings.put("COMM/GSR_SENSITIVITY", "MIDDLE");
        settings.put("COMM/GSR_SENSITIVITY/capability", "OFF,LOW,MIDDLE,HIGH");
        settings.put("NORM_REC/Rec_Split_Time", "3");
        settings.put("NORM_REC/Rec_Split_Time/capability", "1,3,5");
        settings.put("NORM_REC/WDR", "OFF");
        settings.put("NORM_REC/WDR/capability", "ON,OFF");
    }

    @Override
    protected void serve(HttpExchange exchange, String path, Map<String, String> q) throws IOException {
        if (path.startsWith("/sd/")) {
            String name = path.substring(path.lastIndexOf('/') + 1);
            File file = file(path.substring(1));
            sendFile(exchange, file != null && name.endsWith(".jpg") ? thumbnail(file) : file);
            return;
        }
        if (!path.startsWith("/cgi-bin/hisnet/") || !path.endsWith(".cgi")) {
            send(exchange, 404, "text/plain", "not found");
            return;
        }
        String cgi = path.substring("/cgi-bin/hisnet/".length(), path.length() - 4);
        String key = (q.containsKey("-workmode") ? q.get("-workmode") : "COMM") + "/" + q.get("-type");
        StringBuilder r = new StringBuilder();
        int result = 0;
        switch (cgi) {
            case "registerclient": clients.add(exchange.getRemoteAddress().getAddress()); break;
            case "unregisterclient": clients.remove(exchange.getRemoteAddress().getAddress()); break;
            case "getrecordstate": var(r, "recording", recording ? "1" : "0"); break;
            case "startrecord":
                setRecording("1".equals(q.get("-start")));
                push(recording ? "STATEMNG_START" : "STATEMNG_STOP", "0", "NORM_REC");
                break;
            case "getpreviewcamid": var(r, "camid", settings.get("camid")); break;
            case "getcamchnl": var(r, "chnl", q.get("-camid")); break;
            case "voswitch": settings.put("camid", "0".equals(settings.get("camid")) ? "1" : "0"); break;
            case "getbatteryinfo": var(r, "capacity", settings.get("battery")); var(r, "charge", settings.get("charge")); break;
            case "setsystemtime": settings.put("time", q.get("-time")); break;
            case "getdeviceattr": var(r, "softversion", settings.get("softversion")); break;
            case "getsdstate": var(r, "sdtotalspace", String.valueOf(SD_TOTAL_BYTES >> 20)); var(r, "sdfreespace", String.valueOf(freeBytes() >> 20)); break;
            case "formatsdcard":
                for (int i = 0; i < 2; i++) for (File f : recordings(i == 1, null)) delete(f);
                break;
            case "getparameter": case "getcommparameter": var(r, "value", settings.get(key)); break;
            case "getcapability": case "getcommcapability": var(r, "capability", settings.get(key + "/capability")); break;
            case "setparameter": case "setcommparameter":
                String allowed = settings.get(key + "/capability");
                result = allowed != null && Arrays.asList(allowed.split(",")).contains(q.get("-value")) ? 0 : -1;
                if (result == 0) settings.put(key, q.get("-value"));
                break;
            case "restorefactorysettings":
                settings.put("NORM_REC/WDR", "OFF");
                settings.put("COMM/GSR_SENSITIVITY", "MIDDLE");
                settings.put("NORM_REC/Rec_Split_Time", "3");
                break;
            case "getfilecountfordir": var(r, "count", String.valueOf(files(q.get("-dir")).size())); break;
            case "getfilelist":
                List<File> files = files(q.get("-dir"));
                for (int i = Integer.parseInt(q.get("-start")); i < Math.min(files.size(), Integer.parseInt(q.get("-end"))); i++) {
                    var(r, "path", "sd/" + q.get("-dir") + "/" + files.get(i).getName());
                }
                break;
            case "deletefile":
                File f = file(q.get("-name"));
                result = f == null ? -1 : q.get("-name").contains("_emr/") ? -4 : delete(f) ? 0 : -1;
                break;
            case "getfileattribute":
                File a = file(q.get("-name"));
                if (a == null) { result = -1; break; }
                var(r, "path", q.get("-name"));
                var(r, "size", String.valueOf(a.length()));
                var(r, "create", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(a.lastModified()));
                break;
            default:
                send(exchange, 404, "text/plain", "not found");
                return;
        }
        var(r, "result", String.valueOf(result));
        send(exchange, 200, "text/plain", r.toString());
    }

    private static void var(StringBuilder r, String key, String value) {
        r.append("var ").append(key).append("=\"").append(value == null ? "" : value).append("\";\n");
    }

    private List<File> files(String dir) {
        int i = Arrays.asList(DIRS).indexOf(dir);
        return i < 0 ? new java.util.ArrayList<File>() : recordings(i >= 2, i % 2 == 1);
    }

    /** The recording behind a device path sd/DIR/NAME (or its thumbnail's path), or null. */
    private File file(String path) {
        String[] parts = path == null ? new String[0] : path.split("/");
        if (parts.length == 3 && Arrays.asList(DIRS).contains(parts[1])) {
            for (File f : files(parts[1])) {
                if (f.getName().equals(parts[2]) || thumbnail(f).getName().equals(parts[2])) return f;
            }
        }
        return null;
    }

    /** Sends {"eventid":..,"arg1":..,"arg2":..} to port 9002 of each registered client. */
    public void push(String eventid, String arg1, String arg2) {
        String json = "{\"eventid\":\"" + eventid + "\",\"arg1\":\"" + arg1 + "\",\"arg2\":\"" + arg2 + "\"}";
        for (InetAddress client : clients) {
            try (Socket s = new Socket(client, 9002)) {
                OutputStream out = s.getOutputStream();
                out.write(json.getBytes("UTF-8"));
                out.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
