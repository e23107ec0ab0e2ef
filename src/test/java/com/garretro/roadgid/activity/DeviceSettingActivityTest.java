package com.garretro.roadgid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garretro.roadgid.R;
import com.garretro.roadgid.StandIns;
import com.garretro.roadgid.service.SocketService;
import com.garretro.roadgid.standin.HisiCamera;
import com.garretro.roadgid.standin.JieliCamera;
import com.garretro.roadgid.standin.MstarCamera;
import com.garretro.roadgid.standin.NvtCamera;
import com.garretro.roadgid.util.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The camera settings against the stand-in cameras: opened from the main menu's tile, the screen
 * shows the camera's values, and its switches, choice screens, format and reset change the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingActivityTest {

    /**
     * Kept from openSettings so that a settings screen's result can be handed back to the same
     * menu that started it.
     */
    private MainMenuActivity menu;
    /**
     * The intent the menu started the settings screen with; its isRecord extra is checked, and it
     * is passed back as the request in receiveResult.
     */
    private Intent opened;

    /**
     * Runs after every test, pass or fail, because the serving camera and these static fields
     * outlive a single test: serving stops and the device type goes back to none, so the next
     * test's menu has to find its own camera. stop goes back to true, undoing the false that the
     * disconnect test sets before it creates the service.
     */
    @After
    public void cameraOff() {
        SocketService.stop = true;
        SocketService.isConnected = false;
        StandIns.none();
        Utils.g_deviceType = Utils.LuDeviceType_none;
    }

    /** As a user does: the menu connects to the camera, then its settings tile opens the screen. */
    private ActivityController<DeviceSettingActivity> openSettings() {
        // setupActivity takes the menu to resumed, but its connect button is enabled only after
        // the connection step, so the wait is a wait for the menu to find the serving camera.
        menu = Robolectric.setupActivity(MainMenuActivity.class);
        StandIns.waitFor(() -> ((Button) menu.findViewById(R.id.main_connect)).isEnabled());
        DownLoadFileActivityTest.tile(menu, R.string.main_menu_setting).findViewById(R.id.clickTextView).performClick();
        // peek leaves the intent queued, so the poll doesn't consume it; getNextStartedActivity on
        // the next line then takes it.
        StandIns.waitFor(() -> shadowOf(menu).peekNextStartedActivity() != null);
        opened = shadowOf(menu).getNextStartedActivity();
        // Robolectric records started activities without creating them, so the screen is built
        // here from the menu's intent and taken through create, start and resume.
        return Robolectric.buildActivity(DeviceSettingActivity.class, opened).setup();
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static boolean checked(DeviceSettingActivity screen, int id) {
        return ((CompoundButton) screen.findViewById(id)).isChecked();
    }

    /**
     * Confirms the latest dialog with its negative button, which is the button that carries out
     * the format or reset in these tests. The looper is then idled so that the work the click
     * posts runs before polling starts.
     */
    private static void confirm() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheNvtCamerasValuesAndASwitchChangesIt() {
        NvtCamera camera = StandIns.nvt();
        camera.setRecording(true);
        DeviceSettingActivity screen = openSettings().get();
        assertTrue(opened.getBooleanExtra("isRecord", false));

        // The screen fills in from the camera after it opens, so the test first waits for the
        // version text to match the camera's value and then asserts the other values directly.
        StandIns.waitFor(() -> text(screen, R.id.versionid_des_text).equals(camera.settings.get("3012")));
        assertEquals("8192M", text(screen, R.id.tf_card_total_text));
        // Free space is shown in mebibytes: the shift by 20 divides the byte count by 1048576, so
        // 8589934592 free bytes show as 8192M.
        assertEquals((camera.freeBytes() >> 20) + "M", text(screen, R.id.tf_card_free_text));
        assertEquals(screen.getString(R.string.dev_setting_level_medium), text(screen, R.id.gsensor_text));
        assertEquals(screen.getString(R.string.global_minute_2), text(screen, R.id.xunhuanluying_text));
        assertEquals("5M", text(screen, R.id.paizhao_fenbianlv_text));
        assertTrue(checked(screen, R.id.yinping_CheckSwith));
        assertFalse(checked(screen, R.id.wdr_CheckSwith));

        screen.findViewById(R.id.wdr_CheckSwith).performClick();
        StandIns.waitFor(() -> "1".equals(camera.settings.get("2004")));
        camera.setRecording(false);
    }

    @Test
    public void theGSensorScreenSetsTheMstarCamerasLevel() throws Exception {
        MstarCamera camera = StandIns.mstar();
        camera.setRecording(true);
        Thread.sleep(1100);   // the camera counts its recording time in whole seconds
        ActivityController<DeviceSettingActivity> controller = openSettings();
        DeviceSettingActivity screen = controller.get();
        assertTrue(opened.getBooleanExtra("isRecord", false));
        // Opening the settings from the menu has stopped the camera's recording, while the intent
        // still reports that it was on.
        assertFalse(camera.recording);
        StandIns.waitFor(() -> text(screen, R.id.gsensor_text).equals(screen.getString(R.string.dev_setting_level_medium)));

        screen.findViewById(R.id.gsensor_layout).performClick();
        ShadowActivity.IntentForResult choice = shadowOf(screen).getNextStartedActivityForResult();
        // The G-sensor row opens its choice screen for a result with request code 1, and that
        // screen is built from the recorded intent.
        assertEquals(1, choice.requestCode);
        DeviceHighSettingGsensor gsensor = Robolectric.buildActivity(DeviceHighSettingGsensor.class, choice.intent).setup().get();
        ListView list = (ListView) gsensor.findViewById(R.id.choice_list);
        // Row 2 carries the full checkbox image, which matches the medium level the settings
        // screen showed.
        ImageView mark = (ImageView) list.getAdapter().getView(2, null, list).findViewById(R.id.dev_choice_cb);
        assertEquals(R.mipmap.comm_img_checkbox_full, shadowOf(mark.getDrawable()).getCreatedFromResId());

        // Picking row 3 has to both write High to the camera and close the choice screen.
        list.performItemClick(null, 3, 3);
        StandIns.waitFor(() -> "High".equals(camera.settings.get("Camera.Menu.GSensor")) && gsensor.isFinishing());
        // No result is delivered back to the settings screen; pausing and resuming it is what
        // makes it show the new level.
        controller.pause().resume();
        StandIns.waitFor(() -> text(screen, R.id.gsensor_text).equals(screen.getString(R.string.dev_setting_level_high)));

        // Leaving the screen restarts the recording that the menu stopped.
        screen.findViewById(R.id.title_btn_left).performClick();
        StandIns.waitFor(() -> camera.recording && screen.isFinishing());
    }

    @Test
    public void formatEmptiesTheHisiCamerasCard() {
        HisiCamera camera = StandIns.hisi();
        DeviceSettingActivity screen = openSettings().get();
        StandIns.waitFor(() -> text(screen, R.id.tf_card_free_text).equals((camera.freeBytes() >> 20) + "M"));
        // With the sample recordings on the card, free space is one below the 8192M total.
        assertEquals("8191M", text(screen, R.id.tf_card_free_text));

        screen.findViewById(R.id.geshihua_layout).performClick();
        confirm();
        StandIns.waitFor(() -> text(screen, R.id.tf_card_free_text).equals("8192M"));
        assertTrue(camera.recordings(false, null).isEmpty());
    }

    @Test
    public void resetBringsBackTheNvtCamerasSettings() {
        NvtCamera camera = StandIns.nvt();
        // Set before the screen opens, so the switch starts out checked and the effect of the
        // reset shows on both the camera and the screen.
        camera.settings.put("2004", "1");
        DeviceSettingActivity screen = openSettings().get();
        StandIns.waitFor(() -> checked(screen, R.id.wdr_CheckSwith));

        screen.findViewById(R.id.resumeSetting_layout).performClick();
        confirm();
        StandIns.waitFor(() -> "0".equals(camera.settings.get("2004")) && !checked(screen, R.id.wdr_CheckSwith));
    }

    @Test
    public void aCameraGoneClosesTheChoiceScreenTheSettingsAndDisconnectsTheMenu() {
        NvtCamera camera = StandIns.nvt();
        DeviceSettingActivity screen = openSettings().get();
        // cameraOff leaves stop at true, so it is cleared before the service is created.
        SocketService.stop = false;
        Robolectric.buildService(SocketService.class).create();   // as startService does on a phone
        screen.findViewById(R.id.xunhuanluying_layout).performClick();
        ShadowActivity.IntentForResult choice = shadowOf(screen).getNextStartedActivityForResult();
        // A choice screen is left open on top of the settings screen, so the test can check that
        // both of them close.
        DeviceRecordCycle cycle = Robolectric.buildActivity(DeviceRecordCycle.class, choice.intent).setup().get();

        // The notice is sent again on each poll until the service has connected and notifyStatus
        // returns more than zero; a notice sent earlier doesn't end the wait.
        StandIns.waitFor(() -> SocketService.isConnected && camera.notifyStatus(3) > 0);
        StandIns.waitFor(() -> cycle.isFinishing() && screen.isFinishing());
        // The choice screen ends with its own RESULT_CODE and the settings screen with 22, the
        // code the menu is then given.
        assertEquals(cycle.RESULT_CODE, shadowOf(cycle).getResultCode());
        assertEquals(22, shadowOf(screen).getResultCode());

        // Robolectric doesn't route results between activities, so the settings screen's result is
        // handed to the menu by hand. The menu then drops the device type and shows its no-device
        // text.
        shadowOf(menu).receiveResult(opened, 22, shadowOf(screen).getResultIntent());
        assertEquals(Utils.LuDeviceType_none, Utils.g_deviceType);
        assertEquals(menu.getString(R.string.main_no_device), text(menu, R.id.main_device_state));
    }

    @Test
    public void showsTheJieliCamerasValuesAndTheMicSwitchChangesIt() {
        JieliCamera camera = StandIns.jieli();
        DeviceSettingActivity screen = openSettings().get();
        StandIns.waitFor(() -> text(screen, R.id.paizhao_fenbianlv_text).equals("3M")
                && text(screen, R.id.xunhuanluying_text).equals(screen.getString(R.string.global_minute_3))
                && !text(screen, R.id.gsensor_text).isEmpty());              // each value comes in its own notice
        assertEquals(camera.settings.get("CTP_CMD_GETDVER/ver"), text(screen, R.id.versionid_des_text));
        assertEquals(screen.getString(R.string.dev_setting_level_medium), text(screen, R.id.gsensor_text));
        assertTrue(checked(screen, R.id.yinping_CheckSwith));
        // The Jieli camera's screen hides the wdr row.
        assertEquals(View.GONE, screen.findViewById(R.id.wdr_layout).getVisibility());

        screen.findViewById(R.id.yinping_CheckSwith).performClick();
        // Clicking the checked mic switch has to write 0 to the camera's VIDEO_MIC/mic value.
        StandIns.waitFor(() -> "0".equals(camera.settings.get("VIDEO_MIC/mic")));
    }

    @Test
    public void theWatermarkSwitchChangesTheJieliCamera() {
        JieliCamera camera = StandIns.jieli();
        DeviceSettingActivity screen = openSettings().get();
        StandIns.waitFor(() -> text(screen, R.id.paizhao_fenbianlv_text).equals("3M") && checked(screen, R.id.shuiying_CheckSwith));
        screen.findViewById(R.id.shuiying_CheckSwith).performClick();
        StandIns.waitFor(() -> "0".equals(camera.settings.get("VIDEO_DATE/dat")));
        camera.settings.put("VIDEO_DATE/dat", "1");
    }
}
