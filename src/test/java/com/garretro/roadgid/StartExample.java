package com.garretro.roadgid;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garretro.roadgid.activity.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start example (not a test; README says how to run it): does what the phone would do, starting
 * the launcher, following the activity it opens, printing what the screen shows and saving a PNG of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        // The camera the phone is on: a stand-in (stubs/) on a folder of sample recordings it
        // makes, at its family's loopback address; -Droadgid.standin=mstar|hisi|jieli|none picks another.
        StandIns.class.getMethod(System.getProperty("roadgid.standin", "nvt")).invoke(null);
        // push() starts the push server only once per JVM and hands back the same one on later
        // calls.
        StandIns.push();   // the push server the menu registers the push token with, once it knows the camera
        // The user allows what the launcher asks for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.INTERNET, Manifest.permission.POST_NOTIFICATIONS);
        // setupActivity runs create, start and resume. The idle then runs whatever the launcher
        // posted, such as starting its next screen.
        Activity splash = Robolectric.setupActivity(SplashScreen.class);
        shadowOf(Looper.getMainLooper()).idle();
        // The next screen is taken from the intent the launcher started, so this follows wherever
        // it goes. If nothing was started, this is null and the next line fails.
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity menu = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        // The connect button becomes enabled only after the menu has found the camera.
        StandIns.waitFor(() -> menu.findViewById(R.id.main_connect).isEnabled());   // the connection step

        View root = menu.getWindow().getDecorView();
        System.out.println("Screen: " + menu.getClass().getSimpleName());
        printTexts(root);
        // NATIVE graphics mode is what makes draw produce real pixels. A root that has not been
        // laid out (width or height 0) makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/main-menu.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/main-menu.png");
    }

    private static void printTexts(View view) {
        // A view that is not visible is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
