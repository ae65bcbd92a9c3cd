/*
 * Replacement for the publisher SDK's SaveCallBack.
 */
package com.fineboost.storage;

public interface SaveCallBack {
    void onSavedSuccess();

    void onSavedFailed(int code, String message);
}
