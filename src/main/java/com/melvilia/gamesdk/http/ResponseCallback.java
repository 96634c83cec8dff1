package com.melvilia.gamesdk.http;

import com.melvilia.gamesdk.c.http.xutils.common.Callback;

public abstract class ResponseCallback<T> implements Callback.c<T> {

    @Override
    public void a(T result) {
        onSuccess(result);
    }

    @Override
    public void a(Throwable ex, boolean isOnCallback) {
        onError(ex, isOnCallback);
    }

    public void onSuccess(T result) {
    }

    public void onError(Throwable ex, boolean isOnCallback) {
    }

    @Override
    public void a(Callback.CancelledException cex) {
    }

    @Override
    public void a() {
    }
}
