/*
 * Base for the plug-in tests. Each test gets a fresh MainActivity through Robolectric's full
 * setup, with the main looper drained so work posted at start-up has run, and afterwards the
 * activity is torn down unless the test already destroyed it. What reached Unity is read back from
 * log lines under the Unity tag.
 */
package com.veldedex.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

/** Starts the plug-in as Android and Unity do, and reads what reaches Unity and the SDKs. */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTestBase {

    protected ActivityController<MainActivity> controller;

    @Before
    public void startPlugin() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
    }

    @After
    public void stopPlugin() {
        idle();
        // Skips teardown when the test destroyed the activity itself, so it is not destroyed
        // twice.
        if (!controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The lines logged under a tag, oldest first. */
    protected static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    /** The messages Unity received, each as "Object.Method: message". */
    protected static List<String> unity() {
        return logs("Unity");
    }

    /** The last message Unity received for a method, or null. */
    protected static String lastMessage(String method) {
        // Every line is scanned and the last match kept. The text starts after the dot, the method
        // name and ": ", so for "H.OnX: 5" the dot is at 1, 1 + 3 + 3 = 7, and "5" is returned.
        String found = null;
        for (String line : unity()) {
            int dot = line.indexOf('.');
            if (line.startsWith(method + ": ", dot + 1)) {
                found = line.substring(dot + method.length() + 3);
            }
        }
        return found;
    }
}
