/*
 * Implements the public game SDK interface as a thin facade: nearly every call is passed unchanged
 * to the shared SdkManager instance, which does the actual work. Callers get the one facade object
 * through getDyApi. The facade keeps no state besides that reference and adds no checks or call
 * ordering of its own, so any required order, such as init before login, is set by SdkManager.
 */
package com.melvilia.gamesdk.openapi;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.melvilia.gamesdk.sdk.SdkManager;

public final class DyApiImpl implements IDyApi {
    /**
     * The single facade instance, created on the first getDyApi call and reused after that.
     */
    private static IDyApi dyApi;

    /**
     * Private so that instances come only from getDyApi.
     */
    private DyApiImpl() {
    }

    /**
     * Returns the shared facade, creating it on the first call; every later call returns that same
     * object.
     */
    public static IDyApi getDyApi() {
        if (dyApi == null) {
            dyApi = new DyApiImpl();
        }
        return dyApi;
    }

    @Override
    public void exist(Activity activity, OnExitCallback callback) {
        // The outcome of the exit request reaches the game only through the callback, since
        // nothing is returned here.
        SdkManager.getInstance().exist(activity, callback);
    }



    @Override
    public int getScreenOrientation() {
        return SdkManager.getInstance().getScreenOrientation();
    }

    @Override
    public String getSdkVersion() {
        return SdkManager.getInstance().getSdkVersion();
    }

    @Override
    public void init(Application application) {
        SdkManager.getInstance().init(application);
    }

    @Override
    public void login(Activity activity, boolean handOrder) {
        // handOrder is passed through untouched; its meaning is decided by SdkManager.
        SdkManager.getInstance().login(activity, handOrder);
    }

    @Override
    public void loginOut() {
        SdkManager.getInstance().loginOut();
    }

    @Override
    public void onCreate(Activity activity) {
        SdkManager.getInstance().onCreate(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        SdkManager.getInstance().onDestroy(activity);
    }

    @Override
    public void onFinish(Activity activity) {
        SdkManager.getInstance().onFinish(activity);
    }

    @Override
    public void onPause(Activity activity) {
        SdkManager.getInstance().onPause(activity);
    }

    @Override
    public void onResume(Activity activity) {
        SdkManager.getInstance().onResume(activity);
    }

    @Override
    public void setOAID(Context context, String oaid) {
        SdkManager.getInstance().setOAID(context, oaid);
    }

    @Override
    public void pay(Activity activity, DyPayInfo dyPayInfo, OnPayCallback callback) {
        // The pay result comes back through the callback, and the order data is read from
        // dyPayInfo by SdkManager.
        SdkManager.getInstance().pay(activity, dyPayInfo, callback);
    }

    @Override
    public void setUseSDKAntiAddiction(boolean isUse) {

    }

    @Override
    public void setLoginCallback(OnLoginCallback onLoginCallback) {
        // Both login-callback setters reach SdkManager.setOnLoginCallback, so they behave
        // identically.
        SdkManager.getInstance().setOnLoginCallback(onLoginCallback);
    }

    @Override
    public void setOnLoginCallback(OnLoginCallback onLoginCallback) {
        SdkManager.getInstance().setOnLoginCallback(onLoginCallback);
    }

    @Override
    public void setScreenOrientation(int o) {
        SdkManager.getInstance().setScreenOrientation(o);
    }

    @Override
    public void uploadRoleInfo(Context context, DyRoleInfo dyRoleInfo) {
        SdkManager.getInstance().uploadRoleInfo(context, dyRoleInfo);
    }

    @Override
    public void getCertificationInfo(Activity activity, OnCertificationCallback onCertificationCallback) {
        SdkManager.getInstance().getCertificationInfo(activity, onCertificationCallback);
    }

    @Override
    public void showCertificationDialog(Activity activity) {
        SdkManager.getInstance().showCertificationDialog(activity);
    }
}
