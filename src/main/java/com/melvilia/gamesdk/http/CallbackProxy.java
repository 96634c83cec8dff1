/*
 * Wraps a caller's ResponseCallback so every success and error is logged before it is forwarded. A
 * null wrapped callback makes each event a no-op after logging. The wrapped callback is raw, so it
 * receives the String result unchanged.
 */
package com.melvilia.gamesdk.http;

import com.melvilia.gamesdk.core.util.LogUtils;

import org.xutils.common.Callback;

public class CallbackProxy extends ResponseCallback<String> {

    public ResponseCallback callback;

    public CallbackProxy(ResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {
        if (callback != null) {
            callback.onCancelled(cex);
        }
    }

    @Override
    public void onFinished() {
        if (callback != null) {
            callback.onFinished();
        }
    }


    @Override
    public void onSuccess(String result) {
        LogUtils.log("json", "请求地址返回 = " + result);
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        // The logged error text has the form "(code) message", built by
        // ErrorMessages.getErrorText.
        LogUtils.log("json", "请求地址返回 = " + ErrorMessages.getErrorText(ex));
        if (callback != null) {
            callback.onError(ex, isOnCallback);
        }
    }
}
