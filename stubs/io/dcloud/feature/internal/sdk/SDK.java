// Stand-in for the DCloud 5+ runtime's SDK (a host program, not rebuilt): web views over android.webkit.WebView
// whose page events reach both the state listener and the client listener.
package io.dcloud.feature.internal.sdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.IDCloudWebviewClientListener;
import io.dcloud.common.DHInterface.IFrameView;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.IWebviewStateListener;

public class SDK {

    /** Nothing to set up: the web views below need no core state. */
    public static void initSDK(ICore coreHandler) {
    }

    /**
     * Does nothing in this stub, while the DCloud 5+ SDK's call gives the web views made by
     * createWebview access to the 5+ APIs.
     */
    public static void requestAllFeature() {
    }

    /**
     * The page is loaded into a plain android.webkit.WebView with only JavaScript turned on and no
     * 5+ API bridge added, so, unlike in the DCloud runtime, the page gets no plus object.
     */
    public static IWebview createWebview(Activity activity, final String url, final IWebviewStateListener stateListener) {
        final FrameLayout frame = new FrameLayout(activity);
        final WebView webView = new WebView(activity);
        frame.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        final IDCloudWebviewClientListener[] client = new IDCloudWebviewClientListener[1];
        final IWebview iWebview = new IWebview() {
            @Override
            public IFrameView obtainFrameView() {
                return new IFrameView() {
                    @Override
                    public View obtainMainView() {
                        return frame;
                    }
                };
            }

            @Override
            public WebView obtainWebview() {
                return webView;
            }

            @Override
            public void onRootViewGlobalLayout(View rootView) {
            }

            @Override
            public void setWebviewclientListener(IDCloudWebviewClientListener listener) {
                client[0] = listener;
            }
        };
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                stateListener.onCallBack(IWebviewStateListener.ON_PROGRESS_CHANGED, newProgress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                stateListener.onCallBack(IWebviewStateListener.ON_PAGE_STARTED, url);
                if (client[0] != null) {
                    client[0].onPageStarted(view, url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                stateListener.onCallBack(IWebviewStateListener.ON_PAGE_FINISHED, url);
                if (client[0] != null) {
                    client[0].onPageFinished(view, url);
                }
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                if (client[0] != null) {
                    client[0].doUpdateVisitedHistory(view, url, isReload);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (client[0] != null) {
                    client[0].onReceivedError(view, errorCode, description, failingUrl);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (client[0] != null) {
                    client[0].onReceivedSslError(view, handler, error);
                } else {
                    handler.cancel();
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return client[0] == null ? null : client[0].shouldInterceptRequest(view, request);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return client[0] == null ? null : client[0].shouldInterceptRequest(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return client[0] != null && client[0].shouldOverrideUrlLoading(view, url);
            }
        });
        stateListener.onCallBack(IWebviewStateListener.ON_WEBVIEW_READY, iWebview);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
        return iWebview;
    }

    public static void attach(ViewGroup rootView, IWebview webview) {
        rootView.addView(webview.obtainFrameView().obtainMainView(),
                new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
