/*
 * Stand-in for the publisher SDK's GCQueryListener.
 */
package com.fineboost.gameops;

public interface GCQueryListener {
    void onCompleted(GameCode gameCode);

    void onFailed(int errorCode, String errorMsg);
}
