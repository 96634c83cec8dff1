/*
 * Shows a web page from a URL passed in the launching intent inside a WebView, with a title bar
 * and a close button. start() stores the URL under the "webUrl" extra, and onCreate reads it back
 * before initView runs. initView finds the views, applies the shared settings from
 * configureWebView, attaches the clients and then loads the URL. The loading helper is shown when
 * a page starts and dismissed when it finishes or fails, and each page title the WebView reports
 * is copied into the title text.
 */
package com.melvilia.gamesdk.c.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.gamesdk.core.base.BaseActivity;
import com.melvilia.gamesdk.core.util.LoadingDialogHelper;
import com.melvilia.gamesdk.core.util.ResourceHelper;

public final class WebViewActivity extends BaseActivity {

  private String webUrl;
  private WebView webView;
  private TextView titleTv;
  private ImageView closeIv;

  public static void start(Context context, String webUrl) {
    Intent intent = new Intent(context, WebViewActivity.class);
    intent.putExtra("webUrl", webUrl);
    // Needed because callers may pass a non-activity context, and starting an activity from such a
    // context without this flag throws on Android.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  /**
   * Public and static so any WebView can get the same settings, not just this activity's own.
   */
  public static void configureWebView(WebView webView) {
    WebSettings settings = webView.getSettings();
    // setMixedContentMode only exists from API 21 (Lollipop), so older devices skip it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }
    settings.setLoadWithOverviewMode(true);
    settings.setUseWideViewPort(true);
    settings.setJavaScriptEnabled(true);
    settings.setDomStorageEnabled(true);
    settings.setDisplayZoomControls(false);
    settings.setBuiltInZoomControls(false);
    // Fixing text zoom at 100 keeps page text at its designed size whatever the system font scale
    // is.
    settings.setTextZoom(100);
    // The cap is 10 × 1024 × 1024 = 10,485,760 bytes.
    settings.setAppCacheMaxSize(10 * 1024 * 1024);
    settings.setAppCacheEnabled(true);
    settings.setAllowFileAccess(true);
    settings.setSavePassword(false);
    settings.setLoadsImagesAutomatically(true);
  }

  private void initView() {
    titleTv = findViewByName("title_tv");
    webView = findViewByName("web_view");
    closeIv = findViewByName("close_iv");
    closeIv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });

    // Settings are applied before loadUrl at the end of initView, so the first load already has
    // JavaScript and DOM storage on.
    configureWebView(webView);

    webView.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onReceivedTitle(WebView webView, String title) {
        super.onReceivedTitle(webView, title);
        titleTv.setText(title);
      }
    });

    webView.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        LoadingDialogHelper.dismiss();
      }

      @Override
      public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        super.onPageStarted(webView, url, bitmap);
        // Paired with the dismiss calls in onPageFinished and onReceivedError, so the dialog is
        // closed whether the load succeeds or fails.
        LoadingDialogHelper.show(getActivity());
      }

      @Override
      public void onReceivedError(WebView webView, int errCode, String description, String failingUrl) {
        super.onReceivedError(webView, errCode, description, failingUrl);
        LoadingDialogHelper.dismiss();
      }

      @Override
      public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        // Refuse pages whose certificate could not be verified
        sslErrorHandler.cancel();
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // Returning false lets this WebView follow links itself instead of handing them to another
        // app.
        return false;
      }
    });

    webView.loadUrl(webUrl);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(ResourceHelper.getLayoutRes(this, "dy_webview_activity"));
    // The key must match the one written in start().
    webUrl = getIntent().getStringExtra("webUrl");
    initView();
  }
}
