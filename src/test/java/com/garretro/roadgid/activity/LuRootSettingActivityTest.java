/*
 * Tests LuWiFiDataCenter, LuRootSettingActivity and LuOptionSetActivity against a RadarBox that
 * each test starts on the address in the roadgid.address.wifi system property and stops
 * afterwards. A test reaches the box either through MainMenuActivity's device search or through
 * connect(), which calls init, connectDevice and getVersion in that order. detail() reads the
 * screen by rendering one list row, while box.menuValue and box.uploadedFile show what the box
 * holds. Static state, meaning g_deviceType and the data-center singleton, is reset around every
 * test.
 */
package com.garretro.roadgid.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garretro.roadgid.R;
import com.garretro.roadgid.StandIns;
import com.garretro.roadgid.standin.RadarBox;
import com.garretro.roadgid.util.Utils;
import com.garretro.roadgid.wifidevice.LuWiFiDataCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

/**
 * The radar box's settings against the stand-in radar box: the main menu finds the box, its tile
 * opens LuRootSettingActivity, LuOptionSetActivity changes a value; reset and a file upload.
 */
@RunWith(RobolectricTestRunner.class)
public class LuRootSettingActivityTest {

    // Rows of LuRootSettingActivity: a split row, the 13 values (icon level first, osl at 6), ...
    private static final int ICON_LEVEL_ROW = 1, OSL_ROW = 6, RESET_ROW = 15, FIRMWARE_ROW = 16;

    /**
     * A new box for every test, built with "RB-2.1", which the firmware row is expected to show.
     */
    private RadarBox box;

    @Before
    public void startBox() throws Exception {
        StandIns.none();
        // With g_deviceType starting at none, the first test's wait for LuDeviceType_wifi shows
        // that the menu's search found this box.
        Utils.g_deviceType = Utils.LuDeviceType_none;
        box = new RadarBox("RB-2.1", "RADAR-BOX");
        box.start(System.getProperty("roadgid.address.wifi"));
    }

    @After
    public void stopBox() throws Exception {
        // Stopping the box and disconnecting the singleton leave no open connection for the next
        // test.
        box.stop();
        LuWiFiDataCenter.getInstance().disconnect();
        Utils.g_deviceType = Utils.LuDeviceType_none;
    }

    /**
     * Asks the adapter for a fresh view of the row instead of a child on screen, so any row can be
     * read whether or not it is laid out.
     */
    private static String detail(LuRootSettingActivity screen, int row) {
        ListView list = (ListView) screen.findViewById(R.id.listview);
        View view = list.getAdapter().getView(row, null, list);
        return ((TextView) view.findViewById(R.id.detail_textview)).getText().toString();
    }

    /**
     * Returns once the icon-level row shows "5", the value the box reports at start, which shows
     * the menu values have arrived.
     */
    private static LuRootSettingActivity openScreen() {
        LuRootSettingActivity screen = Robolectric.setupActivity(LuRootSettingActivity.class);
        StandIns.waitFor(() -> detail(screen, ICON_LEVEL_ROW).equals("5"));
        return screen;
    }

    private static void connect() {
        LuWiFiDataCenter.getInstance().init();
        LuWiFiDataCenter.getInstance().connectDevice();
        LuWiFiDataCenter.getInstance().getVersion();
    }

