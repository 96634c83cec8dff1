package com.melvilia.gamesdk.core.util;

/**
 * Every call is a no-op, so messages passed here never reach logcat.
 */
public class LogUtils {

    // Logging is disabled.
    public static void log(String tag, String msg) {
    }

}
