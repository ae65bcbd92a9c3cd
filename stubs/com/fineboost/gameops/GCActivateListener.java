/*
 * Stand-in for the publisher SDK's GCActivateListener.
 */
package com.fineboost.gameops;

public interface GCActivateListener {
    void onCompleted(String cdKey);

    void onError(String cdKey, int errorCode, String errorMsg);
}
