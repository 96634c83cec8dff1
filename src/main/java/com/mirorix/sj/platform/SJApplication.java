/*
 * Application subclass that passes process lifecycle events to the SJSDK singleton and connects
 * DyApiImpl to activity lifecycle callbacks. Android calls attachBaseContext before onCreate, so
 * logging and SJSDK receive the base context first. onCreate then registers an IActivityCallback
 * that passes only resume, pause and destroy to DyApiImpl, with every other callback empty, and
 * initializes DyApiImpl last. On terminate the SDK is shut down before the log is destroyed.
 */
package com.mirorix.sj.platform;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.melvilia.gamesdk.openapi.DyApiImpl;
import com.mirorix.sj.callinterface.IActivityCallback;
import com.mirorix.sj.log.Log;

/**
 * SJSDK 融合中占位的SJAndroid 自定义 Application
 */
public class SJApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SJSDK.getInstance().onAppCreate(this);
        SJSDK.getInstance().setActivityCallback(new IActivityCallback() {
            @Override
            public void onResume() {
                Log.i("SJSDK", "DyApiImpl onResume");
                // The three forwarding callbacks pass SJSDK's stored context, not this
                // Application, to DyApiImpl.
                DyApiImpl.getDyApi().onResume(SJSDK.getInstance().getContext());
            }

            @Override
            public void onPause() {
                Log.i("SJSDK", "DyApiImpl onPause");
                DyApiImpl.getDyApi().onPause(SJSDK.getInstance().getContext());
            }

            @Override
            public void onDestroy() {
                Log.i("SJSDK", "DyApiImpl onDestroy");
                DyApiImpl.getDyApi().onDestroy(SJSDK.getInstance().getContext());
            }

            @Override
            public void onCreate(Bundle savedInstanceState) {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onWindowFocusChanged(boolean hasFocus) {

            }

            @Override
            public void onBackPressed() {

            }

            @Override
            public void onRestart() {

            }

            @Override
            public void onSaveInstanceState(Bundle outState) {

            }

            @Override
            public void onStop() {

            }

            @Override
            public void attachBaseContext(Context newBase) {

            }

            @Override
            public void onNewIntent(Intent newIntent) {

            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {

            }

            @Override
            public void onRequestPermissionResult(int permsRequestCode, String[] permission, int[] grantResult) {

            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {

            }
        });

        // Runs after the forwarding callback is registered, as the final step of onCreate.
        DyApiImpl.getDyApi().init(this);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Log is initialized before SJSDK gets the context and destroyed only after
        // SJSDK.onTerminate, so the SDK calls in between run with the log set up.
        Log.init(newBase);
        SJSDK.getInstance().onAppAttachBaseContext(this, newBase);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SJSDK.getInstance().onAppConfigurationChanged(this, newConfig);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        SJSDK.getInstance().onTerminate();
        // Android calls onTerminate only in emulated process environments, never on production
        // devices, so this shutdown path rarely runs.
        Log.destroy();
    }

}
