package com.garretro.roadgid.util.jieli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.Button;

import com.garretro.roadgid.R;
import com.garretro.roadgid.StandIns;
import com.garretro.roadgid.activity.MainMenuActivity;
import com.garretro.roadgid.standin.JieliCamera;
import com.garretro.roadgid.util.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LuJieLiDataCenterTest {

    @After
    public void cameraOff() {
        StandIns.none();
        StandIns.waitFor(() -> !LuJieLiDataCenter.shareInstance().isConnected());
        Utils.g_deviceType = Utils.LuDeviceType_none;
    }

    /** The last broadcast of that action whose extra key has that value. */
    private static Intent lastBroadcast(String action, String key, String value) {
        List<Intent> sent = shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction()) && value.equals(sent.get(i).getStringExtra(key))) return sent.get(i);
        }
        return null;
    }

    @Test
    public void theMenuFindsTheJieliCamera() {
        JieliCamera camera = StandIns.jieli();
        MainMenuActivity menu = Robolectric.setupActivity(MainMenuActivity.class);
        StandIns.waitFor(() -> ((Button) menu.findViewById(R.id.main_connect)).isEnabled());

        assertEquals(Utils.LuDeviceType_jieli, Utils.g_deviceType);
        assertEquals("5", Utils.getValueFromPrefrence(menu, Utils.lastDeviceTypePrefence));
        assertEquals(camera.settings.get("CTP_CMD_GETDVER/ver"), Utils.getValueFromPrefrence(menu, Utils.curDeviceVersionPrefence));
        assertEquals(camera.settings.get("AP_SSID_INFO/ssid"), Utils.getValueFromPrefrence(menu, Utils.curDeviceSSIDPrefence));
        // only the sizes the camera marks "1"
        List<String> sizes = LuJieLiDataCenter.shareInstance().videoResList;
        assertEquals(2, sizes.size());
        assertTrue(sizes.containsAll(Arrays.asList("1080p", "720p")));
        // the camera's clock is set
        StandIns.waitFor(() -> camera.settings.containsKey("DATE_TIME/date"));
    }

    @Test
    public void aGetComesBackAsAParamBroadcast() {
        JieliCamera camera = StandIns.jieli();
        assertTrue(LuJieLiDataCenter.shareInstance().connectDevice());
        camera.settings.put("BAT_STATUS/level", "3");

        LuJieLiDataCenter.shareInstance().getParamForTopic("BAT_STATUS");
        StandIns.waitFor(() -> lastBroadcast(LuJieLiDataCenter.g_jieliParamBroadcast, "topic", "BAT_STATUS") != null);
        assertEquals("3", lastBroadcast(LuJieLiDataCenter.g_jieliParamBroadcast, "topic", "BAT_STATUS").getStringExtra("level"));
    }

    @Test
    public void aLostConnectionSendsHeartBeat() {
        StandIns.jieli();
        assertTrue(LuJieLiDataCenter.shareInstance().connectDevice());

        StandIns.none();
        StandIns.waitFor(() -> lastBroadcast("com.jia.Socket.ReceiveStr", "action", "HeartBeat") != null);
        assertEquals("disconnect", lastBroadcast("com.jia.Socket.ReceiveStr", "action", "HeartBeat").getStringExtra("content"));
    }
}
