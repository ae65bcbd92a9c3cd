/*
 * Replacement for the publisher SDK's ConfigStatusChangedListener.
 */
package com.fineboost.sdk.cconfig.listener;

public interface ConfigStatusChangedListener {
    void onFetchComplete();

    void onActiveComplete();
}
