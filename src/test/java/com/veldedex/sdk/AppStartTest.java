package com.veldedex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Checks start-up, the logo overlay, the seconds-since-start clock and teardown of MainActivity,
 * using the same per-test setup as the other tests.
 */
public class AppStartTest extends PluginTestBase {

    /**
     * Only direct children of content are searched, and the first ImageView found there is taken
     * as the logo; null means it has been removed.
     */
    private ImageView logo() {
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof ImageView) {
                return (ImageView) child;
            }
        }
        return null;
    }

    @Test
    public void applicationStartsAndLogoShowsUntilHideLogo() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertTrue(unity().contains("AppGooglePlayHandler.OnRemoteConfigActive: "));
        assertTrue(logs("MyApplication").contains(" initEAS onInitSuccess "));
        ImageView logo = logo();
        assertNotNull(logo);
        assertNotNull(logo.getDrawable());

        MainActivity.HideLogo();
        idle();
        assertNull(logo());
        // The old logo view is detached from its parent, not just hidden.
        assertNull(logo.getParent());
        // A second HideLogo, with no logo left, must not throw.
        MainActivity.HideLogo();
        idle();
    }

    @Test
    public void secondsFromStartAreWholeSecondsSinceCreate() {
        // 3.9 seconds on the main looper's clock gives 3, since the count is whole seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
        assertEquals(3, MainActivity.GetSecondsFromStart());
    }

    @Test
    public void destroyTearsDownAdsAndNewActivityStartsOver() {
        assertTrue(MainActivity.IsRewardVideoReady());
        // After destroy the rewarded ad is gone: readiness is false, a show fails at once with an
        // empty message, and nothing is shown after idle.
        controller.pause().stop().destroy();

        assertFalse(MainActivity.IsRewardVideoReady());
        MainActivity.ShowRewardVideo("shop");
        assertEquals("", lastMessage("OnRewardVideoDisplayFailed"));
        idle();
        assertNull(lastMessage("OnRewardVideoShowed"));

        // A new activity reloads the ads and shows the logo again; the replaced controller is the
        // one the base class tears down after the test.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertTrue(MainActivity.IsRewardVideoReady());
        assertNotNull(logo());
    }
}
