// Stand-in for the DCloud 5+ runtime: a web view's page events, as a WebViewClient gets them.
package io.dcloud.common.DHInterface;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

public interface IDCloudWebviewClientListener {
    void onPageStarted(WebView webView, String url, Bitmap favicon);

    void onPageFinished(WebView webView, String url);

    void doUpdateVisitedHistory(WebView webView, String url, boolean isReload);

    void onReceivedError(WebView webView, int errorCode, String description, String failingUrl);

    void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error);

    WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request);

    WebResourceResponse shouldInterceptRequest(WebView view, String url);

    boolean shouldOverrideUrlLoading(WebView webView, String url);
}
