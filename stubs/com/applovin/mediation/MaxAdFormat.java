/*
 * Stand-in for AppLovin MAX's MaxAdFormat.
 */
package com.applovin.mediation;

/**
 * This stub makes MaxAdFormat an enum, while in AppLovin MAX it is a class with static format
 * constants.
 */
public enum MaxAdFormat {
    BANNER, MREC, INTERSTITIAL, REWARDED, NATIVE;

    public String getLabel() {
        return name();
    }
}
