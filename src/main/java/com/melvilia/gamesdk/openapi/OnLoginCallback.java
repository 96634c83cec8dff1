package com.melvilia.gamesdk.openapi;

/**
 * 登录回调
 */
public interface OnLoginCallback {
    /**
     * 退出登录
     */
    void onLogOut(String result);

    /**
     * 登录成功，userJson 中含 userId、username、mobile、certif
     */
    void onLoginSuccess(String userJson);

    /**
     * 登录失败，code 为 "-1" 时表示用户取消
     */
    void onLoginFailed(String code, String msg);
}
