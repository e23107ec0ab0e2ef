/*
 * Robolectric tests of how an incoming push message reaches the user. With the main menu open, a
 * firmware notice dialog appears. With the menu destroyed, a notification is posted, and tapping
 * it opens the menu. receive builds the message bundle, passes it to FirebaseMessaging, then
 * starts whichever service the resulting intent resolves to in the manifest. The @Before method
 * removes any camera before each test.
 */
package com.garretro.roadgid.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.garretro.roadgid.R;
import com.garretro.roadgid.StandIns;
import com.garretro.roadgid.activity.MainMenuActivity;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The push service hands a message to the app: the phone starts the service the manifest names for it. */
    private void receive(String body) throws Exception {
        Bundle message = new Bundle();
        message.putString("from", "push");
        message.putString("title", "Roadgid");
        message.putString("body", body);
        FirebaseMessaging.getInstance().deliver(app, new RemoteMessage(message));
        // The next started service intent is resolved through the package manager, and its class
        // is loaded by name. That way the test runs the service the manifest declares without
        // naming the class itself.
        Intent intent = shadowOf(app).getNextStartedService();
        String name = app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
        Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().startCommand(0, 1);
    }

    @Before
    public void noCamera() {
        StandIns.none();
    }

    @Test
    public void messageWithTheMenuOpenShowsTheNotice() throws Exception {
        MainMenuActivity menu = Robolectric.setupActivity(MainMenuActivity.class);
        receive("V2.0");
        StandIns.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog must show the main_new_firmware string.
        assertEquals(menu.getString(R.string.main_new_firmware), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void messageWithTheMenuClosedPostsANotificationThatOpensIt() throws Exception {
        // The menu is taken through its whole lifecycle to destroy, so the message arrives with no
        // menu open.
        Robolectric.buildActivity(MainMenuActivity.class).setup().pause().stop().destroy();
        receive("New firmware V2.0");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        StandIns.waitFor(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New firmware V2.0", shadowOf(notification).getContentText());
        // A channel must exist for the notification's channel id, so the service created the
        // channel it posts to.
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        notification.contentIntent.send();
        // Sending the content intent only queues the start; idling the looper makes it visible to
        // getNextStartedActivity.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainMenuActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
