/*
 * Plain holder for a server-issued login credential: a success flag, two user ids, the token and
 * an extension string.
 */
package com.mirorix.sj.verify;

/**
 * SJ 服务器换取的登录凭证
 */
public class UToken {
    /**
     * False until set, so a token that is built and never filled reads as a failure.
     */
    private boolean suc;
    private String userID;
    private String sdkUserID;
    private String token;
    private String extension;

    public boolean isSuc() {
        return suc;
    }

    public void setSuc(boolean suc) {
        this.suc = suc;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getSdkUserID() {
        return sdkUserID;
    }

    public void setSdkUserID(String sdkUserID) {
        this.sdkUserID = sdkUserID;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    @Override
    public String toString() {
        // Writes every field, including the token value; GameActivity logs this output in
        // onAuthResult.
        return "UToken{suc=" + suc + ", userID=" + userID + ", sdkUserID=" + sdkUserID + ", token=" + token + ", extension=" + extension + "}";
    }
}
