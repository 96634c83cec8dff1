/*
 * Times a one-hour play allowance on the main thread. When it runs out, it shows the real-name
 * dialog unless the session's certif is 1 or a dialog is already marked as showing. start arms a
 * fresh hour, pause banks the unused time, resume re-arms it and stop disarms; remaining is -1
 * while disarmed, 0 once spent and positive while counting.
 */
package com.melvilia.gamesdk.antiaddiction;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.melvilia.gamesdk.account.UserSession;
import com.melvilia.gamesdk.account.dialog.VerifyRealNameDialog;
import com.melvilia.gamesdk.sdk.SdkManager;

/**
 * 防沉迷计时：未实名用户登录后可体验一小时，到时强制实名认证
 */
public class AntiAddictionTimer {
    public static final long ALLOWED_MILLIS = 60 * 60 * 1000L;
    private static AntiAddictionTimer instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean dialogShowing;
    private long remaining = -1;
    private long resumedAt;
    private final Runnable timeUp = new Runnable() {
        @Override
        public void run() {
            remaining = 0;
            if (!dialogShowing && UserSession.getInstance().getCertif() != 1) {
                dialogShowing = true;
                VerifyRealNameDialog.show(SdkManager.getInstance().getActivity(), 2);
            }
        }
    };

    public static AntiAddictionTimer getInstance() {
        if (instance == null) {
            instance = new AntiAddictionTimer();
        }
        return instance;
    }

    public void start() {
        stop();
        remaining = ALLOWED_MILLIS;
        resume();
    }

    public void resume() {
        if (remaining > 0) {
            handler.removeCallbacks(timeUp);
            resumedAt = SystemClock.uptimeMillis();
            // postDelayed counts in uptime, the same clock as resumedAt, which does not advance
            // while the device is in deep sleep.
            handler.postDelayed(timeUp, remaining);
        }
    }

    public void pause() {
        if (remaining > 0) {
            handler.removeCallbacks(timeUp);
            // Kept at least 1 so a later resume still fires: with 1000 ms left and 1500 ms since
            // resume, remaining becomes 1 and the dialog comes 1 ms after resuming.
            remaining = Math.max(1, remaining - (SystemClock.uptimeMillis() - resumedAt));
        }
    }

    public void stop() {
        handler.removeCallbacks(timeUp);
        remaining = -1;
    }

    public void setDialogShowing(boolean showing) {
        this.dialogShowing = showing;
    }
}
