/*
 * Robolectric tests of the live-view screen for the nvt, Jieli and hisi cameras. Each test first
 * prepares a camera through StandIns. openLiveView then walks the menu as a user would: it waits
 * for the connect button, taps the live-view tile, and runs PlayerActivity from the intent the
 * menu started. Checks go through the screen (battery icon resource, flag visibility, toasts) and
 * through the camera's own settings and recording flag. The socket service flags and the detected
 * device type are static, so the @After method puts them back after every test.
 */
package com.garretro.roadgid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.garretro.roadgid.DisplayManager.LuDisplayManager;
import com.garretro.roadgid.R;
import com.garretro.roadgid.StandIns;
import com.garretro.roadgid.service.SocketService;
import com.garretro.roadgid.standin.HisiCamera;
import com.garretro.roadgid.standin.JieliCamera;
import com.garretro.roadgid.standin.NvtCamera;
import com.garretro.roadgid.standin.StandInCamera;
import com.garretro.roadgid.util.Utils;
import com.tortetec.util.Util;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowToast;
import org.videolan.libvlc.MediaPlayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    /**
     * SocketService.stop, isConnected and Utils.g_deviceType outlive a test. They are reset here
     * to their disconnected values, and the camera is removed.
     */
    @After
    public void cameraOff() {
        SocketService.stop = true;
        SocketService.isConnected = false;
        StandIns.none();
        Utils.g_deviceType = Utils.LuDeviceType_none;
    }

    /** As a user does: the menu connects to the camera, then its live-view tile opens the player. */
    private static PlayerActivity openLiveView() {
        MainMenuActivity menu = Robolectric.setupActivity(MainMenuActivity.class);
        // The tests take an enabled connect button as the sign that the menu has found the camera,
        // so the tile is tapped only after that.
        StandIns.waitFor(() -> ((Button) menu.findViewById(R.id.main_connect)).isEnabled());
        DownLoadFileActivityTest.tile(menu, R.string.main_live_view).findViewById(R.id.clickTextView).performClick();
        // The player is built from the exact intent the tile fired, so it gets whatever extras the
        // menu put in.
        Intent intent = shadowOf(menu).getNextStartedActivity();
        return Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
    }

    private static int icon(PlayerActivity player, int id) {
        // Returns the resource id the icon's drawable was created from, so tests compare against
        // R.mipmap entries rather than pixels.
        return shadowOf(((ImageView) player.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static boolean shown(PlayerActivity player, int id) {
        return player.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void playsTheNvtCamerasStream() {
        NvtCamera camera = StandIns.nvt();
        camera.settings.put("3019", "2");
        // This key is removed before the screen opens, so the later containsKey wait can only pass
        // once the screen has written it.
        camera.settings.remove("3005");
        camera.settings.put("3028", "0");
        PlayerActivity player = openLiveView();

        StandIns.waitFor(() -> !shown(player, R.id.loading_pb));   // the player reported Playing
        // Util.movie_url is a static that the player fills in. The expected address comes from the
        // roadgid.address.nvt system property, which the test camera's address is read from.
        assertEquals("rtsp://" + System.getProperty("roadgid.address.nvt") + "/xxx.mov", Util.movie_url);
        StandIns.waitFor(() -> icon(player, R.id.player_battery) == R.mipmap.battery_2);
        StandIns.waitFor(() -> camera.settings.containsKey("3005") && camera.settings.containsKey("3006"));   // the clock is set

        // The setting starts at "0". The first tap must leave "1" and the second must return it to
        // "0", each confirmed by the success toast.
        for (String side : new String[]{"1", "0"}) {   // the front/rear switch, to the rear and back
            // Without the reset, the toast from the previous tap would satisfy the wait at once.
            ShadowToast.reset();
            player.findViewById(R.id.pipe_layout).performClick();
            StandIns.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(player.getString(R.string.tip_setting_success), ShadowToast.getTextOfLatestToast());
            assertEquals(side, camera.settings.get("3028"));
        }
    }

    /** Waits for the record toggle to end (its toast), then asserts the camera and the screen agree. */
    private static void toggleRecording(PlayerActivity player, boolean on, StandInCamera camera) {
        // Toasts are cleared first so that a toast from an earlier toggle cannot end the wait. The
        // second wait needs the camera's recording flag and the record_flag_2 visibility to both
        // equal on.
        ShadowToast.reset();
        player.findViewById(R.id.player_luxiang).performClick();
        StandIns.waitFor(() -> player.getString(on ? R.string.StartRecording : R.string.StopRecording).equals(ShadowToast.getTextOfLatestToast()));
        StandIns.waitFor(() -> camera.recording == on && shown(player, R.id.record_flag_2) == on);
    }

    @Test
    public void theRecordButtonStartsAndStopsTheNvtCamera() {
        NvtCamera camera = StandIns.nvt();
        // The camera starts idle, so the first toggle must start recording and the second must
        // stop it.
        camera.setRecording(false);
        PlayerActivity player = openLiveView();
        toggleRecording(player, true, camera);
        toggleRecording(player, false, camera);
    }

    @Test
    public void aDisconnectEventClosesTheLiveViewAndDisconnectsTheMenu() {
        NvtCamera camera = StandIns.nvt();
        PlayerActivity player = openLiveView();
        // @After leaves stop set to true, so it is cleared before the service is created by hand.
        SocketService.stop = false;
        Robolectric.buildService(SocketService.class).create();   // as startService does on a phone

        // Because the condition is polled, notifyStatus(3) is sent again on each check. The wait
        // ends once SocketService is connected and the call returns more than 0.
        StandIns.waitFor(() -> SocketService.isConnected && camera.notifyStatus(3) > 0);
        StandIns.waitFor(player::isFinishing);
        assertEquals(player.getString(R.string.disconnect), ShadowToast.getTextOfLatestToast());
        StandIns.waitFor(() -> Utils.g_deviceType == Utils.LuDeviceType_none);   // the menu takes the camera as gone
    }

    @Test
    public void theJieliLiveViewDecodesTheCamerasFramesAndRecords() throws Exception {
        List<byte[]> decoded = new CopyOnWriteArrayList<byte[]>();
        // A fake "video/avc" decoder is registered with Robolectric's MediaCodec shadow, with
        // input and output buffers of 4096 bytes. Each input buffer the app queues is copied into
        // decoded. The list is written by the codec callback while the test polls it, hence
        // CopyOnWriteArrayList.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> {
            byte[] frame = new byte[in.remaining()];
            in.get(frame);
            decoded.add(frame);
        }));
        JieliCamera camera = StandIns.jieli();
        camera.setRecording(false);
        PlayerActivity player = openLiveView();
        LuDisplayManager display = player.findViewById(R.id.display_manager);
        for (SurfaceHolder.Callback c : shadowOf(display).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(display.getHolder());   // as the window does on a phone
        }

        StandIns.waitFor(() -> decoded.size() > 2);
        // After a 4-byte start code, byte 4 masked with 0x1f is the H.264 NAL unit type. Type 7 is
        // a sequence parameter set.
        assertEquals(7, decoded.get(0)[4] & 0x1f);   // decoding starts at a key frame
        camera.notifyApps("BAT_STATUS", new JSONObject().put("level", "3"));   // the camera tells its battery level
        StandIns.waitFor(() -> icon(player, R.id.player_battery) == R.mipmap.battery_1);
        toggleRecording(player, true, camera);
    }

    @Test
    public void hisiBatteryLevelAndFrontRearSwitch() {
        HisiCamera camera = StandIns.hisi();
        camera.settings.put("battery", "40");
        camera.settings.put("camid", "0");
        PlayerActivity player = openLiveView();
        StandIns.waitFor(() -> icon(player, R.id.player_battery) == R.mipmap.battery_2);   // 30-49 %

        player.findViewById(R.id.pipe_layout).performClick();
        StandIns.waitFor(() -> player.getString(R.string.tip_setting_success).equals(ShadowToast.getTextOfLatestToast()));
        // One tap of the switch moves camid from "0" to "1".
        assertEquals("1", camera.settings.get("camid"));
    }

    @Test
    public void theHisiStreamOfTheOtherCameraReleasesThePlayerBefore() {
        StandIns.hisi();
        PlayerActivity player = openLiveView();
        // The hisi player builds its MediaPlayer later, so the test waits for it before keeping a
        // reference.
        StandIns.waitFor(() -> player.mediaPlayer != null);
        MediaPlayer first = player.mediaPlayer;
        player.findViewById(R.id.pipe_layout).performClick();
        // The wait compares identity: switching cameras must create a new MediaPlayer, and by then
        // the first must be released.
        StandIns.waitFor(() -> player.mediaPlayer != first);
        assertTrue(first.isReleased());
    }
}
