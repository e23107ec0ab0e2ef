package com.garretro.roadgid;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.util.Random;

/**
 * Points every camera address setting at loopback addresses 127.A.B.2-7, with A.B chosen at random
 * once per JVM, so parallel test runs on one machine never meet and no test reaches a camera's
 * real address. A setting given on the command line is kept. Surefire runs it before any test
 * (pom.xml); StandIns calls it too.
 */
public class StandInAddresses extends RunListener {
    private static final String[] KEYS = {"roadgid.address.nvt", "roadgid.address.mstar", "roadgid.address.hisi",
            "roadgid.address.jieli", "roadgid.address.wifi", "roadgid.push.url"};

    @Override
    public void testRunStarted(Description description) {
        choose();
    }

    /**
     * Properties already set are kept, so a second call changes no address.
     */
    public static synchronized void choose() {
        Random random = new Random();
        String base = "127." + (1 + random.nextInt(254)) + "." + random.nextInt(256) + ".";
        for (int i = 0; i < KEYS.length; i++) {
            if (System.getProperty(KEYS[i]) == null) System.setProperty(KEYS[i], i < 5 ? base + (i + 2) : "http://" + base + (i + 2) + "/");
        }
    }
}
