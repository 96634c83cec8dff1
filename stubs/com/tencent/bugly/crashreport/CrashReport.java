// Stand-in for Tencent Bugly's crash reporting (a reporting service, not rebuilt): nothing is reported.
package com.tencent.bugly.crashreport;

import android.webkit.WebView;

public class CrashReport {

    public static boolean setJavascriptMonitor(WebView webView, boolean autoInject) {
        return webView != null;
    }
}
