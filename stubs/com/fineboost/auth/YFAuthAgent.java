/*
 * Stand-in for the publisher SDK's account service (sign-in is not rebuilt here). It keeps the
 * current user and the user that it replaced, in memory. A guest user is made from the device
 * id; a Google sign-in makes a Google-account user without any Google service. Callbacks are
 * called on the main looper.
 */
package com.fineboost.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.fineboost.auth.l.AuthUserCallBack;
import com.fineboost.auth.l.LoginCallBack;
import com.fineboost.auth.m.YFAutoUser;
import com.fineboost.auth.m.YFUser;

import java.util.UUID;

public class YFAuthAgent {

    private static final int STYPE_GUEST = 0;
    private static final String DID = UUID.randomUUID().toString();
    private static YFAutoUser currentUser;
    private static YFUser oldUser;

    public static String getYFDid() {
        return DID;
    }

    public static void createUserid(String did, String countryCode, AuthUserCallBack callBack) {
        signIn(new YFAutoUser(newUserid(), STYPE_GUEST, did, countryCode), callBack);
    }

    public static void loginWithUserid(String userid, LoginCallBack callBack) {
        post(() -> {
            if (currentUser != null && currentUser.getUserid().equals(userid)) {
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
        return currentUser == null ? "" : currentUser.getUserid();
    }

    public static int getArchive_id() {
        return currentUser == null ? -1 : currentUser.getArchive_id();
    }

    public static YFAutoUser getYfCurrentUser() {
        return currentUser;
    }

    public static YFUser getOldCurrentUser() {
        return oldUser;
    }

    public static String getOldUserid() {
        return oldUser == null ? "" : oldUser.getUserid();
    }

    public static String getOldSaccount() {
        return oldUser == null ? "" : oldUser.getSaccount();
    }

    public static Integer getOldSType() {
        return oldUser == null ? null : oldUser.getStype();
    }

    private static String newUserid() {
        return String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits()) % 10_000_000_000L);
    }

    private static void signIn(YFAutoUser user, AuthUserCallBack callBack) {
        post(() -> {
            if (currentUser != null) {
                oldUser = currentUser;
            }
            currentUser = user;
            callBack.onSuccess(user);
        });
    }

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
