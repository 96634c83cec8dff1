/*
 * Hosts a web panel in an activity sized to part of the screen, plus a second web view for payment
 * pages. The panel url comes from the user session, with the SDK version and the requested tab
 * appended. The main view's client sends payment-host and order iframe urls to the pay view with a
 * Referer header, and passes app schemes to other apps through view intents. The pay view's client
 * lets the Alipay SDK try to take over each url and toasts its result code. Both views expose a
 * JavaScript bridge that moves UI work onto the main thread through a shared handler, which also
 * runs a 30 second payment timeout.
 */
package com.melvilia.gamesdk.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.melvilia.gamesdk.account.UserSession;
import com.melvilia.gamesdk.antiaddiction.IndulgeDialog;
import com.melvilia.gamesdk.core.base.BaseActivity;
import com.melvilia.gamesdk.http.ErrorMessages;
import com.melvilia.gamesdk.http.ResponseCallback;
import com.melvilia.gamesdk.core.util.CommonUtils;
import com.melvilia.gamesdk.core.util.JsonUtils;
import com.melvilia.gamesdk.core.util.LoadingDialogHelper;
import com.melvilia.gamesdk.core.util.LogUtils;
import com.melvilia.gamesdk.core.util.ToastUtils;
import com.melvilia.gamesdk.app.context.ScreenUtils;
import com.melvilia.gamesdk.pay.order.PayApi;
import com.melvilia.gamesdk.sdk.SdkManager;

import java.util.HashMap;
import java.util.Map;

public class FloatingPanelActivity extends BaseActivity {
    private WebView webView;
    private WebView payWebView;
    private TextView closeView;
    private View progressLayout;
    private View parentLayout;
    /**
     * Rebuilt in initViews; the panel loads only when the session url is non-empty.
     */
    private String url = "";
    /**
     * Holds only Referer, set from the panel url's origin and sent with every load into the pay
     * view.
     */
    private Map<String, String> headers = new HashMap<String, String>();
    /**
     * Created while the activity is constructed on the main thread, so its posts run on the UI
     * thread; onDestroy clears whatever is still queued.
     */
    private Handler handler = new Handler();
    /**
     * Created on the first payment-host load and reused afterwards, so removeCallbacks in either
     * client matches the pending instance.
     */
    private Runnable reloadRunnable;

    /**
     * 跳转到浮标面板
     */
    public static void start(Context context, int tab) {
        // NEW_TASK lets callers pass a non-activity context. When the caller is an activity, its
        // transition is set to none so the panel appears without animation, as finish also does.
        Intent intent = new Intent(context, FloatingPanelActivity.class);
        intent.putExtra("tab", tab);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }

    private void configureWebView(WebView webView) {
        WebSettings webSetting = webView.getSettings();
        //允许js交互
        webSetting.setJavaScriptEnabled(true);
        // 设置编码格式
        webSetting.setDefaultTextEncodingName("UTF-8");
        // 不使用缓存
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 不显示内置缩放控件
        webSetting.setBuiltInZoomControls(false);
        // 设置可以使用广角 (适配宽屏)
        webSetting.setUseWideViewPort(true);
        //缩放至屏幕的大小
        webSetting.setLoadWithOverviewMode(true);
        //设置默认是否支持缩放
        webSetting.setSupportZoom(false);
        // 使用插件
        webSetting.setPluginState(WebSettings.PluginState.ON);
        //开启 DOM 存储功能
        webSetting.setDomStorageEnabled(true);
        // 设置可以自动加载图片
        webSetting.setLoadsImagesAutomatically(true);
// 应用可以有Cache子目录，在H5页面中增加离线缓存的功能
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
// 设置缓存文件的存放目录
        webSetting.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
// 允许访问文件
        webSetting.setAllowFileAccess(true);
// 设置是否开启缓存功能
        webSetting.setAppCacheEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        String ua = webView.getSettings().getUserAgentString();
        // Appends an SDK marker to the stock user agent so pages can tell they run inside this
        // panel.
        webView.getSettings().setUserAgentString(ua + ";melvilia-android-sdk");
        // Registered on both views under the same name, which lets the timeout script in the pay
        // view call showToast.
        webView.addJavascriptInterface(new JsBridge(), "melvilia");
    }

