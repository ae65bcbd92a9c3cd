/*
 * Replacement for the publisher SDK's cloud save agent (the cloud archive server can't be had
 * here). It keeps the local save on the device (SharedPreferences of the application it is
 * created with); the server is replaced by one save per user id and archive id, kept in memory.
 * Callbacks are called on the main looper.
 * Sync answers 0 when local and cloud agree or there is no cloud copy, 1 when only the cloud
 * holds data (it becomes the local save), and 2 when both hold different data, for the user to
 * choose with setStorage.
 */
package com.fineboost.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fineboost.storage.m.GameStorage;

import org.json.JSONException;

import java.util.HashMap;
import java.util.Map;

public class YFStorageAgent {

    private static final int CLOUD_CLOSED = 403;
    private static final Map<String, GameStorage> CLOUD = new HashMap<>();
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
        GameStorage save = local();
        save.set(key, value);
        keep(save);
    }

    public static String getStringValue(String key) {
        return local().getStringValue(key);
    }

    public static void save(String userid, int archiveId, SaveCallBack callBack) {
        post(() -> {
            if (!cloudOpen) {
                callBack.onSavedFailed(CLOUD_CLOSED, "cloud archive is closed");
                return;
            }
            CLOUD.put(userid + "/" + archiveId, new GameStorage(local(), System.currentTimeMillis()));
            callBack.onSavedSuccess();
        });
    }

    public static void syncCompareStorage(String userid, int archiveId, SyncCallBack callBack) {
        post(() -> {
            GameStorage local = local();
            GameStorage cloud = CLOUD.get(userid + "/" + archiveId);
            if (cloud == null || cloud.isEmpty() || cloud.sameValues(local)) {
                callBack.onSyncSuccess(0, local, cloud);
            } else if (local.isEmpty()) {
                keep(cloud);
                callBack.onSyncSuccess(1, local(), cloud);
            } else {
                callBack.onSyncSuccess(2, local, cloud);
            }
        });
    }

    public static void setStorage(String userid, int archiveId, GameStorage chosen, SaveCallBack callBack) {
        post(() -> {
            keep(chosen);
            CLOUD.put(userid + "/" + archiveId, new GameStorage(chosen, chosen.getTime()));
            callBack.onSavedSuccess();
        });
    }

    private static GameStorage local() {
        String json = preferences().getString("local", null);
        try {
            return json == null ? new GameStorage() : new GameStorage(json);
        } catch (JSONException e) {
            Log.e("YFStorageAgent", "local save unreadable", e);
            return new GameStorage();
        }
    }

    private static void keep(GameStorage save) {
        try {
            preferences().edit().putString("local", save.toJson()).apply();
        } catch (JSONException e) {
            Log.e("YFStorageAgent", "local save not kept", e);
        }
    }

    private static SharedPreferences preferences() {
        return context.getSharedPreferences("YFStorageAgent", Context.MODE_PRIVATE);
    }

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
