/*
 * Hosts a DCloud 5+ engine webview inside an activity's root view. onCoreReady initializes the
 * SDK, and onCoreInitEnd then creates the webview for a URL taken from manifest metadata and
 * stores it in the webView field that the other callbacks read. The page stays invisible until a
 * page finishes loading; at that point it is shown and the loading dialog is dismissed. Page
 * requests go through a cache interceptor, the back key walks the webview history, and devices
 * reporting the OPPO notch feature get a top margin.
 */
package com.mirorix.h5pluseproject;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.mirorix.h5pluseproject.plugins.CustomDialog;
import com.melvilia.gamesdk.core.util.CommonUtils;
import com.tencent.bugly.crashreport.CrashReport;

import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.IDCloudWebviewClientListener;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.IWebviewStateListener;
import io.dcloud.feature.internal.sdk.SDK;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

/**
 * 使用5+引擎WebView方式，定制自己的监听，实现标准Webview相同的效果
 */
public class KTWebviewModeListener implements ICore.ICoreStatusListener {
    private LinearLayout linearLayout = null;
    private Activity activity = null;
    private ViewGroup mRootView = null;
    private IWebview webView = null;
    ProgressDialog pd = null;
    /**
     * Metadata key that getUrl reads for the start page.
     */
    private final String URL_KEY = "game_url";
    /**
     * Loading dialog supplied by the caller; it may be null, and it is dismissed when a page
     * finishes.
     */
    CustomDialog dialog;

