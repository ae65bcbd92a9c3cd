/*
 * Bridges a Unity game to native Android services through one activity and a set of static entry
 * points that Unity calls by name. Results go back to Unity as UnitySendMessage calls that carry
 * plain strings or small JSON objects. Startup runs as a fixed chain: onCreate shows a logo and
 * starts the consent flow, the consent outcome starts AppLovin, and AppLovin's initialization
 * callback then starts Adjust, the advertising-id upload and ad loading. Cloud-save operations
 * share static busy flags, so a sync, choice, upload or legacy query is refused while another one
 * is running. Billing, login, gift codes, analytics and remote config are thin wrappers that reach
 * the live activity through the static mActivity set in onCreate.
 */
package com.veldedex.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustThirdPartySharing;
import com.adjust.sdk.OnAdidReadListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.facebook.ads.AdSettings;
import com.fineboost.auth.YFAuthAgent;
import com.fineboost.auth.l.AuthUserCallBack;
import com.fineboost.auth.l.LoginCallBack;
import com.fineboost.auth.m.YFAutoUser;
import com.fineboost.auth.m.YFUser;
import com.fineboost.core.plugin.BaseAgent;
import com.fineboost.core.plugin.GDPRListener;
import com.fineboost.core.plugin.InfoUpdateCallback;
import com.fineboost.core.plugin.UmpListener;
import com.fineboost.gameops.GCActivateListener;
import com.fineboost.gameops.GCQueryListener;
import com.fineboost.gameops.GameCode;
import com.fineboost.gameops.YFGameCode;
import com.fineboost.sdk.cconfig.YFRemoteConfig;
import com.fineboost.sdk.dataacqu.YFDataAgent;
import com.fineboost.sdk.dataacqu.listener.RegionCallback;
import com.fineboost.storage.SaveCallBack;
import com.fineboost.storage.SyncCallBack;
import com.fineboost.storage.YFStorageAgent;
import com.fineboost.storage.m.GameStorage;
import com.fineboost.utils.LogUtils;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;
import com.unity3d.player.R;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.yifants.sdk.purchase.GoogleBillingUtil;
import com.yifants.sdk.purchase.GoogleDetails;
import com.yifants.sdk.purchase.GooglePurchase;
import com.yifants.sdk.purchase.VerifyPurchaseUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nearly every entry point is static so Unity can call it without an instance. Instance state such
 * as the ad agent, the logo and the stored save candidates is reached through mActivity, which
 * points at the most recently created activity until that activity is destroyed.
 */
public class MainActivity extends UnityPlayerActivity {

    /**
     * Default one-time product ids for billing. InitIAP replaces this array with the ids parsed
     * from its JSON argument only when that array parses and is non-empty, so these defaults stay
     * in use for an empty or malformed argument.
     */
    public static String[] inAppSKUS =  {
            "NoAds",
            "NoAds2"

    };
    /**
     * Both billing helpers stay null until InitIAP runs. PurchaseInApp, GetPriceById and
     * GetPriceAmountMicrosById dereference googleBillingUtil inside try blocks, so calls made
     * before InitIAP only print a stack trace and return their default value.
     */
    public static GoogleBillingUtil googleBillingUtil = null;
    public static VerifyPurchaseUtil verifyPurchaseUtil = null;

    /**
     * Read once, when InitIAP passes it to setAutoConsumeAsync. Changing it afterwards does not
     * affect a billing helper that is already built.
     */
    public static boolean mAutoConsumeEnabled = true;

    /**
     * When true, the verifier is attached to billing for automatic verification. When false,
     * onPurchaseCompleted calls verifyPurchase itself. The flag is read both in InitIAP and on
     * every completed purchase, so the two reads must agree.
     */
    public static boolean autoVerifyAble = true;
    /**
     * True while ChoiceStorage's setStorage call is outstanding. Through IsStorageWriteBlocked it
     * also makes SetSaveInfo drop writes.
     */
    private static boolean isSettingStorage = false;
    /**
     * True while any syncCompareStorage call is outstanding, whether SynCompareStorage or
     * QueryLegacyStorage started it. ChoiceStorage and UploadSaveInfo refuse to start while it is
     * set.
     */
    private static boolean isLogInSyn = false;
    /**
     * Marks the running sync as a legacy query. Its callbacks return early once this flag is
     * already clear.
     */
    private static boolean isLegacyStorageSync = false;
    /**
     * True from UploadSaveInfo's save call until that call's callback or exception.
     */
    private static boolean isUploadingStorage = false;
    private static final String TAG = "MainActivity";
    /**
     * Main-looper handler used by SendUnityMessage, so messages sent through it reach Unity on the
     * main thread whatever thread the SDK callback runs on.
     */
    private static final Handler UNITY_CALLBACK_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Posts the call instead of making it directly, so delivery happens later on the main thread
     * in the order of posting. The receiving object is always AppGooglePlayHandler, and a null
     * message is sent as an empty string.
     */
    private static void SendUnityMessage(final String methodName, final String message) {
        final String safeMessage = message == null ? "" : message;
        UNITY_CALLBACK_HANDLER.post(() -> UnityPlayer.UnitySendMessage(
                "AppGooglePlayHandler", methodName, safeMessage));
    }

