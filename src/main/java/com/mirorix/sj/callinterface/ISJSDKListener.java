package com.mirorix.sj.callinterface;

import com.mirorix.sj.verify.UToken;

/**
 * 游戏设置的监听，SDK 的每个结果都带着它的状态码到达这里：
 * 1 初始化成功，3 登录成功，4 登录失败，5 取消登录，10 登出，12 支付成功，13 支付失败，14 取消支付，15 支付未知错误
 */
public interface ISJSDKListener {
    void onInitResult(int code, String msg);

    void onLoginResult(int code, String msg);

    void onLogout(int code);

    void onPayResult(int code, String msg);

    void onResult(int code, String msg);

    void onAuthResult(UToken token);
}
