/*
 * Robolectric tests of MainMenuActivity's camera search. StandIns first picks which camera kind
 * answers (nvt, mstar, hisi or none), and the connect button becoming enabled marks the end of the
 * search. assertFound checks the result in four places: the static Utils.g_deviceType, the
 * last-type and version preferences, the service started for that camera, and the state text. The
 * @Before and @After hooks reset g_deviceType and SocketService's static flags, which would
 * otherwise carry over between tests in the same JVM.
 */
package com.garretro.roadgid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.garretro.roadgid.R;
import com.garretro.roadgid.StandIns;
import com.garretro.roadgid.service.LuHisiMessageService;
import com.garretro.roadgid.service.SocketService;
import com.garretro.roadgid.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainMenuConnectionTest {

    @Before
    public void noCamera() {
        Utils.g_deviceType = Utils.LuDeviceType_none;
    }

    @After
    public void stopService() {
        // These SocketService flags are static, and aLostCameraDisconnects sets stop to false to
        // let its service run, so both are set back here.
        SocketService.stop = true;
        SocketService.isConnected = false;
    }

    private static MainMenuActivity connectedMenu() {
        MainMenuActivity menu = Robolectric.setupActivity(MainMenuActivity.class);
        // The button is enabled once the search ends, even when no camera answered, which the
        // no-camera test depends on.
        StandIns.waitFor(() -> ((Button) menu.findViewById(R.id.main_connect)).isEnabled());
        return menu;
    }

    private static String state(MainMenuActivity menu) {
        return ((TextView) menu.findViewById(R.id.main_device_state)).getText().toString();
    }

    private static void assertFound(int type, String version, Class<?> service, MainMenuActivity menu) {
        assertEquals(type, Utils.g_deviceType);
        // The type preference holds String.valueOf(type).
        assertEquals(String.valueOf(type), Utils.getValueFromPrefrence(menu, Utils.lastDeviceTypePrefence));
        assertEquals(version, Utils.getValueFromPrefrence(menu, Utils.curDeviceVersionPrefence));
        // getNextStartedService takes the next start from the shadow's queue, so it returns the
        // service that the search started.
        Intent started = shadowOf(menu).getNextStartedService();
        assertEquals(service.getName(), started.getComponent().getClassName());
        assertTrue(state(menu), state(menu).contains(version));
    }

    @Test
    public void findsTheNvtCamera() {
        StandIns.nvt();
        SocketService.isHidden = true;                                      // a screen went off before
        MainMenuActivity menu = connectedMenu();
        assertFalse(SocketService.isHidden);                                // the heartbeat watches the new camera
        // The expected values are read from the nvt settings under the keys "3012" and "3029", so
        // they follow whatever that map holds.
        assertFound(Utils.LuDeviceType_nvt, StandIns.nvt().settings.get("3012"), SocketService.class, menu);
        assertEquals(StandIns.nvt().settings.get("3029"), Utils.getValueFromPrefrence(menu, Utils.curDeviceSSIDPrefence));
    }

    @Test
    public void findsTheMstarCamera() {
        StandIns.mstar();
        MainMenuActivity menu = connectedMenu();
        // The mstar version is expected as "ROADGIDM1_" followed by the FWversion setting.
        assertFound(Utils.LuDeviceType_mstar, "ROADGIDM1_" + StandIns.mstar().settings.get("Camera.Menu.FWversion"), SocketService.class, menu);
    }

    @Test
    public void findsTheHisiCamera() {
        StandIns.hisi();
        MainMenuActivity menu = connectedMenu();
        // A hisi camera gets LuHisiMessageService rather than SocketService.
        assertFound(Utils.LuDeviceType_hisi, StandIns.hisi().settings.get("softversion"), LuHisiMessageService.class, menu);
    }

    @Test
    public void noCameraLeavesItUnconnectedUntilTheUserTriesAgain() {
        StandIns.none();
        MainMenuActivity menu = connectedMenu();
        assertEquals(Utils.LuDeviceType_none, Utils.g_deviceType);
        assertEquals(menu.getString(R.string.main_no_device), state(menu));
        // With no camera, no service is started at all.
        assertNull(shadowOf(menu).getNextStartedService());

        StandIns.nvt();
        // Clicking main_connect runs the search again, and this time it finds the nvt camera.
        menu.findViewById(R.id.main_connect).performClick();
        StandIns.waitFor(() -> Utils.g_deviceType == Utils.LuDeviceType_nvt);
    }

    @Test
    public void aLostCameraDisconnects() {
        StandIns.mstar();
        MainMenuActivity menu = connectedMenu();
        assertEquals(Utils.LuDeviceType_mstar, Utils.g_deviceType);
        SocketService.stop = false;
        // Robolectric does not run a service passed to startService, so the test creates it
        // directly after clearing stop.
        Robolectric.buildService(SocketService.class).create();   // as startService does on a phone

        // After the camera stops answering, the running service brings g_deviceType back to none
        // and the menu shows main_no_device.
        StandIns.none();
        StandIns.waitFor(() -> Utils.g_deviceType == Utils.LuDeviceType_none);
        assertEquals(menu.getString(R.string.main_no_device), state(menu));
    }
}
