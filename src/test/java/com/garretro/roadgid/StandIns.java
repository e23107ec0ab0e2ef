package com.garretro.roadgid;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garretro.roadgid.standin.HisiCamera;
import com.garretro.roadgid.standin.JieliCamera;
import com.garretro.roadgid.standin.MstarCamera;
import com.garretro.roadgid.standin.NvtCamera;
import com.garretro.roadgid.standin.PushServer;
import com.garretro.roadgid.standin.StandInCamera;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.function.BooleanSupplier;

/**
 * The stand-in cameras for tests, one per family, each on a folder of sample recordings and at
 * its family's address setting (StandInAddresses). One camera serves at a time, as a phone is on
 * one camera's Wi-Fi: nvt(), mstar(), hisi() and jieli() make that camera the one serving, none() turns
 * them all off. Robolectric may load this class once per sandbox, so the serving camera is
 * recorded JVM-wide and handed over.
 */
public final class StandIns {
    private static final String SERVING = "roadgid.standin.serving";
    private static final String PUSH = "roadgid.standin.push";
    private static final NvtCamera NVT;
    private static final MstarCamera MSTAR;
    private static final HisiCamera HISI;
    private static final JieliCamera JIELI;

    static {
        // Addresses are fixed before any camera starts, even when the run listener did not run.
        StandInAddresses.choose();
        try {
            File root = Files.createTempDirectory("standin").toFile();
            // Reverse order visits children before their folder, so each folder is already empty
            // when it is deleted.
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                try {
                    Files.walk(root.toPath()).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }));
            NVT = new NvtCamera(StandInCamera.makeSamples(new File(root, "nvt")));
            MSTAR = new MstarCamera(StandInCamera.makeSamples(new File(root, "mstar")));
            HISI = new HisiCamera(StandInCamera.makeSamples(new File(root, "hisi")));
            JIELI = new JieliCamera(StandInCamera.makeSamples(new File(root, "jieli")));
        } catch (Exception e) {
            // A failure here makes StandIns unusable for the rest of the JVM.
            throw new ExceptionInInitializerError(e);
        }
    }

    public static NvtCamera nvt() {
        serve(NVT, "roadgid.address.nvt");
        return NVT;
    }

    public static MstarCamera mstar() {
        serve(MSTAR, "roadgid.address.mstar");
        return MSTAR;
    }

    public static HisiCamera hisi() {
        serve(HISI, "roadgid.address.hisi");
        return HISI;
    }

    public static JieliCamera jieli() {
        serve(JIELI, "roadgid.address.jieli");
        return JIELI;
    }

    public static void none() {
        serve(null, null);
    }

    private static synchronized void serve(StandInCamera camera, String address) {
        // Each sandbox may load its own copy of these classes, but system properties are JVM-wide.
        // The serving camera is kept there so a new copy can find the old one and stop it.
        Object serving = System.getProperties().get(SERVING);
        // This compares identity. A camera object from another sandbox's class copy never matches,
        // so it is stopped and replaced.
        if (serving == camera) return;
        try {
            // stop is called by reflection because a camera from another class loader cannot be
            // cast to this loader's type.
            if (serving != null) serving.getClass().getMethod("stop").invoke(serving);
            // The entry is cleared before the next start, so a failed start leaves no camera
            // recorded as serving.
            System.getProperties().remove(SERVING);
            if (camera != null) {
                camera.start(System.getProperty(address));
                System.getProperties().put(SERVING, camera);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The stand-in push server at roadgid.push.url, started once and, like the cameras, handed over JVM-wide. */
    public static synchronized PushServer push() {
        Object running = System.getProperties().get(PUSH);
        // instanceof matches only this loader's PushServer. One from another sandbox is stopped
        // first, so its port is free for the new one.
        if (running instanceof PushServer) return (PushServer) running;
        try {
            if (running != null) running.getClass().getMethod("stop").invoke(running);
            URI url = URI.create(System.getProperty("roadgid.push.url"));
            // A URL without a port means port 80.
            PushServer push = new PushServer(url.getHost(), url.getPort() < 0 ? 80 : url.getPort());
            System.getProperties().put(PUSH, push);
            return push;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds; fails after 15 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Each round runs the main looper's posted work, so results posted from background
            // threads are delivered.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // The condition is checked before the deadline, so one that holds on the last round
            // still passes.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
