/*
 * Runs AppLovin MAX ads for a Unity Android app: an MREC view, a bottom banner, an interstitial
 * used as a "reward interstitial", a rewarded video and a centered native ad. Events go to the
 * Unity object "AdsGooglePlayHandler" through UnitySendMessage, and paid revenue goes both to
 * Unity as JSON and to Adjust. setContent must come first, because almost every path dereferences
 * mActivity. Each full-screen format follows the same cycle: a load is started, the listener sets
 * the ready flag and the expected revenue, a show clears them, and a hide or failure starts a new
 * load. Retries are posted on one main-looper Handler, which onDestroy empties; several flags are
 * static and so are shared by every instance.
 */
package com.veldedex.sdk;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.sdk.AppLovinSdkUtils;
import com.unity3d.player.R;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class AdAgent {

    private static final String TAG = "AdAgent";
    /**
     * Static, so they are shared by every AdAgent. Each hasX flag means the listener reported a
     * load that no show has consumed yet. canShowBanner remembers whether the last showBanner or
     * hideBanner call wanted the banner visible, so a load that finishes later knows whether to
     * show it.
     */
    private static boolean hasBanner, hasInterstitial, hasRewardVideoAd, hasNative, isMRECReady, canShowBanner;
    /**
     * When set, the matching onAdLoaded shows the ad as soon as it arrives; a later load request
     * overwrites it.
     */
    private static boolean mIsLoadedAndShowInterstitial = false;
    private static boolean mIsLoadedAndShowRewardVideo = false;
    private static boolean mIsLoadedAndShowNative = false;
    private Activity mActivity;
    private RelativeLayout mBannerAdContainer;
    private RelativeLayout mMRECContainer;
    private MaxAdView mBannerView;
    private MaxAdView mMRECAdView;
    private RelativeLayout mNativeContainer;
    private MaxNativeAdLoader mNativeAdLoader;
    private MaxAd mNativeAd;
    private MaxInterstitialAd mInterstitialAd;
    private MaxRewardedAd mRewardedAd;
    /**
     * Every delayed retry is posted on the main looper, so retries run on the UI thread whatever
     * thread asked for the load.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The runnables are fixed instances, so removeCallbacks can cancel a pending retry before a
     * new one is posted; each format therefore has at most one retry queued.
     */
    private final Runnable reloadBannerRunnable = () -> loadBanner();
    private final Runnable reloadInterstitialRunnable = () -> loadInterstitialAd(false, null);
    private final Runnable reloadRewardVideoRunnable = () -> loadRewardVideoAd(false, null);
    private final Runnable reloadNativeAdRunnable = () -> loadNativeAd(false);
    /**
     * Once set by onDestroy, this blocks new retries and loads until setContent clears it.
     */
    private boolean destroyed = false;
    /**
     * Counts consecutive failed interstitial loads to grow the retry delay; it goes back to zero
     * on a successful load.
     */
    private int retryAttemptInter = 0;
    /**
     * Gates the whole interstitial path; only configureRewardPopReplace sets it.
     */
    private boolean rewardPopReplaceEnabled = false;
    /**
     * Pending is set just before showRewardInterstitial starts a show, and Displayed once
     * onAdDisplayed confirms it. Together they decide which reward-interstitial messages Unity
     * receives.
     */
    private boolean rewardInterstitialDisplayed = false;
    private boolean rewardInterstitialPending = false;
    /**
     * True from the show call until the ad is hidden or fails to display; loadInterstitialAd does
     * nothing while it is set.
     */
    private boolean interstitialShowing = false;
    /**
     * Static guard so loadAd is never issued again while a load is still in flight.
     */
    private static boolean isInterstitialLoading = false;
    /**
     * Placement passed to showAd when a load requested with show=true completes.
     */
    private String pendingInterstitialSceneId = null;
    /**
     * Expected revenue of the loaded interstitial. It is zeroed together with the ready flag, so
     * no revenue is reported for an ad that cannot be shown.
     */
    private double nextInterstitialRevenue = 0;

    /**
     * These mirror the interstitial fields for the rewarded video. rewardVideoRewarded records
     * whether onUserRewarded fired during the current show.
     */
    private int retryAttemptRewarded = 0;
    private static boolean isRewardVideoLoading = false;
    private boolean rewardVideoRewarded = false;
    private boolean rewardVideoShowing = false;
    private String pendingRewardVideoSceneId = null;
    private double nextRewardVideoRevenue = 0;

    //------------------- CONTENT AND GENERIC START ---------------------------
    public void setContent(Activity activity) {
        // Clearing destroyed lets an agent that was destroyed be used again with a new activity;
        // the SDK objects nulled by onDestroy are rebuilt lazily by the next loads.
        destroyed = false;
        mActivity = activity;
    }

    public void configureRewardPopReplace(boolean enabled) {
        // The feature is enabled only when it is requested, an activity is set and the
        // interstitial ad unit string is non-empty. If mActivity is null, the && stops before
        // getResources is called.
        rewardPopReplaceEnabled = enabled && mActivity != null
                && !TextUtils.isEmpty(mActivity.getResources().getString(R.string.INTERSITITAL_AD_ID));

        // Turning the feature off cancels a queued retry and drops any show request and ready
        // state. The MaxInterstitialAd object itself is kept, so turning it back on reuses it.
        if (!rewardPopReplaceEnabled) {
            mainHandler.removeCallbacks(reloadInterstitialRunnable);
            mIsLoadedAndShowInterstitial = false;
            rewardInterstitialDisplayed = false;
            rewardInterstitialPending = false;
            pendingInterstitialSceneId = null;
            clearInterstitialReady();
            return;
        }

        // Enabling starts a preload only; nothing is shown.
        loadInterstitialAd(false, null);
    }

    /**
     * The flag and the revenue are cleared together so the pair never disagrees.
     */
    private void clearInterstitialReady() {
        hasInterstitial = false;
        nextInterstitialRevenue = 0;
    }

    private void clearRewardVideoReady() {
        hasRewardVideoAd = false;
        nextRewardVideoRevenue = 0;
    }

    /**
     * All three checks must pass. The listener flag alone can stay true while the SDK no longer
     * reports the ad ready, so isReady is consulted too.
     */
    private boolean isInterstitialReadyInternal() {
        return mInterstitialAd != null && hasInterstitial && mInterstitialAd.isReady();
    }

    private boolean isRewardVideoReadyInternal() {
        return mRewardedAd != null && hasRewardVideoAd && mRewardedAd.isReady();
    }

    //------------------- CONTENT AND GENERIC END -----------------------------

    //------------------- MREC AD START ----------------------------------------

    public void loadMRECAd() {
        // Builds a fresh 300x250 dp MREC view on the UI thread, adds it to the activity's content
        // root and starts loading. Its listener only logs, so no readiness is tracked and
        // visibility is left to showMRECAd and hideMRECAd. The try only covers work done
        // synchronously; when the call comes from another thread, the runnable runs later, outside
        // it.
        Log.d(TAG, " loadMRECAd ");

        try {
            mActivity.runOnUiThread(() -> {
                ViewGroup contentRoot = mActivity.findViewById(android.R.id.content);

                // A view from an earlier call is taken out and destroyed before it is replaced.
                if (mMRECAdView != null) {
                    // The previous view is detached and destroyed first, so repeated calls do not
                    // stack MREC views in the content root.
                    contentRoot.removeView(mMRECAdView);
                    mMRECAdView.destroy();
                }
                mMRECAdView = new MaxAdView(mActivity.getResources().getString(R.string.MREC_AD_ID), MaxAdFormat.MREC);

                mMRECAdView.setListener(new MaxAdViewAdListener() {

                    @Override
                    public void onAdLoaded(final MaxAd ad) {
                        // MREC ad is ready to be shown.
                        Log.d(TAG, " MREC onAdLoaded ");
                    }

                    @Override
                    public void onAdDisplayed(final MaxAd ad) {
                        Log.d(TAG, " MREC onAdDisplayed ");
                    }

                    @Override
                    public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                        Log.e(TAG, " MREC onAdLoadFailed : " + ", " + error.getCode() + ", " + error.getMessage());
                    }

                    @Override
                    public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
                        Log.e(TAG, " MREC onAdDisplayFailed : " + ", " + error.getCode() + ", " + error.getMessage());
                    }

                    @Override
                    public void onAdHidden(final MaxAd ad) {
                    }

                    @Override
                    public void onAdClicked(final MaxAd ad) {
                    }

                    @Override
                    public void onAdExpanded(final MaxAd ad) {
                    }

                    @Override
                    public void onAdCollapsed(final MaxAd ad) {
                    }
                });

                // MREC width and height are 300 and 250 respectively, on phones and tablets
                int widthPx = AppLovinSdkUtils.dpToPx( mActivity, 300 );
                int heightPx = AppLovinSdkUtils.dpToPx( mActivity, 250 );
                mMRECAdView.setLayoutParams( new FrameLayout.LayoutParams(widthPx, heightPx) );

                // android.R.id.content is a FrameLayout, and these params set no gravity, so the
                // view sits at the top-start corner of the content.
                contentRoot.addView(mMRECAdView);

                // Load the ad
                mMRECAdView.setPlacement( "Main" );
                // "Main" is the placement tag attached to this view's impressions.
                mMRECAdView.loadAd();
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showMRECAd() {
        // Makes the view visible and lets the SDK refresh it. If loadMRECAd has not created the
        // view, the null dereference is caught and logged inside the runnable.
        Log.d(TAG, " showMRECAd ");
        mActivity.runOnUiThread( () -> {
            try {
                mMRECAdView.setVisibility(View.VISIBLE);
                mMRECAdView.startAutoRefresh();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    public void hideMRECAd() {
        Log.i(TAG, " hideMRECAd ");
        mActivity.runOnUiThread( () -> {
            try {
                // GONE plus stopAutoRefresh keeps the hidden view from refreshing; showMRECAd
                // reverses both.
                mMRECAdView.setVisibility( View.GONE );
                mMRECAdView.stopAutoRefresh();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    //------------------- MREC AD END ------------------------------------------

    //------------------- BANNER AD START ----------------------------------------

    public void loadBanner() {
        // The banner view and its listener are created once and then reused. The full-screen
        // container is created once on the UI thread, and the banner is attached to it
        // bottom-center whenever it has no parent. loadAd is called on the calling thread right
        // after the attach step is posted.
        Log.d(TAG, " loadBanner ");

        try {
            if (mBannerView == null) {
                mBannerView = new MaxAdView(mActivity.getResources().getString(R.string.BANNER_AD_ID));

                mBannerView.setListener(new MaxAdViewAdListener() {

                    @Override
                    public void onAdLoaded(final MaxAd ad) {
                        Log.d(TAG, " Banner onAdLoaded ");
                        // A banner that loads after showBanner was requested is shown at once,
                        // because showBanner now finds hasBanner set.
                        hasBanner = true;
                        if (canShowBanner) showBanner();
                    }

                    @Override
                    public void onAdDisplayed(final MaxAd ad) {
                        Log.d(TAG, " Banner onAdDisplayed ");
                    }

                    @Override
                    public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                        Log.e(TAG, " Banner onAdLoadFailed : " + adUnitId + ", " + error.getCode() + ", " + error.getMessage());

                        hasBanner = false;
                        // Emptying the container detaches the banner view, so the next loadBanner
                        // sees a null parent and attaches it again.
                        mBannerAdContainer.removeAllViews();
                        // A failed banner load is retried after a fixed 30 seconds, with no
                        // backoff.
                        reloadBanner();
                    }

                    @Override
                    public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
                        Log.e(TAG, " Banner onAdDisplayFailed : " + ", " + error.getCode() + ", " + error.getMessage());
                        hasBanner = false;
                    }

                    @Override
                    public void onAdHidden(final MaxAd ad) {
                    }

                    @Override
                    public void onAdClicked(final MaxAd ad) {
                    }

                    @Override
                    public void onAdExpanded(final MaxAd ad) {
                    }

                    @Override
                    public void onAdCollapsed(final MaxAd ad) {
                    }
                });
            }

            mActivity.runOnUiThread(() -> {
                // The container is created once, filling the content view with the banner pinned
                // bottom-center; the banner view is added again when a failed load removed it.
                if (mBannerAdContainer == null) {
                    // Create a container that will be used to size and position our banner ads for phones and tablets
                    mBannerAdContainer = new RelativeLayout(mActivity);
                    RelativeLayout.LayoutParams adViewLayoutParams = new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
                    mActivity.addContentView(mBannerAdContainer, adViewLayoutParams);
                }
                // The parent is null on the first call, or after a failed load or destroyBanner
                // emptied the container.
                if (mBannerView.getParent() == null) {
                    RelativeLayout.LayoutParams adLayout = new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
                    adLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    adLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    mBannerAdContainer.addView(mBannerView, adLayout);
                }
            });

            // Load the ad
            mBannerView.setPlacement("Main");
            mBannerView.loadAd();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reloadBanner() {
        // Cancelling before posting keeps at most one banner retry queued.
        mainHandler.removeCallbacks(reloadBannerRunnable);
        if (!destroyed) mainHandler.postDelayed( reloadBannerRunnable, 30000 );
    }

    /**
     * canShowBanner is set before anything else, so a load already in flight shows the banner when
     * it completes. Without a loaded banner this only starts a load, and the listener calls back
     * into showBanner.
     */
    public void showBanner() {
        Log.i(TAG, " showBanner ");
        canShowBanner = true;
        if (hasBanner && mBannerView != null) {
            mActivity.runOnUiThread( () -> {
                if(mBannerAdContainer != null) {
                    mBannerAdContainer.setVisibility( View.VISIBLE );
                    mBannerView.startAutoRefresh();
                }
            });
        } else {
            // preload for this session
            loadBanner();
        }
    }

    /**
     * hasBanner is kept, so a later showBanner reveals the same banner without loading again.
     */
    public void hideBanner() {
        Log.i(TAG, " hideBanner ");
        canShowBanner = false;
        mActivity.runOnUiThread( () -> {
            if (mBannerAdContainer != null) mBannerAdContainer.setVisibility(View.GONE);
            if (mBannerView != null) mBannerView.stopAutoRefresh();
        });
    }

    /**
     * Removes and destroys the banner view but keeps the container for the next loadBanner.
     * hasBanner is left as is, so showBanner falls back to loading only because it also checks
     * mBannerView for null.
     */
    public void destroyBanner() {
        Log.i(TAG, " removeBanner ");
        mActivity.runOnUiThread(() -> {
            try {
                if (mBannerAdContainer != null) {
                    mBannerAdContainer.removeAllViews();
                }
                if (mBannerView != null) {
                    mBannerView.destroy();
                    mBannerView = null;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    //------------------- BANNER AD END ----------------------------------------

    //------------------- INTERSTITIAL AD START --------------------------------

    public void loadInterstitialAd(boolean show, String sceneId) {
        Log.d(TAG, " loadInterstitialAd show:" + show);

        if (destroyed || !rewardPopReplaceEnabled || mActivity == null
                || TextUtils.isEmpty(mActivity.getResources().getString(R.string.INTERSITITAL_AD_ID))) return;

        // Returning here, before the show request is recorded, drops any request made while an
        // interstitial is on screen.
        if (interstitialShowing) return;
        mIsLoadedAndShowInterstitial = show;
        pendingInterstitialSceneId = show ? sceneId : null;

        if (mInterstitialAd == null) {
            try {
                mInterstitialAd = new MaxInterstitialAd( mActivity.getResources().getString(R.string.INTERSITITAL_AD_ID), mActivity );
            } catch (Exception e) {
                e.printStackTrace();
                // If construction throws, mInterstitialAd stays null and no retry is queued; the
                // next call tries again.
                return;
            }
            mInterstitialAd.setListener(new MaxAdListener() {

                @Override
                public void onAdLoaded(final MaxAd ad) {
                    Log.e(TAG, " InterstitialAd onAdLoaded ");
                    retryAttemptInter = 0;
                    isInterstitialLoading = false;
                    hasInterstitial = true;
                    nextInterstitialRevenue = sanitizeRevenue(ad.getRevenue());
                    // This honours a load requested with show=true, using the scene stored when it
                    // was requested.
                    if (mIsLoadedAndShowInterstitial) showInterstitialAd(pendingInterstitialSceneId);
                }

                @Override
                public void onAdDisplayed(final MaxAd ad) {
                    Log.d(TAG, " InterstitialAd onAdDisplayed ");
                    interstitialShowing = true;
                    // An ad that is on screen cannot be shown again, so readiness is cleared as
                    // soon as it is displayed.
                    clearInterstitialReady();
                    if (rewardInterstitialPending) {
                        rewardInterstitialDisplayed = true;
                        // Only shows started through showRewardInterstitial have set pending, so
                        // plain interstitial shows send nothing here.
                        UnityPlayer.UnitySendMessage("AdsGooglePlayHandler", "OnRewardInterstitialShowed", ad.getNetworkName());
                    }
                }

                @Override
                public void onAdHidden(final MaxAd ad) {
                    Log.d(TAG, " InterstitialAd onAdHidden ");
                    interstitialShowing = false;
                    if (rewardInterstitialDisplayed) {
                        // The hidden message is sent only if the displayed message was sent, so
                        // Unity always gets them as a pair.
                        UnityPlayer.UnitySendMessage("AdsGooglePlayHandler", "OnRewardInterstitialHidden", ad.getNetworkName());
                    }
                    rewardInterstitialDisplayed = false;
                    rewardInterstitialPending = false;
                    mIsLoadedAndShowInterstitial = false;
                    pendingInterstitialSceneId = null;
                    clearInterstitialReady();
                    // The show request and scene are also cleared here, so the 500 ms reload only
                    // preloads and never shows.
                    reloadInterstitialAd(500);
                }

                @Override
                public void onAdClicked(final MaxAd ad) {
                    if (rewardInterstitialPending || rewardInterstitialDisplayed) {
                        UnityPlayer.UnitySendMessage("AdsGooglePlayHandler", "OnRewardInterstitialClicked", ad.getNetworkName());
                    }
                }

                @Override
                public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                    Log.e(TAG, " InterstitialAd onAdLoadFailed : " + adUnitId + ", " + error.getCode() + ", " + error.getMessage());
                    isInterstitialLoading = false;
                    clearInterstitialReady();
                    retryAttemptInter++;
                    // The delay is 2^min(6, attempt) seconds: the first failure gives 2 s, the
                    // second 4 s, the third 8 s, and from the sixth failure on it stays at 64 s.
                    long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min( 6, retryAttemptInter ) ) );
                    reloadInterstitialAd( delayMillis );
                }

                @Override
                public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
                    Log.e(TAG, " InterstitialAd onAdDisplayFailed : " + ", " + error.getCode() + ", " + error.getMessage());
                    // This is captured before the resets below clear both flags, or Unity would
                    // never get the display-failed message.
                    boolean wasRewardInterstitial = rewardInterstitialPending || rewardInterstitialDisplayed;
                    interstitialShowing = false;
                    rewardInterstitialDisplayed = false;
                    rewardInterstitialPending = false;
                    mIsLoadedAndShowInterstitial = false;
                    pendingInterstitialSceneId = null;
                    clearInterstitialReady();
                    if (wasRewardInterstitial) {
                        UnityPlayer.UnitySendMessage("AdsGooglePlayHandler", "OnRewardInterstitialDisplayFailed", "");
                    }
                    reloadInterstitialAd( 500 );
                }
            });

            // Reports each paid impression to Unity as JSON and to Adjust. The string values are
            // built with "" +, so a null network name or unit id becomes the text "null".
            // is_pop_replace is true here and false for rewarded video, which lets Unity tell the
            // two sources apart.
            mInterstitialAd.setRevenueListener(new MaxAdRevenueListener() {

                @Override
                public void onAdRevenuePaid(MaxAd ad) {
                    double revenue = sanitizeRevenue(ad.getRevenue());
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("value", "" + revenue);
                    map.put("ad_source", "" + ad.getNetworkName());
                    map.put("ad_format", "" + ad.getFormat().getLabel());
                    map.put("ad_unit_name", "" + ad.getAdUnitId());
                    map.put("is_pop_replace", true);
                    UnityPlayer.UnitySendMessage("AdsGooglePlayHandler", "OnAdRevenuePaid", new JSONObject(map).toString());

                    AdjustAdRevenue adjustAdRevenue = new AdjustAdRevenue("applovin_max_sdk");
                    // The revenue is passed to Adjust as USD, already clamped by sanitizeRevenue.
                    adjustAdRevenue.setRevenue(revenue, "USD");
                    adjustAdRevenue.setAdRevenueNetwork(ad.getNetworkName());
                    adjustAdRevenue.setAdRevenueUnit(ad.getAdUnitId());
                    adjustAdRevenue.setAdRevenuePlacement(ad.getPlacement());
                    Adjust.trackAdRevenue(adjustAdRevenue);
                }

            });
        }

        // When an ad is already ready, it is shown with this call's sceneId if requested, and no
        // second load is issued.
        if (isInterstitialReadyInternal()) {
            if (mIsLoadedAndShowInterstitial) showInterstitialAd(sceneId);
            return;
        }

        // While a load is in flight the call returns, but the show request recorded above stays,
        // so onAdLoaded fulfils it.
        if (isInterstitialLoading) return; //check if it's loading

        clearInterstitialReady();

        try {
            isInterstitialLoading = true;
            Log.d(TAG, " InterstitialAd loadAd ");
            mInterstitialAd.loadAd();
        } catch (Exception e) {
            // The loading flag is cleared so a later call can try again; no retry is queued here.
            isInterstitialLoading = false;
            clearInterstitialReady();
            e.printStackTrace();
        }
    }

    /**
     * This query has side effects. It clears a stale ready flag, and when the feature is on,
     * nothing is showing or loading, and the ad object already exists, it starts a background
     * load. A false result therefore often means a load has just begun.
     */
    public boolean hasInterstitialAd() {
        boolean hasAd = isInterstitialReadyInternal();
        if (!hasAd && hasInterstitial) clearInterstitialReady();
        if (!hasAd && rewardPopReplaceEnabled && !interstitialShowing && !isInterstitialLoading && mInterstitialAd != null) {
            loadInterstitialAd(false, null);
        }
        Log.d(TAG, "hasInterstitialAd: " + hasAd);
        return hasAd;
    }

    public boolean isRewardInterstitialReady() {
        // The flag is checked first, so hasInterstitialAd and its load side effect run only when
        // the feature is on.
        return rewardPopReplaceEnabled && hasInterstitialAd();
    }

    /**
     * When no ad is ready, Unity gets OnRewardInterstitialDisplayFailed at once and a preload
     * starts. Otherwise pending is set before showAd, so onAdDisplayed can send
     * OnRewardInterstitialShowed. If showAd throws, pending is cleared, the failure is reported
     * and a reload follows 500 ms later.
     */
    public void showRewardInterstitial(String sceneId) {
        if (!isRewardInterstitialReady()) {
            clearInterstitialReady();
            UnityPlayer.UnitySendMessage("AdsGooglePlayHandler", "OnRewardInterstitialDisplayFailed", "");
            loadInterstitialAd(false, null);
            return;
        }

        rewardInterstitialDisplayed = false;
        rewardInterstitialPending = true;
        boolean started = showInterstitialAd(sceneId);
        if (!started) {
            rewardInterstitialPending = false;
            UnityPlayer.UnitySendMessage("AdsGooglePlayHandler", "OnRewardInterstitialDisplayFailed", "");
            reloadInterstitialAd(500);
        }
    }

    /**
     * Returns the revenue of the ready ad, or 0 when none is ready; the readiness check can itself
     * start a load.
     */
    public double getNextInterstitialRevenue() {
        return isRewardInterstitialReady() ? nextInterstitialRevenue : 0;
    }

    /**
     * Readiness and any pending show request are consumed before showAd, so a second call before
     * the ad is hidden returns false. true means showAd did not throw; the display is confirmed
     * later by onAdDisplayed or reversed by onAdDisplayFailed. A non-empty sceneId is passed as
     * the placement.
     */
    public boolean showInterstitialAd(String sceneId) {
        Log.d(TAG, " showInterstitialAd ");

        if (!isInterstitialReadyInternal()) {
            clearInterstitialReady();
            return false;
        }

        clearInterstitialReady();
        mIsLoadedAndShowInterstitial = false;
        pendingInterstitialSceneId = null;
        try {
            // The flag is set before showAd, so a load requested during the call is refused; the
            // catch resets it if showAd throws.
            interstitialShowing = true;
            if (sceneId != null && sceneId.length() > 0) {
                mInterstitialAd.showAd(sceneId, mActivity);
            } else {
                mInterstitialAd.showAd(mActivity);
            }
            return true;
        } catch (Exception e) {
            interstitialShowing = false;
            e.printStackTrace();
            return false;
        }
    }

    public void reloadInterstitialAd(long delayMillis) {
        // Replaces any queued retry. The runnable calls loadInterstitialAd(false, null), which
        // still applies the enable and destroyed checks.
        mainHandler.removeCallbacks(reloadInterstitialRunnable);
        if (!destroyed) mainHandler.postDelayed( reloadInterstitialRunnable, delayMillis );
    }

    //------------------- INTERSTITIAL AD END ----------------------------------

    //------------------- REWARD AD START ---------------------------------------

    public void loadRewardVideoAd(boolean show, String sceneId) {
        Log.d(TAG, " loadRewardVideoAd ");

        if (destroyed || mActivity == null) return;
        if (rewardVideoShowing) return;

        mIsLoadedAndShowRewardVideo = show;
        pendingRewardVideoSceneId = show ? sceneId : null;
        try {
            if (mRewardedAd == null) {
                mRewardedAd = MaxRewardedAd.getInstance(mActivity.getResources().getString(R.string.REWARDVIDEO_AD_ID), mActivity);

                mRewardedAd.setListener(new MaxRewardedAdListener() {

                    @Override
                    public void onAdLoaded(final MaxAd ad) {
                        Log.e(TAG, " RewardVideo onAdLoaded ");

                        retryAttemptRewarded = 0;
                        hasRewardVideoAd = true;
                        isRewardVideoLoading = false;
                        nextRewardVideoRevenue = sanitizeRevenue(ad.getRevenue());
                        // Shows immediately if the load was requested with show=true.
                        if (mIsLoadedAndShowRewardVideo) showRewardVideoAd(pendingRewardVideoSceneId);
                    }

                    @Override
                    public void onAdDisplayed(final MaxAd ad) {
                        Log.d(TAG, " RewardVideo onAdDisplayed ");
                        rewardVideoShowing = true;
                        try {
                            UnityPlayer.UnitySendMessage("AdsGooglePlayHandler", "OnRewardVideoShowed", ad.getNetworkName());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAdHidden(final MaxAd ad) {
                        Log.d(TAG, " RewardVideo onAdHidden ");
                        // rewardVideoRewarded is reset only after this check, so the
                        // closed-without-reward message fires only when onUserRewarded did not run
                        // during this show.
                        if (!rewardVideoRewarded) {
                            UnityPlayer.UnitySendMessage("AdsGooglePlayHandler", "OnRewardVideoClosedWithoutReward", "");
                        }
                        rewardVideoShowing = false;
                        rewardVideoRewarded = false;
                        isRewardVideoLoading = false;
                        mIsLoadedAndShowRewardVideo = false;
                        pendingRewardVideoSceneId = null;
                        clearRewardVideoReady();
                        // rewardVideoShowing and isRewardVideoLoading are already cleared, so this
                        // immediate reload passes both guards in loadRewardVideoAd.
                        loadRewardVideoAd(false, null);
                    }

                    @Override
                    public void onAdClicked(final MaxAd ad) {
                        Log.d(TAG, " RewardVideo onAdClicked ");
                        try {
                            UnityPlayer.UnitySendMessage("AdsGooglePlayHandler", "OnRewardVideoClicked", ad.getNetworkName());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                        Log.e(TAG, " RewardVideo onAdLoadFailed : " + adUnitId + ", " + error.getCode() + ", " + error.getMessage());

                        clearRewardVideoReady();
                        isRewardVideoLoading = false;
                        retryAttemptRewarded++;

                        // Same backoff as the interstitial: 2, 4, 8, 16, 32, then 64 seconds from
                        // the sixth consecutive failure onward.
                        long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min( 6, retryAttemptRewarded ) ) );
                        reloadRewardVideo( delayMillis );
                    }

                    @Override
                    public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
                        Log.e(TAG, " RewardVideo onAdLoadFailed : " + ", " + error.getCode() + ", " + error.getMessage());
                        rewardVideoShowing = false;
                        rewardVideoRewarded = false;
                        isRewardVideoLoading = false;
                        mIsLoadedAndShowRewardVideo = false;
                        pendingRewardVideoSceneId = null;
                        clearRewardVideoReady();
                        // After a display failure, Unity is told and a replacement load starts at
                        // once, with no delay.
                        UnityPlayer.UnitySendMessage("AdsGooglePlayHandler", "OnRewardVideoDisplayFailed", "");
                        loadRewardVideoAd(false, null);
                    }

                    @Override
                    public void onUserRewarded(final MaxAd ad, final MaxReward reward) {
                        Log.d(TAG, " RewardVideo onUserRewarded ");
                        // This sets the flag that onAdHidden reads to decide whether the user left
                        // without a reward.
                        rewardVideoRewarded = true;
                        UnityPlayer.UnitySendMessage("AdsGooglePlayHandler", "OnRewardVideoWatched", ad.getNetworkName());
                    }

                });

                mRewardedAd.setRevenueListener(new MaxAdRevenueListener() {

                    @Override
                    public void onAdRevenuePaid(MaxAd ad) {
                        double revenue = sanitizeRevenue(ad.getRevenue());
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("value", "" + revenue);
                        map.put("ad_source", "" + ad.getNetworkName());
                        map.put("ad_format", "" + ad.getFormat().getLabel());
                        map.put("ad_unit_name", "" + ad.getAdUnitId());
                        // false marks rewarded-video revenue; the interstitial listener sends
                        // true.
                        map.put("is_pop_replace", false);
                        UnityPlayer.UnitySendMessage("AdsGooglePlayHandler", "OnAdRevenuePaid", new JSONObject(map).toString());

                        AdjustAdRevenue adjustAdRevenue = new AdjustAdRevenue("applovin_max_sdk");
                        adjustAdRevenue.setRevenue(revenue, "USD");
                        adjustAdRevenue.setAdRevenueNetwork(ad.getNetworkName());
                        adjustAdRevenue.setAdRevenueUnit(ad.getAdUnitId());
                        adjustAdRevenue.setAdRevenuePlacement(ad.getPlacement());
                        Adjust.trackAdRevenue(adjustAdRevenue);
                    }

                });

            }

            if (isRewardVideoReadyInternal()) {
                // A ready ad is shown at once when requested, and no second load is issued.
                if (mIsLoadedAndShowRewardVideo) showRewardVideoAd(sceneId);
                return;
            }

            // While a load is in flight, the show request stored above is honoured by onAdLoaded.
            if (isRewardVideoLoading) return; //check if it's loading
            isRewardVideoLoading = true;

            clearRewardVideoReady();

            Log.d(TAG, " RewardVideo loadAd ");
            mRewardedAd.loadAd();

        } catch (Exception e) {
            isRewardVideoLoading = false;
            clearRewardVideoReady();
            e.printStackTrace();
        }
    }

    /**
     * A ready ad has its readiness and any pending show request consumed before showAd, so a
     * second call before it is hidden goes to the failure branch. Both failure paths tell Unity
     * through OnRewardVideoDisplayFailed and start a new load.
     */
    public void showRewardVideoAd(String sceneId) {
        Log.d(TAG, " showRewardVideoAd ");

        if (isRewardVideoReadyInternal()) {
            rewardVideoRewarded = false;
            clearRewardVideoReady();
            mIsLoadedAndShowRewardVideo = false;
            pendingRewardVideoSceneId = null;

            try {
                rewardVideoShowing = true;
                if (sceneId != null && sceneId.length() > 0) {
                    mRewardedAd.showAd(sceneId, mActivity);
                } else {
                    mRewardedAd.showAd(mActivity);
                }
            } catch (Exception e) {
                // rewardVideoShowing is cleared before the reload, or loadRewardVideoAd would
                // return at its showing check.
                rewardVideoShowing = false;
                e.printStackTrace();
                UnityPlayer.UnitySendMessage("AdsGooglePlayHandler", "OnRewardVideoDisplayFailed", "");
                loadRewardVideoAd(false, null);
            }
        } else {
            clearRewardVideoReady();
            UnityPlayer.UnitySendMessage("AdsGooglePlayHandler", "OnRewardVideoDisplayFailed", "");
            loadRewardVideoAd(false, null);
        }
    }

    /**
     * Returns true only when the SDK object exists, nothing is on screen and the ad is ready. With
     * no object yet, it creates one and loads. When the ad is not ready and nothing is loading, it
     * starts a load; every not-ready case returns false.
     */
    public boolean isRewardVideoReady() {
        if (mRewardedAd == null) {
            loadRewardVideoAd(false, null);
            return false;
        }

        if (rewardVideoShowing) {
            return false;
        }

        boolean ready = isRewardVideoReadyInternal();
        if (!ready) clearRewardVideoReady();
        if (!ready && !isRewardVideoLoading) {
            loadRewardVideoAd(false, null);
            return false;
        }
        return ready;
    }

    public double getNextRewardVideoRevenue() {
        // Returns 0 unless a rewarded video is ready; the readiness check can start a load.
        return isRewardVideoReady() ? nextRewardVideoRevenue : 0;
    }

    private void reloadRewardVideo(long delayMillis) {
        // Keeps at most one rewarded-video retry queued, and none after onDestroy.
        mainHandler.removeCallbacks(reloadRewardVideoRunnable);
        if (!destroyed) mainHandler.postDelayed(reloadRewardVideoRunnable, delayMillis);
    }

    //------------------- REWARD AD END ---------------------------------------

    //------------------- NATIVE AD START --------------------------------------

    public void loadNativeAd(boolean show) {
        Log.d(TAG, " loadNativeAd ");

        mIsLoadedAndShowNative = show;
        mActivity.runOnUiThread(() -> {
            try {
                if (mNativeContainer == null) {
                    mNativeContainer = new RelativeLayout(mActivity);
                    RelativeLayout.LayoutParams adViewLayoutParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                    adViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    mActivity.addContentView(mNativeContainer, adViewLayoutParams);
                    mNativeContainer.setVisibility(View.GONE);
                }

                if (mNativeAdLoader == null) {
                    mNativeAdLoader = new MaxNativeAdLoader(mActivity.getResources().getString(R.string.NATIVE_AD_ID));

                    mNativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {

                        @Override
                        public void onNativeAdLoaded(final MaxNativeAdView nativeAdView, final MaxAd ad) {
                            Log.d(TAG, " NativeAd onNativeAdLoaded ");

                            // Cleanup any pre-existing native ad to prevent memory leaks.
                            if (mNativeAd != null) {
                                // The previous ad is released through the loader before the
                                // reference is replaced.
                                mNativeAdLoader.destroy(mNativeAd);
                            }

                            // Save ad for cleanup.
                            mNativeAd = ad;

                            mNativeContainer.removeAllViews();
                            // The container may still be GONE, so the new ad stays invisible until
                            // showNativeAd runs.
                            mNativeContainer.addView(nativeAdView); // Add ad view to view.
                            hasNative = true;

                            if (mIsLoadedAndShowNative) showNativeAd();
                        }

                        @Override
                        public void onNativeAdLoadFailed(final String adUnitId, final MaxError error) {
                            Log.e(TAG, " NativeAd onNativeAdLoadFailed : " + adUnitId + ", " + error.getCode() + ", " + error.getMessage());
                            hasNative = false;
                            // A failed native load is retried after a fixed 20 seconds.
                            reloadNativeAd( 20000 );
                        }

                        @Override
                        public void onNativeAdClicked(final MaxAd ad) {
                            // A click counts as consuming the ad: it is marked not ready and a new
                            // one is loaded 20 s later. The clicked view stays in the container
                            // until that load empties it.
                            hasNative = false;
                            reloadNativeAd( 20000 );
                        }
                    });
                }

                hasNative = false;
                mNativeContainer.removeAllViews();
                mNativeAdLoader.loadAd();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    public void showNativeAd() {
        Log.d(TAG, " showNativeAd ");
        mActivity.runOnUiThread(() -> {
            // Makes the container visible whether or not an ad has loaded; an empty container
            // shows nothing.
            mNativeContainer.setVisibility(View.VISIBLE);
        });
    }

    public void hideNativeAd() {
        Log.d(TAG, " hideNativeAd ");
        mActivity.runOnUiThread(() -> {
            // Hiding also throws away the current ad and preloads a replacement without showing
            // it.
            mNativeContainer.removeAllViews();
            mNativeContainer.setVisibility(View.GONE);
            loadNativeAd(false);
        });
    }

    public void reloadNativeAd(int delayMillis) {
        // At most one native retry is queued, and none after onDestroy.
        mainHandler.removeCallbacks(reloadNativeAdRunnable);
        if (!destroyed) mainHandler.postDelayed( reloadNativeAdRunnable, delayMillis );
    }

    public boolean hasNativeAd() {
        // Unlike the interstitial and rewarded queries, this has no side effects and starts no
        // load.
        Log.d(TAG, "hasNativeAd: " + hasNative);

        return hasNative;
    }

    //------------------- NATIVE AD END ----------------------------------------

    private double sanitizeRevenue(double revenue) {
        // NaN, either infinity or a negative value becomes 0; for example -0.01 gives 0, while
        // 0.0023 is returned unchanged.
        if (Double.isNaN(revenue) || Double.isInfinite(revenue) || revenue < 0) return 0;
        return revenue;
    }

    void ShowToastText(String message) {
        // Toasts must be created on the UI thread, hence the post.
        mActivity.runOnUiThread(() -> {
            Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
        });
    }

    public void onResume() { }

    /**
     * destroyed is set and every queued callback is removed first, so no retry can recreate
     * objects during teardown. The flags are then reset, including the static ones shared with
     * other instances, and each SDK object is destroyed and nulled. After this, methods that
     * dereference mActivity throw until setContent supplies an activity again.
     */
    public void onDestroy() {
        destroyed = true;
        mainHandler.removeCallbacksAndMessages(null);

        hasBanner = false;
        clearInterstitialReady();
        clearRewardVideoReady();
        isInterstitialLoading = false;
        rewardInterstitialDisplayed = false;
        rewardInterstitialPending = false;
        interstitialShowing = false;
        pendingInterstitialSceneId = null;
        rewardVideoShowing = false;
        rewardVideoRewarded = false;
        pendingRewardVideoSceneId = null;
        isRewardVideoLoading = false;
        hasNative = false;

        if (mMRECAdView != null) {
            mMRECAdView.destroy();
            mMRECAdView = null;
        }
        if (mBannerAdContainer != null) {
            mBannerAdContainer.removeAllViews();
            mBannerAdContainer = null;
        }
        if (mBannerView != null) {
            mBannerView.destroy();
            mBannerView = null;
        }
        if (mInterstitialAd != null) {
            mInterstitialAd.destroy();
            mInterstitialAd = null;
        }
        if (mRewardedAd != null) {
            mRewardedAd.destroy();
            mRewardedAd = null;
        }
        if (mNativeAdLoader != null) {
            if (mNativeAd != null) {
                // The native ad is released through its loader before the loader itself is
                // destroyed.
                mNativeAdLoader.destroy(mNativeAd);
            }
            mNativeAdLoader.destroy();
            mNativeAdLoader = null;
        }
        mNativeAd = null;
        mActivity = null;
    }
}
