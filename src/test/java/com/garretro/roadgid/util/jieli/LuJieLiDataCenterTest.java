/*
 * Robolectric tests of LuJieLiDataCenter and DeviceThumbHelper against a Jieli camera prepared
 * through StandIns. They cover detection by the main menu, parameter requests answered as
 * broadcasts, a heartbeat broadcast on a lost connection, cover and frame thumbnails, and two
 * threading cases. LuJieLiDataCenter is reached through shareInstance, so @After removes the
 * camera and waits until that instance reports disconnected before the next test connects. Native
 * graphics mode lets BitmapFactory decode real JPEG bytes, which the cover test compares pixel by
 * pixel. Thumbnail results come through an OnRequestListener, and entity and into build the file
 * entity and a listener that stores whatever arrives.
 */
package com.garretro.roadgid.util.jieli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.widget.Button;

import com.garretro.roadgid.R;
import com.garretro.roadgid.StandIns;
import com.garretro.roadgid.activity.MainMenuActivity;
import com.garretro.roadgid.standin.JieliCamera;
import com.garretro.roadgid.standin.StandInCamera;
import com.garretro.roadgid.util.Utils;
import com.garretro.roadgid.vo.SDCardFileEntity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LuJieLiDataCenterTest {

    @After
    public void cameraOff() {
        StandIns.none();
        // Waiting here keeps the next test from starting while the shared instance still reports
        // the old connection.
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

    private static MainMenuActivity connectedMenu() {
        MainMenuActivity menu = Robolectric.setupActivity(MainMenuActivity.class);
        StandIns.waitFor(() -> ((Button) menu.findViewById(R.id.main_connect)).isEnabled());
        return menu;
    }

    @Test
    public void theMenuFindsTheJieliCamera() {
        JieliCamera camera = StandIns.jieli();
        MainMenuActivity menu = connectedMenu();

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
        // These tests connect the data centre directly, without the menu, and connectDevice must
        // report true.
        assertTrue(LuJieLiDataCenter.shareInstance().connectDevice());
        camera.settings.put("BAT_STATUS/level", "3");

        // The reply is not a return value. It arrives as a g_jieliParamBroadcast whose topic extra
        // names the topic, with the values as further extras, here level "3".
        LuJieLiDataCenter.shareInstance().getParamForTopic("BAT_STATUS");
        StandIns.waitFor(() -> lastBroadcast(LuJieLiDataCenter.g_jieliParamBroadcast, "topic", "BAT_STATUS") != null);
        assertEquals("3", lastBroadcast(LuJieLiDataCenter.g_jieliParamBroadcast, "topic", "BAT_STATUS").getStringExtra("level"));
    }

    @Test
    public void aLostConnectionSendsHeartBeat() {
        StandIns.jieli();
        assertTrue(LuJieLiDataCenter.shareInstance().connectDevice());

        // Removing the camera while the connection is up must produce a HeartBeat broadcast whose
        // content is "disconnect".
        StandIns.none();
        StandIns.waitFor(() -> lastBroadcast("com.jia.Socket.ReceiveStr", "action", "HeartBeat") != null);
        assertEquals("disconnect", lastBroadcast("com.jia.Socket.ReceiveStr", "action", "HeartBeat").getStringExtra("content"));
    }

    @Test
    public void aVideoCoverComesFromTheCamera() throws Exception {
        File recording = StandIns.jieli().recordings(false, false).get(0);
        connectedMenu();
        // f is the file's path on the camera with a leading slash, t its time stamp, and s is "1".
        SDCardFileEntity entity = new SDCardFileEntity(new JSONObject().put("f", "/" + recording.getName()).put("t", "20240501101500").put("s", "1"));
        // The saved preview is deleted so the cover has to come from the camera. The later length
        // check then shows the helper wrote it to disk.
        new File(entity.getPreviewPath()).delete();
        byte[][] cover = new byte[1][];
        DeviceThumbHelper.getInstance().requestVideoCoverThumb(entity, new OnRequestListener<SDCardFileEntity>() {
            public void onStart() {
            }

            public void onCompleted(SDCardFileEntity response, byte[] data) {
                cover[0] = data;
            }

            public void onFailure(String msg) {
                throw new AssertionError(msg);
            }
        });
        StandIns.waitFor(() -> cover[0] != null);
        assertTrue(new File(entity.getPreviewPath()).length() > 0);
        int pixel = BitmapFactory.decodeByteArray(cover[0], 0, cover[0].length).getPixel(80, 45);
        byte[] jpg = Files.readAllBytes(StandInCamera.thumbnail(recording).toPath());   // the camera's own thumbnail
        int thumbnail = BitmapFactory.decodeByteArray(jpg, 0, jpg.length).getPixel(80, 45);
        // Shifts 0, 8 and 16 compare blue, green and red; alpha is not compared. For example, for
        // 0xFF8040C0 at shift 8 the channel is 0x40. Each channel must be within 23 of the
        // camera's own thumbnail.
        for (int shift = 0; shift < 24; shift += 8) {
            assertTrue(Integer.toHexString(pixel), Math.abs((pixel >> shift & 0xff) - (thumbnail >> shift & 0xff)) < 24);
        }
    }

    private static SDCardFileEntity entity(String path) throws Exception {
        return new SDCardFileEntity(new JSONObject().put("f", path).put("t", "20240501101500").put("s", "1"));
    }

    /** A listener that keeps the bytes it is given, or the failure's message. */
    private static OnRequestListener<SDCardFileEntity> into(Object[] got) {
        return new OnRequestListener<SDCardFileEntity>() {
            public void onStart() {
            }

            public void onCompleted(SDCardFileEntity response, byte[] data) {
                got[0] = data;
            }

            public void onFailure(String msg) {
                got[0] = msg;
            }
        };
    }

    @Test
    public void aVideoFrameIsAskedForThoughItsCoverIsSaved() throws Exception {
        JieliCamera camera = StandIns.jieli();
        connectedMenu();
        SDCardFileEntity entity = entity("/" + camera.recordings(false, false).get(0).getName());
        // A one-byte preview file is written so a cover already exists. requestVideoFrameThumb
        // must still fetch a frame and deliver bytes.
        Files.write(new File(entity.getPreviewPath()).toPath(), new byte[]{1});
        Object[] got = new Object[1];
        DeviceThumbHelper.getInstance().requestVideoFrameThumb(entity, into(got));
        StandIns.waitFor(() -> got[0] instanceof byte[]);
    }

    @Test
    public void aCoverAskedForWithTheCameraGoneFails() throws Exception {
        Object[] got = new Object[1];
        // No camera is prepared in this test, so the request ends in onFailure and into stores its
        // message string.
        DeviceThumbHelper.getInstance().requestVideoCoverThumb(entity("/2024_0501_235900_001.MP4"), into(got));
        StandIns.waitFor(() -> got[0] instanceof String);
    }

    @Test
    public void aLateThumbnailNoticeLeavesNoStreamThreadBlocked() throws Exception {
        JieliCamera camera = StandIns.jieli();
        assertTrue(LuJieLiDataCenter.shareInstance().connectDevice());
        DeviceThumbHelper.getInstance();   // its queue waits for a request
        // A THUMBNAILS notice arrives with no request pending. It must still be broadcast with its
        // path extra.
        camera.notifyApps("THUMBNAILS", new JSONObject().put("status", "0").put("path", "late"));
        StandIns.waitFor(() -> lastBroadcast(LuJieLiDataCenter.g_jieliParamBroadcast, "path", "late") != null);
        // Thread.getAllStackTraces lists live threads; the wait passes once none is named
        // VideoThumbnail.
        StandIns.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("VideoThumbnail")));
    }

    @Test
    public void aShortKeepAliveIntervalKeepsTheHeartbeatGoing() throws Exception {
        JieliCamera camera = StandIns.jieli();
        // The keep-alive timeout is set to 3000, below the 10000 that the finally block restores.
        camera.settings.put("KEEP_ALIVE_INTERVAL/timeout", "3000");
        Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Any exception that escapes a thread during the next 1500 ms is caught here instead of
        // ending the run. The previous handler is restored before the assertion, so other tests
        // keep the usual behaviour.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);   // on a phone, the app would end
        try {
            assertTrue(LuJieLiDataCenter.shareInstance().connectDevice());
            Thread.sleep(1500);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
            camera.settings.put("KEEP_ALIVE_INTERVAL/timeout", "10000");
        }
        assertNull(crash[0]);
    }
}
