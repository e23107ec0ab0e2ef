package com.garretro.roadgid.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stand-in for a Wi-Fi dash cam (a device, not to be had here): the shared part of the per-family
 * stand-ins NvtCamera, MstarCamera, HisiCamera and JieliCamera. It serves HTTP on port 80 (jieli:
 * 8080) of the address it is started on (a loopback address in tests and in the start example).
 *
 * Its SD card is a folder it is given: recordings (*.MP4, *.MOV, ...) lie in the folder, locked
 * (event) recordings in its subfolder "locked". A name whose base ends in "R"
 * (2024_0501_101500_001R.MP4, named YYYY_MMDD_HHMMSS_NNN as the camera names them) was recorded by the rear camera. BASE.jpg beside a recording is its
 * thumbnail. Lists, downloads, thumbnails and deletes work on the folder itself; the settings it
 * is sent are kept in {@link #settings}, so every reply comes from this state.
 */
public abstract class StandInCamera {
    public static final long SD_TOTAL_BYTES = 8L << 30;

    public final File folder;
    public final Map<String, String> settings = new ConcurrentHashMap<String, String>();
    public volatile boolean recording;
    public volatile long recordStart;
    protected HttpServer http;

    protected StandInCamera(File folder) {
        this.folder = folder;
    }

    public void start(String address) throws IOException {
        http = HttpServer.create(new InetSocketAddress(address, httpPort()), 0);
        http.createContext("/", exchange -> {
            try {
                serve(exchange, exchange.getRequestURI().getPath(), query(exchange.getRequestURI().getRawQuery()));
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", e.toString());
            } finally {
                exchange.close();
            }
        });
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-" + getClass().getSimpleName());
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    protected int httpPort() {
        return 80;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
    }

    /** Answers one HTTP request; path is decoded, query holds the decoded parameters. */
    protected abstract void serve(HttpExchange exchange, String path, Map<String, String> query) throws IOException;

    protected static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                map.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1).replace("+", "%2B"), "UTF-8"));
            }
        }
        return map;
    }

    protected static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        send(exchange, code, type, body.getBytes("UTF-8"));
    }

    protected static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Sends the file, or 404 when it is missing. */
    protected static void sendFile(HttpExchange exchange, File file) throws IOException {
        if (file == null || !file.isFile()) {
            send(exchange, 404, "text/plain", "not found");
        } else {
            send(exchange, 200, file.getName().endsWith(".jpg") ? "image/jpeg" : "video/mp4", Files.readAllBytes(file.toPath()));
        }
    }

    /** The recordings, newest first; rear null means both cameras. */
    public List<File> recordings(boolean locked, Boolean rear) {
        List<File> list = new ArrayList<File>();
        File[] files = (locked ? new File(folder, "locked") : folder).listFiles();
        if (files != null) {
            Arrays.sort(files, (a, b) -> b.getName().compareTo(a.getName()));
            for (File f : files) {
                if (f.isFile() && isVideo(f.getName()) && (rear == null || rear == isRear(f.getName()))) {
                    list.add(f);
                }
            }
        }
        return list;
    }

    /** The recording of that name, or null. */
    public File recording(boolean locked, String name) {
        File f = new File(locked ? new File(folder, "locked") : folder, new File(name).getName());
        return f.isFile() && isVideo(f.getName()) ? f : null;
    }

    public static File thumbnail(File recording) {
        String name = recording.getName();
        return new File(recording.getParentFile(), name.substring(0, name.lastIndexOf('.')) + ".jpg");
    }

    /** Deletes the recording and its thumbnail; false when there is none. */
    public static boolean delete(File recording) {
        if (recording == null || !recording.delete()) {
            return false;
        }
        thumbnail(recording).delete();
        return true;
    }

    public long freeBytes() {
        long used = 0;
        for (File f : recordings(false, null)) used += f.length();
        for (File f : recordings(true, null)) used += f.length();
        return SD_TOTAL_BYTES - used;
    }

    public void setRecording(boolean on) {
        if (on && !recording) {
            recordStart = System.currentTimeMillis();
        }
        recording = on;
    }

    /** Milliseconds since recording started, 0 when it is not recording. */
    public long recordMillis() {
        return recording ? System.currentTimeMillis() - recordStart : 0;
    }

    public static boolean isRear(String name) {
        return name.substring(0, name.lastIndexOf('.')).endsWith("R");
    }

    static boolean isVideo(String name) {
        String n = name.toUpperCase();
        return n.endsWith(".MP4") || n.endsWith(".MOV") || n.endsWith(".AVI") || n.endsWith(".TS");
    }

    /**
     * Makes a folder of sample recordings: front and rear clips, one locked clip, each with a
     * thumbnail, dated by name, each 20 s long with its GPS fixes. Returns the folder.
     */
    public static File makeSamples(File folder) throws IOException {
        new File(folder, "locked").mkdirs();
        String[] names = {"2024_0501_101500_001.MP4", "2024_0501_101500_001R.MP4", "2024_0501_102500_002.MP4", "locked/2024_0501_103000_003.MP4"};
        Color[] colors = {Color.BLUE, Color.GREEN, Color.ORANGE, Color.RED};
        for (int i = 0; i < names.length; i++) {
            File f = new File(folder, names[i]);
            writeVideo(f, 20, 55.75 + i * 0.01, 37.62, (i + 1) * 20000);
            Calendar c = Calendar.getInstance();
            String n = f.getName();
            c.set(Integer.parseInt(n.substring(0, 4)), Integer.parseInt(n.substring(5, 7)) - 1, Integer.parseInt(n.substring(7, 9)),
                    Integer.parseInt(n.substring(10, 12)), Integer.parseInt(n.substring(12, 14)), Integer.parseInt(n.substring(14, 16)));
            f.setLastModified(c.getTimeInMillis());
            BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 160; x++) for (int y = 0; y < 90; y++) image.setRGB(x, y, colors[i].getRGB());
            ImageIO.write(image, "jpg", thumbnail(f));
        }
        return folder;
    }

    /**
     * Writes a recording as the camera does, in the form GPSAnalysis and the players read: an MP4
     * of "ftyp", "moov" holding the movie header "mvhd" (its length) and a "gps " box of one NMEA
     * $GPRMC fix a second (a drive north-east from lat, lng), then "mdat" up to size bytes.
     */
    public static void writeVideo(File f, int seconds, double lat, double lng, int size) throws IOException {
        StringBuilder nmea = new StringBuilder();
        for (int s = 0; s < seconds; s++) {
            double la = lat + s * 0.0002, lo = lng + s * 0.0003;
            String body = String.format(java.util.Locale.US, "GPRMC,%02d%02d%02d.00,A,%02d%07.4f,N,%03d%07.4f,E,25.0,45.0,010524,,,A",
                    10 + s / 3600, s / 60 % 60, s % 60, (int) la, (la % 1) * 60, (int) lo, (lo % 1) * 60);
            int sum = 0;
            for (char c : body.toCharArray()) sum ^= c;
            nmea.append('$').append(body).append(String.format("*%02X\r\n", sum));
        }
        byte[] gps = nmea.toString().getBytes("US-ASCII");
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(Math.max(size, 144 + gps.length + 8));
        b.putInt(20).put("ftypisom".getBytes("US-ASCII")).putInt(0x200).put("isom".getBytes("US-ASCII"));
        b.putInt(8 + 108 + 8 + gps.length).put("moov".getBytes("US-ASCII"));
        int mvhd = b.position();
        b.putInt(108).put("mvhd".getBytes("US-ASCII")).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(seconds * 1000);
        b.position(mvhd + 108);
        b.putInt(8 + gps.length).put("gps ".getBytes("US-ASCII")).put(gps);
        b.putInt(b.capacity() - b.position()).put("mdat".getBytes("US-ASCII"));
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(b.array());
        }
    }
}
