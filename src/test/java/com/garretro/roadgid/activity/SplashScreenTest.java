/*
 * Robolectric tests that the splash screen ends by starting MainMenuActivity and finishing itself,
 * whether the permissions it asks for are granted or denied.
 */
package com.garretro.roadgid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    private static void assertOpensMenu(SplashScreen splash) {
        // Runs the tasks queued on the main looper so the menu's start intent is recorded before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainMenuActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void grantedPermissionsOpenTheMenu() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.INTERNET, Manifest.permission.POST_NOTIFICATIONS);
        assertOpensMenu(Robolectric.setupActivity(SplashScreen.class));
    }

    @Test
    public void deniedPermissionsStillReachTheMenu() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
        // With POST_NOTIFICATIONS denied, the splash requests permissions. The test answers that
        // request itself, with results that follow the order of requestedPermissions: the first
        // granted and the second denied.
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertOpensMenu(splash);
    }
}
