/*
 * Replacement for the publisher SDK's AcquInitCallBack.
 */
package com.fineboost.sdk.dataacqu.listener;

public interface AcquInitCallBack {
    void onInitSuccess();

    void onInitFailed(String error);
}
