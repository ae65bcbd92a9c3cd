/*
 * Stand-in for the Adjust SDK's AdjustThirdPartySharing: granular options by partner.
 */
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdjustThirdPartySharing {

    private final Boolean isEnabled;
    private final Map<String, Map<String, String>> granularOptions = new LinkedHashMap<>();

    public AdjustThirdPartySharing(Boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    public void addGranularOption(String partnerName, String key, String value) {
        // Keeps null arguments; Adjust's SDK logs an error and drops the option.
        granularOptions.computeIfAbsent(partnerName, k -> new LinkedHashMap<>()).put(key, value);
    }

    @Override
    public String toString() {
        return "enabled " + isEnabled + " " + granularOptions;
    }
}
