/*
 * Process-wide singleton that holds the game activity, the login and pay callbacks, a token and
 * the screen orientation; the public API forwards its calls here. init(Application) sets up the
 * application holder, HTTP, storage and crash handling, then starts the global config fetch. Login
 * either auto-logs in or shows AccountLoginDialog, and its outcome returns through postLoginResult
 * or cancelLogin to the single login callback. Payment stores the callback and starts
 * PayActivity2, whose outcome returns through dispatchPayResult. Activity lifecycle calls and
 * login state drive AntiAddictionTimer.
 */
package com.melvilia.gamesdk.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.View;

import com.melvilia.gamesdk.account.UserSession;
import com.melvilia.gamesdk.account.dialog.VerifyRealNameDialog;
import com.melvilia.gamesdk.antiaddiction.AntiAddictionTimer;
import com.melvilia.gamesdk.app.context.ApplicationHolder;
import com.melvilia.gamesdk.core.util.AutoLoginHelper;
import com.melvilia.gamesdk.core.util.ConfigManager;
import com.melvilia.gamesdk.core.util.CrashHandler;
import com.melvilia.gamesdk.core.util.DialogUtils;
import com.melvilia.gamesdk.core.util.JsonUtils;
import com.melvilia.gamesdk.core.util.PrefsHelper;
import com.melvilia.gamesdk.core.util.StorageHelper;
import com.melvilia.gamesdk.core.util.ToastUtils;
import com.melvilia.gamesdk.http.ErrorMessages;
import com.melvilia.gamesdk.http.HttpRequest;
import com.melvilia.gamesdk.http.ResponseCallback;
import com.melvilia.gamesdk.login.AccountLoginDialog;
import com.melvilia.gamesdk.member.MemberApi;
import com.melvilia.gamesdk.openapi.DyPayInfo;
import com.melvilia.gamesdk.openapi.DyRoleInfo;
import com.melvilia.gamesdk.openapi.OnCertificationCallback;
import com.melvilia.gamesdk.openapi.OnExitCallback;
import com.melvilia.gamesdk.openapi.OnLoginCallback;
import com.melvilia.gamesdk.openapi.OnPayCallback;
import com.melvilia.gamesdk.openapi.PAY_TYPE;
import com.melvilia.gamesdk.pay.PayActivity2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * SDK 核心管理，DyApiImpl 的所有调用都转发到这里
 */
public final class SdkManager {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static SdkManager instance;
    /**
     * Set by onCreate and by login. It is used by exitApp and as the dialog host in switchAccount
     * when no context is passed.
     */
    private Activity activity;
    /**
     * Only one login listener is kept; each setOnLoginCallback call replaces the previous one.
     */
    private OnLoginCallback onLoginCallback;
    /**
     * Replaced on every pay call, so results go only to the most recent caller.
     */
    private OnPayCallback onPayCallback;
    private String token;
    /**
     * Defaults to UNSPECIFIED; BaseActivity reads it in onCreate.
     */
    private int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    private SdkManager() {
    }

    public static SdkManager getInstance() {
        if (instance == null) {
            instance = new SdkManager();
        }
        return instance;
    }

    /**
     * Expected to be called once with the Application before the other methods. HttpRequest and
     * storage are set up before the global config fetch starts.
     */
    public void init(Application application) {
        ApplicationHolder.setApplication(application);
        HttpRequest.init(application);
        StorageHelper.init(application);
        CrashHandler.getInstance().init();
        ConfigManager.getInstance().fetchGlobalConfig();
    }

    /**
     * 游戏的 Activity，SDK 的弹框都显示在它上面
     */
    public Activity getActivity() {
        return activity;
    }

    public void onCreate(Activity activity) {
        this.activity = activity;
    }

    /**
     * Resume and pause start and halt the anti-addiction timer; onDestroy and onFinish both stop
     * it.
     */
    public void onResume(Activity activity) {
        AntiAddictionTimer.getInstance().resume();
    }

    public void onPause(Activity activity) {
        AntiAddictionTimer.getInstance().pause();
    }

    public void onDestroy(Activity activity) {
        AntiAddictionTimer.getInstance().stop();
    }

    public void onFinish(Activity activity) {
        AntiAddictionTimer.getInstance().stop();
    }

    public void setOnLoginCallback(OnLoginCallback onLoginCallback) {
        this.onLoginCallback = onLoginCallback;
    }

    /**
     * Remembers the activity so later SDK dialogs attach to it. When AutoLoginHelper reports
     * auto-login is available, no dialog is shown.
     */
    public void login(Activity activity, boolean handOrder) {
        this.activity = activity;
        AutoLoginHelper helper = new AutoLoginHelper();
        if (helper.isAutoLoginAvailable(activity)) {
            helper.autoLogin(activity);
        } else {
            AccountLoginDialog.show(activity);
        }
    }

