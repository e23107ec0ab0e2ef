/*
 * Checks that frames built with createCmd reach LuWiFiDataCenter intact when a loopback server
 * plays the box and sends them through TCPClient in pieces cut across frame boundaries. The
 * listener records the version, device SSID and menu values once all parameters load. A two-count
 * latch waits for that and for the overridden onDisconnect before the assertions run.
 */
package com.garretro.roadgid.wifidevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The radar box's byte stream split into frames: LuWiFiDataCenter reads what TCPClient hands it
 * whatever way the frames arrive.
 */
public class TCPClientTest {

    @Test
    public void framesAreSplitByTheirLengthHoweverTheyArrive() throws Exception {
        // One count comes from didLoadAllParam after the menu frame, the other from onDisconnect
        // after the box socket closes, so await fails if either is missing.
        final CountDownLatch done = new CountDownLatch(2);
        final LuWiFiDataCenter center = new LuWiFiDataCenter() {
            @Override
            public void onDisconnect() {
                done.countDown();
                super.onDisconnect();
            }
        };
        // One-element arrays let the anonymous listener hand results back, since captured locals
        // must be effectively final.
        final Map<String, Integer>[] values = new Map[1];
        final String[] texts = new String[2];
        center.setInterface(new LuWiFiDataCenter.LuWiFiDataCenterListener() {
            public void wifiFirmwareUploadProgress(long currentSize, long totalSize, boolean isCacelled) {}
            public void wifiFirmwareUploadSucceed() {}
            public void wifiFirmwareUploadFailed(String error) {}
            public void didLoadAllParam(Map<String, Integer> paramMap) {
                values[0] = paramMap;
                // Read inside the callback, so the version and device-info frames must already be
                // handled when the menu frame completes, which is why they are sent first.
                texts[0] = center.strVersion;
                texts[1] = center.strVSSID;
                done.countDown();
            }
        });
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(0x55);                                                              // noise before a frame
        stream.write(center.createCmd(LuWiFiDataCenter.g_version, LuWiFiDataCenter.g_version_subtype, "RB-3".getBytes("UTF-8")));
        stream.write(center.createCmd(LuWiFiDataCenter.g_get_devinfo, LuWiFiDataCenter.g_subtype_get_devinfo, "BOX-7".getBytes("UTF-8")));
        stream.write(center.createCmd(LuWiFiDataCenter.g_get_menu, LuWiFiDataCenter.g_get_menu_all_value,
                new byte[]{9, 4, 0, 1, 2, 5, 0, 1, 0, 1, 0, 1, 0}));
        final byte[] bytes = stream.toByteArray();

        // Port 0 takes any free port.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        TCPClient client = new TCPClient("test", "127.0.0.1", server.getLocalPort(), center);
        client.doConnect();
        try (Socket box = server.accept()) {
            OutputStream out = box.getOutputStream();
            // The three writes cover every byte once: 10, then bytes.length - 20 from offset 10,
            // then the last 10; for 60 bytes that is 0-9, 10-49 and 50-59.
            out.write(bytes, 0, 10);           // the first frame cut short
            out.flush();
            // The pause makes each piece likely to reach the reader as its own read rather than
            // merged with the next.
            Thread.sleep(100);
            out.write(bytes, 10, bytes.length - 20);   // its end, the second whole, the third cut
            out.flush();
            Thread.sleep(100);
            out.write(bytes, bytes.length - 10, 10);
            out.flush();
            Thread.sleep(100);
        }
        server.close();

        assertTrue(done.await(5, TimeUnit.SECONDS));      // the last frame, then the drop
        assertEquals("RB-3", texts[0]);
        assertEquals("BOX-7", texts[1]);
        assertEquals(Integer.valueOf(9), values[0].get(LuRTSPParamModel.g_wifi_icon_level));
        assertEquals(Integer.valueOf(5), values[0].get(LuRTSPParamModel.g_wifi_osl));
    }
}
