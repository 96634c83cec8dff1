/*
 * Process-wide uncaught-exception handler. init() remembers the previous default handler and
 * installs the singleton, so init must run before crashes can be caught. Exceptions tied to the
 * SDK are first reported through ErrorReporter, and every branch then hands the crash to the
 * previous handler.
 */
package com.melvilia.gamesdk.core.util;

import android.text.TextUtils;
import android.util.Log;

import com.melvilia.gamesdk.report.ErrorReporter;

/**
 * 未捕获异常，只支持单个回调者
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler defaultHandler;

    private static CrashHandler instance = new CrashHandler();

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init() {
        try {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();//获取系统默认的UncaughtException处理器
            Thread.setDefaultUncaughtExceptionHandler(this);//设置该CrashHandler为系统默认的
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.i("ex", "ex ex ex = " + ex.toString());
        if (ex != null && !TextUtils.isEmpty(ex.toString())) {
            // Throwable.toString() is the class name plus the message, not the stack trace, so
            // only exceptions whose class or message contains the SDK package name are reported
            // and followed by a 1.5 s pause.
            if (ex.toString().contains("com.melvilia.gamesdk")) {
                ErrorReporter.reportError(ex, null);
                try {
                    Thread.sleep(1500);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                defaultHandler.uncaughtException(thread, ex);

            } else {
                defaultHandler.uncaughtException(thread, ex);
            }
        }
        else{
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
