package com.melvilia.gamesdk.openapi;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

/**
 * 渠道登录接口
 */
public interface IDyApi {

    /**
     * 游戏退出
     */
    void exist(Activity activity, OnExitCallback onExitCallback);

    /**
     * 获取实名认证信息
     */
    void getCertificationInfo(Activity activity, final OnCertificationCallback onCertificationCallback);

    /**
     * 获取当前游戏的方向
     */
    int getScreenOrientation();

    /**
     * 获取当前SDK版本
     */
    String getSdkVersion();

    /**
     * 初始化SDK
     */
    void init(Application application);

    /**
     * 登录
     */
    void login(Activity activity, boolean handOrder);

    /**
     * 登出
     */
    void loginOut();

    /**
     * activity的onCreate事件反馈
     */
    void onCreate(Activity activity);

    /**
     * activity的onDestroy事件反馈
     */
    void onDestroy(Activity activity);

    /**
     * activity的onFinish事件反馈
     */
    void onFinish(Activity activity);

    /**
     * activity的onPause事件反馈
     */
    void onPause(Activity activity);

    /**
     * activity的onResume事件反馈
     */
    void onResume(Activity activity);

    /**
     * SDK 设置oaid
     */
    void setOAID(Context context, String oaid);

    /**
     * 支付
     */
    void pay(Activity activity, DyPayInfo dyPayInfo, OnPayCallback onPayCallback);

    /**
     * 防沉迷功能开关
     */
    void setUseSDKAntiAddiction(boolean use);

    /**
     * 设置登录回调
     */
    void setLoginCallback(OnLoginCallback onLoginCallback);

    /**
     * 设置登录回调
     */
    void setOnLoginCallback(OnLoginCallback onLoginCallback);

    /**
     * 设置横竖屏
     */
    void setScreenOrientation(int orientation);

    /**
     * 角色数据上报
     */
    void uploadRoleInfo(Context context, DyRoleInfo dyRoleInfo);

    /**
     * 展示实名认证信息
     */
    void showCertificationDialog(Activity activity);
}
