package com.melvilia.gamesdk.http;

import android.text.TextUtils;

public class UrlUtils {
    public static String baseUrl = "https://api.sdkserver.example/";

    public static String buildUrl(String url) {
        return resolveUrl(baseUrl, url);
    }

    public static String resolveUrl(String baseUrl, String url) {
        // No slash is inserted, so baseUrl must end with "/" and paths must not start with one.
        // Null or empty input is returned unchanged.
        if (!TextUtils.isEmpty(url) && !url.startsWith("http://") && !url.startsWith("https://")) {
            return baseUrl + url;
        }
        return url;
    }
}