    private void initViews() {
        webView = findViewByName("web_view");
        payWebView = findViewByName("pay_web_view");
        closeView = findViewByName("close_tv");
        progressLayout = findViewByName("progress_layout");
        parentLayout = findViewByName("parent_layout");
        configureWebView(webView);
        // Falls back to tab 1 when the intent carries no tab extra.
        int index = getIntent().getIntExtra("tab", 1);
        // 加载面板网页
        url = UserSession.getInstance().getBoxUrl();
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showToast("面板地址为空，请稍后再试");
        } else {
            // Picks the separator that keeps the query valid. For example, .../panel becomes
            // .../panel?version_name=V&tab=2, and .../panel?a=1 becomes
            // .../panel?a=1&version_name=V&tab=2.
            if (url.contains("?")) {
                url += "&";
            } else {
                url += "?";
            }
            url += String.format("version_name=%s&tab=%d", SdkManager.getInstance().getSdkVersion(), index);
            // The Referer is taken from the origin of the final url, after the query has been
            // appended.
            headers.put("Referer", CommonUtils.getUrlOrigin(url));
            webView.loadUrl(url);
            webView.setWebViewClient(new WebViewClient() {
                // The progress overlay shows when each page starts and hides when it finishes,
                // including navigations inside the panel.
                @Override
                public void onPageFinished(WebView view, String url) {
                    progressLayout.setVisibility(View.GONE);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    progressLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    handler.cancel();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // True tells the web view this url was handled here and must not load in the
                    // panel; only the last branch defers to the default handling.
                    boolean result = true;

                    LogUtils.log("json", "url = " + url);

                    // Payment-host urls load in the pay view instead of the panel. A loading
                    // dialog stays up until the pay view redirects or the timeout fires.
                    if (url.startsWith("https://wx.tenpay.com")) {
                        LoadingDialogHelper.show(getActivity());
                        payWebView.loadUrl(url, headers);
                        //处理30秒提示
                        if (reloadRunnable == null) {
                            reloadRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialogHelper.dismiss();

                                    payWebView.stopLoading();
                                    payWebView.loadUrl("javascript:var text = document.getElementById('111').innerText;window.melvilia.showToast(text);");
                                }
                            };
                        }
                        // Removing before posting restarts the 30 s countdown on each new payment
                        // url instead of queuing several. When it fires, it stops the pay view and
                        // runs a script that passes one element's text to the bridge's showToast.
                        handler.removeCallbacks(reloadRunnable);
                        handler.postDelayed(reloadRunnable, 30*1000);
                    } else if (url.contains("wap.gamesdk.example/index.php/game_order/iframe") || url.contains("wap.gamesdk.example/index.php/coin_order/iframe")) {
                        //处理订单iframe页面
                        LoadingDialogHelper.show(getActivity());
                        // Order iframe pages get the loading dialog but no timeout; the pay view's
                        // client dismisses the dialog on its next url override.
                        payWebView.loadUrl(url, headers);
                    } else if (url.startsWith("mqqwpa://im/chat") || url.startsWith("weixin://wap/pay")) { //处理启动qq和微信
                        // App schemes open through a view intent. If no app can handle the url,
                        // startActivity throws, and the catch shows an install prompt chosen by
                        // the scheme.
                        try {
                            Intent in = new Intent();
                            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            in.setAction(Intent.ACTION_VIEW);
                            in.setData(Uri.parse(url));
                            getActivity().startActivity(in);
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (url.startsWith("mqqwpa://im/chat")) {
                                ToastUtils.showToast("请先安装QQ！");
                            } else {
                                ToastUtils.showToast("请先安装微信！");
                            }
                        }
                    } else if (url.startsWith("alipays:") || url.startsWith("alipay:")) { //处理支付宝启动
                        try {
                            Intent in = new Intent();
                            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            in.setAction(Intent.ACTION_VIEW);
                            in.setData(Uri.parse(url));
                            getActivity().startActivity(in);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.showToast("请先安装支付宝！");
                        }
                    } else {
                        result = super.shouldOverrideUrlLoading(view, url);
                    }
                    return result;
                }
            });

            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                }
            });

            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeView.setVisibility(View.GONE);
                    payWebView.setVisibility(View.GONE);
                }
            });

            try {
                ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
                // A click that reaches the decor view's first child finishes the activity, so such
                // taps close the panel. If that child is missing, the exception is only logged.
                decorView.getChildAt(0).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initPayWebView() {
        // Gives the pay view the same settings, user agent and bridge as the panel view.
        configureWebView(payWebView);
        payWebView.setWebChromeClient(new WebChromeClient());
        payWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                boolean result = true;
                // This redirect ends the payment page's part of the flow. The loading dialog and
                // pending timeout are cleared, the pay view is blanked with an empty load, and the
                // url is handed to an app by intent.
                if (url.startsWith("weixin://wap/pay")) {
                    try {
                        LoadingDialogHelper.dismiss();
                        payWebView.loadUrl("");
                        if (reloadRunnable != null) {
                            handler.removeCallbacks(reloadRunnable);
                        }
                        Intent in = new Intent();
                        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        in.setAction(Intent.ACTION_VIEW);
                        in.setData(Uri.parse(url));
                        getActivity().startActivity(in);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.showToast("请先安装微信！");
                    }
                } else {
                    LoadingDialogHelper.dismiss();
                    // payInterceptorWithUrl returns true when the Alipay SDK takes the url over.
                    // Its result arrives through the callback and is posted to the handler, so the
                    // toast runs on the UI thread.
                    boolean bRet = new PayTask(getActivity()).payInterceptorWithUrl(url, true, new H5PayCallback() {
                        @Override
                        public void onPayResult(final H5PayResultModel result) {
                            // 支付结果返回
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (result != null) {
                                        // Each known result code maps to its own toast, with the
                                        // code in brackets for all but success. Unknown codes get
                                        // the generic failure toast, and a null result shows
                                        // nothing.
                                        if ("9000".equals(result.getResultCode())) {
                                            ToastUtils.showToast("支付成功");
                                        } else if ("8000".equals(result.getResultCode())) {
                                            // 等待处理中，不是明确的支付成功
                                            ToastUtils.showToast("(" + result.getResultCode() + ")正在处理中");
                                        } else if ("4000".equals(result.getResultCode())) {
                                            ToastUtils.showToast("(" + result.getResultCode() + ")订单支付失败");
                                        } else if ("5000".equals(result.getResultCode())) {
                                            ToastUtils.showToast("(" + result.getResultCode() + ")重复请求");
                                        } else if ("6001".equals(result.getResultCode())) {
                                            ToastUtils.showToast("(" + result.getResultCode() + ")支付取消");
                                        } else if ("6002".equals(result.getResultCode())) {
                                            ToastUtils.showToast("(" + result.getResultCode() + ")网络连接出错");
                                        } else {
                                            ToastUtils.showToast("(" + result.getResultCode() + ")支付失败");
                                        }
                                    }
                                }
                            });
                        }
                    });
                    // When intercepted, the pay view is blanked. Otherwise an app scheme is opened
                    // by intent, and any other url falls back to the default handling.
                    if (bRet) {
                        // 成功拦截到URL后返回true
                        payWebView.loadUrl("");
                    } else if (url.startsWith("alipays:") || url.startsWith("alipay:")) { //处理支付宝启动
                        try {
                            Intent in = new Intent();
                            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            in.setAction(Intent.ACTION_VIEW);
                            in.setData(Uri.parse(url));
                            getActivity().startActivity(in);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.showToast("请先安装支付宝！");
                        }
                    } else {
                        // H5 处理的URL
                        result = super.shouldOverrideUrlLoading(webView, url);
                    }
                }
                return result;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        });
    }

    /**
     * 调整布局
     */
    protected void adjustLayoutSize() {
        // In landscape the panel takes 4/7 of the screen width at full height, aligned left. In
        // portrait it takes 4/7 of the height at full width, aligned to the bottom. Integer
        // division truncates, so a 1920 px width gives 7680 / 7 = 1097 px. Any other orientation
        // value leaves the params unchanged.
        int orientation = getActivity().getResources().getConfiguration().orientation;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) parentLayout.getLayoutParams();
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {    // 横屏
            params.width = ScreenUtils.getScreenWidth() * 4 / 7;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) { // 竖屏
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ScreenUtils.getScreenHeight() * 4 / 7;
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        parentLayout.setLayoutParams(params);
    }

    @Override
    public void finish() {
        super.finish();
        // 取消界面进入退出动画
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId("dy_floating_pannel_dialog"));
        // initViews must come before initPayWebView and adjustLayoutSize, since both use views it
        // looks up.
        initViews();
        initPayWebView();
        adjustLayoutSize();
    }

    @Override
    protected void onDestroy() {
        // Drops the pending timeout and any queued bridge or pay-result posts, so none of them
        // runs after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * The web view calls JavascriptInterface methods on a background thread. The methods that
     * touch the UI therefore hop to the main thread through the handler or runOnUiThread.
     */
    class JsBridge {
        @JavascriptInterface
        public void switchAccount() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Logs the user out through the SDK and then closes the panel, both on the
                    // main thread.
                    SdkManager.getInstance().loginOut();
                    finish();
                }
            });
        }

        @JavascriptInterface
        public void payVerifyRealName(int pay) {
            LoadingDialogHelper.show(getActivity());
            PayApi api = new PayApi();
            // The loading dialog is dismissed first in every outcome. On success the panel page's
            // onPayVerifySuccess function is invoked; otherwise the server's code and message are
            // shown in IndulgeDialog.
            api.verifyRealName(pay, new ResponseCallback<String>() {
                @Override
                public void onSuccess(final String response) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialogHelper.dismiss();
                            if (JsonUtils.isSuccess(response)) {
                                webView.loadUrl("javascript:onPayVerifySuccess()");
                            } else {
                                String code = JsonUtils.getCode(response);
                                String msg = JsonUtils.getMessage(response);
                                IndulgeDialog.show(getActivity(), code, msg);
                            }
                        }
                    });
                }

                @Override
                public void onError(final Throwable err, boolean isOnCallBack) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialogHelper.dismiss();
                            ToastUtils.showToast(ErrorMessages.getErrorText(err));
                        }
                    });
                }
            });
        }

        @JavascriptInterface
        public String getVersionName(){
            // Returns to the page synchronously, without a thread hop.
            return SdkManager.getInstance().getSdkVersion();
        }

        @JavascriptInterface
        public void showToast(final String text) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToast(text);
                }
            });
        }
    }
}
