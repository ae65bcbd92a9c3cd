package com.veldedex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * Checks the consent result outside and inside the EEA, and how Adjust is started, resumed, paused
 * and fed, through log lines under the AppLovinSdk, Adjust and YFDataAgent tags.
 */
public class ConsentAdjustTest extends PluginTestBase {

    private static boolean logged(String tag, String part) {
        return logs(tag).stream().anyMatch(line -> line.contains(part));
    }

    @Test
    public void outsideEeaFlowEndsWithConsentAndStartsEverything() throws InterruptedException {
        assertTrue(logged("AppLovinSdk", "user consent true"));
        assertTrue(logged("AppLovinSdk", "initialize applovin-sdk-key with max"));
        assertTrue(logged("Adjust", "started adjust-app-token in production"));
        assertTrue(logged("Adjust", "{google_dma={eea=0, ad_personalization=1, ad_user_data=1}}"));
        assertTrue(MainActivity.IsRewardVideoReady());
        // Polls up to 100 times at 50 ms, about five seconds, because the advertising id line is
        // not brought by idle alone.
        for (int i = 0; i < 100 && !logged("YFDataAgent", "gaid_idfa"); i++) {
            Thread.sleep(50);
        }
        assertTrue(logged("YFDataAgent", "user set once {\"gaid_idfa\":\""));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void insideEeaFlowEndsWithoutConsentAndSendsNoAdvertisingId() throws InterruptedException {
        assertTrue(logged("AppLovinSdk", "user consent false"));
        assertTrue(logged("Adjust", "{google_dma={eea=1, ad_personalization=0, ad_user_data=0}}"));
        assertTrue(MainActivity.IsRewardVideoReady());
        Thread.sleep(200);
        assertFalse(logged("YFDataAgent", "gaid_idfa"));
    }

    @Test
    public void resumeBeforeAdjustStartIsReplayedAndPauseForwarded() {
        List<String> adjust = logs("Adjust");
        // The first Adjust line is the start and the second the resume, so a resume from activity
        // setup that came before Adjust started is replayed after it.
        assertTrue(adjust.get(0).startsWith("started "));
        assertEquals("resume", adjust.get(1));

        controller.pause();
        assertEquals("pause", logs("Adjust").get(logs("Adjust").size() - 1));
    }

    @Test
    public void adjustEventIsTrackedAndDeviceIdIsTheAdid() {
        MainActivity.AdjustEvent("abc123");
        assertTrue(logs("Adjust").contains("event abc123"));
        String started = logs("Adjust").get(0);
        // The started line ends with the adid, so its last word must equal the device id.
        assertEquals(started.substring(started.lastIndexOf(' ') + 1), MainActivity.GetDeviceId());
    }
}
