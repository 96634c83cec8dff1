/*
 * On a redirect, xUtils reuses the same RequestParams object, keeping its headers and body. The
 * URI is replaced by the Location header when that header is present and non-empty, and the retry
 * count is set to 3 each time.
 */
package com.melvilia.gamesdk.http;

import android.text.TextUtils;

import org.xutils.http.RequestParams;
import org.xutils.http.request.UriRequest;

/**
 * 支持重定向
 */
public class RedirectHandler implements org.xutils.http.app.RedirectHandler {
    @Override
    public RequestParams getRedirectParams(UriRequest result) {
        RequestParams request = result.getParams();
        String location = result.getResponseHeader("Location");
        if (!(TextUtils.isEmpty(location))) {
            request.setUri(location);
        }
        request.setMaxRetryCount(3);
        return request;
    }
}
