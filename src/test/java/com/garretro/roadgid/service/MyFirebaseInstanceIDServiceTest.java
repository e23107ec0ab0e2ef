/*
 * Robolectric test that connecting to the nvt camera registers the phone's push token with the
 * push server, and that a later connection updates that same user instead of adding one. The
 * camera's firmware string, stored under "3012", must reach the server split at the underscore
 * into model and version.
 */
package com.garretro.roadgid.service;

import static org.junit.Assert.assertEquals;

import android.widget.Button;

import com.garretro.roadgid.R;
import com.garretro.roadgid.StandIns;
import com.garretro.roadgid.activity.MainMenuActivity;
import com.garretro.roadgid.standin.NvtCamera;
import com.garretro.roadgid.standin.PushServer;
import com.garretro.roadgid.util.Utils;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseInstanceIDServiceTest {

    @Test
    public void connectionRegistersTheTokenThenAReconnectionUpdatesIt() {
        PushServer push = StandIns.push();
        // The user list is cleared so this registration is the only one. The server then returns
        // id "1", which the menu stores in pushIdPrefence.
        push.users.clear();
        NvtCamera camera = StandIns.nvt();
        camera.settings.put("3012", "ROADGIDB3_V1.0.2");
        MainMenuActivity menu = Robolectric.setupActivity(MainMenuActivity.class);
        StandIns.waitFor(() -> "1".equals(Utils.getValueFromPrefrence(menu, Utils.pushIdPrefence)));   // the id the server gave
        Map<String, String> user = push.users.get("1");
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), user.get("pushToken"));
        assertEquals("ROADGIDB3", user.get("firmWareModel"));
        assertEquals("V1.0.2", user.get("firmWareVersion"));

        // The camera's new firmware: the next connection updates the same user.
        camera.settings.put("3012", "ROADGIDB3_V1.0.3");
        StandIns.waitFor(() -> ((Button) menu.findViewById(R.id.main_connect)).isEnabled());
        // The connect button is pressed again only once it is enabled, which shows the first
        // connection has finished.
        menu.findViewById(R.id.main_connect).performClick();
        StandIns.waitFor(() -> "V1.0.3".equals(push.users.get("1").get("firmWareVersion")));
        // A single user after the second connection shows it was updated in place.
        assertEquals(1, push.users.size());
    }
}
