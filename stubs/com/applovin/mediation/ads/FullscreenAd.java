/*
 * Part of the AppLovin MAX stand-in (the ad service is not rebuilt here): what the interstitial
 * and the rewarded ad share. A load answers on the main looper with an ad from the stand-in
 * network, or fails when the ad unit id is empty; the ad is ready from its load until it is
 * shown, and a show plays it through at once: displayed, revenue paid, (rewarded,) hidden.
 */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

abstract class FullscreenAd {

    final String adUnitId;
    private final MaxAdFormat format;
    MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private boolean ready;
    private boolean destroyed;

    FullscreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /**
     * A load fails only on an empty ad unit id and never checks the network, while a MAX load can
     * also fail for no fill or no connection.
     */
    public void loadAd() {
        post(() -> {
            if (TextUtils.isEmpty(adUnitId)) {
                listener.onAdLoadFailed(adUnitId, new MaxError(-1, "empty ad unit id"));
            } else {
                ready = true;
                listener.onAdLoaded(new MaxAd(adUnitId, format, null));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd(Activity activity) {
        showAd(null, activity);
    }

    /**
     * The ad plays through at once with no screen shown, while in MAX the ad appears over the
     * activity and onAdHidden waits until the user closes it.
     */
    public void showAd(String placement, Activity activity) {
        final MaxAd ad = new MaxAd(adUnitId, format, placement);
        final boolean shown = ready;
        ready = false;
        post(() -> {
            if (!shown) {
                listener.onAdDisplayFailed(ad, new MaxError(-23, "ad not ready"));
                return;
            }
            listener.onAdDisplayed(ad);
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(ad);
            }
            played(ad);
            listener.onAdHidden(ad);
        });
    }

    /** Called between the revenue and the close of a show. */
    void played(MaxAd ad) {
    }

    public void destroy() {
        destroyed = true;
        ready = false;
    }

    private void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed && listener != null) {
                callback.run();
            }
        });
    }
}
