/*
 * Callback given the payment method and the raw result JSON string.
 */
package com.melvilia.gamesdk.openapi;

/**
 * 支付回调，resultJson 含 code、message、data
 */
public interface OnPayCallback {
    void onPayCallback(PAY_TYPE payType, String resultJson);
}
