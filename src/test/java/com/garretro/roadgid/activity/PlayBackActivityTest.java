/*
 * Robolectric tests of the video playback screen. Each test opens PlayBackActivity through play
 * with the three extras the album sends, then waits for its map before checking the drawn route
 * and markers. The route comes from a GPS text file under FileUtil.GPS_FILE_PATH that has the same
 * base name as the video. The second test writes two such files itself: one with blank and
 * unparseable lines, and one that is empty. The player kernel is kept in the lastMediaTypePrefence
 * preference, so the first test writes it before opening the screen and reads it back after each
 * switch.
 */
package com.garretro.roadgid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.View;

import com.garretro.roadgid.R;
import com.garretro.roadgid.StandIns;
import com.garretro.roadgid.fragment.CustomMedia.JZMediaIjk;
import com.garretro.roadgid.fragment.MyJzvdStd;
import com.garretro.roadgid.util.FileUtil;
import com.garretro.roadgid.util.Utils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import cn.jzvd.JZMediaSystem;
import cn.jzvd.Jzvd;

@RunWith(RobolectricTestRunner.class)
public class PlayBackActivityTest {

    /** Opens the video as the album does when the user taps it. */
    static PlayBackActivity play(MainMenuActivity menu, File video) {
        // The three extras are the full path, a display title of date and time, and the bare file
        // name.
        Intent intent = new Intent(menu, PlayBackActivity.class).putExtra("vedioPath", video.getAbsolutePath())
                .putExtra("vedioName", "20240501  10:15:00").putExtra("Filename", video.getName());
        PlayBackActivity playback = Robolectric.buildActivity(PlayBackActivity.class, intent).setup().get();
        StandIns.waitFor(() -> playback.mGoogleMap != null);
        return playback;
    }

