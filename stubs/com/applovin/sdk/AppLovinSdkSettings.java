/*
 * Stand-in for AppLovin MAX's AppLovinSdkSettings: keeps what it is given.
 */
package com.applovin.sdk;

public class AppLovinSdkSettings {

    private boolean verboseLogging;
    private boolean creativeDebuggerEnabled;

    /**
     * The setting is only stored in this stub, while AppLovin's setVerboseLogging turns on the
     * SDK's verbose logs.
     */
    public void setVerboseLogging(boolean verboseLogging) {
        this.verboseLogging = verboseLogging;
    }

    public void setCreativeDebuggerEnabled(boolean creativeDebuggerEnabled) {
        this.creativeDebuggerEnabled = creativeDebuggerEnabled;
    }
}
