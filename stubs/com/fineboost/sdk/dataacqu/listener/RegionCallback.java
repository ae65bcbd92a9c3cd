/*
 * Replacement for the publisher SDK's RegionCallback.
 */
package com.fineboost.sdk.dataacqu.listener;

public interface RegionCallback {
    void onRegSuccess(String countryCode);

    void onRegFailed(String errMsg);
}
