/*
 * Callback that receives a user's certification status and age as two integers.
 */
package com.melvilia.gamesdk.openapi;

/**
 * 实名认证信息回调，certif 为 1 时表示已实名
 */
public interface OnCertificationCallback {
    void onCertificationCallback(int certif, int age);
}
