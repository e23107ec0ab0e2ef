/*
 * Robolectric tests of the album screen, LocalFileActivity, reached as a user would by tapping the
 * album tile on MainMenuActivity. Each test writes recordings into FileUtil's folders with
 * downloaded(), opens the album with openAlbum(), and reads the tab fragments through tab(),
 * dates() and cell(). Clicks go through real views, and the main looper is idled after each UI
 * step so that posted work runs before the next assertion. The @Before hook runs ahead of any
 * FileProvider lookup, so content URIs are built from this test's storage.
 */
package com.garretro.roadgid.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garretro.roadgid.R;
import com.garretro.roadgid.StandIns;
import com.garretro.roadgid.fragment.AlbumFileFrag;
import com.garretro.roadgid.standin.StandInCamera;
import com.garretro.roadgid.util.FileUtil;
import com.garretro.roadgid.util.TableDownloadFileInfoUtil;
import com.garretro.roadgid.vo.AlbumDate;
import com.jni.gps.GPSAnalysis;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LocalFileActivityTest {

    /** Robolectric gives each test its own storage, but FileProvider keeps the folders of the first. */
    @Before
    public void forgetEarlierStorage() throws Exception {
        // sCache is a private static map inside FileProvider, reached by reflection; clearing it
        // drops the folder roots kept from an earlier test, so the next lookup builds them again.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** A recording the user downloaded, with the GPS text the download writes when asked. */
    static File downloaded(String folder, String name, boolean gps) throws Exception {
        File video = new File(folder + name);
        StandInCamera.writeVideo(video, 20, 55.75, 37.62, 20000);
        if (gps) {
            String txt = FileUtil.GPS_FILE_PATH + name.substring(0, name.indexOf('.')) + ".txt";
            // GPSAnalysis takes both paths as the default-charset bytes of the strings, reads the
            // video and writes its track to the txt path.
            new GPSAnalysis().StartVideoAnalysis(video.getPath().getBytes(), txt.getBytes(), 1);
        }
        return video;
    }

    /** The user taps the menu's "album" tile. */
    static LocalFileActivity openAlbum(MainMenuActivity menu) {
        DownLoadFileActivityTest.tile(menu, R.string.main_menu_localfile_short).findViewById(R.id.clickTextView).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivityForResult().intent;
        LocalFileActivity album = Robolectric.buildActivity(LocalFileActivity.class, intent).setup().get();
        StandIns.waitFor(() -> tab(album, 2) != null && tab(album, 2).getView() != null);
        return album;
    }

    /**
     * Indexes the fragment manager's list, so position follows the order in which fragments were
     * added. It returns null while there are no more than position fragments, which lets waitFor
     * poll before the tabs exist; the cast expects an AlbumFileFrag at that position.
     */
    static AlbumFileFrag tab(LocalFileActivity album, int position) {
        List<Fragment> tabs = album.getSupportFragmentManager().getFragments();
        return position < tabs.size() ? (AlbumFileFrag) tabs.get(position) : null;
    }

    /**
     * Flattens the tab's groups into "date:count" strings in list order: a group dated 20240430
     * that holds one file gives "20240430:1". Whole lists can then be compared with assertEquals.
     */
    static List<String> dates(AlbumFileFrag tab) {
        List<String> dates = new ArrayList<String>();
        for (AlbumDate d : tab.albumDates) dates.add(d.getDate() + ":" + d.getAlbumItems().size());
        return dates;
    }

    /** The cell of the item'th file of the date'th group of the tab. */
    static View cell(AlbumFileFrag tab, int date, int item) {
        // date and item are positions among the children that are currently laid out, first in the
        // outer list of date groups and then in that group's inner list.
        RecyclerView dates = tab.view.findViewById(R.id.recyclerview_list);
        RecyclerView items = dates.getChildAt(date).findViewById(R.id.recyclerview_list_item);
        return items.getChildAt(item);
    }

    @Test
    public void listsTheDownloadsByDateAndOpensThem() throws Exception {
        MainMenuActivity menu = Robolectric.setupActivity(MainMenuActivity.class);
        File withGps = downloaded(FileUtil.VIDEO_FILE_PATH, "2024_0501_101500_001.MP4", true);
        File withoutGps = downloaded(FileUtil.VIDEO_FILE_PATH, "2024_0430_090000_002.MP4", false);
        downloaded(FileUtil.VIDEO_FILE_PATH, "2024_0501_101500_001R.MP4", false);
        downloaded(FileUtil.LOCAL_FILE_PATH, "2024_0501_103000_003.MP4", false);
        LocalFileActivity album = openAlbum(menu);
        // Tab 0 holds the two plain-named VIDEO_FILE_PATH files as two one-file groups, the
        // earlier date first, so neither the name ending in R nor the LOCAL_FILE_PATH file is in
        // it.
        assertEquals(List.of("20240430:1", "20240501:1"), dates(tab(album, 0)));
        assertEquals(List.of("20240501:1"), dates(tab(album, 1)));
        assertEquals(List.of("20240501:1"), dates(tab(album, 2)));

        // Group 1 is the later date, and its only cell is withGps, whose GPS text exists; clicking
        // it starts PlayBackActivity for a result, with the absolute path under the extra
        // vedioPath.
        cell(tab(album, 0), 1, 0).performClick();                          // has a GPS track
        Intent play = shadowOf(album).getNextStartedActivityForResult().intent;
        assertEquals(PlayBackActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(withGps.getAbsolutePath(), play.getStringExtra("vedioPath"));

        // Group 0 is withoutGps, which has no GPS text, so it goes out as ACTION_VIEW with a
        // content URI whose last segment is the file name.
        cell(tab(album, 0), 0, 0).performClick();                          // has none: the system player
        Intent view = shadowOf(album).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        assertEquals(withoutGps.getName(), view.getData().getLastPathSegment());
    }

    /** The phone's media store, as far as saving to the gallery uses it. */
    public static class Gallery extends ContentProvider {
        /**
         * Static, so every provider instance and every test in the JVM share it. The n'th insert
         * is stored at index n-1, which is the number that insert appends to the URI.
         */
        static final List<File> saved = new ArrayList<File>();

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Records a cache-dir file named by the _display_name value and returns uri with the
            // 1-based count appended; the first insert gives uri + "/1".
            saved.add(new File(getContext().getCacheDir(), values.getAsString("_display_name")));
            return Uri.withAppendedPath(uri, String.valueOf(saved.size()));
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Turns the last URI segment back into an index, so "1" opens saved.get(0). The file
            // is opened write-only and created if absent, and a segment that is not a number
            // throws NumberFormatException.
            return ParcelFileDescriptor.open(saved.get(Integer.parseInt(uri.getLastPathSegment()) - 1),
                    ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_WRITE_ONLY);
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded; it holds no state that needs setting
            // up.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // The rest of the provider answers with null or 0; the test checks saving only through
            // insert and openFile.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Test
    public void sharesSavesAndDeletesTheSelection() throws Exception {
        // Registers Gallery under "media", the MediaStore authority, so a save to the gallery
        // reaches insert and openFile.
        Robolectric.setupContentProvider(Gallery.class, "media");
        MainMenuActivity menu = Robolectric.setupActivity(MainMenuActivity.class);
        File[] video = {downloaded(FileUtil.VIDEO_FILE_PATH, "2024_0501_101500_001.MP4", false),
                downloaded(FileUtil.VIDEO_FILE_PATH, "2024_0501_102500_002.MP4", false)};
        // A download-table row for video[0], so the test can check that the delete below removes
        // it.
        new TableDownloadFileInfoUtil(menu).insert(video[0].getName(), "2024/05/01 10:15:00", "20000", video[0].getName());
        LocalFileActivity album = openAlbum(menu);
        AlbumFileFrag front = tab(album, 0);

        // The right title button enters select mode, and idling lets the posted UI change apply
        // before the cell is clicked.
        album.findViewById(R.id.title_btn_right).performClick();            // select mode
        shadowOf(Looper.getMainLooper()).idle();
        cell(front, 0, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // One of the two files in tab 0 is selected.
        assertEquals("1/2", ((TextView) album.findViewById(R.id.title_txt)).getText());

        album.findViewById(R.id.save_local_btn).performClick();
        // The save must copy video[0] byte for byte into the file that Gallery created on its
        // first insert.
        assertArrayEquals(Files.readAllBytes(video[0].toPath()), Files.readAllBytes(Gallery.saved.get(0).toPath()));

        album.findViewById(R.id.batchDownload_btn).performClick();          // share, then select mode ends
        shadowOf(Looper.getMainLooper()).idle();
        // The started activity's intent carries the ACTION_SEND share under EXTRA_INTENT, and its
        // stream is a content URI that ends in video[0]'s name.
        Intent share = shadowOf(album).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri shared = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shared.getScheme());
        assertEquals(video[0].getName(), shared.getLastPathSegment());

        // The share ended select mode, so it is entered again before video[0] is selected for
        // deleting.
        album.findViewById(R.id.title_btn_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        cell(front, 0, 0).performClick();
        // The delete asks for confirmation in an AlertDialog, and the test confirms with the
        // dialog's negative button.
        album.findViewById(R.id.batchDelete_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Only the selected file is gone. Tab 0 regroups to one date holding video[1], and the
        // table row inserted for video[0] is removed as well.
        assertFalse(video[0].exists());
        assertTrue(video[1].exists());
        assertEquals(List.of("20240501:1"), dates(front));
        assertEquals(video[1].getName(), front.albumDates.get(0).getAlbumItems().get(0).getFile_name());
        assertTrue(new TableDownloadFileInfoUtil(album).queryDownloadFile().isEmpty());
    }

    @Test
    public void listsAShortLockedNameAndARecreatedAlbumKeepsTheSelectedFile() throws Exception {
        MainMenuActivity menu = Robolectric.setupActivity(MainMenuActivity.class);
        File video = downloaded(FileUtil.VIDEO_FILE_PATH, "2024_0501_101500_001.MP4", false);
        // This activity is built through a controller rather than openAlbum, so the test can
        // recreate it below.
        downloaded(FileUtil.LOCAL_FILE_PATH, "clip.MP4", false);            // too short for a date and time
        DownLoadFileActivityTest.tile(menu, R.string.main_menu_localfile_short).findViewById(R.id.clickTextView).performClick();
        ActivityController<LocalFileActivity> screen = Robolectric.buildActivity(LocalFileActivity.class,
                shadowOf(menu).getNextStartedActivityForResult().intent).setup();
        StandIns.waitFor(() -> tab(screen.get(), 2) != null && tab(screen.get(), 2).getView() != null);
        // Tab 2 keys the group of a name with no date and time by the file name itself.
        assertEquals(List.of("clip.MP4:1"), dates(tab(screen.get(), 2)));

        // Each pass reads the tab and title through screen.get(), because recreate replaces the
        // activity instance.
        for (int i = 0; i < 2; i++) {                                      // select mode, then again after a recreation
            screen.get().findViewById(R.id.title_btn_right).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            cell(tab(screen.get(), 0), 0, 0).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // "1/1" because tab 0 lists only video.
            assertEquals("1/1", ((TextView) screen.get().findViewById(R.id.title_txt)).getText());
            // After the first pass the activity is destroyed and rebuilt, and the wait holds until
            // the new tab 0 has its view before the second pass.
            if (i == 0) screen.recreate();
            StandIns.waitFor(() -> tab(screen.get(), 0) != null && tab(screen.get(), 0).getView() != null);
            // Selecting a file must never delete it, either before or after recreation.
            assertTrue(video.exists());
        }
    }
}