    /**
     * Returns AppLovin's country code in lower case, for example "GB" becomes "gb". An empty or
     * null code falls back to "us". Any exception is thrown before country is reassigned, so the
     * caller gets "us" in that case too.
     */
    private static String GetCountryCode(){

        String country = "us";
        try {
            AppLovinSdkConfiguration sdkconfig = AppLovinSdk.getInstance(mActivity).getConfiguration();
            country = sdkconfig.getCountryCode();
            if(!TextUtils.isEmpty(country)){
                country = country.toLowerCase();
            }else{
                country = "us";
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return country;
    }

    /**
     * The single check that decides whether saved-data writes are refused. Only an in-flight
     * storage choice blocks them.
     */
    private static boolean IsStorageWriteBlocked() {
        return isSettingStorage;
    }

    /**
     * Prefers the agent's stored user id and falls back to the current auto user's id. Returns ""
     * when neither is set, and HasArchiveUser treats that as no user.
     */
    private static String GetArchiveUserId() {
        String userid = YFAuthAgent.getUserid();
        if (!TextUtils.isEmpty(userid)) {
            return userid;
        }

        YFAutoUser currentUser = YFAuthAgent.getYfCurrentUser();
        if (currentUser != null && !TextUtils.isEmpty(currentUser.getUserid())) {
            return currentUser.getUserid();
        }

        return "";
    }

    /**
     * Uses the same fallback for the archive id: a negative value from the agent counts as unset,
     * so the current user's value is used. Returns -1 when there is no current user. The fallback
     * value itself can still be negative.
     */
    private static int GetArchiveId() {
        int archiveId = YFAuthAgent.getArchive_id();
        if (archiveId >= 0) {
            return archiveId;
        }

        YFAutoUser currentUser = YFAuthAgent.getYfCurrentUser();
        if (currentUser != null) {
            return currentUser.getArchive_id();
        }

        return -1;
    }

    /**
     * Gate for ChoiceStorage, SynCompareStorage and UploadSaveInfo. It requires a non-empty user
     * id and an archive id of 0 or more. For example, user id "" with archive id 3 fails, and so
     * does any id with archive id -1.
     */
    private static boolean HasArchiveUser() {
        return !TextUtils.isEmpty(GetArchiveUserId()) && GetArchiveId() >= 0;
    }

    /**
     * Both candidates are filled only when SynCompareStorage gets result 2, and ChoiceStorage
     * writes one of them back. They keep the values from the last differing sync and are not
     * cleared after a choice.
     */
    private GameStorage remoteStorage;
    private GameStorage cachedStorage;
    /**
     * Set in onCreate. onDestroy clears it only when it still points at the destroyed instance, so
     * an older activity's teardown does not unset a newer one.
     */
    private static MainActivity mActivity;
    private AdAgent mAdAgent;
    /**
     * Consent captured by completeConsentFlow and applied to Adjust after AppLovin initializes.
     * initAdjustAfterMaxInitialization clears the flag, so one capture is sent at most once.
     */
    private boolean hasPendingAdjustConsent = false;
    private boolean pendingAdjustIsEea = false;
    private boolean pendingAdjustPersonalization = false;
    /**
     * Full-screen logo overlay added by ShowLogo and removed by HideLogo. It is null once removed.
     */
    private ImageView logoView = null;
    /**
     * adSdkInitialed keeps initSdk from starting AppLovin twice. adInitialed is set at the end of
     * initAd and checked by every ad entry point. onDestroy of the current activity resets both.
     */
    private static boolean adSdkInitialed = false;
    private static boolean adInitialed = false;
    /**
     * When true, initAd turns on the creative debugger and opens the mediation debugger right
     * after the first ad loads are requested.
     */
    private static boolean debugAd = false;
    /**
     * Stored even before ads are ready. initAd applies it to the ad agent, and it also gates the
     * reward-interstitial calls.
     */
    private static boolean rewardPopReplaceEnabled = false;
    /**
     * Parsed from the DebugMode string resource, and true only for the text "true" in any letter
     * case. It controls verbose logging and the debug-only consent settings.
     */
    private static boolean isDebug = false;
    /**
     * Filled asynchronously by Adjust's ADID callback. GetDeviceId returns "" until that callback
     * has run.
     */
    private static String Adid = "";
    /**
     * Registration type passed unchanged to doGoogleLogin.
     */
    private static final int YF_SOCIAL_REG_TYPE_COMPATIBLE         = 0x01;

    /**
     * The order matters here. mActivity and mAdAgent must exist before showUPM, because the
     * consent callbacks lead to initSdk and initAd, which use both. isDebug must be read first
     * because showUPM hands it to BaseAgent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Record the moment the activity starts.
        totalMilliSecondsStart = System.currentTimeMillis();

        super.onCreate(savedInstanceState);
        mActivity = this;
        mAdAgent = new AdAgent();
        mAdAgent.setContent(mActivity);

        // An unparseable or missing-value resource string yields false, so release behaviour is
        // the default.
        isDebug = Boolean.parseBoolean(getResources().getString(R.string.DebugMode));

        ShowLogo();

        // Ad and analytics SDKs are not started here. They start only after the consent flow
        // reaches completeConsentFlow.
        showUPM();
    }

    /**
     * Registers every consent listener before BaseAgent.onCreate starts the consent request, so no
     * callback fires before its handler exists. Failure callbacks finish the flow without consent,
     * and success-type callbacks route through checkUPMStatus, which may finish it with or without
     * consent.
     */
    private void showUPM() {

        // -- UPM 位置 --
        //是否开启Debug模式：在打包上架的准备调试模式要关闭
        BaseAgent.setDebug(isDebug);

        // Debug-only consent settings: a test device id and a forced debug geography passed to
        // BaseAgent. Release builds skip both.
        if(isDebug) {
            BaseAgent.setTestDevice("29BECCFCD12D326DEC04E1ED7E0A303B");
            BaseAgent.setDebugGeographyEea(1);
        }

        /**
         * 当需要自行设置弹窗样式或者调用接口自行实现GDPR授权流程时使用
         */
        BaseAgent.setGDPRListener(new GDPRListener() {
            @Override
            public void agree() {

            }

            @Override
            public void disagree() {

            }
        });

        /**
         * 由SDK内部处理UPM授权流程，agree()及disagree()不用处理
         */
        BaseAgent.autoShowPolicy(true);

        /**
         * 只使用ump
         */
        BaseAgent.onlyShowUmp(true);

        //引入UPM 跟UMP都需要
        BaseAgent.setTagForUnderAgeOfConsent(false);

        // Each callback either finishes the flow or re-reads the consent status. Only
        // onConsentFormLoadSuccess does neither, because a later dismissal or form callback
        // carries the result.
        BaseAgent.setUmpListener(new UmpListener() {
            @Override
            public void onConsentInfoUpdateSuccess() {
                Log.d(TAG, "onConsentInfoUpdateSuccess 用户协议状态获取成功");
                checkUPMStatus();
            }

            @Override
            public void onConsentInfoUpdateFailure(FormError formError) {
                Log.d(TAG, "onConsentInfoUpdateFailure 用户协议状态获取失败 断网状态会持续重试40s-60s才会返回失败");
                // Without consent info there is nothing to show, so the SDKs start without consent
                // rather than waiting.
                completeConsentFlow(false);
            }

            @Override
            public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                Log.d(TAG, "onConsentFormLoadSuccess 表单[ump弹窗]加载成功");
            }

            @Override
            public void onConsentFormLoadFailure(FormError formError) {
                Log.d(TAG, "onConsentFormLoadFailure 表单[ump弹窗]加载失败");
                completeConsentFlow(false);
            }

            @Override
            public void onConsentFormDismissed(FormError formError) {
                Log.d(TAG, "onConsentFormDismissed 表单[ump弹窗]展示后关闭" + BaseAgent.getConsentStatus());
                // A dismissal that reports an error starts the SDKs without consent. A clean
                // dismissal re-reads the status the user just chose.
                if (formError != null) {
                    completeConsentFlow(false);
                } else {
                    checkUPMStatus();
                }
            }

            @Override
            public void onFormCallback(int i, String s) {
                Log.d(TAG, "onFormCallback 调用表单[ump弹窗]展示接口未展示结果" + BaseAgent.getConsentStatus());
                // Passing true makes an undecided status end the flow here instead of waiting for
                // another callback that would not come.
                checkUPMStatus(true);
            }

        });

        BaseAgent.onCreate(MainActivity.this, new InfoUpdateCallback() {
            @Override
            public void onCall() {
                LogUtils.d(" onCreate onCall.");
            }
        });

    }

    /**
     * 每次展示UMP后都需调用此接口
     */
    private void checkUPMStatus() {
        checkUPMStatus(false);
    }

    /**
     * Statuses 1 and 3 finish with consent granted. Statuses 0 and 2, and any other value, finish
     * without consent only when afterFormAttempt is true; otherwise the method returns and waits.
     * For example, status 2 seen from onConsentInfoUpdateSuccess does nothing, while the same
     * status seen from onFormCallback calls completeConsentFlow(false).
     */
    private void checkUPMStatus(boolean afterFormAttempt) {
       int status = BaseAgent.getConsentStatus();
        Log.d(TAG, "checkUPMStatus : " + status);
        if (status == 1 || status == 3) {
            completeConsentFlow(true);
            return;
        }
        if (status == 0 || status == 2) {
            if (afterFormAttempt) {
                Log.w(TAG, "UMP form was not shown. Continue with non-personalized consent settings.");
                completeConsentFlow(false);
            }
            return;
        }
        if (afterFormAttempt) {
            Log.w(TAG, "Unknown UMP consent status: " + status);
            completeConsentFlow(false);
        }
    }

    /**
     * Can be reached from several callbacks. Each call overwrites the pending Adjust values, but
     * initSdk starts the SDKs only on the first call. Values captured after AppLovin's callback
     * has already run are not sent to Adjust.
     */
    private void completeConsentFlow(boolean AConsent) {
        AppLovinPrivacySettings.setHasUserConsent(AConsent);
        // Only isEu() returning exactly 1 counts as EEA. Any other value is sent as outside the
        // EEA.
        pendingAdjustIsEea = BaseAgent.isEu() == 1;
        pendingAdjustPersonalization = AConsent;
        hasPendingAdjustConsent = true;

        initSdk();
    }

    /**
     * Runs inside AppLovin's initialization callback. The application object initializes Adjust
     * first, so the sharing settings and the ADID request go to an initialized Adjust. With no
     * pending consent the method returns before requesting the ADID, so GetDeviceId then stays "".
     */
    private void initAdjustAfterMaxInitialization(){
        MyApplication myApplication = (MyApplication)getApplication();
        myApplication.initAdjust();

        if (!hasPendingAdjustConsent) {
            return;
        }

        // Both ad_personalization and ad_user_data follow the single consent boolean. For example,
        // declined consent inside the EEA sends eea "1", ad_personalization "0" and ad_user_data
        // "0".
        AdjustThirdPartySharing adjustThirdPartySharing = new AdjustThirdPartySharing(null);
        adjustThirdPartySharing.addGranularOption("google_dma", "eea", pendingAdjustIsEea ? "1" : "0");
        String adsConsent = pendingAdjustPersonalization ? "1" : "0";
        adjustThirdPartySharing.addGranularOption("google_dma", "ad_personalization", adsConsent);
        adjustThirdPartySharing.addGranularOption("google_dma", "ad_user_data", adsConsent);
        Adjust.trackThirdPartySharing(adjustThirdPartySharing);
        // Cleared after sending, so a repeated call does not send the same sharing settings again.
        hasPendingAdjustConsent = false;

        Adjust.getAdid(new OnAdidReadListener() {
            @Override
            public void onAdidRead(String s) {
                Adid = s;
            }
        });
    }

    /**
     * Runs only when personalization was granted. The advertising id is read on a new thread,
     * because getAdvertisingIdInfo must not run on the main thread. The id is then recorded once
     * as the gaid_idfa user property. Any exception is printed and nothing is recorded.
     */
    private void sendEasAdIdAfterConsent() {
        if (!pendingAdjustPersonalization) {
            return;
        }

        (new Thread(() -> {
            try {
                Map<String, String> user_properties = new HashMap<>();
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mActivity);
                String id = adInfo.getId();
                user_properties.put("gaid_idfa", id);
                EASUserSetOnce(user_properties);
            } catch (Exception e) {
                e.printStackTrace();
            }

        })).start();
    }