    @Test
    public void theMenuFindsTheBoxAndItsScreenChangesAValue() {
        MainMenuActivity menu = Robolectric.setupActivity(MainMenuActivity.class);
        StandIns.waitFor(() -> Utils.g_deviceType == Utils.LuDeviceType_wifi);
        DownLoadFileActivityTest.tile(menu, R.string.main_menu_radar_setting).findViewById(R.id.clickTextView).performClick();
        Intent started = shadowOf(menu).getNextStartedActivity();
        assertEquals(LuRootSettingActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<LuRootSettingActivity> controller = Robolectric.buildActivity(LuRootSettingActivity.class, started).setup();
        LuRootSettingActivity screen = controller.get();
        StandIns.waitFor(() -> detail(screen, ICON_LEVEL_ROW).equals("5"));
        // The box starts with OSL at 10, shown with the km/h string appended.
        assertEquals("10" + screen.getString(R.string.global_kmh), detail(screen, OSL_ROW));
        assertEquals("RB-2.1", detail(screen, FIRMWARE_ROW));

        ListView list = (ListView) screen.findViewById(R.id.listview);
        // Clicking the OSL row starts LuOptionSetActivity, which is then built from that intent.
        list.performItemClick(null, OSL_ROW, OSL_ROW);
        Intent option = shadowOf(screen).getNextStartedActivity();
        LuOptionSetActivity options = Robolectric.buildActivity(LuOptionSetActivity.class, option).setup().get();
        ListView optionList = (ListView) options.findViewById(R.id.listview);
        optionList.performItemClick(null, 4, 4);   // 20 km/h
        // Rows are one ahead of the box's menu indices because of the split row: the OSL row is 6,
        // so the box stores it at index 5.
        assertEquals(20, box.menuValue(5));

        // Pausing and resuming makes the screen fetch the values again, so the same instance now
        // shows 20.
        controller.pause().resume();
        assertEquals("20" + screen.getString(R.string.global_kmh), detail(screen, OSL_ROW));
    }

    @Test
    public void resetRestoresTheBoxDefaultsAndTheScreenShowsThem() {
        connect();
        LuRootSettingActivity screen = openScreen();
        // Sets icon level to 9 on the box directly and refetches, which gives the reset a
        // non-default value to undo.
        LuWiFiDataCenter.getInstance().setMenuParam(LuWiFiDataCenter.g_get_menu_icon_level, (byte) 9);
        LuWiFiDataCenter.getInstance().getMenuValues();
        StandIns.waitFor(() -> detail(screen, ICON_LEVEL_ROW).equals("9"));

        ((ListView) screen.findViewById(R.id.listview)).performItemClick(null, RESET_ROW, RESET_ROW);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The negative button confirms the reset, and idling runs the click's posted work before
        // the box is checked.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Menu index 0 is icon level, the same value the row at ICON_LEVEL_ROW shows.
        assertEquals(5, box.menuValue(0));
        StandIns.waitFor(() -> detail(screen, ICON_LEVEL_ROW).equals("5"));
    }

    @Test
    public void aFirmwareFileReachesTheBoxWhole() throws Exception {
        connect();
        // The name carries the 8-digit id after prog_ that uploadFile checks for, as the next test
        // shows.
        File file = new File(Files.createTempDirectory("radar").toFile(), "prog_20240501.bin");
        byte[] data = new byte[2500];
        // A fixed seed gives the same 2500 bytes on every run.
        new Random(7).nextBytes(data);
        Files.write(file.toPath(), data);

        // uploadFile returns 0 on success, and sendUploadFinished is called after it.
        assertEquals(0, LuWiFiDataCenter.getInstance().uploadFile(file.getPath()));
        assertEquals(0, LuWiFiDataCenter.getInstance().sendUploadFinished());
        byte[] received = box.uploadedFile(LuWiFiDataCenter.g_firmware_update);
        // The box receives 3 * 1024 = 3072 bytes for the 2500 written, so 572 more bytes follow
        // the data, and only the first 2500 are compared.
        assertEquals(3 * 1024, received.length);
        assertEquals(true, Arrays.equals(data, Arrays.copyOf(received, data.length)));
    }

    @Test
    public void anUploadTheBoxCannotTakeFails() throws Exception {
        connect();
        File folder = Files.createTempDirectory("radar").toFile();
        assertEquals(-1, LuWiFiDataCenter.getInstance().uploadFile(new File(folder, "prog_v2.bin").getPath()));   // no 8-digit id
        assertEquals(-1, LuWiFiDataCenter.getInstance().uploadFile(new File(folder, "prog_20240501.bin").getPath()));   // no such file
    }

    @Test
    public void menuRepliesDuringAnUploadLeaveItGoing() throws Exception {
        connect();
        File file = new File(Files.createTempDirectory("radar").toFile(), "data_20240501.bin");
        // 200 * 1024 zero bytes keep the upload running long enough for menu requests to arrive
        // during it.
        Files.write(file.toPath(), new byte[200 * 1024]);
        // A second thread asks for menu values every 10 ms, so the box's menu replies mix with its
        // upload replies, and the upload must still return 0.
        Thread menu = new Thread(() -> {
            try {
                while (true) {
                    LuWiFiDataCenter.getInstance().getMenuValues();   // as the settings screen asks on resume
                    Thread.sleep(10);
                }
            } catch (InterruptedException e) {
                // the upload is over
            }
        });
        menu.start();
        try {
            assertEquals(0, LuWiFiDataCenter.getInstance().uploadFile(file.getPath()));
        } finally {
            // The interrupt ends the loop through sleep's InterruptedException whether the upload
            // passed or failed.
            menu.interrupt();
        }
    }
}
