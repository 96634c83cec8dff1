/*
 * Gates android.util.Log behind a static switch that starts off, so nothing prints until init
 * runs, and printing stops after destroy.
 */
package com.mirorix.sj.log;

import android.content.Context;

/**
 * SJSDK 日志，在 Application 的 attachBaseContext 中打开，onTerminate 中关闭
 */
public class Log {
    private static boolean enabled;

    public static void init(Context context) {
        enabled = true;
    }

    public static void destroy() {
        enabled = false;
    }

    /**
     * i, d and e all check the same switch, so one init call enables all three levels.
     */
    public static void i(String tag, String msg) {
        if (enabled) {
            android.util.Log.i(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (enabled) {
            android.util.Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (enabled) {
            android.util.Log.e(tag, msg);
        }
    }
}