    /**
     * 登录结果：成功时回调 userId、username、mobile、certif，未实名则开始防沉迷计时
     */
    public void postLoginResult(String result) {
        // On success the callback receives userId, username, mobile, certif, age and access_token
        // read from UserSession. A failed put is only printed, so a partly filled object is still
        // sent.
        if (JsonUtils.isSuccess(result)) {
            UserSession session = UserSession.getInstance();
            JSONObject user = new JSONObject();
            try {
                user.put("userId", session.getUserId());
                user.put("username", session.getUsername());
                user.put("mobile", session.getMobile());
                user.put("certif", session.getCertif());
                user.put("age", session.getAge());
                user.put("access_token", session.getAccessToken());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (onLoginCallback != null) {
                onLoginCallback.onLoginSuccess(user.toString());
            }
            // The timer starts for any certif other than 1. Because isAntiAddictionEnabled always
            // returns true, the certif value alone decides. The callback has already run at this
            // point.
            if (session.getCertif() != 1 && isAntiAddictionEnabled()) {
                AntiAddictionTimer.getInstance().start();
            }
        } else if (onLoginCallback != null) {
            // On failure the code and message are taken from the result JSON; with no callback set
            // the result is dropped.
            onLoginCallback.onLoginFailed(JsonUtils.getCode(result), JsonUtils.getMessage(result));
        }
    }

    public void cancelLogin() {
        if (onLoginCallback != null) {
            // Reports "-1", the code OnLoginCallback treats as a user cancel.
            onLoginCallback.onLoginFailed("-1", "取消登录");
        }
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    /**
     * 退出登录
     */
    public void loginOut() {
        // Clears the session and stops the timer before the callback hears "0".
        UserSession.getInstance().logout();
        AntiAddictionTimer.getInstance().stop();
        if (onLoginCallback != null) {
            onLoginCallback.onLogOut("0");
        }
    }

    /**
     * 切换账号：清除登录状态并打开账号登录页
     */
    public void switchAccount(Context context) {
        UserSession.getInstance().logout();
        AntiAddictionTimer.getInstance().stop();
        // Falls back to the stored activity when no context is given.
        AccountLoginDialog.show(context != null ? context : activity);
    }

    /**
     * Builds the form fields for the role upload, turning numeric fields into strings by appending
     * "". The extra map is added last, so any of its keys that repeat a standard field, such as
     * "roleLevel", replace it.
     */
    public void uploadRoleInfo(Context context, DyRoleInfo roleInfo) {
        Map<String, String> args = new HashMap<>();
        args.put("userKey", UserSession.getInstance().getUserId());
        args.put("game_id", UserSession.getInstance().getGameId());
        args.put("type", roleInfo.getType());
        args.put("roleId", roleInfo.getRoleId());
        args.put("roleName", roleInfo.getRoleName());
        args.put("roleLevel", roleInfo.getRoleLevel() + "");
        args.put("zoneId", roleInfo.getZoneId());
        args.put("zoneName", roleInfo.getZoneName());
        args.put("vip", roleInfo.getVip() + "");
        args.put("power", roleInfo.getPower() + "");
        args.put("turn", roleInfo.getTurn() + "");
        args.put("professionId", roleInfo.getProfessionId() + "");
        args.put("profession", roleInfo.getProfession());
        args.put("gender", roleInfo.getGender());
        args.put("balanceId", roleInfo.getBalanceId() + "");
        args.put("balanceName", roleInfo.getBalanceName());
        args.put("balanceNum", roleInfo.getBalanceNum() + "");
        args.putAll(roleInfo.getExtraMap());
        new MemberApi().uploadRoleInfo(args);
    }

    /**
     * Shows the confirm dialog only: the confirm button reports true and cancel reports false, and
     * the caller decides whether to quit.
     */
    public void exist(Activity activity, final OnExitCallback callback) {
        DialogUtils.showTwoButtonDialog(activity, "确定要退出游戏吗？", "退出游戏", "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onExitCallback(true);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onExitCallback(false);
            }
        });
    }

    /**
     * 关闭游戏并结束进程
     */
    public void exitApp() {
        // Finishes the activity when one is known, then kills the process either way.
        if (activity != null) {
            activity.finish();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Fetches member info. On a success code it stores certif and age from the data object, where
     * optInt gives 0 for a missing key. On a failure code or network error it shows a toast. In
     * every case the callback receives the values now in UserSession, so after a failure they are
     * the earlier ones.
     */
    public void getCertificationInfo(Activity activity, final OnCertificationCallback callback) {
        new MemberApi().fetchMemberInfo(new ResponseCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (JsonUtils.isSuccess(result)) {
                    JSONObject data = JsonUtils.parseData(result);
                    UserSession.getInstance().setCertif(data.optInt("certif"));
                    UserSession.getInstance().setAge(data.optInt("age"));
                } else {
                    ToastUtils.showToast(JsonUtils.getErrorText(result));
                }
                callback.onCertificationCallback(UserSession.getInstance().getCertif(), UserSession.getInstance().getAge());
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.showToast(ErrorMessages.getErrorText(ex));
                callback.onCertificationCallback(UserSession.getInstance().getCertif(), UserSession.getInstance().getAge());
            }
        });
    }

    public void showCertificationDialog(Activity activity) {
        VerifyRealNameDialog.show(activity, 1);
    }

    /**
     * SDK 防沉迷始终开启
     */
    public boolean isAntiAddictionEnabled() {
        // Always true, so the certif check in postLoginResult decides alone.
        return true;
    }

    public void setOAID(Context context, String oaid) {
        // Stored in preferences under the key "oaid".
        PrefsHelper.putString(context, "oaid", oaid);
    }

    public void setScreenOrientation(int orientation) {
        this.screenOrientation = orientation;
    }

    public int getScreenOrientation() {
        return screenOrientation;
    }

    public String getSdkVersion() {
        return "3.0.5";
    }

    public void pay(Activity activity, DyPayInfo payInfo, OnPayCallback callback) {
        this.onPayCallback = callback;
        PayActivity2.start(activity, payInfo);
    }

    /**
     * A result arriving before any pay call, or with no callback, is dropped.
     */
    public void dispatchPayResult(PAY_TYPE payType, String result) {
        if (onPayCallback != null) {
            onPayCallback.onPayCallback(payType, result);
        }
    }

    public void cancelPay(PAY_TYPE payType) {
        // Cancel is reported as a JSON result with code "-1".
        dispatchPayResult(payType, "{\"code\":\"-1\",\"message\":\"取消支付\"}");
    }
}
