/*
 * Replacement for the publisher SDK's analytics agent (its server can't be had here). Events are
 * sent by writing them to the log under tag "YFDataAgent", with the login account. User
 * properties are kept per install in SharedPreferences, and each change is logged with the
 * properties that result: set once keeps a key's first value, set overwrites, add adds numbers.
 * The region is the device locale's country.
 */
package com.fineboost.sdk.dataacqu;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.fineboost.sdk.dataacqu.listener.AcquInitCallBack;
import com.fineboost.sdk.dataacqu.listener.RegionCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.Map;

public class YFDataAgent {

    private static final String TAG = "YFDataAgent";
    private static final String USER_PROPERTIES = "user_properties";
    private static Context context;
    private static boolean logSwitch;
    private static String account = "";

    public static void init(Context ctx, AcquInitCallBack callBack) {
        context = ctx.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(callBack::onInitSuccess);
    }

    public static void setLogSwitch(boolean on) {
        logSwitch = on;
    }

    public static void setLoginAccount(String userId, String extra) {
        account = userId;
    }

    public static void trackEvents(String name, Map<String, Object> properties) {
        Log.i(TAG, "event " + name + " " + new JSONObject(properties) + " account " + account);
    }

    public static synchronized void trackUserSetOnce(Map<String, Object> properties) throws JSONException {
        JSONObject kept = userProperties();
        for (Map.Entry<String, Object> e : properties.entrySet()) {
            if (!kept.has(e.getKey())) {
                kept.put(e.getKey(), e.getValue());
            }
        }
        saveUserProperties("set once", kept);
    }

    public static synchronized void trackUserSet(Map<String, Object> properties) throws JSONException {
        JSONObject kept = userProperties();
        for (Map.Entry<String, Object> e : properties.entrySet()) {
            kept.put(e.getKey(), e.getValue());
        }
        saveUserProperties("set", kept);
    }

    public static synchronized void trackUserAdd(Map<String, Object> properties) throws JSONException {
        JSONObject kept = userProperties();
        for (Map.Entry<String, Object> e : properties.entrySet()) {
            BigDecimal sum = new BigDecimal(kept.optString(e.getKey(), "0"))
                    .add(new BigDecimal(String.valueOf(e.getValue())));
            kept.put(e.getKey(), sum.toPlainString());
        }
        saveUserProperties("add", kept);
    }

    public static void getRegion(RegionCallback callback) {
        String country = context.getResources().getConfiguration().getLocales().get(0).getCountry();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(country)) {
                callback.onRegFailed("no country known");
            } else {
                callback.onRegSuccess(country);
            }
        });
    }

    private static SharedPreferences preferences() {
        return context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
    }

    private static JSONObject userProperties() throws JSONException {
        return new JSONObject(preferences().getString(USER_PROPERTIES, "{}"));
    }

    private static void saveUserProperties(String change, JSONObject properties) {
        preferences().edit().putString(USER_PROPERTIES, properties.toString()).apply();
        Log.i(TAG, "user " + change + " " + properties + " account " + account);
    }
}
