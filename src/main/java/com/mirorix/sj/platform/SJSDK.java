/*
 * Singleton entry point of the SJ layer. Parameters come from sj_config.properties in assets,
 * loaded at onAppAttachBaseContext or, if still missing, at init. init takes the user plugin from
 * PluginFactory, falling back to a plain SJUserAdapter with SimpleDefaultSDK, then initialises
 * SJPay. Plugin results enter through the on...Result methods and are forwarded to the game's
 * listener. A login result of 3 also triggers SJVerify.authToken, whose answer arrives at
 * onAuthResult and fills the UToken behind the SJ user-id and token getters. Activity lifecycle
 * calls fan out to every registered IActivityCallback in registration order.
 */
package com.mirorix.sj.platform;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import com.mirorix.sj.bean.SJSDKParams;
import com.mirorix.sj.callinterface.IActivityCallback;
import com.mirorix.sj.callinterface.ISJSDKListener;
import com.mirorix.sj.callinterfaceimpl.SJUserAdapter;
import com.mirorix.sj.log.Log;
import com.mirorix.sj.plugin.PluginFactory;
import com.mirorix.sj.plugin.SJPay;
import com.mirorix.sj.pluginimpl.SimpleDefaultSDK;
import com.mirorix.sj.verify.SJVerify;
import com.mirorix.sj.verify.UToken;

import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * SJ 融合 SDK 入口：游戏调用 init(Activity)，设置监听，转发 Activity 生命周期，通过 getUser() 调用用户插件，
 * 通过 SJPay 支付
 */
public class SJSDK {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static SJSDK instance;
    private Application application;
    /**
     * The activity passed to init, returned by getContext.
     */
    private Activity context;
    private SJSDKParams sdkParams;
    private ISJSDKListener listener;
    /**
     * Callbacks are only ever added, so registering the same callback twice makes it run twice per
     * event.
     */
    private final List<IActivityCallback> activityCallbacks = new ArrayList<>();
    private SJUserAdapter user;
    /**
     * Replaced only by a successful auth result, so a failed verification keeps the previous
     * token.
     */
    private UToken uToken = new UToken();

    private SJSDK() {
    }

    public static SJSDK getInstance() {
        if (instance == null) {
            instance = new SJSDK();
        }
        return instance;
    }

    public void onAppAttachBaseContext(Application application, Context base) {
        this.application = application;
        // Loading here, before any activity exists, lets init skip the asset read.
        sdkParams = loadParams(base);
    }

    public void onAppCreate(Application application) {
        this.application = application;
    }

    public void onAppConfigurationChanged(Application application, Configuration newConfig) {
    }

    public void onTerminate() {
    }

