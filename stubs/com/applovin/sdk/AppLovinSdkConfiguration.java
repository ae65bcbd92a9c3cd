/*
 * Stand-in for AppLovin MAX's AppLovinSdkConfiguration: the country is the device locale's.
 */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdkConfiguration {

    private final Context context;

    AppLovinSdkConfiguration(Context context) {
        this.context = context;
    }

    /**
     * This stub takes the country from the device locale, while AppLovin gives the country its
     * servers detect.
     */
    public String getCountryCode() {
        return context.getResources().getConfiguration().getLocales().get(0).getCountry();
    }
}
