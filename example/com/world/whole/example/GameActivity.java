/*
 * Drives the SJ SDK from a game screen: onCreate registers this activity as the SDK listener,
 * starts the SDK and hands it the saved state. After that, each lifecycle, new-intent,
 * activity-result, back, configuration and save-state event goes to the SDK singleton right after
 * the Activity's own handling. Each listener callback becomes one text line, for example "pay 12
 * ok", which goes to logcat under the tag Game and onto the results list.
 */
package com.world.whole.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.mirorix.sj.callinterface.ISJSDKListener;
import com.mirorix.sj.platform.SJSDK;
import com.mirorix.sj.verify.UToken;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The game's part: sets the listener, starts the SDK, forwards its lifecycle and logs each result.
 */
public class GameActivity extends Activity implements ISJSDKListener {
    /**
     * A copy-on-write list, so code that reads or iterates the results while SDK callbacks append
     * to it does not get a ConcurrentModificationException.
     */
    public final List<String> results = new CopyOnWriteArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is set before init, so anything init reports through the listener already
        // has a receiver.
        SJSDK.getInstance().setSDKListener(this);
        SJSDK.getInstance().init(this);
        // Receives the same bundle the Activity got, which is null on a first launch.
        SJSDK.getInstance().onCreate(savedInstanceState);
    }

    /** The game's login button. */
    public void login() {
        SJSDK.getInstance().getUser().login();
    }

    private void log(String result) {
        // Writes each line to logcat and then to results, so both hold the same lines.
        Log.i("Game", result);
        results.add(result);
    }

    @Override
    public void onInitResult(int code, String msg) {
        log("init " + code + " " + msg);
    }

    @Override
    public void onLoginResult(int code, String msg) {
        log("login " + code + " " + msg);
    }

    @Override
    public void onLogout(int code) {
        log("logout " + code);
    }

    @Override
    public void onPayResult(int code, String msg) {
        log("pay " + code + " " + msg);
    }

    @Override
    public void onResult(int code, String msg) {
        log("result " + code + " " + msg);
    }

    @Override
    public void onAuthResult(UToken token) {
        // The token is printed with UToken.toString, which writes out all five of its fields.
        log("auth " + token);
    }

    @Override
    protected void onStart() {
        super.onStart();
        SJSDK.getInstance().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SJSDK.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SJSDK.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SJSDK.getInstance().onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SJSDK.getInstance().onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SJSDK.getInstance().onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SJSDK.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SJSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super runs first and by default finishes the Activity; the SDK is still told about the
        // back press afterwards.
        SJSDK.getInstance().onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SJSDK.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SJSDK.getInstance().onSaveInstanceState(outState);
    }
}
