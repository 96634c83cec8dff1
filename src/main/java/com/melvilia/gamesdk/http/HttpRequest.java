/*
 * Sends GET and POST requests through xUtils with the common device and app fields attached. Both
 * methods resolve the URL against UrlUtils.baseUrl, disable any proxy, install RedirectHandler and
 * add signatures. They then log the request and pass the caller's callback to xUtils wrapped in
 * CallbackProxy. init hands the Application to xUtils, which the x.http() calls rely on. Each
 * request can carry two signed maps: the common fields as JSON inside a headInfo header, and the
 * caller's map, if given, as JSON in a params body field.
 */
package com.melvilia.gamesdk.http;

import android.app.Application;

import com.melvilia.gamesdk.core.util.LogUtils;
import com.melvilia.gamesdk.util.crypto.SignHelper;

import java.net.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HttpRequest extends SignHelper {

    public static void init(Application context) {
        x.Ext.init(context);
    }

    public static Callback.Cancelable get(String url, ResponseCallback callback) {
        return get(null, url, callback);
    }

    public static Callback.Cancelable get(Map<String, String> params, String url, ResponseCallback callback) {
        RequestParams requestParams = new RequestParams();
        url = UrlUtils.buildUrl(url);
        requestParams.setProxy(Proxy.NO_PROXY);
        requestParams.setRedirectHandler(new RedirectHandler());
        requestParams.setUri(url);
        addSignature(params, requestParams);
        if (requestParams.getHeaders() != null) {
            LogUtils.log("json", "请求地址 = " + url + " **** 请求传参 header = " + requestParams.getHeaders().toString());
        }
        LogUtils.log("json", "请求地址 = " + url + " **** 请求传参 = " + requestParams.toString());
        return x.http().get(requestParams, new CallbackProxy(callback));
    }

    private static void addSignature(Map<String, String> params, RequestParams requestParams) {
        if (requestParams != null) { //添加headInfo
            try {
                // A fresh map copies the shared common parameters, so uuidx and whatever putSign
                // writes land in this copy and not in CommonParams' static map.
                Map<String, String> paramMap = new HashMap<>();
                paramMap.putAll(CommonParams.buildCommonParams());
                // Set before putSign so the signing sees it; each request gets a new value.
                paramMap.put("uuidx", generateUuid());
                putSign(paramMap, "SIGN_KEY_PLACEHOLDER");

                if (paramMap != null) {
                    LogUtils.log("json", "请求地址 = **** 请求传参 header = " + paramMap.toString());
                }
                JSONObject jsonObject = new JSONObject(paramMap);
                JSONObject headInfo = new JSONObject();
                headInfo.put("content", jsonObject.toString());
                requestParams.addHeader("headInfo", headInfo.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // sign the caller's own parameters and send them as "params"
        if (params != null) {
            // The caller's map is changed in place: uuidx and the signing output are added to it,
            // so reusing one map across requests overwrites these entries.
            params.put("uuidx", generateUuid());
            putSign(params, "SIGN_KEY_PLACEHOLDER");
        }
        if (params != null && requestParams != null) {
            try {
                JSONObject jsonObject = new JSONObject(params);
                LogUtils.log("json", "请求地址 明文 = " + params.toString());
                requestParams.addBodyParameter("params", jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static Callback.Cancelable post(Map<String, String> params, String url, ResponseCallback callback) {
        RequestParams requestParams = new RequestParams();
        requestParams.setProxy(Proxy.NO_PROXY);
        requestParams.setRedirectHandler(new RedirectHandler());
        url = UrlUtils.buildUrl(url);
        requestParams.setUri(url);
        requestParams.setMethod(HttpMethod.POST);

        addSignature(params, requestParams);
        if (requestParams != null) {
            if (requestParams.getHeaders() != null) {
                LogUtils.log("json", "请求地址 = " + url + " **** 请求传参 header = " + requestParams.getHeaders().toString());
            }
            LogUtils.log("json", "请求地址 = " + url + " **** 请求传参 = " + requestParams.toString());
        }
        return x.http().post(requestParams, new CallbackProxy(callback));
    }

    /**
     * Returns a random UUID as 32 hex characters without dashes. If that fails, the current time
     * in milliseconds is used instead.
     */
    private static String generateUuid() {
        String uuid;
        try {
            uuid = UUID.randomUUID().toString().replaceAll("-", "");
        } catch (Exception e) {
            e.printStackTrace();
            uuid = System.currentTimeMillis() + "";
        }
        return uuid;
    }
}
