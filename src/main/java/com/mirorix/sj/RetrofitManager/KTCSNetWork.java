/*
 * Posts a string map to a path under the SJSDK server base URL with Retrofit. The parsed
 * KTBaseResponseModel, or an error message, is passed to a KTCSNetResponse. Each request builds a
 * new OkHttp client and Retrofit instance and enqueues the call, so sendRequests returns at once
 * and the result arrives later.
 */
package com.mirorix.sj.RetrofitManager;

import android.support.annotation.NonNull;
import android.util.Log;

import com.mirorix.sj.platform.SJSDK;

import java.io.InputStream;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.fastjson.FastJsonConverterFactory;

public class KTCSNetWork implements KTCSNetworkInterface {

    static private InputStream in;

    /**
     * url is the Retrofit base URL and path is resolved against it; Retrofit rejects a base URL
     * whose path does not end in a slash.
     */
    private void doPost(String url, String path, Map<String, String> body,
                        Callback<KTBaseResponseModel> callback) {
        Log.e("KTCSNetWork","url:" + url);
        Log.e("KTCSNetWork","path:" + path);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .client(getOkHttpClient())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(FastJsonConverterFactory.create())
                .build();
        //这里采用的是Java的动态代理模式
        RetrofitApi service = retrofit.create(RetrofitApi.class);
        Call<KTBaseResponseModel> call = service.doPost(path, body);
        // Asynchronous: on Android, Retrofit delivers the callback on the main thread.
        call.enqueue(callback);
    }

    private OkHttpClient getOkHttpClient() {
        //日志显示级别
        HttpLoggingInterceptor.Level level = HttpLoggingInterceptor.Level.BODY;
        //新建log拦截器
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                // Logging is set to full bodies, but each line is printed only while SJSDK reports
                // test-URL mode; the check runs for every message.
                if (SJSDK.getInstance().isTestUrl()) {
                    System.out.println(message);
                }
            }
        });
        loggingInterceptor.setLevel(level);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(loggingInterceptor);
        OkHttpClient httpClient = builder.build();
        return httpClient;
    }

    @Override
    public int sendRequests(String url, Map<String, String> params, KTCSNetResponse netResponse) {
        doPost(SJSDK.getInstance().getSJServerURL(), url, params, new Callback<KTBaseResponseModel>(){
            @Override
            public void onFailure(@NonNull Call<KTBaseResponseModel> call, Throwable t) {
                // A Throwable with no message passes null on to the listener.
                netResponse.onNetResponseErr(t.getMessage());
            }

            @Override
            public void onResponse(@NonNull Call<KTBaseResponseModel> call, Response<KTBaseResponseModel> response) {
                // A response is an error if its body or its data is null. Non-2xx replies have a
                // null body(), so they also end up here.
                if (response.body() != null && response.body().getData() != null) {
                    netResponse.onNetResponse(response.body());
                } else {
                    netResponse.onNetResponseErr("SJ server response error");
                }
            }
        });
        // The listener's hash code is the request id, so reusing a listener returns the same id
        // for different requests.
        return netResponse.hashCode();
    }
}
