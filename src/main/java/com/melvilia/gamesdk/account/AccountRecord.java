/*
 * Plain mutable holder for one stored account: username, password, token, mobile, user id and
 * avatar URL, each read and written through accessors with no checks. RecentAccountAdapter shows
 * either the username or the mobile from these records, depending on its login type, and passes
 * the whole record back to its listener.
 */
package com.melvilia.gamesdk.account;

public class AccountRecord {
    private String username;
    private String password;
    private String token;
    private String mobile;
    private String userId;
    private String avatarUrl; //头像地址

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getToken() {
        return token;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