    /**
     * adSdkInitialed is set before initialization begins, so consent completions that arrive later
     * cannot start a second initialization. onDestroy resets it so a recreated activity can
     * initialize again.
     */
    private void initSdk() {
        if (isDebug) {
            Log.d(TAG, "initSdk");
        }
        if (adSdkInitialed)
            return;
        adSdkInitialed = true;

        // Passes an empty data-processing options list to the Facebook ads settings.
        AdSettings.setDataProcessingOptions(new String[]{});

        // The SDK key comes from the APPLOVIN_SDK_KEY string resource, and MAX is named as the
        // mediation provider.
        AppLovinSdkInitializationConfiguration initConfig = AppLovinSdkInitializationConfiguration.builder(mActivity.getResources().getString(R.string.APPLOVIN_SDK_KEY))
                .setMediationProvider("max")
                .build();

        final AppLovinSdk sdk = AppLovinSdk.getInstance(mActivity);
        sdk.getSettings().setVerboseLogging(isDebug);

        // The callback runs three steps in order: Adjust setup, then the advertising-id upload,
        // then ad loading. Unity can use ads only after initAd sets adInitialed at its end.
        sdk.initialize(initConfig, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration sdkConfiguration)
            {
                initAdjustAfterMaxInitialization();
                sendEasAdIdAfterConsent();
                initAd();
            }
        });
    }

    /**
     * The reward-replace setting is applied before the first reward load. adInitialed becomes true
     * once the loads are requested, not when they finish, so the readiness checks then defer to
     * the ad agent.
     */
    private void initAd() {
        Log.d(TAG, "initAd");

        mActivity.mAdAgent.configureRewardPopReplace(rewardPopReplaceEnabled);
        mActivity.mAdAgent.loadRewardVideoAd(false, null);
        mActivity.mAdAgent.loadMRECAd();
        mActivity.mAdAgent.loadNativeAd(false);
        adInitialed = true;

        if (debugAd) {
            AppLovinSdk.getInstance( this ).getSettings().setCreativeDebuggerEnabled( debugAd );
            AppLovinSdk.getInstance(this).showMediationDebugger();
        }
    }




    /**
     * Releases the ad agent first. The static state is reset only when this instance is the
     * current one, which lets a recreated activity run the whole startup chain again.
     */
    @Override
    protected void onDestroy() {
        if (this.mAdAgent != null) {
            this.mAdAgent.onDestroy();
            this.mAdAgent = null;
        }
        if (mActivity == this) {
            mActivity = null;
            adInitialed = false;
            adSdkInitialed = false;
        }
        super.onDestroy();
    }

    /**
     * Parses a JSON array of product ids, for example ["NoAds","NoAds2"] becomes a two-element
     * array. An empty array or a JSONException leaves the previous inAppSKUS in place.
     */
    private static void updateSKUS(String sku){
        try {
            JSONArray skuArray = new JSONArray(sku);
            String[] tmpStrSkus = null;
            if(skuArray != null && skuArray.length()>0){
                tmpStrSkus = new String[skuArray.length()];
                for (int i=0; i<skuArray.length(); i++){
                    tmpStrSkus[i] = skuArray.getString(i);
                }

                inAppSKUS = tmpStrSkus;
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }

        if(isDebug){
            Log.d(TAG," updateSKUS inAppSKUS " + Arrays.toString(inAppSKUS));
        }
    }

    /**
     * The verifier is built before the billing helper because setAutoVerifyPurchase takes it.
     * Verification success and verification error both reach Unity as OnPurchaseVerifyFinish, told
     * apart by purchase_state "0" or "1". Gift-code setup also runs here, after billing is built.
     */
    public static void InitIAP(String sku) {

        Log.d(TAG,"InitIAP");
        updateSKUS(sku);
        verifyPurchaseUtil = VerifyPurchaseUtil.getInstance()
                .setMaxVerifyTime(15)
                .setOnVerifyPurchaseListener(new VerifyPurchaseUtil.OnVerifyPurchaseListener() {
                    @Override
                    public void onVerifyFinish(GooglePurchase purchases) {
                        // Every value is built by string concatenation, so a null field arrives as
                        // the text "null". The price is whole currency units truncated by
                        // GetPriceAmountMicrosById, not micros.
                        Map<String,String> data = new HashMap<>();
                        data.put("purchase_state","" + 0);
                        data.put("price","" + GetPriceAmountMicrosById(purchases.getProductId()));
                        data.put("priceCurrencyCode",""+purchases.getPriceCurrencyCode());
                        data.put("purchaseType",""+purchases.getPurchaseType());
                        data.put("orderId",""+purchases.getOrderId());
                        data.put("productId",""+purchases.getProductId());
                        data.put("billingResponse",""+purchases.getBillingResponse());
                        String jsonString = (new JSONObject(data)).toString();
                        if(isDebug) {
                            Log.d(TAG," IAP onVerifyFinish " + jsonString);
                        }
                        // Sent directly instead of through SendUnityMessage, so it runs on
                        // whatever thread the verifier calls back on.
                        UnityPlayer.UnitySendMessage("AppGooglePlayHandler", "OnPurchaseVerifyFinish", jsonString);
                    }

                    @Override
                    public void onVerifyError(int err,GooglePurchase purchases) {
                        Map<String,String> data = new HashMap<>();
                        data.put("purchase_state","" + 1);
                        data.put("price","" + GetPriceAmountMicrosById(purchases.getProductId()));
                        data.put("priceCurrencyCode",""+purchases.getPriceCurrencyCode());
                        data.put("purchaseType",""+purchases.getPurchaseType());
                        data.put("orderId",""+purchases.getOrderId());
                        data.put("productId",""+purchases.getProductId());
                        data.put("billingResponse",""+purchases.getBillingResponse());
                        String jsonString = (new JSONObject(data)).toString();
                        if(isDebug) {
                            Log.d(TAG, " IAP onVerifyFinish " + jsonString);
                        }
                        UnityPlayer.UnitySendMessage("AppGooglePlayHandler", "OnPurchaseVerifyFinish", jsonString);
                    }
                })
                .build(mActivity);
        // Setup, query, unconsumed-order, consume, history and async-query callbacks only log in
        // debug mode. Unity hears only about purchases and their verification.
        googleBillingUtil = GoogleBillingUtil.getInstance()
                .setDebugAble(isDebug)
                .setAutoVerifyPurchase(autoVerifyAble?verifyPurchaseUtil:null)
                .setInAppSKUS(inAppSKUS)
                .setSubsSKUS(null)
                .setAutoConsumeAsync(mAutoConsumeEnabled)
                .setOnStartSetupFinishedListener(new GoogleBillingUtil.OnStartSetupFinishedListener() {
                    @Override
                    public void onSetupSuccess() {
                        if(isDebug) {
                            Log.d(TAG, " IAP init onSetupSuccess ");
                        }
                    }

                    @Override
                    public void onSetupFail(int err) {
                        if(isDebug) {
                            Log.d(TAG, " IAP init onSetupFail " + err);
                        }
                    }

                    @Override
                    public void onSetupError() {
                        if(isDebug) {
                            Log.d(TAG, " IAP init onSetupError ");
                        }
                    }
                })
                .setOnQueryFinishedListener(new GoogleBillingUtil.OnQueryFinishedListener() {
                    @Override
                    public void onQuerySuccess(String jsonSkuDetails,List<GoogleDetails> skuDetailsList) {
                        if(isDebug) {
                            Log.d(TAG, "onQuerySuccess " + jsonSkuDetails + " list:" + skuDetailsList.toString());
                        }
                    }

                    @Override
                    public void onQueryFail(int i, String message, List<GoogleDetails> element) {
                        if(isDebug) {
                            Log.d(TAG, "onQueryFail " + i + " " + message);
                        }
                    }

                    @Override
                    public void onQueryError() {
                        if(isDebug) {
                            Log.d(TAG, "onQueryError");
                        }
                    }
                })
                .setOnQueryUnConsumeOrderListener(new GoogleBillingUtil.OnQueryUnConsumeOrderListener() {
                    @Override
                    public void onQueryUnConsumeSuccess(int def, List<GooglePurchase> elements) {
                        if(isDebug) {
                            Log.d(TAG, " IAP onQueryUnConsumeSuccess ");
                        }
                    }

                    @Override
                    public void onQueryUnConsumeFail(int err, String msg) {
                        if(isDebug) {
                            Log.d(TAG, " IAP onQueryUnConsumeFail " + err);
                        }
                    }
                })
                .setOnPurchaseFinishedListener(new GoogleBillingUtil.OnPurchaseFinishedListener() {
                    @Override
                    public void onPurchaseCompleted(int def, Purchase purchase) {
                        if(isDebug) {
                            Log.d(TAG,"IAP onPurchaseCompleted " + def);
                        }
                        // Sends one OnPurchaseCompleted per product id in the purchase. This
                        // happens before verification, whose result arrives later as
                        // OnPurchaseVerifyFinish.
                        for (String sku : purchase.getProducts()) {
                            if(isDebug) {
                                Log.d(TAG, "[onPurchaseSuccess] purchase sku: " + sku);
                            }

                            UnityPlayer.UnitySendMessage("AppGooglePlayHandler", "OnPurchaseCompleted", sku);

                        }

                        // Passes the order id and purchase state to the billing helper after Unity
                        // has been told.
                        GoogleBillingUtil.getInstance().updateStatus(purchase.getOrderId(), purchase.getPurchaseState());
                        if(!autoVerifyAble) { //不自动验证  手动调用验证接口
                            // Manual verification path, used only when automatic verification was
                            // turned off. The third argument is an extra text field passed to the
                            // verifier.
                            verifyPurchaseUtil.verifyPurchase(def, purchase, "拓展字段测试----");
                        }
                    }

                    @Override
                    public void onPurchasePending(int result, Purchase purchase) {
                        // A pending purchase is only logged. Unity gets no message until a later
                        // completion or failure.
                        if(isDebug) {
                            Log.d(TAG, "onPurchasePending" + result);
                        }
                    }

                    @Override
                    public void onPurchaseCanceled() {
                        if(isDebug) {
                            Log.d(TAG, "onPurchaseCanceled");
                        }

                        // All three failure paths use OnPurchaseFailed, with payloads "cancel",
                        // "Failed:<code>" and "Error:<message>".
                        UnityPlayer.UnitySendMessage("AppGooglePlayHandler", "OnPurchaseFailed", "cancel");
                    }

                    @Override
                    public void onPurchaseFailed(int err) {
                        if(isDebug) {
                            Log.d(TAG, "onPurchaseFailed" + err);
                        }
                        UnityPlayer.UnitySendMessage("AppGooglePlayHandler", "OnPurchaseFailed", "Failed:" + err);
                    }

                    @Override
                    public void onPurchaseError(String msg) {
                        if(isDebug) {
                            Log.d(TAG, "onPurchaseError " + msg);
                        }
                        UnityPlayer.UnitySendMessage("AppGooglePlayHandler", "OnPurchaseFailed", "Error:" + msg);
                    }
                })
                .setOnConsumeFinishedListener(new GoogleBillingUtil.OnConsumeFinishedListener() {
                    @Override
                    public void onConsumeSuccess(String purchaseToken) {
                        if(isDebug) {
                            Log.d(TAG, "onConsumeSuccess " + purchaseToken);
                        }
                    }

                    @Override
                    public void onConsumeFail(int responseCode, String error) {
                        if(isDebug) {
                            Log.d(TAG, "onConsumeFail " + error);
                        }
                    }

                    @Override
                    public void onRepeatConsume(String errorMsg) {
                        if(isDebug) {
                            Log.d(TAG, "onRepeatConsume " + errorMsg);
                        }
                    }
                })
                .setOnQueryHistoryQurchaseListener(new GoogleBillingUtil.OnQueryHistoryQurchaseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(String purchasesJson, int responseCode, List<Purchase> historyPurchases) {
                    }
                })
                .setOnQueryPurchasesAsyncListener(new GoogleBillingUtil.OnQueryPurchasesAsyncListener() {
                    @Override
                    public void onQueryPurchasesAsyncCallback(String purchasesJson, List<Purchase> purchases) {
                        if(isDebug) {
                            Log.d(TAG, "onQueryPurchasesAsyncCallback");
                        }
                    }
                })
                .build(mActivity);
        YFGameCode.init(mActivity,"all","all");
    }

    /**
     * Forwards every activity result to YFAuthAgent before the default handling.
     * LoginWithGooglePlay hands this activity to the auth agent.
     */
    @Override
    protected void onActivityResult(int requestCode, int returnCode, Intent data) {
        YFAuthAgent.onActivityResult(requestCode,returnCode,data);

        super.onActivityResult(requestCode, returnCode, data);
    }

    /**
     * 用户选择云存档/本地存档
     * @param isCloud true 使用线上云存档，false 使用本地存档
     */
    public static void ChoiceStorage(boolean isCloud){
        // The checks run in order, and the first one that fails reports "-1:<reason>" through
        // OnStorageChoiceFailed without touching any flag. A valid choice needs an earlier
        // SynCompareStorage that returned 2, since only that fills the two candidates.
        if(isDebug){
            Log.d(TAG," ChoiceStorage : " + isCloud);
        }
        if (IsStorageWriteBlocked()) {
            SendUnityMessage("OnStorageChoiceFailed", "-1:storage choice already in progress");
            return;
        }
        if (isLogInSyn) {
            SendUnityMessage("OnStorageChoiceFailed", "-1:storage sync in progress");
            return;
        }
        if (isUploadingStorage) {
            SendUnityMessage("OnStorageChoiceFailed", "-1:storage upload in progress");
            return;
        }
        if (!HasArchiveUser()) {
            SendUnityMessage("OnStorageChoiceFailed", "-1:missing userid/archive_id");
            return;
        }
        if (mActivity == null) {
            SendUnityMessage("OnStorageChoiceFailed", "-1:activity unavailable");
            return;
        }
        // true selects the cloud copy and false the cached copy. The chosen copy is written back
        // under the active user and archive ids.
        GameStorage selectedStorage = isCloud ? mActivity.remoteStorage : mActivity.cachedStorage;
        if (selectedStorage == null) {
            SendUnityMessage("OnStorageChoiceFailed",
                    "-1:missing " + (isCloud ? "remote" : "cached") + " storage");
            return;
        }
        // Set before the call and cleared in both callbacks and in the catch, so every exit
        // releases it. SetSaveInfo writes are dropped while it is set.
        isSettingStorage = true;
        try {
            YFStorageAgent.setStorage(GetArchiveUserId(), GetArchiveId(), selectedStorage, new SaveCallBack() {
                @Override
                public void onSavedSuccess() {
                    if(isDebug){
                        Log.d(TAG," SynCompareStorage setStorage onSavedSuccess ");
                    }
                    isSettingStorage = false;
                    // Reports the chosen side as "true" or "false".
                    SendUnityMessage("OnStorageChosen",""+isCloud);

                }

                @Override
                public void onSavedFailed(int i, String s) {
                    if(isDebug){
                        Log.d(TAG," SynCompareStorage setStorage onSavedFailed code:"+i+" msg:"+s);
                    }
                    isSettingStorage = false;
                    SendUnityMessage("OnStorageChoiceFailed", i + ":" + (s == null ? "" : s));
                }
            });
        } catch (Exception ex) {
            isSettingStorage = false;
            SendUnityMessage("OnStorageChoiceFailed", "-1:" + ex.getMessage());
        }
    }

    /**
     * 云存档对比，由用户自行选择使用哪份存档
     */
    public static void SynCompareStorage(){
        Log.d(TAG,"SynCompareStorage");
        // Refuses to start while another sync, a choice or an upload is running. The flags are
        // checked before the account, so a busy state is reported even when the account is
        // missing.
        if (isLogInSyn) {
            SendUnityMessage("OnSyncFailed", "-1:storage sync already in progress");
            return;
        }
        if (isSettingStorage || isUploadingStorage) {
            SendUnityMessage("OnSyncFailed", "-1:storage operation in progress");
            return;
        }
        if (!HasArchiveUser()) {
            isLogInSyn = false;
            SendUnityMessage("OnSyncFailed", "missing userid/archive_id");
            return;
        }
        // Set only after every check has passed. It is cleared on the first line of each callback
        // and in the catch, which covers the early empty-storage return as well.
        isLogInSyn = true;
        try {
            YFStorageAgent.syncCompareStorage(GetArchiveUserId(), GetArchiveId(), new SyncCallBack() {
                @Override
                public void onSyncSuccess(int result, GameStorage cachedStorage, GameStorage remoteStorage) {
                    Log.d(TAG," SynCompareStorage onSyncSuccess "+ result);
                    isLogInSyn = false;
                    // 2: local and cloud saves differ, the user has to choose
                    if (result == 2) {
                        // Both copies are required before anything is stored or reported.
                        // Otherwise the candidates from any earlier sync stay as they were.
                        if (cachedStorage == null || remoteStorage == null) {
                            SendUnityMessage("OnSyncFailed", "-1:sync returned empty storage");
                            return;
                        }
                        // Kept on the activity for a following ChoiceStorage call.
                        mActivity.cachedStorage = cachedStorage;
                        mActivity.remoteStorage = remoteStorage;
                        Map<String,String> data = new HashMap<>();
                        // Only the save time and the "s0" value go to Unity. A missing "s0"
                        // arrives as the text "null".
                        data.put("saveTime",""+cachedStorage.getTime());
                        data.put("s0",""+cachedStorage.getStringValue("s0"));
                        String jsonString = (new JSONObject(data)).toString();
                        SendUnityMessage("OnSyncSuccessCachedStorage",jsonString);
                        Map<String,String> data2 = new HashMap<>();
                        data2.put("saveTime",""+remoteStorage.getTime());
                        data2.put("s0",""+remoteStorage.getStringValue("s0"));
                        String jsonString2 = (new JSONObject(data2)).toString();
                        SendUnityMessage("OnSyncSuccessRemoteStorage",jsonString2);
                        // The messages are posted in order (cached preview, remote preview, then
                        // "2"), so Unity has both previews when the result arrives.
                        SendUnityMessage("OnSyncSuccess",""+2);

                    } else {
                        // Any other result is forwarded as its number alone, with no previews and
                        // no change to the stored candidates.
                        SendUnityMessage("OnSyncSuccess",""+result);
                    }
                }

                @Override
                public void onSyncFailed(int i, String s) {
                    isLogInSyn = false;
                    if(isDebug){
                        Log.d(TAG," SynCompareStorage onSyncFailed code:"+i+" msg:"+s);
                    }
                    SendUnityMessage("OnSyncFailed", i + ":" + (s == null ? "" : s));

                }
            });
        } catch (Exception ex) {
            isLogInSyn = false;
            SendUnityMessage("OnSyncFailed", "-1:" + ex.getMessage());
        }
    }

    /**
     * Reads the cloud save of a legacy account.
     * The returned JSON uses the same keys as OnSyncSuccessRemoteStorage.
     */
    public static void QueryLegacyStorage(String oldUserid, int oldArchiveId) {
        // Argument checks come before the busy checks. An empty user id or a negative archive id
        // fails with a message that carries no code prefix.
        if (TextUtils.isEmpty(oldUserid)) {
            SendUnityMessage("OnLegacyStorageQueryFailed", "legacy userid is empty");
            return;
        }
        if (oldArchiveId < 0) {
            SendUnityMessage("OnLegacyStorageQueryFailed", "legacy archive id is invalid");
            return;
        }
        if (isLogInSyn || isLegacyStorageSync) {
            SendUnityMessage("OnLegacyStorageQueryFailed", "storage sync already in progress");
            return;
        }
        if (isSettingStorage || isUploadingStorage) {
            SendUnityMessage("OnLegacyStorageQueryFailed", "storage operation in progress");
            return;
        }

        if (isDebug) {
            Log.d(TAG, "QueryLegacyStorage start oldUserid:" + oldUserid
                    + " oldArchiveId:" + oldArchiveId
                    + " activeUserid:" + GetArchiveUserId()
                    + " activeArchiveId:" + GetArchiveId());
        }
        // Setting isLogInSyn as well makes sync, choice and upload refuse to start during the
        // legacy query. The legacy flag lets these callbacks tell their own call apart.
        isLegacyStorageSync = true;
        isLogInSyn = true;
        try {
            YFStorageAgent.syncCompareStorage(oldUserid, oldArchiveId, new SyncCallBack() {
                @Override
                public void onSyncSuccess(int result, GameStorage cachedStorage, GameStorage remoteStorage) {
                    // A callback that arrives after the flag is already clear, whether after the
                    // catch reset it or after an earlier callback, is dropped.
                    if (!isLegacyStorageSync) {
                        return;
                    }
                    isLegacyStorageSync = false;
                    isLogInSyn = false;
                    if (isDebug) {
                        Log.d(TAG, "QueryLegacyStorage success code:" + result
                                + " cachedNull:" + (cachedStorage == null)
                                + " remoteNull:" + (remoteStorage == null)
                                + " remoteTime:" + (remoteStorage == null ? 0 : remoteStorage.getTime()));
                    }
                    // Only the remote copy is reported. The cached copy returned by this sync is
                    // ignored.
                    SendLegacyStorageResult(remoteStorage);
                }

                @Override
                public void onSyncFailed(int code, String message) {
                    if (!isLegacyStorageSync) {
                        return;
                    }
                    isLegacyStorageSync = false;
                    isLogInSyn = false;
                    SendUnityMessage("OnLegacyStorageQueryFailed", code + ":" + (message == null ? "" : message));
                }
            });
        } catch (Exception ex) {
            isLegacyStorageSync = false;
            isLogInSyn = false;
            SendUnityMessage("OnLegacyStorageQueryFailed", "legacy storage sync invocation failed: " + ex.getMessage());
        }
    }

    /**
     * A null storage yields {"saveTime":"0","s0":""}. An "s0" that is null or the text "null" is
     * also sent as "", so unlike the sync previews this payload never carries "null". Any
     * exception while reading is reported as OnLegacyStorageQueryFailed.
     */
    private static void SendLegacyStorageResult(GameStorage storage) {
        try {
            long saveTime = storage == null ? 0 : storage.getTime();
            String savedValue = storage == null ? "" : storage.getStringValue("s0");
            if (savedValue == null || "null".equals(savedValue)) {
                savedValue = "";
            }

            Map<String, String> payload = new HashMap<>();
            payload.put("saveTime", String.valueOf(saveTime));
            payload.put("s0", savedValue);
            if (isDebug) {
                Log.d(TAG, "QueryLegacyStorage result remoteTime:" + saveTime
                        + " s0Empty:" + TextUtils.isEmpty(savedValue)
                        + " s0Length:" + (savedValue == null ? 0 : savedValue.length()));
            }
            SendUnityMessage("OnLegacyStorageQuerySuccess", new JSONObject(payload).toString());
        } catch (Exception ex) {
            if (isDebug) {
                Log.e(TAG, "QueryLegacyStorage response read failed", ex);
            }
            SendUnityMessage("OnLegacyStorageQueryFailed", "legacy storage response read failed: " + ex.getMessage());
        }
    }

    /**
     * An existing user with an id is logged in by that id, and any other case creates a guest user
     * from the device id and country code. Both success paths report user info and then start a
     * cloud-save comparison. Failures are only logged, so Unity receives no message for them.
     */
    public static void Login(){

        Log.d(TAG,"Login " + GetCountryCode());
        YFAutoUser currentUser = YFAuthAgent.getYfCurrentUser();
        if(currentUser != null && !TextUtils.isEmpty(currentUser.getUserid())){
            if(isDebug){
                Log.d(TAG," Login currentUser: "+currentUser.toString());
            }

            // The callback reports the user object read before login. It is not read again after
            // login.
            YFAuthAgent.loginWithUserid(currentUser.getUserid(), new LoginCallBack() {
                @Override
                public void onSuccess() {
                    OnUserInfo(currentUser);
                    SynCompareStorage();
                }

                @Override
                public void onFailed(int code, String s) {
                    if(isDebug) {
                        Log.d(TAG, " Login currentUser loginWithUserid onFailed，code:" + code + " " + s);
                    }
                }
            });
            return;
        }

        String countryCode = GetCountryCode();
        String did = YFAuthAgent.getYFDid();
        YFAuthAgent.createUserid(did, countryCode, new AuthUserCallBack() {
            @Override
            public void onSuccess(YFAutoUser yfauserBean) {
                if(isDebug) {
                    Log.d(TAG, " Login 游客"+" 设备注册成功onSuccess" + yfauserBean.toString());
                }
                OnUserInfo(yfauserBean);
                SynCompareStorage();
            }

            @Override
            public void onFailed(int code, String s) {
                if(isDebug) {
                    Log.d(TAG, " Login 游客"+" 设备注册onFailed，code:" + code + " " + s+" did:"+did);
                }
            }
        });
    }

    /**
     * Old-account fields are taken from the old user object first, then from the agent's separate
     * getters, and any null or "null" text ends as "". For example, no old user plus getOldUserid
     * returning null gives oldUserid "". Any exception is printed and Unity gets no OnUserInfo.
     */
    public static void OnUserInfo(YFAutoUser yfauserBean){
        try {
            if (yfauserBean == null) {
                return;
            }
            YFUser oldUser = YFAuthAgent.getOldCurrentUser();
            String oldUserid = oldUser == null ? "" : oldUser.getUserid();
            String oldSaccount = oldUser == null ? "" : oldUser.getSaccount();
            String oldStype = oldUser == null ? "" : String.valueOf(oldUser.getStype());
            if (TextUtils.isEmpty(oldUserid)) {
                oldUserid = YFAuthAgent.getOldUserid();
            }
            if (TextUtils.isEmpty(oldSaccount)) {
                oldSaccount = YFAuthAgent.getOldSaccount();
            }
            if (TextUtils.isEmpty(oldStype) || "null".equalsIgnoreCase(oldStype)) {
                oldStype = String.valueOf(YFAuthAgent.getOldSType());
            }
            if (oldUserid == null || "null".equalsIgnoreCase(oldUserid)) {
                oldUserid = "";
            }
            if (oldSaccount == null || "null".equalsIgnoreCase(oldSaccount)) {
                oldSaccount = "";
            }
            if (oldStype == null || "null".equalsIgnoreCase(oldStype)) {
                oldStype = "";
            }

            Map<String,String> data = new HashMap<>();
            data.put("stype",""+yfauserBean.getStype());
            data.put("userid",""+yfauserBean.getUserid());
            // The archive id is written under three key spellings and each old field under two,
            // all with identical values.
            data.put("archiveid",""+yfauserBean.getArchive_id());
            data.put("archive_id",""+yfauserBean.getArchive_id());
            data.put("archiveId",""+yfauserBean.getArchive_id());
            data.put("countryCode",""+yfauserBean.getCountryCode());
            data.put("userName",""+yfauserBean.getUserName());
            data.put("isNew",""+yfauserBean.isNew());
            data.put("saccount",""+yfauserBean.getSaccount());
            data.put("d_user_id",""+yfauserBean.getD_user_id());
            data.put("s_user_id",""+yfauserBean.getS_user_id());
            data.put("bid",""+yfauserBean.getBid());
            data.put("old_userid", oldUserid);
            data.put("oldUserid", oldUserid);
            data.put("old_saccount", oldSaccount);
            data.put("oldSaccount", oldSaccount);
            data.put("old_stype", oldStype);
            data.put("oldStype", oldStype);
            if (isDebug) {
                Log.d(TAG, "OnUserInfo activeUserid:" + yfauserBean.getUserid()
                        + " isNew:" + yfauserBean.isNew()
                        + " oldUserid:" + oldUserid
                        + " oldSaccount:" + oldSaccount
                        + " oldStype:" + oldStype);
            }
            String jsonString = (new JSONObject(data)).toString();
            SendUnityMessage("OnUserInfo",jsonString);

            // Runs after the message is posted, with an empty second argument.
            YFDataAgent.setLoginAccount(yfauserBean.getUserid(),"");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Unlike Login, this reports both outcomes. On success the order is user info, then the sync
     * start, then OnLoginSuccess; the sync's own results come later. Failure reaches Unity as
     * "msg:<message> code:<code>".
     */
    public static void LoginWithGooglePlay() {

        Log.d(TAG,"LoginWithGooglePlay");
        String did = YFAuthAgent.getYFDid();
        String countryCode = GetCountryCode();
        YFAuthAgent.doGoogleLogin(YF_SOCIAL_REG_TYPE_COMPATIBLE, did, mActivity, countryCode, new AuthUserCallBack() {
            @Override
            public void onSuccess(YFAutoUser yfauserBean) {
                if(isDebug) {
                    Log.d(TAG, " Login gp 设备注册成功onSuccess" + yfauserBean.toString());
                }
                OnUserInfo(yfauserBean);
                SynCompareStorage();
                SendUnityMessage("OnLoginSuccess","");

            }

            @Override
            public void onFailed(int code, String s) {
                if(isDebug) {
                    Log.d(TAG, " Login gp 设备注册onFailed，code:" + code + " " + s);
                }
                SendUnityMessage("OnLoginFailed","msg:" + s + " code:" + code);
            }
        });
    }


    /**
     * 开启关闭云存档功能
     * @param open true 开启，false 关闭
     */
    public static void ActiveOpenCloud(boolean open){
        // Passes the switch straight to the storage agent and keeps no state here.
        if(isDebug){
            Log.d(TAG," OpenCloudArchive : " + open);
        }
        YFStorageAgent.openCloudArchive(open);
    }

    public static boolean IsOpenedCloudActive(){
        return YFStorageAgent.isOpenedCloudArchive();
    }

    /**
     * @param key           键值
     * @param value         数值
     */
    public static void SetSaveInfo(String key,Object value){
        // Writes are dropped without any Unity message while a storage choice is in progress.
        // Nothing is queued, so the caller must write again afterwards.
        if (IsStorageWriteBlocked()) {
            return;
        }
        if(isDebug){
            Log.d(TAG," SetSaveInfo key : " + key);
        }
        YFStorageAgent.set(key,value);
    }

    public static String GetSaveInfoString(String key) {

        return YFStorageAgent.getStringValue(key);
    }

    public static void UploadSaveInfo(){
        // Follows the same ordered guard pattern as ChoiceStorage, reporting "-1:<reason>" through
        // OnUploadSaveFailed. The save goes under the active user and archive ids.
        if (isLogInSyn) {
            SendUnityMessage("OnUploadSaveFailed", "-1:storage sync in progress");
            return;
        }
        if (isSettingStorage) {
            SendUnityMessage("OnUploadSaveFailed", "-1:storage choice in progress");
            return;
        }
        if (isUploadingStorage) {
            SendUnityMessage("OnUploadSaveFailed", "-1:storage upload already in progress");
            return;
        }
        if (!HasArchiveUser()) {
            SendUnityMessage("OnUploadSaveFailed", "-1:missing userid/archive_id");
            return;
        }
        if(isDebug){
            Log.d(TAG," UploadSaveInfo ");
        }
        // Set before the call and cleared in both callbacks and in the catch, so every exit
        // releases it.
        isUploadingStorage = true;
        try {
            YFStorageAgent.save(GetArchiveUserId(), GetArchiveId(), new SaveCallBack() {
                @Override
                public void onSavedSuccess() {
                    isUploadingStorage = false;
                    Log.d(TAG," UploadSaveInfo onSavedSuccess ");
                    SendUnityMessage("OnUploadSaveSuccess","");
                }

                @Override
                public void onSavedFailed(int i, String msg) {
                    isUploadingStorage = false;
                    Log.d(TAG," UploadSaveInfo onSavedFailed code:"+i+" msg:"+msg);
                    SendUnityMessage("OnUploadSaveFailed", i + ":" + (msg == null ? "" : msg));
                }
            });
        } catch (Exception ex) {
            isUploadingStorage = false;
            SendUnityMessage("OnUploadSaveFailed", "-1:" + ex.getMessage());
        }
    }


    public static void ShowMREC(String position) {
        // Each show and hide call does nothing until initAd has finished. Exceptions from the ad
        // agent are printed rather than passed to Unity.
        if (!adInitialed)
            return;
        try {
            Log.d(TAG, " ShowMREC");
            mActivity.mAdAgent.showMRECAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void HideMREC() {
        if (!adInitialed)
            return;
        try {
            Log.d(TAG, " HideMREC ");
            mActivity.mAdAgent.hideMRECAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The position and size arguments are not used. The ad agent decides the banner's placement.
     */
    public static void ShowBanner(String pos, String size) {
        if (!adInitialed)
            return;
        try {
            Log.d(TAG, " ShowBanner");
            mActivity.mAdAgent.showBanner();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void HideBanner() {
        if (!adInitialed)
            return;
        try {
            Log.d(TAG, " HideBanner ");
            mActivity.mAdAgent.hideBanner();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false before ads are initialized. After that it reports whatever the ad agent holds.
     */
    public static boolean IsInterstitialReady() {
        if (!adInitialed)
            return false;
        Log.d(TAG, "IsInterstitialReady: ");
        return mActivity.mAdAgent.hasInterstitialAd();
    }

    public static void ShowInterstitial(String placement) {
        if (!adInitialed)
            return;
        try {
            Log.d(TAG, "ShowInterstitial");
            mActivity.mAdAgent.showInterstitialAd(placement);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean IsRewardVideoReady() {
        if (!adInitialed)
            return false;
        return mActivity.mAdAgent.isRewardVideoReady();
    }

    /**
     * Before initialization Unity is told at once through AdsGooglePlayHandler, a different
     * receiver from the storage and billing messages.
     */
    public static void ShowRewardVideo(String key) {
        if (!adInitialed) {
            UnityPlayer.UnitySendMessage("AdsGooglePlayHandler", "OnRewardVideoDisplayFailed", "");
            return;
        }
        mActivity.mAdAgent.showRewardVideoAd(key);
    }

    /**
     * Shown on the UI thread. Before initialization it only logs a warning.
     */
    public static void ShowMediationDebugger()
    {
        if ( adInitialed && mActivity != null )
        {
            mActivity.runOnUiThread( () -> {
                Log.d(TAG, "ShowMediationDebugger");
                AppLovinSdk.getInstance( mActivity ).showMediationDebugger();
            } );
        }
        else
        {
            Log.w( TAG, "Cannot show the Mediation Debugger before AppLovin MAX initialization finishes." );
        }
    }

    /**
     * The setting is always stored. It is forwarded now only when ads are running; otherwise
     * initAd applies it later.
     */
    public static void ConfigureRewardPopReplace(boolean enabled)
    {
        rewardPopReplaceEnabled = enabled;
        if (adInitialed && mActivity != null && mActivity.mAdAgent != null) {
            mActivity.mAdAgent.configureRewardPopReplace(enabled);
        }
    }

    /**
     * Every reward-interstitial check also requires the feature to be enabled, so these return
     * false or 0.0 while it is off.
     */
    public static boolean IsRewardInterstitialReady()
    {
        return adInitialed && rewardPopReplaceEnabled && mActivity != null && mActivity.mAdAgent != null && mActivity.mAdAgent.isRewardInterstitialReady();
    }

    public static double GetNextRewardVideoRevenue()
    {
        // Returns 0.0 until ads are initialized. Unlike the interstitial revenue, it does not
        // depend on the reward-replace setting.
        return adInitialed && mActivity != null && mActivity.mAdAgent != null ? mActivity.mAdAgent.getNextRewardVideoRevenue() : 0.0D;
    }

    public static double GetNextInterstitialRevenue()
    {
        return adInitialed && rewardPopReplaceEnabled && mActivity != null && mActivity.mAdAgent != null ? mActivity.mAdAgent.getNextInterstitialRevenue() : 0.0D;
    }

    public static void ShowRewardInterstitial(String placement)
    {
        // When the feature is off or ads are not ready, Unity is told at once through
        // OnRewardInterstitialDisplayFailed.
        if (adInitialed && rewardPopReplaceEnabled) {
            mActivity.mAdAgent.showRewardInterstitial(placement);
        } else {
            UnityPlayer.UnitySendMessage("AdsGooglePlayHandler", "OnRewardInterstitialDisplayFailed", "");
        }
    }

    public static boolean IsNativeAdReady() {
        if(!adInitialed)
            return false;
        return mActivity.mAdAgent.hasNativeAd();
    }

    /**
     * The key, position and size are only logged. The ad agent places the native ad itself.
     */
    public static void ShowNativeAd(String key, int posx, int posy, int width, int height) {
        if(!adInitialed)
            return;
        Log.d(TAG, "ShowNativeAd " + posx + " " + posy + " " + width + " " + height);
        mActivity.mAdAgent.showNativeAd();
    }

    public static void HideNativeAd() {
        if(!adInitialed)
            return;
        Log.d(TAG, "HideNativeAd");
        mActivity.mAdAgent.hideNativeAd();
    }

    /**
     * The purchase result arrives later through the listeners built in InitIAP.
     */
    public static void PurchaseInApp(final String sku){
        try {
            if(isDebug){
                Log.d(TAG, "PurchaseInApp: " + sku);
            }
            googleBillingUtil.purchaseInApp(mActivity,sku);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static String GetPriceById(final String sku){
        String Price = "";
        try {
            ProductDetails skuDetails = googleBillingUtil.getProductDetails(sku);
            if(skuDetails != null){
                // The division runs on long values before the double step, so digits below cents
                // are dropped. For example, 1990000 micros becomes 199 and then 1.99, giving "USD
                // 1.99". 1999999 micros also gives 1.99.
                double dprice = skuDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros()/10000/100.0;
                Price = skuDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode() + " "+ dprice;
            }
            if(isDebug) {
                Log.d(TAG, "GetPriceById: "+ Price);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return Price;
    }

    /**
     * Returns whole currency units truncated toward zero, for example 1990000 micros becomes 1. An
     * unknown product or an exception returns 0.
     */
    public static long GetPriceAmountMicrosById(final String sku){
        long PriceAmount = 0;
        try {
            ProductDetails skuDetails = googleBillingUtil.getProductDetails(sku);
            if(skuDetails != null){
                ///1000000取整
                PriceAmount = skuDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros()/1000000;

            }
            if(isDebug) {
                Log.d(TAG, "GetPriceAmountMicrosById: "+ PriceAmount);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return PriceAmount;
    }

    public static void QueryCdKey(String cdKey){
        try {
            if(isDebug) {
                Log.d(TAG, "QueryCdKey :" + cdKey);
            }

            // Success with a null game code sends nothing. Failure sends only the errorCode key.
            YFGameCode.query(cdKey, new GCQueryListener() {
                @Override
                public void onCompleted(GameCode gameCode) {
                    if(isDebug) {
                        Log.d(TAG, "QueryCdKey 查询完成 ");
                    }
                    if(gameCode != null){
                        String cdkey = gameCode.getCdkey();
                        String content = gameCode.getContent();

                        Map<String,String> data = new HashMap<>();
                        data.put("errorCode","0");   //成功码
                        data.put("cdKey",cdkey);  //激活码
                        data.put("content",content);  //成功返回的信息
                        String jsonString = (new JSONObject(data)).toString();

                        UnityPlayer.UnitySendMessage("AppGooglePlayHandler", "OnQueryCdKeyFinish", jsonString);
                    }
                }

                @Override
                public void onFailed(int errorCode, String errorMsg) {
                    if(isDebug) {
                        Log.d(TAG, " QueryCdKey 查询失败 :  errorCode: "+errorCode+ "; errorMsg: "+errorMsg);
                    }
                    Map<String,String> data = new HashMap<>();
                    data.put("errorCode", "" + errorCode);

                    String jsonString = (new JSONObject(data)).toString();
                    UnityPlayer.UnitySendMessage("AppGooglePlayHandler", "OnQueryCdKeyFinish", jsonString);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    public static void ActivateCdKey(String userId,String cdKey){
        try {
            if(isDebug) {
                Log.d(TAG, "ActivateCdKey userid: "+userId+"; cdKey"+cdKey);
            }
            // Both outcomes go to OnActivateCdKey, and errorCode "0" marks success.
            YFGameCode.activate(userId, cdKey, new GCActivateListener() {
                @Override
                public void onCompleted(String cdKey) {
                    if(isDebug) {
                        Log.d(TAG, " 兑换成功 ActivateCdKey: " + cdKey);
                    }
                    Map<String,String> data = new HashMap<>();
                    data.put("errorCode","0");   //激活成功码
                    data.put("cdKey",cdKey);  //激活码
                    String jsonString = (new JSONObject(data)).toString();
                    UnityPlayer.UnitySendMessage("AppGooglePlayHandler", "OnActivateCdKey", jsonString);
                }

                @Override
                public void onError(String cdKey, int errorCode, String errorMsg) {
                    if(isDebug) {
                        Log.d(TAG, " ActivateCdKey 兑换失败: " + cdKey+"; errorCode: "+errorCode+"; errorMsg: "+errorMsg);
                    }

                    Map<String,String> data = new HashMap<>();
                    data.put("errorCode","" + errorCode);   //错误码
                    data.put("cdKey",cdKey);  //激活码
                    String jsonString = (new JSONObject(data)).toString();

                    UnityPlayer.UnitySendMessage("AppGooglePlayHandler", "OnActivateCdKey", jsonString);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public static void CustomEventWithParams(String key, Map<String, String> dataStr) {
        // A null map sends no event at all, unlike EASEvent, which tracks an event with no
        // properties.
        if(dataStr==null)
            return;
        try {
            if(isDebug) {
                Log.d(TAG,"CustomEventWithParams " + key);
            }
            // The values are copied into a map of Object values because trackEvents takes that
            // type.
            Map<String, Object> data = new HashMap<String, Object>();
            if(dataStr!=null) {
                for (Map.Entry<String, String> e : dataStr.entrySet()) {
                    data.put(e.getKey(),e.getValue());
                }
            }

            YFDataAgent.trackEvents(key,data);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    //Adjust打点
    public static void AdjustEvent(String AEvent){

        try {
            if (isDebug) {
                Log.d(TAG, "AdjustEvent " + AEvent);
            }
            // The given string is used as the Adjust event token. Exceptions are printed.
            AdjustEvent adEvent = new AdjustEvent(AEvent);
            Adjust.trackEvent(adEvent);
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    // Adjust Adid
    public static String GetDeviceId(){

        // Returns "" until Adjust's ADID callback has run.
        return  Adid;

    }

    ///EAS打点
    public static void EASEvent(String AEas,Map<String,String> Parm)
    {
        try {
            if (isDebug) {
                Log.d(TAG, "EASEvent " + AEas);
            }
            Map<String, Object> data = new HashMap<String, Object>();
            // A null map still tracks the event, with an empty property map.
            if (Parm!=null) {
                for (Map.Entry<String, String> e : Parm.entrySet()) {
                    data.put(e.getKey(),e.getValue());
                }
            }

            YFDataAgent.trackEvents(AEas,data);

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    ///EAS用户属性打点 setonce
    public static void EASUserSetOnce(Map<String, String> dataStr){
        try {
            Map<String, Object> data = new HashMap<String, Object>();
            // A null map tracks nothing. EASUserSet and EASUserAdd below follow the same pattern
            // and differ only in the YFDataAgent call.
            if (dataStr!=null) {
                for (Map.Entry<String, String> e : dataStr.entrySet()) {
                    data.put(e.getKey(),e.getValue());
                }
                YFDataAgent.trackUserSetOnce(data);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    ///EAS用户属性打点 set
    public static void EASUserSet(Map<String, String> dataStr){
        try {
            Map<String, Object> data = new HashMap<String, Object>();
            if (dataStr!=null) {
                for (Map.Entry<String, String> e : dataStr.entrySet()) {
                    data.put(e.getKey(),e.getValue());
                }
                YFDataAgent.trackUserSet(data);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    ///EAS用户属性打点 add
    public static void EASUserAdd(Map<String, String> dataStr){
        try {
            Map<String, Object> data = new HashMap<String, Object>();
            if (dataStr!=null) {
                for (Map.Entry<String, String> e : dataStr.entrySet()) {
                    data.put(e.getKey(),e.getValue());
                }
                YFDataAgent.trackUserAdd(data);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    ///远程参数获取
    public static String GetString(String key) {
        String Parm="";
        try {
            // Returns the remote config value unchanged. If the lookup throws, the caller gets "".
            Parm = YFRemoteConfig.getInstance().getConfigValue(key);
            if(isDebug)
            { Log.d(TAG,key+" GetString: "+Parm); }
        }catch (Exception e){
            e.printStackTrace();
        }
        return Parm;
    }

    ///定位获取
    public static void GetRegion()
    {
        // Success sends the country code directly to OnGetRegion. Failure sends nothing, so Unity
        // must not wait on it.
        try { YFDataAgent.getRegion(new RegionCallback() {
            @Override public void onRegSuccess(String countryCode) {
                LogUtils.d("当前初始化后onInitSuccess 获取geo成功:" + countryCode);
                UnityPlayer.UnitySendMessage("AppGooglePlayHandler", "OnGetRegion", countryCode);
            }
            @Override public void onRegFailed(String errMsg) { }
        });}catch (Exception e){ e.printStackTrace(); }
    }

    public static void CustomEvent(String CEvent)
    {
        try {
            if(isDebug) {
                Log.d(TAG,"CustomEvent " + CEvent);
            }
            // Tracks the event with an empty property map.
            YFDataAgent.trackEvents(CEvent,new HashMap<String, Object>());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void ShowLogo(){
        // The image is added over the Unity view at full size and stays until HideLogo removes it.
        logoView = new ImageView(this);
        logoView.setImageResource(R.drawable.logo);
        addContentView(logoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    // Time at which the activity started.
    private long totalMilliSecondsStart = 0l;
    /**
     * Returns whole seconds since onCreate, truncated toward zero; for example, 2500 ms gives 2.
     * The timestamp is read from the current activity.
     */
    public static int GetSecondsFromStart(){

        long curTime = System.currentTimeMillis();
        long keepTime = curTime-mActivity.totalMilliSecondsStart;
        return (int)(keepTime/1000);
    }

    public static void HideLogo(){
        // The activity is captured once before posting to the UI thread. Because logoView is set
        // to null after removal, repeated calls do nothing.
        final MainActivity activity = mActivity;
        activity.runOnUiThread(() -> {
            if (activity.logoView != null) {
                ((ViewGroup) activity.logoView.getParent()).removeView(activity.logoView);
                activity.logoView = null;
            }
        });
    }
}
