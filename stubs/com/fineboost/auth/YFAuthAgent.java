/*
 * Stand-in for the publisher SDK's account service (sign-in is not rebuilt here). It keeps the
 * device id, the current user and the user that it replaced on the device (SharedPreferences of
 * the application given to BaseApplication). A guest user is made from the device id; a Google
 * sign-in makes a Google-account user without any Google service. Callbacks are called on the
 * main looper.
 */
package com.fineboost.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.fineboost.auth.l.AuthUserCallBack;
import com.fineboost.auth.l.LoginCallBack;
import com.fineboost.auth.m.YFAutoUser;
import com.fineboost.auth.m.YFUser;
import com.fineboost.core.plugin.BaseApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class YFAuthAgent {

    private static final int STYPE_GUEST = 0;
    private static final String CURRENT = "current_user";
    private static final String OLD = "old_user";

    public static String getYFDid() {
        String did = preferences().getString("did", null);
        if (did == null) {
            did = UUID.randomUUID().toString();
            preferences().edit().putString("did", did).apply();
        }
        return did;
    }

    public static void createUserid(String did, String countryCode, AuthUserCallBack callBack) {
        signIn(new YFAutoUser(newUserid(), STYPE_GUEST, did, countryCode), callBack);
    }

    public static void loginWithUserid(String userid, LoginCallBack callBack) {
        YFAutoUser current = getYfCurrentUser();
        post(() -> {
            if (current != null && current.getUserid().equals(userid)) {
                callBack.onSuccess();
            } else {
                callBack.onFailed(404, "unknown userid " + userid);
            }
        });
    }

    public static void doGoogleLogin(int type, String did, Activity activity, String countryCode,
                                     AuthUserCallBack callBack) {
        signIn(new YFAutoUser(newUserid(), type, "google-" + did, countryCode), callBack);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static String getUserid() {
        YFAutoUser current = getYfCurrentUser();
        return current == null ? "" : current.getUserid();
    }

    public static int getArchive_id() {
        YFAutoUser current = getYfCurrentUser();
        return current == null ? -1 : current.getArchive_id();
    }

    public static YFAutoUser getYfCurrentUser() {
        return user(CURRENT);
    }

    public static YFUser getOldCurrentUser() {
        return user(OLD);
    }

    public static String getOldUserid() {
        YFUser old = getOldCurrentUser();
        return old == null ? "" : old.getUserid();
    }

    public static String getOldSaccount() {
        YFUser old = getOldCurrentUser();
        return old == null ? "" : old.getSaccount();
    }

    public static Integer getOldSType() {
        YFUser old = getOldCurrentUser();
        return old == null ? null : old.getStype();
    }

    private static String newUserid() {
        return String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits()) % 10_000_000_000L);
    }

    private static void signIn(YFAutoUser user, AuthUserCallBack callBack) {
        post(() -> {
            String current = preferences().getString(CURRENT, null);
            SharedPreferences.Editor editor = preferences().edit();
            if (current != null) {
                editor.putString(OLD, current);
            }
            try {
                editor.putString(CURRENT, new JSONObject().put("userid", user.getUserid())
                        .put("stype", user.getStype()).put("saccount", user.getSaccount())
                        .put("countryCode", user.getCountryCode()).toString()).apply();
            } catch (JSONException e) {
                callBack.onFailed(-1, e.getMessage());
                return;
            }
            callBack.onSuccess(user);
        });
    }

    private static YFAutoUser user(String key) {
        try {
            String json = preferences().getString(key, null);
            if (json == null) {
                return null;
            }
            JSONObject user = new JSONObject(json);
            return new YFAutoUser(user.getString("userid"), user.getInt("stype"),
                    user.getString("saccount"), user.getString("countryCode"));
        } catch (JSONException e) {
            return null;
        }
    }

    private static SharedPreferences preferences() {
        return BaseApplication.getApplication().getSharedPreferences("YFAuthAgent", Context.MODE_PRIVATE);
    }

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
