/*
 * Stand-in for the publisher SDK's BaseAgent, which runs Google's UMP consent flow (the consent
 * service can't be had here). The user is in the EEA when the device locale's country is an EEA
 * country, or when debug geography EEA was set in debug mode. Outside the EEA consent is not
 * required; inside it is required, and as no consent form can be shown here, the form callback
 * reports that the form was not shown. Consent statuses use UMP's codes.
 */
package com.fineboost.core.plugin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class BaseAgent {

    private static final int CONSENT_UNKNOWN = 0;
    private static final int CONSENT_NOT_REQUIRED = 1;
    private static final int CONSENT_REQUIRED = 2;
    private static final int CONSENT_OBTAINED = 3;

    private static final Set<String> EEA = new HashSet<>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT",
            "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO"));

    private static boolean debug;
    private static String testDevice;
    private static int debugGeography;
    private static GDPRListener gdprListener;
    private static boolean autoShowPolicy;
    private static boolean onlyShowUmp;
    private static boolean underAgeOfConsent;
    private static UmpListener umpListener;
    private static int consentStatus = CONSENT_UNKNOWN;
    private static boolean eu;

    public static void setDebug(boolean debug) {
        BaseAgent.debug = debug;
    }

    public static void setTestDevice(String testDevice) {
        BaseAgent.testDevice = testDevice;
    }

    public static void setDebugGeographyEea(int debugGeography) {
        BaseAgent.debugGeography = debugGeography;
    }

    public static void setGDPRListener(GDPRListener listener) {
        gdprListener = listener;
    }

    public static void autoShowPolicy(boolean auto) {
        autoShowPolicy = auto;
    }

    public static void onlyShowUmp(boolean only) {
        onlyShowUmp = only;
    }

    public static void setTagForUnderAgeOfConsent(boolean underAge) {
        underAgeOfConsent = underAge;
    }

    public static void setUmpListener(UmpListener listener) {
        umpListener = listener;
    }

    public static void onCreate(Activity activity, InfoUpdateCallback callback) {
        callback.onCall();
        String country = activity.getResources().getConfiguration().getLocales().get(0).getCountry();
        new Handler(Looper.getMainLooper()).post(() -> {
            eu = EEA.contains(country.toUpperCase()) || (debug && debugGeography == 1);
            consentStatus = eu ? CONSENT_REQUIRED : CONSENT_NOT_REQUIRED;
            umpListener.onConsentInfoUpdateSuccess();
            if (eu) {
                umpListener.onFormCallback(-1, "consent form can't be shown");
            }
        });
    }

    public static int getConsentStatus() {
        return consentStatus;
    }

    public static int isEu() {
        return eu ? 1 : 0;
    }
}
