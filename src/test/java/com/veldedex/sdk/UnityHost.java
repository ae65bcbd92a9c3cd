/*
 * Drives the plug-in from a command file when run as a test. It builds the activity, then for each
 * line that is neither blank nor starting with # it prints the line, runs it and drains the main
 * looper before the next. Calls print their return value, and with no unity.commands property only
 * the start-up runs.
 */
package com.veldedex.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The start: plays Unity's part. It starts MyApplication and MainActivity with Robolectric as
 * the Android host, then runs each line of the file named by -Dunity.commands: "Method arg ..."
 * calls MainActivity's public static method of that name and argument count; "pause", "resume"
 * and "destroy" drive the activity; "wait N" moves the clock N seconds.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {

    @Test
    public void run() throws Exception {
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        String commands = System.getProperty("unity.commands");
        List<String> lines = commands == null ? List.of() : Files.readAllLines(Paths.get(commands));
        for (String line : lines) {
            // Splitting on runs of whitespace means a blank line gives one empty word, which is
            // skipped below.
            String[] words = line.trim().split("\\s+");
            if (words[0].isEmpty() || words[0].startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            switch (words[0]) {
                case "pause": activity.pause(); break;
                case "resume": activity.resume(); break;
                case "destroy": activity.pause().stop().destroy(); break;
                // wait needs a second word holding a whole number of seconds, or parsing throws
                // and the run stops.
                case "wait": shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(words[1]))); break;
                default: System.out.println(words[0] + " -> " + call(words[0], Arrays.copyOfRange(words, 1, words.length)));
            }
            idle();
        }
    }

    /**
     * Takes the first public static method whose name and argument count match. Since a word can
     * never be empty after the split, the literal "" stands for an empty string.
     */
    private static Object call(String name, String[] args) throws Exception {
        for (Method method : MainActivity.class.getMethods()) {
            if (method.getName().equals(name) && Modifier.isStatic(method.getModifiers())
                    && method.getParameterCount() == args.length) {
                Class<?>[] types = method.getParameterTypes();
                Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    values[i] = convert(types[i], "\"\"".equals(args[i]) ? "" : args[i]);
                }
                return method.invoke(null, values);
            }
        }
        throw new IllegalArgumentException("no static MainActivity." + name + " with " + args.length + " arguments");
    }

    /**
     * Only boolean, int, double and Map are converted; everything else is passed as the text. A
     * Map argument must be one JSON object written without spaces, such as {"level":"3"}, because
     * the line was split on whitespace, and each value is read as a string.
     */
    private static Object convert(Class<?> type, String arg) throws Exception {
        if (type == boolean.class) return Boolean.parseBoolean(arg);
        if (type == int.class) return Integer.parseInt(arg);
        if (type == double.class) return Double.parseDouble(arg);
        if (type == Map.class) {
            JSONObject json = new JSONObject(arg);
            Map<String, String> map = new HashMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, json.getString(key));
            }
            return map;
        }
        return arg;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
