/*
 * Replacement for the publisher SDK's cloud save agent (the cloud archive server can't be had
 * here). It holds the local save; the server is replaced by one save per user id and archive id,
 * kept in memory. Callbacks are called on the main looper.
 * Sync answers 0 when local and cloud agree or there is no cloud copy, 1 when only the cloud
 * holds data (it becomes the local save), and 2 when both hold different data, for the user to
 * choose with setStorage.
 */
package com.fineboost.storage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fineboost.storage.m.GameStorage;

import java.util.HashMap;
import java.util.Map;

public class YFStorageAgent {

    private static final int CLOUD_CLOSED = 403;
    private static final Map<String, GameStorage> CLOUD = new HashMap<>();
    private static GameStorage local = new GameStorage();
    private static boolean cloudOpen = true;
    private static boolean inLand;
    private static Context context;

    public static void setInLand(boolean in) {
        inLand = in;
    }

    public static void onApplicationCreated(Context ctx) {
        context = ctx;
    }

    public static void openCloudArchive(boolean open) {
        cloudOpen = open;
    }

    public static boolean isOpenedCloudArchive() {
        return cloudOpen;
    }

    public static void set(String key, Object value) {
        local.set(key, value);
    }

    public static String getStringValue(String key) {
        return local.getStringValue(key);
    }

    public static void save(String userid, int archiveId, SaveCallBack callBack) {
        post(() -> {
            if (!cloudOpen) {
                callBack.onSavedFailed(CLOUD_CLOSED, "cloud archive is closed");
                return;
            }
            CLOUD.put(userid + "/" + archiveId, new GameStorage(local, System.currentTimeMillis()));
            callBack.onSavedSuccess();
        });
    }

    public static void syncCompareStorage(String userid, int archiveId, SyncCallBack callBack) {
        post(() -> {
            GameStorage cloud = CLOUD.get(userid + "/" + archiveId);
            if (cloud == null || cloud.isEmpty() || cloud.sameValues(local)) {
                callBack.onSyncSuccess(0, local, cloud);
            } else if (local.isEmpty()) {
                local = new GameStorage(cloud, cloud.getTime());
                callBack.onSyncSuccess(1, local, cloud);
            } else {
                callBack.onSyncSuccess(2, local, cloud);
            }
        });
    }

    public static void setStorage(String userid, int archiveId, GameStorage chosen, SaveCallBack callBack) {
        post(() -> {
            local = new GameStorage(chosen, chosen.getTime());
            CLOUD.put(userid + "/" + archiveId, new GameStorage(chosen, chosen.getTime()));
            callBack.onSavedSuccess();
        });
    }

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
