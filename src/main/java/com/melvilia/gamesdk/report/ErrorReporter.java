/*
 * Reports a throwable by posting its toString and its full stack-trace text as the error and stack
 * fields to sys/error_report, leaving the reply to the callback.
 */
package com.melvilia.gamesdk.report;

import com.melvilia.gamesdk.core.util.StackTraceUtils;
import com.melvilia.gamesdk.http.HttpRequest;
import com.melvilia.gamesdk.http.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK 异常上报
 */
public class ErrorReporter {

    public static void reportError(Throwable ex, ResponseCallback<String> callback) {
        Map<String, String> args = new HashMap<>();
        args.put("error", ex.toString());
        args.put("stack", StackTraceUtils.getStackTraceText(ex));
        HttpRequest.post(args, "sys/error_report", callback);
    }
}
