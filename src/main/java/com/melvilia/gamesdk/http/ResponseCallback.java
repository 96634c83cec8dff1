/*
 * Gives every xUtils callback method an empty body, so subclasses override only the events they
 * need; CallbackProxy uses it with String results.
 */
package com.melvilia.gamesdk.http;

import org.xutils.common.Callback;

public abstract class ResponseCallback<T> implements Callback.CommonCallback<T> {

    @Override
    public void onSuccess(T result) {
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {
    }

    @Override
    public void onFinished() {
    }
}
