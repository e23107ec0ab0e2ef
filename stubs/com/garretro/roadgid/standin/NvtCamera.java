package com.garretro.roadgid.standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for a Novatek (nvt) dash cam: HTTP commands GET /?custom=1&cmd=N[&par=P|&str=S] answered
 * with &lt;Function&gt;&lt;Cmd&gt;N&lt;/Cmd&gt;&lt;Status&gt;S&lt;/Status&gt;...&lt;/Function&gt;, the
 * recordings at /CARDV/MOVIE/NAME (locked ones at /CARDV/MOVIE/RO/NAME, thumbnail with
 * ?custom=1&cmd=4001), and the notification socket on port 3333 that carries one XML document per
 * event. A command with par or str is a setting: it is kept under its cmd and listed by cmd 3014.
 * Format (3010) deletes the recordings, reset (3011) brings back the settings it started with.
 */
public class NvtCamera extends StandInCamera {
    private ServerSocket notifySocket;
    private final List<Socket> listeners = new CopyOnWriteArrayList<Socket>();
    private final Map<String, String> defaults = new HashMap<String, String>();

    public NvtCamera(File folder) {
        super(folder);
        settings.put("3012", "ROADGIDB3_V1.0.2");          // firmware version
        settings.put("3029", "Roadgid Blick 3");           // SSID
        settings.put("2002", "0");                         // movie size
        settings.put("2003", "1");                         // loop recording
        settings.put("2004", "0");                         // WDR
        settings.put("2006", "0");                         // motion detection
        settings.put("2007", "1");                         // microphone
        settings.put("2011", "2");                         // G-sensor
        settings.put("3019", "0");                         // battery level, 0 full .. 5
        settings.put("3028", "0");                         // live view of the front (0) or rear (1) camera
        settings.put("1002", "3");                         // photo size
        settings.put("2008", "1");                         // date stamp
        defaults.putAll(settings);
    }

    @Override
    public void start(String address) throws IOException {
        super.start(address);
        notifySocket = new ServerSocket();
        notifySocket.setReuseAddress(true);
        notifySocket.bind(new InetSocketAddress(InetAddress.getByName(address), 3333));
        Thread t = new Thread(() -> {
            while (!notifySocket.isClosed()) {
                try {
                    listeners.add(notifySocket.accept());
                } catch (IOException e) {
                    // closed
                }
            }
        }, "standin-nvt-notify");
        t.setDaemon(true);
        t.start();
    }

    @Override
    public void stop() {
        super.stop();
        try {
            notifySocket.close();
            for (Socket s : listeners) s.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Sends an event with that status (3020) to every connected app; returns how many got it. */
    public int notifyStatus(int status) {
        int sent = 0;
        for (Socket s : listeners) {
            try {
                OutputStream out = s.getOutputStream();
                out.write(xml(3020, status, "").getBytes("UTF-8"));
                out.flush();
                sent++;
            } catch (IOException e) {
                listeners.remove(s);
            }
        }
        return sent;
    }

    private static String xml(int cmd, int status, String more) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function>\n<Cmd>" + cmd + "</Cmd>\n<Status>" + status + "</Status>\n" + more + "</Function>\n";
    }

    @Override
    protected void serve(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        if (!"/".equals(path)) {
            boolean locked = path.startsWith("/CARDV/MOVIE/RO/");
            File file = path.startsWith("/CARDV/MOVIE/") ? recording(locked, path) : null;
            sendFile(exchange, file != null && query.containsKey("cmd") ? thumbnail(file) : file);
            return;
        }
        String cmd = query.get("cmd");
        int c = cmd == null ? 0 : Integer.parseInt(cmd);
        String value = query.containsKey("par") ? query.get("par") : query.get("str");
        String more = "";
        int status = 0;
        switch (c) {
            case 2001:
                setRecording("1".equals(value));
                break;
            case 3012:
                more = "<String>" + settings.get("3012") + "</String>\n";
                break;
            case 3029:
                more = "<SSID>" + settings.get("3029") + "</SSID>\n";
                break;
            case 3014:
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<String, String> e : settings.entrySet()) {
                    if (e.getValue().matches("-?\\d+")) {
                        sb.append("<Cmd>").append(e.getKey()).append("</Cmd>\n<Status>").append(e.getValue()).append("</Status>\n");
                    }
                }
                send(exchange, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function>\n" + sb + "</Function>\n");
                return;
            case 3015:
                send(exchange, 200, "text/xml", fileList());
                return;
            case 3017:
                more = "<Value>" + freeBytes() + "</Value>\n";
                break;
            case 8106:
                more = "<Value>" + SD_TOTAL_BYTES + "</Value>\n";
                break;
            case 4003:
                boolean locked = value.startsWith("A:\\CARDV\\MOVIE\\RO\\");
                status = delete(recording(locked, value.replace('\\', '/'))) ? 0 : -1;
                break;
            case 8113:
                break;
            case 3010:
                for (int i = 0; i < 2; i++) for (File f : recordings(i == 1, null)) delete(f);
                break;
            case 3011:
                settings.putAll(defaults);
                break;
            case 8105:   // 2 while recording
                more = "<Value>" + (recording ? 2 : 0) + "</Value>\n";
                break;
            case 2016:
                more = "<Value>" + recordMillis() / 1000 + "</Value>\n";
                break;
            case 2019:
                String host = http.getAddress().getAddress().getHostAddress();
                more = "<MovieLiveViewLink>rtsp://" + host + "/xxx.mov</MovieLiveViewLink>\n<PhotoLiveViewLink>http://" + host + ":8192</PhotoLiveViewLink>\n";
                break;
            case 8104:   // loop length in seconds: setting 2003 is 1, 2 or 3 minutes
                more = "<Value>" + (Integer.parseInt(settings.get("2003")) + 1) * 60 + "</Value>\n";
                break;
            case 3019:
                more = "<Value>" + settings.get(cmd) + "</Value>\n";
                break;
            case 3028:   // a switch, answered as the other changes are: Status 0 alone
                settings.put("3028", "0".equals(settings.get("3028")) ? "1" : "0");
                break;
            default:
                if (value == null) {
                    status = -256;   // an unknown query
                } else {
                    settings.put(cmd, value);
                }
        }
        send(exchange, 200, "text/xml", xml(c, status, more));
    }

    private String fileList() {
        SimpleDateFormat time = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<LIST>\n<ALLFile>\n");
        for (int locked = 0; locked < 2; locked++) {
            for (File f : recordings(locked == 1, null)) {
                sb.append("<File>\n<NAME>").append(f.getName()).append("</NAME>\n<FPATH>A:\\CARDV\\MOVIE\\").append(locked == 1 ? "RO\\" : "")
                        .append(f.getName()).append("</FPATH>\n<SIZE>").append(f.length()).append("</SIZE>\n<TIMECODE>")
                        .append(f.lastModified() / 1000).append("</TIMECODE>\n<TIME>").append(time.format(f.lastModified()))
                        .append("</TIME>\n<ATTR>").append(locked == 1 ? 33 : 32).append("</ATTR>\n</File>\n");
            }
        }
        return sb.append("</ALLFile>\n</LIST>\n").toString();
    }
}
