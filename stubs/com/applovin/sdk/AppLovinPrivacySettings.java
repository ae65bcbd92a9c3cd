/*
 * Stand-in for AppLovin MAX's AppLovinPrivacySettings: logs the consent it is given.
 */
package com.applovin.sdk;

import android.util.Log;

public class AppLovinPrivacySettings {

    /**
     * This only logs, while AppLovin stores the consent and passes it to the mediated networks.
     */
    public static void setHasUserConsent(boolean hasUserConsent) {
        Log.i("AppLovinSdk", "user consent " + hasUserConsent);
    }
}
