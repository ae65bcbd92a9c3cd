package com.veldedex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdView;

import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;

/**
 * Exercises banner, MREC, rewarded, interstitial and native ads through MainActivity's static
 * calls, then inspects the activity's view tree, the messages sent to Unity and the log lines
 * under the ad and attribution tags. find searches the content view depth first, idle drains the
 * main looper so work posted by a static call is done before asserting, and fromEngineThread makes
 * a call from a separate thread and joins it. Several tests lean on what setup already loaded,
 * such as a ready rewarded video and MREC and native views already in the tree.
 */
public class AdsTest extends PluginTestBase {

    /** The first view of a type below the activity's content. */
    private <T extends View> T find(Class<T> type) {
        // Searches from the activity's content frame, so views added elsewhere in the window are
        // not found.
        return find(controller.get().findViewById(android.R.id.content), type);
    }

    /**
     * Depth first, in child order: a matching child is returned before its own children are
     * searched, and null comes back when nothing in the subtree matches.
     */
    private static <T extends View> T find(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof ViewGroup) {
                T found = find((ViewGroup) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static JSONObject revenue() throws Exception {
        return new JSONObject(lastMessage("OnAdRevenuePaid"));
    }

    @Test
    public void bannerLoadsShowsAtBottomCentreAndHides() {
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        // The banner's container is expected as the first view added to content after the call, so
        // the child count is taken beforehand and used as its index.
        int before = content.getChildCount();
        MainActivity.ShowBanner("bottom", "banner");
        idle();
        View container = content.getChildAt(before);
        // Inside the container the MaxAdView is the first child.
        MaxAdView banner = (MaxAdView) ((ViewGroup) container).getChildAt(0);
        // getRules is indexed by the rule verb; TRUE at both ALIGN_PARENT_BOTTOM and
        // CENTER_HORIZONTAL is what places the banner at the bottom centre.
        int[] rules = ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules();
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.CENTER_HORIZONTAL]);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertTrue(logs("MaxAdView").contains("BANNER auto refresh on"));

        MainActivity.HideBanner();
        idle();
        assertEquals(View.GONE, container.getVisibility());
    }

    /** Runs a call on another thread, as Unity's engine thread does, and waits for it. */
    private static void fromEngineThread(Runnable call) throws InterruptedException {
        Thread thread = new Thread(call);
        thread.start();
        thread.join();
    }

    @Test
    public void bannerSurvivesAnEarlyHideAndAFailedLoad() throws Exception {
        // Hiding before any banner exists, and from a thread other than the main one, must not
        // throw or block the later show.
        fromEngineThread(MainActivity::HideBanner);
        idle();

        ConnectivityManager connectivity = controller.get().getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network the load fails, so the container is added but holds no banner.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        int before = content.getChildCount();
        MainActivity.ShowBanner("bottom", "banner");
        idle();
        ViewGroup container = (ViewGroup) content.getChildAt(before);
        assertEquals(0, container.getChildCount());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // After the network comes back, advancing the main looper 30 seconds lets delayed work
        // load the banner into the same container and show it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(container.getChildAt(0) instanceof MaxAdView);
        assertEquals(View.VISIBLE, container.getVisibility());
    }

    @Test
    public void mrecLoadsWhenAskedFromTheEngineThread() throws Exception {
        // A fresh agent is bound to the activity, and the MREC load lines are counted first so
        // exactly one more is expected after a load asked for from another thread.
        AdAgent agent = new AdAgent();
        agent.setContent(controller.get());
        long loaded = logs("AdAgent").stream().filter(" MREC onAdLoaded "::equals).count();
        fromEngineThread(agent::loadMRECAd);
        idle();
        assertEquals(loaded + 1, logs("AdAgent").stream().filter(" MREC onAdLoaded "::equals).count());
    }

    @Test
    public void mrecShowsAndHidesWithAutoRefresh() {
        // The MREC view is already in the tree from setup, so it is found before any show call.
        MaxAdView mrec = find(MaxAdView.class);
        MainActivity.HideMREC();
        idle();
        assertEquals(View.GONE, mrec.getVisibility());
        // Hiding turns the MREC's auto refresh off and showing turns it back on, as the MaxAdView
        // log lines record.
        assertTrue(logs("MaxAdView").contains("MREC auto refresh off"));
        MainActivity.ShowMREC("center");
        idle();
        assertEquals(View.VISIBLE, mrec.getVisibility());
        assertTrue(logs("MaxAdView").contains("MREC auto refresh on"));
    }

