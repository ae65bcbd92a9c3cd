/*
 * Replacement for the publisher SDK's remote config client (its server can't be had here). The
 * stand-in server's config is remote_config.json beside this file. init fetches it; with auto
 * update on it is then activated at once, with it off activeFetchConfig activates it. Listeners
 * are called on the main looper.
 */
package com.fineboost.sdk.cconfig;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fineboost.sdk.cconfig.listener.ConfigStatusChangedListener;

import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class YFRemoteConfig {

    private static final YFRemoteConfig INSTANCE = new YFRemoteConfig();
    private RemoteConfigSettings settings = new RemoteConfigSettings.Builder().build();
    private ConfigStatusChangedListener listener;
    private JSONObject fetched;
    private JSONObject active;

    public static YFRemoteConfig getInstance() {
        return INSTANCE;
    }

    public void setConfigSettings(RemoteConfigSettings settings) {
        this.settings = settings;
    }

    public void setOnNewConfigfecthed(ConfigStatusChangedListener listener) {
        this.listener = listener;
    }

    public void init(Context context) {
        try (InputStream in = YFRemoteConfig.class.getResourceAsStream("remote_config.json")) {
            final JSONObject config = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            new Handler(Looper.getMainLooper()).post(() -> {
                fetched = config;
                if (listener != null) {
                    listener.onFetchComplete();
                }
                if (settings.isAutoUpdateModeEnabled()) {
                    activeFetchConfig();
                }
            });
        } catch (Exception e) {
            Log.e("YFRemoteConfig", "fetch failed", e);
        }
    }

    public void activeFetchConfig() {
        if (fetched == null) {
            return;
        }
        active = fetched;
        if (listener != null) {
            listener.onActiveComplete();
        }
    }

    public String getConfigValue(String key) {
        return active == null ? "" : active.optString(key, "");
    }
}
