/*
 * Stand-in for AppLovin MAX's MaxAdView (the ad service is not rebuilt here): a view on the
 * SDK's context whose load answers on the main looper with an ad from the stand-in network, or
 * fails when the ad unit id is empty or the device is offline.
 */
package com.applovin.mediation.ads;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

public class MaxAdView extends FrameLayout {

    private final String adUnitId;
    private final MaxAdFormat format;
    private MaxAdViewAdListener listener;
    private String placement;
    private boolean destroyed;

    public MaxAdView(String adUnitId) {
        this(adUnitId, MaxAdFormat.BANNER);
    }

    public MaxAdView(String adUnitId, MaxAdFormat format) {
        super(AppLovinSdk.getInstance(null).getContext());
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    /**
     * This load never fails for no fill, while MAX can.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed || listener == null) {
                return;
            }
            NetworkInfo network = getContext().getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
            if (TextUtils.isEmpty(adUnitId)) {
                listener.onAdLoadFailed(adUnitId, new MaxError(-1, "empty ad unit id"));
            } else if (network == null || !network.isConnected()) {
                listener.onAdLoadFailed(adUnitId, new MaxError(-1009, "no network"));
            } else {
                listener.onAdLoaded(new MaxAd(adUnitId, format, placement));
            }
        });
    }

    /**
     * This only logs, while MAX reloads the view on a timer when auto refresh is on.
     */
    public void startAutoRefresh() {
        Log.d("MaxAdView", format + " auto refresh on");
    }

    public void stopAutoRefresh() {
        Log.d("MaxAdView", format + " auto refresh off");
    }

    public void destroy() {
        destroyed = true;
    }
}
