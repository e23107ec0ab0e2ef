package com.garretro.roadgid.standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.imageio.ImageIO;

/**
 * Stand-in for a Jieli dash cam: the device side of the Jieli SDK stand-in (stubs/com/jieli). On its address:
 * <ul>
 * <li>port 3333, control: one JSON object per line each way, {"operation":"GET"|"PUT"|"NOTIFY","topic":T,"params":{}}.
 * A GET is answered with a GET of the topic's state; a PUT changes the state and is answered, to every app, with a
 * NOTIFY of the topic's new state. APP_ACCESS is answered with the keep-alive interval and the state topics, and last
 * with the firmware version (CTP_CMD_GETDVER), which completes the app's connect.</li>
 * <li>ports 2224/2225, the front/rear live stream while it is open (OPEN_RT_STREAM, CLOSE_RT_STREAM): H.264 access
 * units in Annex-B form (a key frame, SPS+PPS+IDR, once a second; the picture data is the frame number), each sent as
 * int 3, long sequence, long timestamp, int length, bytes.</li>
 * <li>port 2226, the covers asked for (MULTI_COVER_FIGURE, THUMBNAILS): UTF path, int width, int height, int length,
 * bytes (the JPEG for an .AVI, else its pixels, 4 bytes each: A, R, G, B), then it closes.</li>
 * <li>port 8080, HTTP: the file lists that FORWARD/BEHIND_MEDIA_FILES_LIST name (JSON "file_list" of f path, t time,
 * s size, y attr: 1 normal, 0 locked), the recordings by path, and mnt/spiflash/res/dev_desc.txt.</li>
 * </ul>
 * A topic's settings are kept in {@link #settings} as TOPIC/key. A recording's path is NAME, or locked/NAME, so that the
 * app's URL (http://ADDRESS:8080/ + path) reaches it.
 */
public class JieliCamera extends StandInCamera {
    private final Map<String, String> defaults = new HashMap<String, String>();
    private final List<ServerSocket> servers = new ArrayList<ServerSocket>();
    private final List<Socket> apps = new CopyOnWriteArrayList<Socket>();
    private final List<List<Socket>> streams = new ArrayList<List<Socket>>();
    private final AtomicReferenceArray<Object> streaming = new AtomicReferenceArray<Object>(2);   // the open streams' runs
    private final List<String> covers = new CopyOnWriteArrayList<String>();

    public JieliCamera(File folder) {
        super(folder);
        String[] state = {"CTP_CMD_GETDVER/ver", "ROADGIDJ1_V1.0.3", "AP_SSID_INFO/ssid", "Roadgid J1", "AP_SSID_INFO/pwd", "12345678",
                "KEEP_ALIVE_INTERVAL/timeout", "10000", "PULL_VIDEO_STATUS/status", "1", "BAT_STATUS/level", "1",
                "CTP_CMD_VIDEO_SIZE/1080p", "1", "CTP_CMD_VIDEO_SIZE/720p", "1", "CTP_CMD_VIDEO_SIZE/480p", "0",
                "VIDEO_PARAM/w", "1920", "VIDEO_PARAM/h", "1080", "VIDEO_LOOP/cyc", "3", "VIDEO_DATE/dat", "1", "VIDEO_MIC/mic", "1",
                "GRA_SEN/gra", "2", "PHOTO_QUALITY/qua", "2"};
        for (int i = 0; i < state.length; i += 2) {
            defaults.put(state[i], state[i + 1]);
        }
        settings.putAll(defaults);
        streams.add(new CopyOnWriteArrayList<Socket>());
        streams.add(new CopyOnWriteArrayList<Socket>());
    }

    @Override
    protected int httpPort() {
        return 8080;
    }

    @Override
    public void start(String address) throws IOException {
        super.start(address);
        listen(address, 3333, s -> {
            apps.add(s);
            try (BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"))) {
                String line;
                while ((line = in.readLine()) != null) {
                    JSONObject cmd = new JSONObject(line);
                    command(s, cmd.getString("operation"), cmd.getString("topic"), cmd.getJSONObject("params"));
                }
            } finally {
                apps.remove(s);
            }
        });
        for (int cam = 0; cam < 2; cam++) {
            final List<Socket> list = streams.get(cam);
            listen(address, 2224 + cam, list::add);
        }
        listen(address, 2226, s -> {
            try (DataOutputStream out = new DataOutputStream(s.getOutputStream())) {
                for (String path : covers) {
                    covers.remove(path);
                    cover(out, path);
                }
            }
        });
    }

