/*
 * Stand-in for the publisher SDK's game code (CD key) service (its server is not rebuilt here).
 * The server's code list is game_codes.json beside this file (code to content); which user used
 * which code is kept in memory. A user can activate each listed code once. Listeners are called
 * on the main looper.
 */
package com.fineboost.gameops;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

public class YFGameCode {

    private static final int UNKNOWN_CODE = 404;
    private static final int ALREADY_USED = 409;
    private static final Set<String> ACTIVATED = new HashSet<>();
    private static String app;
    private static String channel;

    public static void init(Activity activity, String appName, String channelName) {
        app = appName;
        channel = channelName;
    }

    public static void query(String cdKey, GCQueryListener listener) {
        String content = content(cdKey);
        post(() -> {
            if (content == null) {
                listener.onFailed(UNKNOWN_CODE, "unknown code " + cdKey);
            } else {
                listener.onCompleted(new GameCode(cdKey, content));
            }
        });
    }

    public static void activate(String userId, String cdKey, GCActivateListener listener) {
        String content = content(cdKey);
        post(() -> {
            if (content == null) {
                listener.onError(cdKey, UNKNOWN_CODE, "unknown code " + cdKey);
            } else if (!ACTIVATED.add(userId + "/" + cdKey)) {
                listener.onError(cdKey, ALREADY_USED, "code already used by " + userId);
            } else {
                listener.onCompleted(cdKey);
            }
        });
    }

    private static String content(String cdKey) {
        try (InputStream in = YFGameCode.class.getResourceAsStream("game_codes.json")) {
            JSONObject codes = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            return cdKey == null ? null : codes.optString(cdKey, null);
        } catch (Exception e) {
            return null;
        }
    }

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
