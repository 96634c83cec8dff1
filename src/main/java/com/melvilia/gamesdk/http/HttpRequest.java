package com.melvilia.gamesdk.http;

import android.app.Application;

import com.melvilia.gamesdk.c.http.xutils.common.Callback;
import com.melvilia.gamesdk.c.http.xutils.http.HttpMethod;
import com.melvilia.gamesdk.c.http.xutils.http.e_2;
import com.melvilia.gamesdk.core.util.LogStub;
import com.melvilia.gamesdk.util.crypto.SignHelper;

import java.net.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class HttpRequest extends SignHelper {

    public static void init(Application context) {
        com.melvilia.gamesdk.c.http.xutils.d.a_2.a(context);
    }

    public static Callback.b get(String url, ResponseCallback callback) {
        return get(null, url, callback);
    }

    public static Callback.b get(Map<String, String> params, String url, ResponseCallback callback) {
        e_2 requestParams = new e_2();
        url = UrlUtils.buildUrl(url);
        requestParams.a(Proxy.NO_PROXY);
        requestParams.a(new RedirectHandler());
        requestParams.b(url);
        addSignature(params, requestParams);
        if (requestParams.c() != null) {
            LogStub.log("json", "请求地址 = " + url + " **** 请求传参 header = " + requestParams.c().toString());
        }
        LogStub.log("json", "请求地址 = " + url + " **** 请求传参 = " + requestParams.toString());
        return com.melvilia.gamesdk.c.http.xutils.d.d().a(requestParams, new CallbackProxy(callback));
    }

    private static void addSignature(Map<String, String> params, e_2 requestParams) {
        if (requestParams != null) { //添加headInfo
            try {
                Map<String, String> paramMap = new HashMap<>();
                paramMap.putAll(CommonParams.buildCommonParams());
                paramMap.put("uuidx", generateUuid());
                putSign(paramMap, "SIGN_KEY_PLACEHOLDER");

                if (paramMap != null) {
                    LogStub.log("json", "请求地址 = **** 请求传参 header = " + paramMap.toString());
                }
                JSONObject jsonObject = new JSONObject(paramMap);
                JSONObject headInfo = new JSONObject();
                headInfo.put("content", jsonObject.toString());
                requestParams.b("headInfo", headInfo.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // sign the caller's own parameters and send them as "params"
        if (params != null) {
            params.put("uuidx", generateUuid());
            putSign(params, "SIGN_KEY_PLACEHOLDER");
        }
        if (params != null && requestParams != null) {
            try {
                JSONObject jsonObject = new JSONObject(params);
                LogStub.log("json", "请求地址 明文 = " + params.toString());
                requestParams.c("params", jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static Callback.b post(Map<String, String> params, String url, ResponseCallback callback) {
        e_2 requestParams = new e_2();
        requestParams.a(Proxy.NO_PROXY);
        requestParams.a(new RedirectHandler());
        url = UrlUtils.buildUrl(url);
        requestParams.b(url);
        ((com.melvilia.gamesdk.c.http.xutils.http.a_2) requestParams).a(HttpMethod.POST);

        addSignature(params, requestParams);
        if (requestParams != null) {
            if (requestParams.c() != null) {
                LogStub.log("json", "请求地址 = " + url + " **** 请求传参 header = " + requestParams.c().toString());
            }
            LogStub.log("json", "请求地址 = " + url + " **** 请求传参 = " + requestParams.toString());
        }
        return com.melvilia.gamesdk.c.http.xutils.d.d().b(requestParams, new CallbackProxy(callback));
    }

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