    /**
     * 构造函数，传递ViewGroup用于隐藏APP显示HTML
     */
    public KTWebviewModeListener(Activity activity, ViewGroup rootView,CustomDialog dialog) {
        this.activity = activity;
        mRootView = rootView;
        this.dialog = dialog;
        linearLayout = new LinearLayout(activity);
        mRootView.setBackgroundColor(Color.WHITE);
        // The listener is registered before onCoreInitEnd assigns webView, so layout passes before
        // then are skipped by the null check.
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (webView != null) {
                    webView.onRootViewGlobalLayout(mRootView);
                }
            }
        });
    }

    /**
     * Returns the metadata value, or the bundled asset page when the key is absent or empty.
     */
    private String getUrl(Activity activity) {
        String url = CommonUtils.getMetaData(activity, URL_KEY);
        if (null == url || TextUtils.isEmpty(url)) {
            // 默认地址
            return "file:///android_asset/plus5test.html";
        }
        return url;
    }

    @Override
    public void onCoreReady(ICore coreHandler) {
        Log.e("SJSDK","KTWebviewModeListener onCoreReady time: "+System.currentTimeMillis());
        try {
            // An exception from init or the feature request is only printed, so the engine never
            // learns that setup failed.
            SDK.initSDK(coreHandler);
            SDK.requestAllFeature();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onCoreStop() {
        // Returns false on every call and does no cleanup here.
        return false;
    }

    /**
     * Checks only this system feature flag; onCoreInitEnd uses the result to decide whether to add
     * the top margin.
     */
    public static boolean hasNotchInOppo(Context context) {
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    @Override
    public void onCoreInitEnd(ICore coreHandler) {
        Log.i("SJSDK","KTWebviewModeListener onCoreInitEnd time: "+System.currentTimeMillis());
        String url = getUrl(activity);
        webView = SDK.createWebview(activity, url, new IWebviewStateListener() {
            @Override
            public Object onCallBack(int event, Object arg) {
                switch (event) {

                    case IWebviewStateListener.ON_WEBVIEW_READY:
                    Log.e("SJSDK","KTWebviewModeListener onCallBack ON_WEBVIEW_READY time: "+System.currentTimeMillis());
                        // The ready event carries the new webview in arg; the handler uses it
                        // because the webView field may not be assigned yet.
                        IWebview pWebview = (IWebview) arg;
                        // 以下两行代码为隐藏加载HTML5+页面的动画
                        pWebview.obtainFrameView().obtainMainView().setVisibility(View.INVISIBLE);
                        // Once attached, the view is part of the layout but stays invisible until
                        // ON_PAGE_FINISHED makes it visible.
                        SDK.attach(mRootView, pWebview); // 将WebviewImpl实例挂接到父容器中
                        break;

                    case IWebviewStateListener.ON_PAGE_STARTED:
                        Log.e("SJSDK","KTWebviewModeListener onCallBack.ON_PAGE_STARTED time: "+System.currentTimeMillis());
                        break;

                    case IWebviewStateListener.ON_PROGRESS_CHANGED: {
                        Log.e("SJSDK","KTWebviewModeListener onCallBack.ON_PROGRESS_CHANGED time: "+System.currentTimeMillis());
                        if (webView != null) {
                            // This runs on every progress event, so the monitor is set again many
                            // times during each page load.
                            CrashReport.setJavascriptMonitor(webView.obtainWebview(), true);
                        }
                        break;
                    }
                    case IWebviewStateListener.ON_PAGE_FINISHED:
                        // The isShowing check means that after the first finished page, later
                        // finish events leave the dialog alone.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Log.e("SJSDK","KTWebviewModeListener onCallBack.ON_PAGE_FINISHED time: "+System.currentTimeMillis());
                        // Undoes the hide done on ON_WEBVIEW_READY, so the first page appears only
                        // when it is fully loaded.
                        webView.obtainFrameView().obtainMainView().setVisibility(View.VISIBLE);
                        break;
                }
                // Returns null for every event, including the ones the switch does not handle.
                return null;
            }
        });
        IDCloudWebviewClientListener listener = new IDCloudWebviewClientListener() {
            /**
             * URL加载开始事件通知
             * @param pWebview	进行网页跳转的WebView对象
             * @param url		WebView将加载的URL地址
             * @param bitmap
             */
            @Override
            public void onPageStarted(WebView pWebview, String url, Bitmap bitmap) {
            }

            /**
             * URL加载结束事件通知
             * @param pWebview	WebView对象
             * @param url		WebView加载的URL地址
             */
            @Override
            public void onPageFinished(WebView pWebview, String url) {
            }

            @Override
            public void doUpdateVisitedHistory(WebView pWebview, String url, boolean isReload) {
            }

            /**
             * WEB页面加载错误回调
             * @param pWebview	WEB控件对象
             * @param errorCode	错误代码
             * @param desc		错误描述
             * @param failingUrl  出错的URL地址
             */
            @Override
            public void onReceivedError(WebView pWebview, int errorCode, String desc, String failingUrl) {
            }

            @Override
            public void onReceivedSslError(WebView pWebview, SslErrorHandler pErrorHandler, SslError pError) {
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Both overloads hand the request to the same interceptor singleton: this one
                // takes a request object and the next takes a plain URL string.
                return WebViewCacheInterceptorInst.getInstance().interceptRequest(request);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return WebViewCacheInterceptorInst.getInstance().interceptRequest(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // The interceptor loads the URL, and returning true stops the webview from loading
                // the same URL a second time.
                WebViewCacheInterceptorInst.getInstance().loadUrl(webView, url);
                return true;
            }
        };
        webView.setWebviewclientListener(listener);

        final WebView webViewInstance = webView.obtainWebview();
        webViewInstance.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // When the webview has history, Back goes one page back and the key is consumed;
                // otherwise false lets the activity handle it.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (webViewInstance.canGoBack()) {
                        webViewInstance.goBack();// 返回前一个页面
                        return true;
                    }
                }
                return false;
            }
        });

        // OPPO异形屏设备上为WebView留出顶部边距
        if (hasNotchInOppo(activity)) {
            View mainView = webView.obtainFrameView().obtainMainView();
            // This cast requires the main view's layout params to be MarginLayoutParams; any other
            // type throws ClassCastException.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mainView.getLayoutParams();
            // setMargins takes pixels, so the gap is 80 px on every screen density.
            int selfTop = 80;
            params.setMargins(0, selfTop, 0, 0);
            mainView.setBackgroundColor(Color.BLACK);
            mainView.requestLayout();

            // The root view is painted black as well, so the 80 px gap above the page shows black.
            View rootView = mainView.getRootView();
            rootView.setBackgroundColor(Color.BLACK);
        }
    }
}
