package com.garretro.roadgid.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.garretro.roadgid.StandIns;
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

    private static Intent lastBroadcast(String action) {
        List<Intent> sent = shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) return sent.get(i);
        }
        return null;
    }

    @Test
    public void socketServiceBroadcastsAnNvtNotification() {
        StandIns.nvt();
        SocketService.stop = false;
        Robolectric.buildService(SocketService.class).create();
        try {
            StandIns.waitFor(() -> SocketService.isConnected && StandIns.nvt().notifyStatus(-25) > 0);
            StandIns.waitFor(() -> lastBroadcast(SocketService.SOCKER_RCV) != null);
            Intent intent = lastBroadcast(SocketService.SOCKER_RCV);
            assertEquals("RcvStr", intent.getStringExtra("action"));
            assertEquals(-25, new ParseXml().readStringXmlOut(intent.getStringExtra("content")));
        } finally {
            SocketService.stop = true;
            SocketService.isConnected = false;
        }
    }

    /** Starts LuHisiMessageService as the system would and registers with the hisi camera. */
    private static ServiceController<LuHisiMessageService> hisiService() {
        StandIns.hisi();
        ServiceController<LuHisiMessageService> service = Robolectric.buildService(LuHisiMessageService.class).create().startCommand(0, 1);
        StandIns.waitFor(() -> {
            try (Socket probe = new Socket("127.0.0.1", 9002)) {
                return true;      // listening; an empty connection is no message
            } catch (Exception e) {
                return false;
            }
        });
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
            assertEquals(0, LuHisiDataCenter.startRecord(null, true));
            StandIns.waitFor(() -> lastBroadcast(LuHisiMessageService.MESSAGE_ACTION) != null);
            JSONObject event = JSONObject.parseObject(lastBroadcast(LuHisiMessageService.MESSAGE_ACTION).getStringExtra("data"));
            assertEquals("STATEMNG_START", event.getString("eventid"));
            assertEquals("NORM_REC", event.getString("arg2"));
        } finally {
            LuHisiDataCenter.startRecord(null, false);
            stopHisiService(service);
        }
    }

    @Test
    public void aMessageThatFillsTheBufferIsStillBroadcast() {
        ServiceController<LuHisiMessageService> service = hisiService();
        try {
            StandIns.hisi().push("STATEMNG_START", new String(new char[600]).replace('\0', '0'), "NORM_REC");
            StandIns.waitFor(() -> lastBroadcast(LuHisiMessageService.MESSAGE_ACTION) != null);
            String data = lastBroadcast(LuHisiMessageService.MESSAGE_ACTION).getStringExtra("data");
            assertEquals(512, data.length());
            assertTrue(data.startsWith("{\"eventid\":\"STATEMNG_START\""));
        } finally {
            stopHisiService(service);
        }
    }
}
