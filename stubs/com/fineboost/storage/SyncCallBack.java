/*
 * Replacement for the publisher SDK's SyncCallBack: the sync result with the local and the cloud
 * save.
 */
package com.fineboost.storage;

import com.fineboost.storage.m.GameStorage;

public interface SyncCallBack {
    void onSyncSuccess(int result, GameStorage cachedStorage, GameStorage remoteStorage);

    void onSyncFailed(int code, String message);
}
