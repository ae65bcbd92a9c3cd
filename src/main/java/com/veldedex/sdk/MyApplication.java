/*
 * Starts the app's services when the process is created: shared preferences first, then the base
 * plugin, then remote config, the data agent and the account centre, in that order. Adjust is not
 * started here; it starts only when initAdjust runs. The Adjust lifecycle callback is registered
 * beforehand, so the two flags let initAdjust and the callbacks agree on whether to forward resume
 * and pause.
 */
package com.veldedex.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.fineboost.core.plugin.BaseApplication;
import com.fineboost.sdk.cconfig.RemoteConfigSettings;
import com.fineboost.sdk.cconfig.YFRemoteConfig;
import com.fineboost.sdk.cconfig.listener.ConfigStatusChangedListener;
import com.fineboost.sdk.dataacqu.YFDataAgent;
import com.fineboost.sdk.dataacqu.listener.AcquInitCallBack;
import com.fineboost.storage.YFStorageAgent;
import com.fineboost.utils.DLog;
import com.veldedex.utils.SpUtil;
import com.unity3d.player.R;
import com.unity3d.player.UnityPlayer;

public class MyApplication extends Application {

    private boolean adjustInitialized = false;
    private boolean appResumed = false;

    @Override
    public void onCreate() {
        super.onCreate();

        // Runs first so that the SDKs started below find the preference store ready.
        SpUtil.getInstance().init(this);

        BaseApplication.init(this);

        // 注册 Adjust 生命周期回调
        registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());

        initRemoteConfig();
        initEAS();
        initAccount();
    }

    public void initRemoteConfig(){
        //默认配置
        YFRemoteConfig.getInstance().setConfigSettings(new RemoteConfigSettings.Builder().setAutoUpdateModeEnabled(true).build());
        YFRemoteConfig.getInstance().setConfigSettings(new RemoteConfigSettings.Builder().setAutoUpdateModeEnabled(false).build());

        // Registered before init so that no fetch or activation callback fired during init is
        // missed.
        YFRemoteConfig.getInstance().setOnNewConfigfecthed(new ConfigStatusChangedListener() {

            @Override
            public void onFetchComplete() {
                Log.i("YFRemoteConfig", "手动激活成功onFetchComplete");
                //强制激活配置
                YFRemoteConfig.getInstance().activeFetchConfig();
            }

            @Override
            public void onActiveComplete() {
                Log.i("YFRemoteConfig", "onActiveComplete = ");
                // Sends an empty message to the Unity object AppGooglePlayHandler through its
                // OnRemoteConfigActive method.
                UnityPlayer.UnitySendMessage("AppGooglePlayHandler", "OnRemoteConfigActive", "");
            }
        });
        YFRemoteConfig.getInstance().init(this);
    }

    public void initEAS(){
        YFDataAgent.setLogSwitch(false);
        YFDataAgent.init(this, new AcquInitCallBack() {
            @Override
            public void onInitSuccess() {
                Log.d("MyApplication", " initEAS onInitSuccess ");
            }
            @Override
            public void onInitFailed(String error) {
                Log.d("MyApplication", " initEAS onInitFailed " + error);
            }
        });
    }

    /**
     * Synchronized together with the flag, so only the first call configures Adjust and later
     * calls return at once.
     */
    public synchronized void initAdjust(){
        if (adjustInitialized) return;
        String appToken = getResources().getString(R.string.AdjustID);
        // Only "true", in any letter case, selects the sandbox. For example, "TRUE" gives sandbox,
        // while "yes" or an empty string gives production.
        boolean isDebug = Boolean.parseBoolean(getResources().getString(R.string.DebugMode));
        String environment = isDebug ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;
        AdjustConfig config = new AdjustConfig(this, appToken, environment);
        config.setLogLevel(LogLevel.WARN);
        Adjust.initSdk(config);
        adjustInitialized = true;
        // 补发 onResume（如果已经进入前台）
        if (appResumed) {
            Adjust.onResume();
        }
    }

    public void initAccount(){
        // Uses the same DebugMode resource as Adjust, so one value switches both.
        DLog.setDebug(Boolean.parseBoolean(getResources().getString(R.string.DebugMode)));
        //设置账号系统在国内还是海外的配置
        YFStorageAgent.setInLand(false);
        //账号中心初始化
        YFStorageAgent.onApplicationCreated(this);
    }

    /**
     * Tracks foreground state even before Adjust starts, and forwards events only once it has.
     */
    private final class AdjustLifecycleCallbacks implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityResumed(Activity activity) {
            appResumed = true;
            if (adjustInitialized) {
                Adjust.onResume();
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Cleared on pause so that a later initAdjust does not send a resume while no activity
            // is in front.
            appResumed = false;
            if (adjustInitialized) {
                Adjust.onPause();
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
        @Override
        public void onActivityStarted(Activity activity) {}
        @Override
        public void onActivityStopped(Activity activity) {}
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
        @Override
        public void onActivityDestroyed(Activity activity) {}
    }
}