    @Override
    public void stop() {
        super.stop();
        streaming.set(0, null);
        streaming.set(1, null);
        List<java.io.Closeable> all = new ArrayList<java.io.Closeable>(servers);
        all.addAll(apps);
        all.addAll(streams.get(0));
        all.addAll(streams.get(1));
        for (java.io.Closeable c : all) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        servers.clear();
        streams.get(0).clear();
        streams.get(1).clear();
    }

    private interface Handler {
        void handle(Socket s) throws Exception;
    }

    private void listen(String address, int port, Handler handler) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName(address), port));
        servers.add(server);
        daemon("standin-jieli-" + port, () -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    daemon("standin-jieli-" + port, () -> {
                        try {
                            handler.handle(s);
                        } catch (Exception e) {
                            // the app went away
                        }
                    });
                } catch (IOException e) {
                    // closed
                }
            }
        });
    }

    private static void daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private void command(Socket app, String operation, String topic, JSONObject params) throws Exception {
        if (operation.equals("GET")) {
            send(app, "GET", topic, state(topic));
            return;
        }
        String path = params.optString("path");
        switch (topic) {
            case "APP_ACCESS":
                for (String t : new String[]{"KEEP_ALIVE_INTERVAL", "AP_SSID_INFO", "PULL_VIDEO_STATUS", "CTP_CMD_VIDEO_SIZE", "TF_CAP", "VIDEO_CTRL", "CTP_CMD_GETDVER"}) {
                    send(app, "NOTIFY", t, state(t));
                }
                return;
            case "CTP_KEEP_ALIVE":
                send(app, "NOTIFY", topic, state(topic));
                return;
            case "VIDEO_CTRL":
                setRecording("1".equals(params.optString("status")));
                return;
            case "OPEN_RT_STREAM":
                openStream(Integer.parseInt(params.getString("cam")), Integer.parseInt(params.getString("fps")));
                break;
            case "CLOSE_RT_STREAM":
                streaming.set(Integer.parseInt(params.getString("cam")), null);
                break;
            case "MULTI_COVER_FIGURE":
            case "THUMBNAILS":
                covers.add(path);
                notifyApps(topic, new JSONObject().put("status", recording(path) != null ? "0" : "1"));
                return;
            case "FILES_DELETE":
                notifyApps(topic, new JSONObject().put("status", delete(recording(path)) ? "0" : "1").put("path", path));
                return;
            case "FORWARD_MEDIA_FILES_LIST":
            case "BEHIND_MEDIA_FILES_LIST":
                notifyApps(topic, new JSONObject().put("path", "DCIM/" + topic.toLowerCase() + ".txt"));
                return;
            case "FORMAT":
                for (int i = 0; i < 2; i++) for (File f : recordings(i == 1, null)) delete(f);
                notifyApps(topic, new JSONObject().put("status", "0"));
                return;
            case "FACTORY_RESET":
                settings.putAll(defaults);
                break;
            default:
                for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    settings.put(topic + "/" + key, params.getString(key));
                }
        }
        notifyApps(topic, state(topic));
    }

    /** The topic's state as its params. */
    private JSONObject state(String topic) throws Exception {
        JSONObject params = new JSONObject();
        if (topic.equals("VIDEO_CTRL")) {
            params.put("status", recording ? "1" : "0");
        } else if (topic.equals("TF_CAP")) {
            params.put("left", String.valueOf(freeBytes() >> 20)).put("total", String.valueOf(SD_TOTAL_BYTES >> 20));
        }
        for (Map.Entry<String, String> e : settings.entrySet()) {
            if (e.getKey().startsWith(topic + "/")) {
                params.put(e.getKey().substring(topic.length() + 1), e.getValue());
            }
        }
        return params;
    }

    private static void send(Socket app, String operation, String topic, JSONObject params) throws Exception {
        String line = new JSONObject().put("operation", operation).put("topic", topic).put("params", params) + "\n";
        synchronized (app) {
            OutputStream out = app.getOutputStream();
            out.write(line.getBytes("UTF-8"));
            out.flush();
        }
    }

    /** Tells every connected app, as the camera does when its state changes. */
    public void notifyApps(String topic, JSONObject params) {
        for (Socket app : apps) {
            try {
                send(app, "NOTIFY", topic, params);
            } catch (Exception e) {
                apps.remove(app);
            }
        }
    }

    @Override
    public void setRecording(boolean on) {
        super.setRecording(on);
        try {
            notifyApps("VIDEO_CTRL", state("VIDEO_CTRL"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openStream(final int cam, final int fps) {
        final Object run = new Object();
        if (!streaming.compareAndSet(cam, null, run)) {
            return;
        }
        daemon("standin-jieli-stream-" + cam, () -> {
            for (long seq = 0; streaming.get(cam) == run; seq++) {
                byte[] picture = ByteBuffer.allocate(4).putInt((int) seq).array();
                byte[] frame = seq % fps == 0
                        ? concat(new byte[]{0, 0, 0, 1, 0x67, 0x42, 0, 0x1f}, new byte[]{0, 0, 0, 1, 0x68, (byte) 0xce, 0x3c, (byte) 0x80},
                        new byte[]{0, 0, 0, 1, 0x65}, picture)
                        : concat(new byte[]{0, 0, 0, 1, 0x41}, picture);
                for (Socket s : streams.get(cam)) {
                    try {
                        DataOutputStream out = new DataOutputStream(s.getOutputStream());
                        out.writeInt(3);
                        out.writeLong(seq);
                        out.writeLong(System.currentTimeMillis());
                        out.writeInt(frame.length);
                        out.write(frame);
                        out.flush();
                    } catch (IOException e) {
                        streams.get(cam).remove(s);
                    }
                }
                try {
                    Thread.sleep(1000 / fps);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
    }

    private static byte[] concat(byte[]... parts) {
        ByteBuffer b = ByteBuffer.allocate(java.util.Arrays.stream(parts).mapToInt(p -> p.length).sum());
        for (byte[] p : parts) b.put(p);
        return b.array();
    }

    private void cover(DataOutputStream out, String path) throws IOException {
        File rec = recording(path);
        if (rec == null) {
            return;
        }
        byte[] jpg = Files.readAllBytes(thumbnail(rec).toPath());
        BufferedImage image = ImageIO.read(thumbnail(rec));
        byte[] data = jpg;
        if (!rec.getName().toUpperCase().endsWith(".AVI")) {
            ByteBuffer argb = ByteBuffer.allocate(image.getWidth() * image.getHeight() * 4);
            for (int y = 0; y < image.getHeight(); y++) for (int x = 0; x < image.getWidth(); x++) argb.putInt(image.getRGB(x, y));
            data = argb.array();
        }
        out.writeUTF(path);
        out.writeInt(image.getWidth());
        out.writeInt(image.getHeight());
        out.writeInt(data.length);
        out.write(data);
    }

    /** The recording at a device path (NAME or locked/NAME; leading slashes are dropped), or null. */
    private File recording(String path) {
        String p = path.replaceFirst("^/+", "");
        return p.startsWith("locked/") ? recording(true, p.substring(7)) : p.contains("/") ? null : recording(false, p);
    }

    @Override
    protected void serve(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        String p = path.replaceFirst("^/+", "");
        if (p.equals("mnt/spiflash/res/dev_desc.txt")) {
            try {
                send(exchange, 200, "application/json", new JSONObject().put("firmware_version", settings.get("CTP_CMD_GETDVER/ver"))
                        .put("rear_camera", settings.get("PULL_VIDEO_STATUS/status")).toString());
            } catch (Exception e) {
                throw new IOException(e);
            }
        } else if (p.startsWith("DCIM/") && p.endsWith("_media_files_list.txt")) {
            send(exchange, 200, "application/json", fileList(p.startsWith("DCIM/behind")));
        } else {
            sendFile(exchange, recording(p));
        }
    }

    private String fileList(boolean rear) {
        SimpleDateFormat time = new SimpleDateFormat("yyyyMMddHHmmss");
        JSONArray list = new JSONArray();
        try {
            for (int locked = 0; locked < 2; locked++) {
                for (File f : recordings(locked == 1, rear)) {
                    list.put(new JSONObject().put("f", (locked == 1 ? "locked/" : "") + f.getName()).put("t", time.format(f.lastModified()))
                            .put("s", String.valueOf(f.length())).put("y", locked == 1 ? "0" : "1"));
                }
            }
            return new JSONObject().put("file_list", list).toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