    /**
     * Any failure opening or reading the file is printed and an empty Properties is used, so every
     * getter then finds its key missing.
     */
    private static SJSDKParams loadParams(Context context) {
        Properties properties = new Properties();
        try {
            InputStream in = context.getAssets().open("sj_config.properties");
            properties.load(in);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new SJSDKParams(properties);
    }

    /**
     * 游戏启动时调用：创建用户插件（未配置时为模拟渠道）并初始化支付
     */
    public void init(Activity activity) {
        this.context = activity;
        // Loads parameters only if onAppAttachBaseContext did not already do so.
        if (sdkParams == null) {
            sdkParams = loadParams(activity);
        }
        if (application == null) {
            application = activity.getApplication();
        }
        // Any object that is not an SJUserAdapter, including null, leads to a plain adapter with
        // SimpleDefaultSDK initialised on this activity.
        Object plugin = PluginFactory.getInstance().initPlugin(1);
        if (plugin instanceof SJUserAdapter) {
            user = (SJUserAdapter) plugin;
        } else {
            user = new SJUserAdapter();
            SimpleDefaultSDK.getInstance().init(activity);
        }
        SJPay.getInstance().init();
    }

    public void setSDKListener(ISJSDKListener listener) {
        this.listener = listener;
    }

    /**
     * 用户插件：login、logout、switchLogin、submitExtraData、exit
     */
    public SJUserAdapter getUser() {
        return user;
    }

    public Activity getContext() {
        return context;
    }

    public Application getApplication() {
        return application;
    }

    public SJSDKParams getSDKParams() {
        return sdkParams;
    }

    public int getAppID() {
        return sdkParams.getInt("SJ_APPID");
    }

    public String getAppKey() {
        return sdkParams.getString("SJ_APPKEY");
    }

    public String getPChannel() {
        return sdkParams.getString("SJ_PCHANNEL");
    }

    public String getVersion() {
        return sdkParams.getString("SJ_VERSION");
    }

    public String getPrivateKey() {
        return sdkParams.getString("SJ_PRIVATE_KEY");
    }

    public String getSJServerURL() {
        return sdkParams.getString("SJ_SERVER_URL");
    }

    public String getSimpleLoginURL() {
        return sdkParams.getString("SJ_SIMPLE_LOGIN_URL");
    }

    public String getSimplePayURL() {
        return sdkParams.getString("SJ_SIMPLE_PAY_URL");
    }

    public boolean isTestUrl() {
        return sdkParams.getBoolean("SJ_TEST_URL");
    }

    /**
     * 设备在当前网络中的 IPv4 地址，没有时为空串
     */
    public String getNetIP() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 随登录验证上报的设备基本信息
     */
    public Map<String, String> getSJBaseInfo() {
        Map<String, String> info = new HashMap<>();
        info.put("os", "android");
        info.put("osversion", Build.VERSION.RELEASE);
        info.put("model", Build.MODEL);
        // Needs application to be set, by onAppAttachBaseContext, onAppCreate or init.
        info.put("package", application.getPackageName());
        return info;
    }

    public String getSjUserID() {
        return uToken.getUserID();
    }

    public String getSDKUserID() {
        return uToken.getSdkUserID();
    }

    public String getSdkToken() {
        return uToken.getToken();
    }

    public String getSjExtension() {
        return uToken.getExtension();
    }

    public void onInitResult(int code, String msg) {
        Log.i("SJSDK", "onInitResult " + code + " " + msg);
        if (listener != null) {
            listener.onInitResult(code, msg);
        }
    }

    /**
     * 登录结果，成功(3)时到 SJ 服务器换取 UToken
     */
    public void onLoginResult(int code, String data) {
        // The listener hears the login result before verification starts; codes other than 3 are
        // only forwarded.
        Log.i("SJSDK", "onLoginResult " + code + " " + data);
        if (listener != null) {
            listener.onLoginResult(code, data);
        }
        if (code == 3) {
            SJVerify.authToken(data);
        }
    }

    public void onLogout(int code) {
        Log.i("SJSDK", "onLogout " + code);
        if (listener != null) {
            listener.onLogout(code);
        }
    }

    public void onPayResult(int code, String msg) {
        Log.i("SJSDK", "onPayResult " + code + " " + msg);
        if (listener != null) {
            listener.onPayResult(code, msg);
        }
    }

    public void onResult(int code, String msg) {
        if (listener != null) {
            listener.onResult(code, msg);
        }
    }

    public void onAuthResult(UToken token) {
        // Only a successful token replaces the stored one, but the listener receives every token,
        // failed ones included.
        if (token.isSuc()) {
            uToken = token;
        }
        if (listener != null) {
            listener.onAuthResult(token);
        }
    }

    /**
     * Adds rather than replaces, so every registered callback receives each lifecycle event.
     */
    public void setActivityCallback(IActivityCallback callback) {
        activityCallbacks.add(callback);
    }

    public void onCreate(Bundle savedInstanceState) {
        for (IActivityCallback callback : activityCallbacks) {
            callback.onCreate(savedInstanceState);
        }
    }

    public void onStart() {
        for (IActivityCallback callback : activityCallbacks) {
            callback.onStart();
        }
    }

    public void onResume() {
        for (IActivityCallback callback : activityCallbacks) {
            callback.onResume();
        }
    }

    public void onPause() {
        for (IActivityCallback callback : activityCallbacks) {
            callback.onPause();
        }
    }

    public void onStop() {
        for (IActivityCallback callback : activityCallbacks) {
            callback.onStop();
        }
    }

    public void onRestart() {
        for (IActivityCallback callback : activityCallbacks) {
            callback.onRestart();
        }
    }

    public void onDestroy() {
        for (IActivityCallback callback : activityCallbacks) {
            callback.onDestroy();
        }
    }

    public void onNewIntent(Intent newIntent) {
        for (IActivityCallback callback : activityCallbacks) {
            callback.onNewIntent(newIntent);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (IActivityCallback callback : activityCallbacks) {
            callback.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onBackPressed() {
        for (IActivityCallback callback : activityCallbacks) {
            callback.onBackPressed();
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        for (IActivityCallback callback : activityCallbacks) {
            callback.onConfigurationChanged(newConfig);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        for (IActivityCallback callback : activityCallbacks) {
            callback.onSaveInstanceState(outState);
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        for (IActivityCallback callback : activityCallbacks) {
            callback.onWindowFocusChanged(hasFocus);
        }
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        for (IActivityCallback callback : activityCallbacks) {
            callback.onRequestPermissionResult(requestCode, permissions, grantResults);
        }
    }

    public void attachBaseContext(Context newBase) {
        for (IActivityCallback callback : activityCallbacks) {
            callback.attachBaseContext(newBase);
        }
    }
}
