package com.garretro.roadgid.standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the radar box (the "wifi" device family, LuWiFiDataCenter): a plain TCP device on a
 * loopback address, port 8080. It speaks the box's frames ("@@", 2-byte length = content + 10, cmd, 2-byte
 * subtype, content, xor, "\r\n") and answers the version, device info, get-all, set, reset and
 * upload frames from its own state: 13 menu values, its version and SSID, and the files uploaded.
 */
public class RadarBox {

    /** Factory values of the 13 menu items, in the order of subtypes 0x1001..0x100D. */
    private static final byte[] DEFAULTS = {5, 8, 1, 0, 3, 10, 12, 1, 1, 1, 1, 0, 1};

    private final byte[] menu = DEFAULTS.clone();
    private final String version;
    private final String ssid;
    private final Map<Integer, byte[]> files = new HashMap<>();
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private ServerSocket server;
    private int uploadCmd;
    private int uploadPkgNum;
    private int nextPkg;
    private ByteArrayOutputStream upload;

    public RadarBox(String version, String ssid) {
        this.version = version;
        this.ssid = ssid;
    }

    public void start(String address) throws IOException {
        server = new ServerSocket(8080, 4, InetAddress.getByName(address));
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        final Socket s = server.accept();
                        clients.add(s);
                        Thread c = new Thread(new Runnable() {
                            public void run() {
                                serve(s);
                            }
                        }, "RadarBox client");
                        c.setDaemon(true);
                        c.start();
                    }
                } catch (IOException e) {
                    // closed
                }
            }
        }, "RadarBox");
        t.setDaemon(true);
        t.start();
    }

    /** Switches the box off: its connections drop. */
    public void stop() throws IOException {
        server.close();
        for (Socket s : clients) {
            s.close();
        }
    }

    public synchronized byte menuValue(int index) {
        return menu[index];
    }

    /** The last file finished with the given upload command (0x11, 0x22, 0x33, 0x55), or null. */
    public synchronized byte[] uploadedFile(int cmd) {
        return files.get(cmd);
    }

    private void serve(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                byte[] head = new byte[4];
                in.readFully(head);
                int len = ((head[2] & 0xff) << 8) | (head[3] & 0xff);
                byte[] frame = Arrays.copyOf(head, len);
                in.readFully(frame, 4, len - 4);
                int cmd = frame[4] & 0xff;
                int subtype = ((frame[5] & 0xff) << 8) | (frame[6] & 0xff);
                byte[] content = Arrays.copyOfRange(frame, 7, len - 3);
                byte[] reply = answer(cmd, subtype, content);
                if (reply != null) {
                    out.write(frame(cmd, subtype, reply));
                    out.flush();
                }
            }
        } catch (IOException e) {
            // client gone
        }
    }

    private synchronized byte[] answer(int cmd, int subtype, byte[] content) {
        if (cmd == 0x88 && subtype == 0x2001) {
            return version.getBytes(StandardCharsets.UTF_8);
        } else if (cmd == 0x99 && subtype == 0x3001) {
            return ssid.getBytes(StandardCharsets.UTF_8);
        } else if (cmd == 0x02 && subtype == 0x100E) {
            return menu.clone();
        } else if (cmd == 0x01 && subtype == 0x100E) {
            if (content[0] == (byte) 0xAA) {
                System.arraycopy(DEFAULTS, 0, menu, 0, menu.length);
            }
            return new byte[]{content[0]};
        } else if (cmd == 0x01 && subtype >= 0x1001 && subtype <= 0x100D) {
            menu[subtype - 0x1001] = content[0];
            return new byte[]{content[0]};
        } else if (subtype == 0x5101) {
            uploadCmd = cmd;
            uploadPkgNum = ((content[0] & 0xff) << 8) | (content[1] & 0xff);
            nextPkg = 0;
            upload = new ByteArrayOutputStream();
            return new byte[]{content[0], content[1], 0};
        } else if (subtype == 0x5102) {
            int pkgId = ((content[2] & 0xff) << 8) | (content[3] & 0xff);
            if (upload != null && pkgId == nextPkg) {
                upload.write(content, 4, content.length - 4);
                nextPkg++;
                return new byte[]{content[2], content[3], 0};
            }
            // Out of order: ask for the package it is waiting for.
            return new byte[]{(byte) (nextPkg >> 8), (byte) nextPkg, 1};
        } else if (cmd == 0x66 && subtype == 0x5103) {
            if (upload == null || nextPkg != uploadPkgNum) {
                return new byte[]{1};
            }
            files.put(uploadCmd, upload.toByteArray());
            upload = null;
            return new byte[]{0};
        }
        return null;
    }

    private static byte[] frame(int cmd, int subtype, byte[] content) {
        int len = content.length + 10;
        byte[] f = new byte[len];
        f[0] = '@';
        f[1] = '@';
        f[2] = (byte) (len >> 8);
        f[3] = (byte) len;
        f[4] = (byte) cmd;
        f[5] = (byte) (subtype >> 8);
        f[6] = (byte) subtype;
        System.arraycopy(content, 0, f, 7, content.length);
        byte x = 0;
        for (int i = 0; i < len - 3; i++) {
            x ^= f[i];
        }
        f[len - 3] = x;
        f[len - 2] = '\r';
        f[len - 1] = '\n';
        return f;
    }
}
