/*
 * Stand-in for AppLovin MAX's AppLovinSdk (the ad service is not rebuilt here): one instance that
 * keeps the latest context for the stand-in ad views, and answers initialize on the main looper.
 */
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLovinSdk {

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private static AppLovinSdk instance;
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private Context context;

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        if (context != null) {
            instance.context = context;
        }
        return instance;
    }

    /** The context the stand-in ad views are made on. */
    public Context getContext() {
        return context;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public AppLovinSdkConfiguration getConfiguration() {
        return new AppLovinSdkConfiguration(context);
    }

    /**
     * Nothing is set up and the key is only logged; the listener is just called back later with a
     * configuration.
     */
    public void initialize(AppLovinSdkInitializationConfiguration config, SdkInitializationListener listener) {
        Log.i("AppLovinSdk", "initialize " + config.getSdkKey() + " with " + config.getMediationProvider());
        new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(getConfiguration()));
    }

    /**
     * This only logs, while AppLovin opens its mediation debugger screen.
     */
    public void showMediationDebugger() {
        Log.i("AppLovinSdk", "mediation debugger shown");
    }
}
