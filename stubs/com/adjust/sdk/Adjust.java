/*
 * Stand-in for the Adjust SDK (its attribution service can't be had here). initSdk starts it and
 * gives it an adid; until then what it is handed is dropped with a log line. Once started each
 * call logs what it carries under tag "Adjust".
 */
package com.adjust.sdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public class Adjust {

    private static final String TAG = "Adjust";
    private static String adid;

    public static void initSdk(AdjustConfig config) {
        // The adid here is a random UUID with its dashes removed and is set at once; the real SDK
        // obtains its adid from Adjust's servers after start.
        adid = UUID.randomUUID().toString().replace("-", "");
        Log.i(TAG, "started " + config + " adid " + adid);
    }

    public static void trackEvent(AdjustEvent event) {
        send("event " + event);
    }

    public static void trackAdRevenue(AdjustAdRevenue adRevenue) {
        send("ad revenue " + adRevenue);
    }

    public static void trackThirdPartySharing(AdjustThirdPartySharing thirdPartySharing) {
        send("third party sharing " + thirdPartySharing);
    }

    public static void onResume() {
        send("resume");
    }

    public static void onPause() {
        send("pause");
    }

    public static void getAdid(OnAdidReadListener listener) {
        if (adid != null) {
            final String id = adid;
            new Handler(Looper.getMainLooper()).post(() -> listener.onAdidRead(id));
        }
    }

    private static void send(String what) {
        if (adid == null) {
            Log.w(TAG, "not started, dropped " + what);
        } else {
            Log.i(TAG, what);
        }
    }
}
