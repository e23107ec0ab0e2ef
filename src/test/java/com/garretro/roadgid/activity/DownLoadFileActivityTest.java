package com.garretro.roadgid.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.garretro.roadgid.R;
import com.garretro.roadgid.StandIns;
import com.garretro.roadgid.fragment.DownLoadLockedFrag;
import com.garretro.roadgid.fragment.DownLoadVideoBackFrag;
import com.garretro.roadgid.fragment.DownLoadVideoFrag;
import com.garretro.roadgid.service.SocketService;
import com.garretro.roadgid.standin.StandInCamera;
import com.garretro.roadgid.util.DownloadManager2;
import com.garretro.roadgid.util.DownloadManager3;
import com.garretro.roadgid.util.FileUtil;
import com.garretro.roadgid.util.TableDownloadFileInfoUtil;
import com.garretro.roadgid.util.Utils;
import com.garretro.roadgid.view.LuMainPartView;
import com.garretro.roadgid.vo.SDCardFileEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownLoadFileActivityTest {

    @After
    public void reset() {
        // Some tests pick the webvision OEM, which is a static, so it goes back to roadgid for the
        // next test.
        Utils.g_current_oem = Utils.g_oem_roadgid;
        Utils.g_deviceType = Utils.LuDeviceType_none;
        SocketService.stop = true;
        DownloadManager2.getInstance().rootPath = null;                    // each test's app has its own folders
        DownloadManager3.getInstance().rootPath = null;
    }

    /** The user opens the menu, which finds the serving camera, and taps its "camera files" tile. */
    static DownLoadFileActivity openFiles() {
        MainMenuActivity menu = Robolectric.setupActivity(MainMenuActivity.class);
        // The connect button is enabled once the menu has found the serving camera, and the camera
        // files tile is tapped only after that.
        StandIns.waitFor(() -> menu.findViewById(R.id.main_connect).isEnabled());
        tile(menu, R.string.main_menu_camerafile_short).findViewById(R.id.clickTextView).performClick();
        // The tile starts the files screen for a result; peek polls without taking the intent off
        // the queue, and the next line takes it.
        StandIns.waitFor(() -> shadowOf(menu).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(menu).getNextStartedActivityForResult().intent;
        DownLoadFileActivity files = Robolectric.buildActivity(DownLoadFileActivity.class, intent).setup().get();
        // The screen counts as ready when its loading dialog exists and is no longer showing and
        // the front tab's fragment has a view. At that point the lists the tests read are filled.
        StandIns.waitFor(() -> files.dialog != null && !files.dialog.isShowing() && frag(files, DownLoadVideoFrag.class) != null);
        return files;
    }

    /**
     * Finds the menu tile whose title text equals the given string resource. Every child of
     * main_tiles is cast to LuMainPartView, and a title that no tile shows fails the test.
     */
    static LuMainPartView tile(MainMenuActivity menu, int title) {
        ViewGroup tiles = menu.findViewById(R.id.main_tiles);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            LuMainPartView tile = (LuMainPartView) tiles.getChildAt(i);
            if (((TextView) tile.findViewById(R.id.titleTextView)).getText().equals(menu.getString(title))) return tile;
        }
        throw new AssertionError("no tile");
    }

    /**
     * Returns the first fragment of the type that has a view. Fragments without one are skipped,
     * so null also means the tab isn't shown yet, and callers poll with waitFor.
     */
    static <T extends Fragment> T frag(DownLoadFileActivity files, Class<T> type) {
        for (Fragment f : files.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
        }
        return null;
    }

    static List<String> names(List<?> list) {
        List<String> names = new ArrayList<String>();
        for (Object o : list) names.add(o instanceof File ? ((File) o).getName() : ((SDCardFileEntity) o).getName());
        return names;
    }

    /**
     * A ListView's children are only the rows it has laid out, so this finds a file only if its
     * row is on screen; the match is on the row's file name text.
     */
    static View row(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.file_name_text)).getText().equals(name)) return row;
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void listsAndDownloadsTheCameraRecordings() throws Exception {
        StandInCamera camera = StandIns.nvt();
        DownLoadFileActivity files = openFiles();
        assertTrue(files.getIntent().hasExtra("isRecord"));

        DownLoadVideoFrag front = frag(files, DownLoadVideoFrag.class);
        assertEquals(names(camera.recordings(false, false)), names(front.imageList));
        assertEquals(names(camera.recordings(false, true)), names(frag(files, DownLoadVideoBackFrag.class).imageList));
        assertEquals(names(camera.recordings(true, null)), names(frag(files, DownLoadLockedFrag.class).localList));

        File recording = camera.recordings(false, false).get(0);
        SDCardFileEntity entity = front.imageList.get(0);
        View row = row(front.listview, recording.getName());
        // The download is started only after the row's thumbnail has loaded as a bitmap.
        StandIns.waitFor(() -> ((ImageView) row.findViewById(R.id.file_thumb_img)).getDrawable() instanceof BitmapDrawable);
        row.findViewById(R.id.download_btn_img).performClick();
        // Status 3 is the state the test treats as finished, and progress must then read 100.
        StandIns.waitFor(() -> entity.getDownloadStatus() == 3);

        assertEquals(100, entity.getDownProgress());
        // The copy saved under VIDEO_FILE_PATH has to match the camera's file byte for byte.
        assertArrayEquals(Files.readAllBytes(recording.toPath()), Files.readAllBytes(new File(FileUtil.VIDEO_FILE_PATH + recording.getName()).toPath()));
        assertEquals(files.getString(R.string.alreadydownload), ((TextView) row(front.listview, recording.getName()).findViewById(R.id.download_alreay_text)).getText());
        // The download table's first row has to hold the downloaded file's name.
        assertEquals(recording.getName(), new TableDownloadFileInfoUtil(files).queryDownloadFile().get(0).getLocalname());
        // The track file is named after the recording up to its first dot, so X.MP4 gives X.txt.
        // Its length is polled because it may appear later than the video.
        File gps = new File(FileUtil.GPS_FILE_PATH + recording.getName().substring(0, recording.getName().indexOf('.')) + ".txt");
        StandIns.waitFor(() -> gps.length() > 0);
        assertEquals(20, Files.readAllLines(gps.toPath()).size());
        assertTrue(new File(FileUtil.localThumbPathWithFilename(recording.getName())).length() > 0);
    }

    @Test
    public void deletesFromTheCamera() throws Exception {
        StandInCamera camera = StandIns.nvt();
        File extra = new File(camera.folder, "2024_0502_090000_010.MP4");
        StandInCamera.writeVideo(extra, 5, 55.7, 37.6, 20000);
        try {
            DownLoadFileActivity files = openFiles();
            DownLoadVideoFrag front = frag(files, DownLoadVideoFrag.class);
            // Counted once the list has loaded, and used as the base for the count after the
            // delete.
            int before = front.imageList.size();

            files.findViewById(R.id.title_btn_right).performClick();       // select mode
            shadowOf(Looper.getMainLooper()).idle();
            // In select mode the tag image ticks the row. The batch delete then asks for
            // confirmation, which is given with the dialog's negative button.
            row(front.listview, extra.getName()).findViewById(R.id.select_tag_img).performClick();
            files.findViewById(R.id.batchDelete_btn).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

            StandIns.waitFor(() -> front.adapter.getCount() == before - 1);
            assertFalse(extra.exists());
            assertFalse(names(front.adapter.listViewdatas).contains(extra.getName()));
        } finally {
            StandInCamera.delete(extra);
        }
    }

    @Test
    public void leavingByTheTitleBarDuringADownloadLeavesTheCameraStopped() throws Exception {
        StandInCamera camera = StandIns.nvt();
        File big = new File(camera.folder, "2024_0502_090000_010.MP4");
        StandInCamera.writeVideo(big, 5, 55.7, 37.6, 32 << 20);            // long enough to leave while it downloads
        camera.setRecording(true);
        try {
            DownLoadFileActivity files = openFiles();
            row(frag(files, DownLoadVideoFrag.class).listview, big.getName()).findViewById(R.id.download_btn_img).performClick();
            // Waits until the download has actually begun, so the title bar's left button is
            // pressed while it runs.
            StandIns.waitFor(() -> DownloadManager2.isDownloading);
            files.findViewById(R.id.title_btn_left).performClick();
            StandIns.waitFor(() -> !DownloadManager2.isDownloading);
            // The camera was recording when the test began and has to be still stopped once the
            // download has ended.
            assertFalse(camera.recording);
        } finally {
            StandInCamera.delete(big);
        }
    }

    @Test
    public void aFailedDownloadLeavesTheRowToDownloadAgain() throws Exception {
        StandInCamera camera = StandIns.nvt();
        File extra = new File(camera.folder, "2024_0502_090000_010.MP4");
        StandInCamera.writeVideo(extra, 5, 55.7, 37.6, 20000);
        DownLoadFileActivity files = openFiles();
        DownLoadVideoFrag front = frag(files, DownLoadVideoFrag.class);
        StandInCamera.delete(extra);                                       // gone from the card meanwhile

        View row = row(front.listview, extra.getName());
        row.findViewById(R.id.download_btn_img).performClick();
        SDCardFileEntity entity = front.imageList.get(names(front.imageList).indexOf(extra.getName()));
        // The failed download returns the entity to status 0 and clears isDownloading; no partial
        // file may be left under VIDEO_FILE_PATH.
        StandIns.waitFor(() -> entity.getDownloadStatus() == 0 && !DownloadManager2.isDownloading);

        assertFalse(new File(FileUtil.VIDEO_FILE_PATH + extra.getName()).exists());
        assertEquals(files.getString(R.string.undownload), ((TextView) row.findViewById(R.id.download_alreay_text)).getText());
    }

    @Test
    public void leavingAfterDroppingAQueuedDownloadRestartsTheRecording() {
        StandInCamera camera = StandIns.nvt();
        camera.setRecording(true);
        DownLoadFileActivity files = openFiles();
        DownLoadVideoFrag front = frag(files, DownLoadVideoFrag.class);
        // The rows are found by the names of the first two entities in the front tab.
        View first = row(front.listview, front.imageList.get(0).getName()), second = row(front.listview, front.imageList.get(1).getName());
        first.findViewById(R.id.download_btn_img).performClick();
        second.findViewById(R.id.download_btn_img).performClick();
        second.findViewById(R.id.download_btn_img).performClick();         // dropped while it waits
        // Only the first download finishes. The dropped one never starts, so isDownloading turning
        // false means nothing is left in the queue.
        StandIns.waitFor(() -> front.imageList.get(0).getDownloadStatus() == 3 && !DownloadManager2.isDownloading);

        // The back key has to restart the recording, unlike leaving by the title bar during a
        // download.
        files.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        StandIns.waitFor(() -> camera.recording);
        // The dropped row stays at status 0, ready to be downloaded again.
        assertEquals(0, front.imageList.get(1).getDownloadStatus());
        camera.setRecording(false);
    }

    /**
     * Sorts the list in place and returns the same list, for tabs whose order isn't compared.
     */
    static List<String> sorted(List<String> names) {
        java.util.Collections.sort(names);
        return names;
    }

    @Test
    public void listsTheMstarCameraAndPlaysOnline() {
        StandInCamera camera = StandIns.mstar();
        Utils.g_current_oem = Utils.g_oem_webvision;                        // two tabs, online playback
        DownLoadFileActivity files = openFiles();
        DownLoadVideoFrag videos = frag(files, DownLoadVideoFrag.class);
        // In this layout the videos tab holds front and rear together, the same set as
        // recordings(false, null), so the test compares only the names and not their order.
        assertEquals(sorted(names(camera.recordings(false, null))), sorted(names(videos.imageList)));
        assertEquals(names(camera.recordings(true, null)), names(frag(files, DownLoadLockedFrag.class).localList));

        File front = camera.recordings(false, false).get(0);
        // Tapping the row itself, not its download button, starts an ACTION_VIEW intent on the
        // camera's HTTP path for the file, under SD/Normal/F at the mstar address setting.
        row(videos.listview, front.getName()).performClick();
        Intent play = shadowOf(files).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("http://" + System.getProperty("roadgid.address.mstar") + "/SD/Normal/F/" + front.getName(), play.getDataString());
    }

    @Test
    public void listsTheHisiCamera() {
        StandInCamera camera = StandIns.hisi();
        DownLoadFileActivity files = openFiles();
        // The hisi videos tab also holds front and rear together, so its names are compared after
        // sorting.
        assertEquals(sorted(names(camera.recordings(false, null))), sorted(names(frag(files, DownLoadVideoFrag.class).imageList)));
        assertEquals(names(camera.recordings(true, null)), names(frag(files, DownLoadLockedFrag.class).localList));
    }

    @Test
    public void listsAndDownloadsTheJieliCamera() throws Exception {
        StandInCamera camera = StandIns.jieli();
        DownLoadFileActivity files = openFiles();
        DownLoadVideoFrag front = frag(files, DownLoadVideoFrag.class);
        DownLoadLockedFrag locked = frag(files, DownLoadLockedFrag.class);
        assertEquals(names(camera.recordings(false, false)), names(front.imageList));
        assertEquals(names(camera.recordings(false, true)), names(frag(files, DownLoadVideoBackFrag.class).imageList));
        assertEquals(names(camera.recordings(true, null)), names(locked.localList));

        // One front video and one locked event are downloaded at the same time, so both go through
        // the download queue.
        File video = camera.recordings(false, false).get(0), event = camera.recordings(true, null).get(0);
        row(front.listview, video.getName()).findViewById(R.id.download_btn_img).performClick();
        row(locked.listview, event.getName()).findViewById(R.id.download_btn_img).performClick();
        StandIns.waitFor(() -> front.imageList.get(0).getDownloadStatus() == 3 && locked.localList.get(0).getDownloadStatus() == 3);

        assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(new File(FileUtil.VIDEO_FILE_PATH + video.getName()).toPath()));
        // The locked recording lands under LOCAL_FILE_PATH, not VIDEO_FILE_PATH.
        assertArrayEquals(Files.readAllBytes(event.toPath()), Files.readAllBytes(new File(FileUtil.LOCAL_FILE_PATH + event.getName()).toPath()));
        List<String> rows = names(new TableDownloadFileInfoUtil(files).queryDownloadFile());
        assertTrue(rows.contains(video.getName()) && rows.contains(event.getName()));
        for (File f : new File[]{video, event}) {
            // Each track file is named from its recording up to the first dot, as for nvt.
            File gps = new File(FileUtil.GPS_FILE_PATH + f.getName().substring(0, f.getName().indexOf('.')) + ".txt");
            StandIns.waitFor(() -> gps.length() > 0);
        }
    }

    @Test
    public void playsAJieliRecordingOnline() throws Exception {
        StandInCamera camera = StandIns.jieli();
        Utils.g_current_oem = Utils.g_oem_webvision;                        // online playback
        DownLoadFileActivity files = openFiles();
        File video = camera.recordings(false, false).get(0);
        row(frag(files, DownLoadVideoFrag.class).listview, video.getName()).performClick();
        String url = shadowOf(files).getNextStartedActivity().getDataString();
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            assertArrayEquals(Files.readAllBytes(video.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void aRecreatedScreenListsTheRecordingsAgain() {
        StandInCamera camera = StandIns.nvt();
        MainMenuActivity menu = Robolectric.setupActivity(MainMenuActivity.class);
        StandIns.waitFor(() -> menu.findViewById(R.id.main_connect).isEnabled());
        // Built without the menu's intent, right after the menu has connected, so the screen works
        // from the connection state the menu left.
        ActivityController<DownLoadFileActivity> files = Robolectric.buildActivity(DownLoadFileActivity.class).setup();
        StandIns.waitFor(() -> frag(files.get(), DownLoadLockedFrag.class) != null);
        files.recreate();                                                  // e.g. the system language changed
        // The recreated screen's fragments have to get views and filled lists again; frag skips
        // any fragment without a view.
        StandIns.waitFor(() -> frag(files.get(), DownLoadLockedFrag.class) != null);
        assertEquals(names(camera.recordings(false, false)), names(frag(files.get(), DownLoadVideoFrag.class).imageList));
        assertEquals(names(camera.recordings(true, null)), names(frag(files.get(), DownLoadLockedFrag.class).localList));
    }

    /** On the tab, the user ticks the files' rows in this order and deletes them; returns what the tab then lists. */
    static List<String> delete(DownLoadFileActivity files, int tab, File... picked) {
        ((ViewPager) files.findViewById(R.id.pager)).setCurrentItem(tab);
        files.findViewById(R.id.title_btn_right).performClick();           // select mode
        shadowOf(Looper.getMainLooper()).idle();
        // Tab 1 is taken as the rear list and any other tab as the locked list.
        ListView list = tab == 1 ? frag(files, DownLoadVideoBackFrag.class).listview : frag(files, DownLoadLockedFrag.class).listview;
        // The rows are ticked in the order given, and the last one is the file the wait below
        // watches for.
        for (File f : picked) row(list, f.getName()).findViewById(R.id.select_tag_img).performClick();
        files.findViewById(R.id.batchDelete_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        List<String> listed = new ArrayList<String>();
        // The adapter is re-read on each poll until the last picked file is no longer listed. The
        // returned list therefore still shows any earlier pick the camera failed to delete.
        StandIns.waitFor(() -> {
            listed.clear();
            for (int i = 0; i < list.getAdapter().getCount(); i++) listed.add(((SDCardFileEntity) list.getAdapter().getItem(i)).getName());
            return !listed.contains(picked[picked.length - 1].getName());
        });
        return listed;
    }

    /** Recordings the camera has besides its samples. */
    static File[] extras(StandInCamera camera, String... names) throws Exception {
        File[] extras = new File[names.length];
        for (int i = 0; i < names.length; i++) StandInCamera.writeVideo(extras[i] = new File(camera.folder, names[i]), 5, 55.7, 37.6, 20000);
        return extras;
    }

    @Test
    public void aFileTheCameraFailsToDeleteStaysListed() throws Exception {
        StandInCamera camera = StandIns.nvt();
        File[] extra = extras(camera, "2024_0502_090000_010R.MP4", "2024_0502_090500_011R.MP4",
                "locked/2024_0502_091000_012.MP4", "locked/2024_0502_091500_013.MP4");
        try {
            DownLoadFileActivity files = openFiles();
            for (int tab = 1; tab <= 2; tab++) {                           // rear, locked
                // For tab 1 this takes extra[0] and extra[1], the two R files; for tab 2 it takes
                // extra[2] and extra[3] under locked.
                File gone = extra[2 * tab - 2], kept = extra[2 * tab - 1];
                StandInCamera.delete(gone);                                // gone from the card meanwhile
                // The missing file is ticked first and the kept one last, so delete returns once
                // the kept file has left the list.
                List<String> listed = delete(files, tab, gone, kept);
                assertFalse(kept.exists());
                assertTrue(listed.contains(gone.getName()));
                // A single failed file is enough for the delete_fail toast, even though the other
                // file was deleted.
                assertEquals(files.getString(R.string.delete_fail), ShadowToast.getTextOfLatestToast());
            }
        } finally {
            // Every extra is deleted again, including the one already removed.
            for (File f : extra) StandInCamera.delete(f);
        }
    }

    @Test
    public void aFileTheJieliCameraFailsToDeleteStaysListed() throws Exception {
        StandInCamera camera = StandIns.jieli();
        File[] extra = extras(camera, "locked/2024_0502_091000_012.MP4", "locked/2024_0502_091500_013.MP4");
        try {
            DownLoadFileActivity files = openFiles();
            StandInCamera.delete(extra[0]);                                // gone from the card meanwhile
            // Only the locked tab, 2, is tried for the Jieli camera. The missing file is again
            // ticked first, so the wait ends on the file that is really deleted.
            List<String> listed = delete(files, 2, extra);
            assertFalse(extra[1].exists());
            assertTrue(listed.contains(extra[0].getName()));
            assertEquals(files.getString(R.string.delete_fail), ShadowToast.getTextOfLatestToast());
        } finally {
            for (File f : extra) StandInCamera.delete(f);
        }
    }
}
