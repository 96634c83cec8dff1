package com.melvilia.gamesdk.http;

import com.melvilia.gamesdk.c.http.xutils.common.Callback;

public abstract class ResponseCallback<T> implements Callback.c<T> {

    @Override
    public abstract void a(T result);

    @Override
    public abstract void a(Throwable ex, boolean isOnCallback);

    @Override
    public void a(Callback.CancelledException cex) {
    }

    @Override
    public void a() {
    }
}
