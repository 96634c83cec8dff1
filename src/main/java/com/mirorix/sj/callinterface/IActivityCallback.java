/*
 * Lists the host Activity's lifecycle, new-intent, activity-result, back, configuration,
 * save-state, focus and permission callbacks, plus attachBaseContext, one method each, for plugins
 * to receive.
 */
package com.mirorix.sj.callinterface;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * 游戏 Activity 生命周期回调，插件通过 SJSDK.setActivityCallback 注册
 */
public interface IActivityCallback {
    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onRestart();

    void onDestroy();

    void onNewIntent(Intent newIntent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onBackPressed();

    void onConfigurationChanged(Configuration newConfig);

    void onSaveInstanceState(Bundle outState);

    void onWindowFocusChanged(boolean hasFocus);

    void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults);

    /**
     * In Android this runs before onCreate, so an implementation cannot depend on state prepared
     * there.
     */
    void attachBaseContext(Context newBase);
}