    /**
     * The title bar's right button opens a choice dialog, and the helper picks its negative
     * button. Idling the main looper runs the work that click queued. In the first test, this same
     * step moves the kernel from ijk to VLC and then from VLC to system.
     */
    static void switchKernel(PlayBackActivity playback) {
        playback.findViewById(R.id.title_btn_right).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playsOnEachKernelWithTheMarkerOnTheRoute() throws Exception {
        MainMenuActivity menu = Robolectric.setupActivity(MainMenuActivity.class);
        // Here the flag is true. The second test passes false and then writes the GPS file by
        // hand.
        File video = LocalFileActivityTest.downloaded(FileUtil.VIDEO_FILE_PATH, "2024_0501_101500_001.MP4", true);
        // Writing the preference before the activity opens is what makes it start on the ijk
        // kernel.
        Utils.setValueToPrefrence(menu, Utils.lastMediaTypePrefence, PlayBackActivity.JZMediaType_ijk);
        PlayBackActivity playback = play(menu, video);

        GoogleMap map = playback.mGoogleMap;
        // The route is the first polyline. For this recording it has 20 points, and the first is
        // at latitude 55.75.
        List<LatLng> route = map.polylines.get(0).getPoints();
        assertEquals(20, route.size());
        assertEquals(55.75, route.get(0).latitude, 1e-6);
        assertEquals(3, map.markers.size());                                  // start, end, and where the video is
        // assertSame checks that the end marker holds the route's own last LatLng object (index 19
        // of 20), not an equal copy.
        assertSame(route.get(19), map.markers.get(1).position);
        StandIns.waitFor(() -> map.camera.padding == 20);                     // once laid out, fitted to the route

        MyJzvdStd jzvd = playback.findViewById(R.id.jz_video);
        assertTrue(jzvd.mediaInterface instanceof JZMediaIjk);
        // Robolectric creates no real surface, so the test calls the texture listener itself with
        // a 640x400 texture. Only then can the ijk player reach STATE_PLAYING.
        jzvd.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 400);
        StandIns.waitFor(() -> jzvd.state == Jzvd.STATE_PLAYING);
        // After three seconds of main-looper time, the position marker must sit on route point 3.
        // The == compares identity, so the marker must use the route's own point object.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        StandIns.waitFor(() -> map.markers.get(2).position == route.get(3));

        switchKernel(playback);                                                // ijk -> VLC
        assertEquals(PlayBackActivity.JZMediaType_vlc, Utils.getValueFromPrefrence(menu, Utils.lastMediaTypePrefence));
        assertEquals(View.VISIBLE, playback.findViewById(R.id.vlc_layout).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // After the VLC switch, five more seconds of looper time must put the position marker on
        // route point 5.
        StandIns.waitFor(() -> map.markers.get(2).position == route.get(5));

        switchKernel(playback);                                                // VLC -> system
        assertEquals(PlayBackActivity.JZMediaType_system, Utils.getValueFromPrefrence(menu, Utils.lastMediaTypePrefence));
        assertEquals(View.VISIBLE, playback.findViewById(R.id.jz_video_layout).getVisibility());
        // The MyJzvdStd view found before the switches is the same object; only its mediaInterface
        // has changed.
        assertTrue(jzvd.mediaInterface instanceof JZMediaSystem);
    }

    @Test
    public void aDamagedOrEmptyTrackKeepsItsPoints() throws Exception {
        MainMenuActivity menu = Robolectric.setupActivity(MainMenuActivity.class);
        File video = LocalFileActivityTest.downloaded(FileUtil.VIDEO_FILE_PATH, "2024_0501_101500_001.MP4", false);
        // The file holds two valid "lat,lon" lines around a blank line and a "no fix" line. Both
        // bad lines are skipped, so the route keeps 2 points and the end marker is the last valid
        // one, at longitude 37.6203.
        Files.write(new File(FileUtil.GPS_FILE_PATH + "2024_0501_101500_001.txt").toPath(),
                "55.750000,37.620000\n\nno fix\n55.750200,37.620300\n".getBytes());
        GoogleMap map = play(menu, video).mGoogleMap;
        assertEquals(2, map.polylines.get(0).getPoints().size());
        assertEquals(37.6203, map.markers.get(1).position.longitude, 1e-6);
        // map is reassigned further down, so the lambda needs this effectively final copy.
        GoogleMap shortRoute = map;
        StandIns.waitFor(() -> shortRoute.camera.zoom == 17);                  // a route under 300 m is centred at zoom 17
        // 55.7501 is the midpoint of 55.75 and 55.7502, so the camera is centred between the two
        // points.
        assertEquals(55.7501, shortRoute.camera.target.latitude, 1e-6);

        File empty = LocalFileActivityTest.downloaded(FileUtil.VIDEO_FILE_PATH, "2024_0501_102500_002.MP4", false);
        // An empty track file still yields a polyline, with 0 points, but no markers at all.
        new File(FileUtil.GPS_FILE_PATH + "2024_0501_102500_002.txt").createNewFile();
        map = play(menu, empty).mGoogleMap;
        assertEquals(0, map.polylines.get(0).getPoints().size());
        assertTrue(map.markers.isEmpty());
    }

    @Test
    public void deletingThePlayedVideoTellsTheAlbum() throws Exception {
        MainMenuActivity menu = Robolectric.setupActivity(MainMenuActivity.class);
        File video = LocalFileActivityTest.downloaded(FileUtil.VIDEO_FILE_PATH, "2024_0501_101500_001.MP4", true);
        PlayBackActivity playback = play(menu, video);

        // The delete icon asks for confirmation, and its negative button is the one that goes
        // ahead with the delete.
        playback.findViewById(R.id.deleteImg).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!video.exists() && playback.isFinishing());
        // remove returns true only if the deleted path had been added to the static
        // LocalFileActivity.selectedImgPaths. Removing it also keeps the entry from carrying over
        // into later tests.
        assertTrue(LocalFileActivity.selectedImgPaths.remove(video.getAbsolutePath()));
    }
}
