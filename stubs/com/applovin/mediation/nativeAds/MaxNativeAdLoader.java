/*
 * Stand-in for AppLovin MAX's MaxNativeAdLoader (the ad service is not rebuilt here): a load
 * answers on the main looper with a native ad view on the SDK's context, or fails when the ad
 * unit id is empty.
 */
package com.applovin.mediation.nativeAds;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

public class MaxNativeAdLoader {

    private final String adUnitId;
    private MaxNativeAdListener listener;
    private boolean destroyed;

    public MaxNativeAdLoader(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed || listener == null) {
                return;
            }
            if (TextUtils.isEmpty(adUnitId)) {
                listener.onNativeAdLoadFailed(adUnitId, new MaxError(-1, "empty ad unit id"));
            } else {
                listener.onNativeAdLoaded(new MaxNativeAdView(AppLovinSdk.getInstance(null).getContext()),
                        new MaxAd(adUnitId, MaxAdFormat.NATIVE, null));
            }
        });
    }

    /**
     * This does nothing in this stub, while MAX frees the given native ad's resources.
     */
    public void destroy(MaxAd ad) {
    }

    public void destroy() {
        destroyed = true;
    }
}
