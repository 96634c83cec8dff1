package com.melvilia.gamesdk.http;

import android.text.TextUtils;

import com.melvilia.gamesdk.c.http.xutils.http.e_2;

/**
 * 支持重定向
 */
public class RedirectHandler implements com.melvilia.gamesdk.c.http.xutils.http.b.e {
    @Override
    public e_2 a(com.melvilia.gamesdk.c.http.xutils.http.e.d result) {
        e_2 request = result.o();
        String location = result.a("Location");
        if (!(TextUtils.isEmpty(location))) {
            request.b(location);
        }
        request.b(3);
        return request;
    }
}