    @Test
    public void rewardVideoShowsRewardsPaysAndReloads() throws Exception {
        assertTrue(MainActivity.IsRewardVideoReady());
        assertEquals(MaxAd.PRICE_PER_IMPRESSION, MainActivity.GetNextRewardVideoRevenue(), 0);

        MainActivity.ShowRewardVideo("shop");
        // Readiness drops at once, before idle runs the show, so a second show in the same frame
        // does not reuse the ad.
        assertFalse(MainActivity.IsRewardVideoReady());
        idle();
        assertEquals("StandInNetwork", lastMessage("OnRewardVideoShowed"));
        assertEquals("StandInNetwork", lastMessage("OnRewardVideoWatched"));
        assertNull(lastMessage("OnRewardVideoClosedWithoutReward"));
        JSONObject paid = revenue();
        // The revenue event goes to Unity as JSON with is_pop_replace false for a plain rewarded
        // video, and to Adjust with source applovin_max_sdk in USD.
        assertEquals("0.0125", paid.getString("value"));
        assertEquals("REWARDED", paid.getString("ad_format"));
        assertEquals("rewarded-ad-unit", paid.getString("ad_unit_name"));
        assertFalse(paid.getBoolean("is_pop_replace"));
        assertTrue(logs("Adjust").stream().anyMatch(l -> l.startsWith("ad revenue applovin_max_sdk 0.0125 USD")));
        // After the ad closes a new one is loaded, so the video is ready again after the single
        // idle.
        assertTrue(MainActivity.IsRewardVideoReady());
    }

    @Test
    public void rewardVideoWithNothingReadyFailsAndStartsALoad() {
        // The first call takes the ad loaded at setup, so the second finds nothing ready: it fails
        // at once with an empty message, revenue reads 0, and after idle a fresh load is ready.
        MainActivity.ShowRewardVideo("shop");
        MainActivity.ShowRewardVideo("shop");
        assertEquals("", lastMessage("OnRewardVideoDisplayFailed"));
        assertEquals(0, MainActivity.GetNextRewardVideoRevenue(), 0);
        idle();
        assertTrue(MainActivity.IsRewardVideoReady());
    }

    @Test
    public void rewardInterstitialLoadsOnlyWhilePopReplaceIsOn() throws Exception {
        // With pop replace off no interstitial loads even after two idles, and a reward
        // interstitial show fails at once with an empty message.
        MainActivity.ConfigureRewardPopReplace(false);
        idle();
        assertFalse(MainActivity.IsInterstitialReady());
        idle();
        assertFalse(MainActivity.IsInterstitialReady());
        MainActivity.ShowRewardInterstitial("level");
        assertEquals("", lastMessage("OnRewardInterstitialDisplayFailed"));

        // Turning pop replace on starts a load, and after idle both the interstitial and the
        // reward interstitial report ready.
        MainActivity.ConfigureRewardPopReplace(true);
        idle();
        assertTrue(MainActivity.IsInterstitialReady());
        assertTrue(MainActivity.IsRewardInterstitialReady());
        assertEquals(MaxAd.PRICE_PER_IMPRESSION, MainActivity.GetNextInterstitialRevenue(), 0);
        MainActivity.ShowRewardInterstitial("level");
        idle();
        assertEquals("StandInNetwork", lastMessage("OnRewardInterstitialShowed"));
        assertEquals("StandInNetwork", lastMessage("OnRewardInterstitialHidden"));
        // A reward interstitial pays as format INTERSTITIAL but is flagged is_pop_replace true,
        // which tells it apart from an ordinary interstitial.
        assertTrue(revenue().getBoolean("is_pop_replace"));
        assertEquals("INTERSTITIAL", revenue().getString("ad_format"));
        // Pop replace is switched back off at the end of the test.
        MainActivity.ConfigureRewardPopReplace(false);
    }

    @Test
    public void nativeAdShowsHidesAndReloads() {
        assertTrue(MainActivity.IsNativeAdReady());
        // The native ad view is in the tree from setup, with its parent hidden until a show.
        View container = (View) find(MaxNativeAdView.class).getParent();
        assertEquals(View.GONE, container.getVisibility());
        MainActivity.ShowNativeAd("main", 0, 0, 300, 250);
        idle();
        assertEquals(View.VISIBLE, container.getVisibility());

        MainActivity.HideNativeAd();
        idle();
        assertEquals(View.GONE, container.getVisibility());
        // Hiding keeps the native ad loaded and its view in the tree, so it is ready to show
        // again.
        assertTrue(MainActivity.IsNativeAdReady());
        assertNotNull(find(MaxNativeAdView.class));
    }

    @Test
    public void mediationDebuggerShowsOnlyAfterMaxInit() {
        // Setup has finished MAX initialisation, so the debugger is shown once.
        MainActivity.ShowMediationDebugger();
        idle();
        assertEquals(1, logs("AppLovinSdk").stream().filter("mediation debugger shown"::equals).count());

        // After the activity is destroyed the call logs nothing more, so the count stays at 1.
        controller.pause().stop().destroy();
        MainActivity.ShowMediationDebugger();
        idle();
        assertEquals(1, logs("AppLovinSdk").stream().filter("mediation debugger shown"::equals).count());
    }
}
