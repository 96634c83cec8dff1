/*
 * Process-wide holder of the logged-in user's state, created lazily by getInstance and shared by
 * every caller. saveLoginInfo first wipes the old state with clearSession, then fills the fields
 * from the parsed response data plus the password and channel the caller supplies. MemberApi's
 * login and register calls clear this session before sending, and its other requests read the game
 * id, access token and user id from here. After clearSession or logout the channel reads as "0"
 * and certif and age are zero.
 */
package com.melvilia.gamesdk.account;

import android.text.TextUtils;

import com.melvilia.gamesdk.core.util.JsonUtils;

import org.json.JSONObject;

/**
 * 用户账号信息
 */
public final class UserSession {
    private static UserSession instance;
    private String userId;
    private String username;
    private String mobile;
    private String password;
    private int certif;
    private String accessToken;
    private String gameId;
    private String boxUrl;
    private String channelId;
    private int age;

    private UserSession() {
    }

    /**
     * Creates the single instance on the first call; every later call returns that same object, so
     * state set through it is seen everywhere.
     */
    public static UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
        }
        return instance;
    }

    public void setCertif(int certif) {
        this.certif = certif;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Clearing first means a key missing from the new data cannot leave the previous user's value
     * behind: optString yields an empty string and optInt yields 0 for absent keys, so certif and
     * age fall back to 0.
     */
    public void saveLoginInfo(String response, String password, String channelId) {
        clearSession();
        JSONObject data = JsonUtils.parseData(response);
        setUserId(data.optString("userId"));
        setUsername(data.optString("username"));
        setMobile(data.optString("mobile"));
        setCertif(data.optInt("certif"));
        setAccessToken(data.optString("access_token"));
        setGameId(data.optString("game_id"));
        setBoxUrl(data.optString("box_url"));
        setAge(data.optInt("age"));
        setPassword(password);
        setChannelId(channelId);
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public boolean hasUserId() {
        return !TextUtils.isEmpty(userId);
    }

    public String getUserId() {
        return userId;
    }

    public void setMobile(String mobileNum) {
        mobile = mobileNum;
    }

    public String getUsername() {
        return username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPassword() {
        return password;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public int getCertif() {
        return certif;
    }

    public void setAccessToken(String mToken) {
        accessToken = mToken;
    }

    public String getChannelId() {
        // TextUtils.isEmpty covers both null and "", so callers get "0" instead of an empty
        // channel id.
        return TextUtils.isEmpty(channelId) ? "0" : channelId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setBoxUrl(String boxUrl) {
        this.boxUrl = boxUrl;
    }

    public String getGameId() {
        return gameId;
    }

    public String getBoxUrl() {
        return boxUrl;
    }

    public int getAge(){
        return age;
    }

    public boolean isAdult(){
        // Both conditions must hold: certif 1 with age 17 is not adult, and certif 0 is not adult
        // at any age.
        return certif==1&&age>=18;
    }
    /**
     * 退出登录
     */
    public void logout() {
        clearSession();
    }

    public void clearSession() {
        userId = null;
        username = null;
        password = null;
        mobile = null;
        certif = 0;
        gameId = null;
        accessToken = null;
        boxUrl = null;
        // Reset to "0" rather than null, the same value getChannelId reports for an empty channel.
        channelId="0";
        age=0;
    }

    @Override
    public String toString() {
        return "username = " + username + " phoneNum = " + mobile + " password = " + password;
    }
}
