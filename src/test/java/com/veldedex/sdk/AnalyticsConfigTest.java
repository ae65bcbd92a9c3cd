package com.veldedex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.List;
import java.util.Map;

/**
 * Checks remote config lookups, analytics events and user property updates by reading the lines
 * logged under the YFDataAgent tag and the messages sent to Unity.
 */
public class AnalyticsConfigTest extends PluginTestBase {

    /** The agent's last log line that starts with the prefix. */
    private static String lastAgentLine(String prefix) {
        List<String> lines = logs("YFDataAgent");
        // Keeps only lines starting with the prefix and returns the last one; with no match,
        // get(-1) throws. The prefix "user set " with its trailing space matches "user set {...}"
        // but not "user set once ...".
        lines.removeIf(line -> !line.startsWith(prefix));
        return lines.get(lines.size() - 1);
    }

    @Test
    public void remoteConfigIsActivatedAndReadByKey() {
        assertTrue(unity().contains("AppGooglePlayHandler.OnRemoteConfigActive: "));
        assertEquals("Welcome back", MainActivity.GetString("welcome_message"));
        // A key the remote config lacks reads as an empty string.
        assertEquals("", MainActivity.GetString("no_such_key"));
    }

    @Test
    public void eventsReachTheAgentAndAMissingMapSendsNothing() {
        MainActivity.CustomEvent("level_start");
        assertEquals("event level_start {} account ", lastAgentLine("event"));
        MainActivity.CustomEventWithParams("level_end", Map.of("level", "3"));
        assertEquals("event level_end {\"level\":\"3\"} account ", lastAgentLine("event"));
        // A null map sends no event at all, whereas EASEvent with null still sends one with {} as
        // its parameters.
        MainActivity.CustomEventWithParams("level_fail", null);
        assertTrue(logs("YFDataAgent").stream().noneMatch(line -> line.contains("level_fail")));
        MainActivity.EASEvent("shop_open", null);
        assertEquals("event shop_open {} account ", lastAgentLine("event"));
    }

    @Test
    public void userPropertiesSetOnceSetAndAdd() {
        // Set once keeps the first value, so "1" survives the later "2"; set overwrites, so
        // "silver" wins; add sums, so 5 and 2.5 give "7.5", still sent as a string.
        MainActivity.EASUserSetOnce(Map.of("first_level", "1"));
        MainActivity.EASUserSetOnce(Map.of("first_level", "2"));
        assertTrue(lastAgentLine("user set once").contains("\"first_level\":\"1\""));
        MainActivity.EASUserSet(Map.of("vip", "gold"));
        MainActivity.EASUserSet(Map.of("vip", "silver"));
        assertTrue(lastAgentLine("user set ").contains("\"vip\":\"silver\""));
        MainActivity.EASUserAdd(Map.of("coins", "5"));
        MainActivity.EASUserAdd(Map.of("coins", "2.5"));
        assertTrue(lastAgentLine("user add").contains("\"coins\":\"7.5\""));
    }

    @Test
    public void regionAnswersTheCountry() {
        // The region arrives later as a Unity message, so idle runs before it is read.
        MainActivity.GetRegion();
        idle();
        assertEquals("US", lastMessage("OnGetRegion"));
    }
}
