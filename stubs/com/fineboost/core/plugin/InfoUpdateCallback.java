/*
 * Stand-in for the publisher SDK's InfoUpdateCallback.
 */
package com.fineboost.core.plugin;

public interface InfoUpdateCallback {
    void onCall();
}
