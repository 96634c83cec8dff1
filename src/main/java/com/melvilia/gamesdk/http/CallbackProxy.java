package com.melvilia.gamesdk.http;

import com.melvilia.gamesdk.c.http.xutils.common.Callback;
import com.melvilia.gamesdk.core.util.LogStub;

public class CallbackProxy extends ResponseCallback<String> {

    public ResponseCallback callback;

    public CallbackProxy(ResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void a(Callback.CancelledException cex) {
        if (callback != null) {
            callback.a(cex);
        }
    }

    @Override
    public void a() {
        if (callback != null) {
            callback.a();
        }
    }


    @Override
    public void a(String result) {
        LogStub.log("json", "请求地址返回 = " + result);
        if (callback != null) {
            callback.a(result);
        }
    }

    @Override
    public void a(Throwable ex, boolean isOnCallback) {
        LogStub.log("json", "请求地址返回 = " + ErrorMessages.getErrorText(ex));
        if (callback != null) {
            callback.a(ex, isOnCallback);
        }
    }
}
