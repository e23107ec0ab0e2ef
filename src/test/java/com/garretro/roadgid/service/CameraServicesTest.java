/*
 * Robolectric tests of two services that turn camera events into app broadcasts: SocketService for
 * the nvt camera and LuHisiMessageService for the hisi camera. Broadcasts are read from the
 * application shadow through lastBroadcast, which searches newest first. SocketService is driven
 * by the static g_deviceType, stop and isConnected. Each test sets these before creating the
 * service and restores them in a finally block, because they outlive the test. The hisi tests
 * start the service, wait until local port 9002 accepts a connection, and register and unregister
 * with LuHisiDataCenter around each test.
 */
package com.garretro.roadgid.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.garretro.roadgid.StandIns;
import com.garretro.roadgid.standin.NvtCamera;
import com.garretro.roadgid.util.Utils;
import com.garretro.roadgid.util.hisi.LuHisiDataCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.net.Socket;
import java.util.List;
import x1.Studio.Xml.ParseXml;

@RunWith(RobolectricTestRunner.class)
public class CameraServicesTest {

    /** The last broadcast of that action (and, when extra is not null, that "action" extra). */
    private static Intent lastBroadcast(String action, String extra) {
        List<Intent> sent = shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            Intent intent = sent.get(i);
            if (action.equals(intent.getAction()) && (extra == null || extra.equals(intent.getStringExtra("action")))) return intent;
        }
        return null;
    }

    @Test
    public void socketServiceBroadcastsAnNvtNotification() {
        StandIns.nvt();
        Utils.g_deviceType = Utils.LuDeviceType_nvt;   // as the main menu sets it before starting the service
        SocketService.stop = false;
        Robolectric.buildService(SocketService.class).create();
        try {
            // The notification is re-sent on each poll until the service is connected and the
            // camera's call returns more than 0.
            StandIns.waitFor(() -> SocketService.isConnected && StandIns.nvt().notifyStatus(-25) > 0);
            StandIns.waitFor(() -> lastBroadcast(SocketService.SOCKER_RCV, "RcvStr") != null);
            // The number ParseXml reads back from the broadcast's content extra must be the same
            // -25 the camera sent.
            assertEquals(-25, new ParseXml().readStringXmlOut(lastBroadcast(SocketService.SOCKER_RCV, "RcvStr").getStringExtra("content")));
        } finally {
            Utils.g_deviceType = Utils.LuDeviceType_none;
            SocketService.stop = true;
            SocketService.isConnected = false;
        }
    }

    @Test
    public void aLostNvtConnectionIsClosedBeforeTheNext() {
        NvtCamera camera = StandIns.nvt();
        Utils.g_deviceType = Utils.LuDeviceType_nvt;
        SocketService.stop = false;
        Robolectric.buildService(SocketService.class).create();
        try {
            StandIns.waitFor(() -> SocketService.isConnected && camera.notifyStatus(-25) > 0);
            SocketService.isConnected = false;   // as the heartbeat marks a camera that stopped answering
            StandIns.waitFor(() -> camera.notifyStatus(-25) == 0);   // closed before the service connects again
            // After the old socket is closed, the service must connect again on its own.
            StandIns.waitFor(() -> SocketService.isConnected);
        } finally {
            Utils.g_deviceType = Utils.LuDeviceType_none;
            SocketService.stop = true;
            SocketService.isConnected = false;
        }
    }

    /** Starts LuHisiMessageService as the system would and registers with the hisi camera. */
    private static ServiceController<LuHisiMessageService> hisiService() {
        StandIns.hisi();
        // startCommand(0, 1) passes no flags and start id 1, as a system start would.
        ServiceController<LuHisiMessageService> service = Robolectric.buildService(LuHisiMessageService.class).create().startCommand(0, 1);
        StandIns.waitFor(() -> {
            try (Socket probe = new Socket("127.0.0.1", 9002)) {
                return true;      // listening; an empty connection is no message
            } catch (Exception e) {
                return false;
            }
        });
        // Registration happens only once the port is open; stopHisiService undoes it before
        // destroying the service.
        LuHisiDataCenter.registerClient(null);
        return service;
    }

    private static void stopHisiService(ServiceController<LuHisiMessageService> service) {
        LuHisiDataCenter.unregisterClient(null);
        service.destroy();
    }

    @Test
    public void hisiMessageServiceBroadcastsAPushedEvent() {
        ServiceController<LuHisiMessageService> service = hisiService();
        try {
            // startRecord must return 0. The event it triggers arrives as a MESSAGE_ACTION
            // broadcast whose data extra is the event as JSON.
            assertEquals(0, LuHisiDataCenter.startRecord(null, true));
            StandIns.waitFor(() -> lastBroadcast(LuHisiMessageService.MESSAGE_ACTION, null) != null);
            JSONObject event = JSONObject.parseObject(lastBroadcast(LuHisiMessageService.MESSAGE_ACTION, null).getStringExtra("data"));
            assertEquals("STATEMNG_START", event.getString("eventid"));
            assertEquals("NORM_REC", event.getString("arg2"));
        } finally {
            // Recording is turned off again so the camera is left idle for later tests.
            LuHisiDataCenter.startRecord(null, false);
            stopHisiService(service);
        }
    }

    @Test
    public void aMessageThatFillsTheBufferIsStillBroadcast() {
        ServiceController<LuHisiMessageService> service = hisiService();
        try {
            // new String(new char[600]) holds 600 NUL characters, and replace turns them into a
            // 600-character argument of '0's. That makes the event longer than 512 characters.
            StandIns.hisi().push("STATEMNG_START", new String(new char[600]).replace('\0', '0'), "NORM_REC");
            StandIns.waitFor(() -> lastBroadcast(LuHisiMessageService.MESSAGE_ACTION, null) != null);
            String data = lastBroadcast(LuHisiMessageService.MESSAGE_ACTION, null).getStringExtra("data");
            // The broadcast data is cut to exactly 512 characters but still begins with the
            // eventid field, so a message that fills the buffer is passed on rather than dropped.
            assertEquals(512, data.length());
            assertTrue(data.startsWith("{\"eventid\":\"STATEMNG_START\""));
        } finally {
            stopHisiService(service);
        }
    }
}
