/*
 * Shows a payment sheet for a DyPayInfo order, places the order through PayApi and reports the
 * outcome to SdkManager. The user picks Alipay or WeChat, or switches to a second page that pays
 * from special or platform coin balances. startPay checks the request and launches the activity.
 * onCreate builds the views, configures the WebView, reads the intent extra and fills the labels.
 * The pay button runs payNow, which may first run a real-name check and then calls submitPayOrder.
 * WeChat orders load a payment page in the embedded WebView, and onResume queries the order once
 * the user comes back. Every success path sets payCompleted, and onDestroy reports a cancellation
 * only while that flag is false.
 */
package com.melvilia.gamesdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.gamesdk.core.base.BaseActivity;
import com.melvilia.gamesdk.http.ErrorMessages;
import com.melvilia.gamesdk.http.ResponseCallback;
import com.melvilia.gamesdk.http.UrlUtils;
import com.melvilia.gamesdk.core.util.JsonUtils;
import com.melvilia.gamesdk.core.util.LoadingDialogHelper;
import com.melvilia.gamesdk.core.util.LogUtils;
import com.melvilia.gamesdk.core.util.MoneyFormatter;
import com.melvilia.gamesdk.core.util.ResourceHelper;
import com.melvilia.gamesdk.core.util.ToastUtils;
import com.melvilia.gamesdk.c.ui.WebViewActivity;
import com.melvilia.gamesdk.account.UserSession;
import com.melvilia.gamesdk.antiaddiction.IndulgeDialog;
import com.melvilia.gamesdk.sdk.SdkManager;
import com.melvilia.gamesdk.pay.alipay.AlipayLauncher;
import com.melvilia.gamesdk.pay.order.PayApi;
import com.melvilia.gamesdk.web.FloatingPanelActivity;
import com.melvilia.gamesdk.openapi.DyPayInfo;
import com.melvilia.gamesdk.openapi.OnPayCallback;
import com.melvilia.gamesdk.openapi.PAY_TYPE;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PayActivity extends BaseActivity {

    private DyPayInfo payInfo;
    private WebView webView;
    /**
     * Channel sent to placeOrder and to cancelPay; click handlers and showOtherPayPage overwrite
     * it.
     */
    private PAY_TYPE payType = PAY_TYPE.ALIPAY;
    /** 记录用户通过常规支付方式（支付宝/微信）时选中的支付渠道，用于切回时恢复 */
    private PAY_TYPE selectedPayType = PAY_TYPE.ALIPAY;
    /**
     * Header map with a Referer entry, built on the first WeChat order and reused for later loads.
     */
    private Map<String, String> webHeaders;
    /**
     * Set after a WeChat payment page is loaded; onResume consumes it once to query the order.
     */
    private boolean awaitingWeixinReturn;
    private View alipayPayLayout;
    private View wechatPayLayout;
    private View otherPayLayout;
    private View normalPayParent;
    private View otherPayParent;
    private TextView productText;
    private TextView payAmountText;
    private TextView payNowText;
    private ImageView closeIcon;
    private ImageView backIcon;
    private ImageView alipayCheck;
    private ImageView weixinCheck;
    private View professionalPayLayout;
    private View platformPayLayout;
    private ImageView professionalCheck;
    private ImageView platformCheck;
    private TextView professionalBalanceText;
    private TextView platformBalanceText;
    private TextView professionalRechargeText;
    /**
     * Filled from the getOptimalCoupon response and used only by refreshBalanceText; both stay 0.0
     * until a fetch succeeds.
     */
    private double platformCoins;
    private double specialCoins;
    /**
     * Set by each success path before finish, so onDestroy can tell a completed payment from an
     * abandoned one.
     */
    private boolean payCompleted;
    private Handler handler;

    /**
     * Wraps code and message with info.toJsonObject() under "data". Any exception, including one
     * from a null info, is caught and yields null.
     */
    private String buildResultJson(String code, String message, DyPayInfo info) {
        JSONObject json = null;

        try {
            json = new JSONObject();
            json.put("code", code);
            json.put("message", message);
            JSONObject data = info.toJsonObject();
            json.put("data", data);
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Checks run in order, and the first failure shows a toast and returns without launching: user
     * not logged in, payInfo null, then amount. An amount of exactly 0 is also rejected.
     */
    public static void startPay(Context context, DyPayInfo payInfo){
        if(!UserSession.getInstance().hasUserId()){
            ToastUtils.showToast("请先登录");
            return;
        }
        if(payInfo==null){
            ToastUtils.showToast("支付信息为空");
            return;
        }
        if (payInfo.getAmount() <= 0) {
            ToastUtils.showToast("支付金额不能小于零");
            return;
        }
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra("DY_PAY_INFO", payInfo);
        // NEW_TASK lets a non-Activity context, such as the application context, start the page.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // Only an Activity can override its transition, so the animation is suppressed only in
        // that case.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }

    @Override
    public void finish() {
        // Turns off the exit animation, matching the zero transition set in startPay.
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * 支付成功后统一收尾：标记完成、关闭 loading、回调、提示、关闭页面。
     */
    private void finishPaySuccess(PAY_TYPE payType, String result) {
        // Set first, so that onDestroy, triggered by the finish below, does not also report a
        // cancellation.
        payCompleted = true;
        LoadingDialogHelper.dismiss();
        SdkManager.getInstance().dispatchPayResult(payType, result);
        ToastUtils.showToast(JsonUtils.getMessage(result));
        finish();
    }

    /**
     * 提交支付订单走向。
     * 由"支付"按钮触发时 showLoading=true，已显示过 loading 则延续复用。
     */
    private void submitPayOrder(boolean showLoading) {
        // showLoading is false when payNow's real-name check has already opened the loading
        // dialog, so that dialog stays up without being reopened.
        if (payInfo == null) {
            ToastUtils.showToast("支付信息为空，请关闭重试");
            return;
        }
        if (showLoading) {
            LoadingDialogHelper.showWithMessage(this, "正在请求云帆安全支付...");
        }
        PayApi payApi = new PayApi();
        payApi.placeOrder(payType, payInfo, null, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // A rejected order dismisses the loading dialog and keeps the page open, so the
                // user can retry or change channel.
                if (!JsonUtils.isSuccess(response)) {
                    LoadingDialogHelper.dismiss();
                    ToastUtils.showToast(JsonUtils.getErrorText(response));
                    return;
                }
                JSONObject jsonObj = JsonUtils.parseData(response);
                String payString = jsonObj.optString("payString");
                // The server order number is stored in payInfo so onResume can query it after a
                // WeChat round trip.
                payInfo.setOrderId(jsonObj.optString("orderNum"));
                int payStatus = jsonObj.optInt("payStatus");
                if (payType == PAY_TYPE.WEIXIN) {
                    // A payStatus of 1 is treated as already paid and finishes at once, without
                    // opening any channel.
                    if (payStatus == 1) {
                        finishPaySuccess(payType, response);
                    } else {
                        // Both branches load the same payString with the Referer header; only the
                        // first call creates the map.
                        if (webHeaders == null) {
                            webHeaders = new HashMap<>();
                            webHeaders.put("Referer", UrlUtils.baseUrl);
                            webView.loadUrl(payString, webHeaders);
                        } else {
                            webView.loadUrl(payString, webHeaders);
                        }
                        // The user now leaves for WeChat, and this flag makes the next onResume
                        // check the order status.
                        awaitingWeixinReturn = true;
                    }
                } else if (payType == PAY_TYPE.ALIPAY) {
                    if (payStatus == 1) {
                        finishPaySuccess(payType, response);
                    } else {
                        // The loading dialog is closed before control passes to the Alipay flow.
                        LoadingDialogHelper.dismiss();
                        AlipayLauncher.getInstance().pay(PayActivity.this, payInfo, payString, new OnPayCallback() {
                            @Override
                            public void onPayCallback(PAY_TYPE type, String result) {
                                String code = JsonUtils.getCode(result);
                                // Only code "0" counts as paid. Any other result leaves the page
                                // open and payCompleted false, so closing it later reports a
                                // cancellation.
                                if ("0".equals(code)) {
                                    payCompleted = true;
                                    SdkManager.getInstance().dispatchPayResult(type, result);
                                    finish();
                                }
                            }
                        });
                    }
                } else if (payType == PAY_TYPE.SPECIAL || payType == PAY_TYPE.PLATFORM) {
                    // Coin payments finish on any successful response and never read payStatus.
                    finishPaySuccess(payType, response);
                }
            }

            @Override
            public void onError(Throwable e, boolean isOnCallback) {
                // Transport failures only show a toast; no result or cancellation is dispatched
                // here.
                LoadingDialogHelper.dismiss();
                ToastUtils.showToast(ErrorMessages.getErrorText(e));
            }
        });
    }

    /**
     * Finds each view by its resource name and wires every click handler. It must run before
     * setupWebView, which needs webView.
     */
    private void initViews() {
        alipayPayLayout = findViewByName("alipay_pay_layout");
        wechatPayLayout = findViewByName("wechat_pay_layout");
        otherPayLayout = findViewByName("other_pay_layout");
        payNowText = findViewByName("pay_now_tv");
        webView = findViewByName("web_view");
        productText = findViewByName("product_tv");
        payAmountText = findViewByName("pay_amount_tv");
        closeIcon = findViewByName("close_iv");
        backIcon = findViewByName("back_iv");
        normalPayParent = findViewByName("normal_pay_parent_layout");
        otherPayParent = findViewByName("other_pay_parent_layout");
        professionalPayLayout = findViewByName("professional_pay_layout");
        platformPayLayout = findViewByName("platform_pay_layout");
        alipayCheck = findViewByName("alipay_right_iv");
        weixinCheck = findViewByName("weixin_right_iv");
        professionalCheck = findViewByName("professional_right_iv");
        platformCheck = findViewByName("platform_right_iv");
        platformBalanceText = findViewByName("platform_balance_tv");
        professionalBalanceText = findViewByName("professional_balance_tv");
        professionalRechargeText = findViewByName("professional_recharge_tv");
        // Underlines the recharge text so it reads as a link.
        professionalRechargeText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        professionalRechargeText.getPaint().setAntiAlias(true);
        // The back arrow stays hidden until the coin page is shown.
        backIcon.setVisibility(View.GONE);
        alipayPayLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                payType = PAY_TYPE.ALIPAY;
                // The normal choice is remembered so that leaving the coin page restores it.
                selectedPayType = payType;
                alipayPayLayout.setBackgroundResource(ResourceHelper.getDrawableRes(getHostContext(), "dy_blue_2_border"));
                wechatPayLayout.setBackgroundResource(ResourceHelper.getDrawableRes(getHostContext(), "dy_grey_2_border"));
                alipayCheck.setVisibility(View.VISIBLE);
                weixinCheck.setVisibility(View.GONE);
            }
        });
        wechatPayLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                payType = PAY_TYPE.WEIXIN;
                selectedPayType = payType;
                alipayPayLayout.setBackgroundResource(ResourceHelper.getDrawableRes(getHostContext(), "dy_grey_2_border"));
                wechatPayLayout.setBackgroundResource(ResourceHelper.getDrawableRes(getHostContext(), "dy_blue_2_border"));
                alipayCheck.setVisibility(View.GONE);
                weixinCheck.setVisibility(View.VISIBLE);
            }
        });
        otherPayLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The coin page opens on every outcome. On failure the balances keep their
                // previous values, which start at 0.0, and the pay label is refreshed only on
                // success.
                LoadingDialogHelper.showWithMessage(getHostContext(), "正在加载");
                PayApi payApi = new PayApi();
                payApi.getOptimalCoupon(payInfo.getAmount(), new ResponseCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        LoadingDialogHelper.dismiss();
                        if (JsonUtils.isSuccess(response)) {
                            JSONObject jsonObj = JsonUtils.parseData(response);
                            platformCoins = jsonObj.optDouble("platform_coins");
                            specialCoins = jsonObj.optDouble("special_coins");
                            refreshBalanceText();
                            showOtherPayPage();
                            payNowText.setText("支付" + MoneyFormatter.formatMoney(payInfo.getAmount()) + "元");
                        } else {
                            showOtherPayPage();
                            ToastUtils.showToast(JsonUtils.getErrorText(response));
                        }
                    }

                    @Override
                    public void onError(Throwable e, boolean isOnCallback) {
                        LoadingDialogHelper.dismiss();
                        ToastUtils.showToast(ErrorMessages.getErrorText(e));
                        showOtherPayPage();
                    }
                });
            }
        });

        professionalPayLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The coin choices change payType but not selectedPayType, so back restores the
                // last Alipay or WeChat choice.
                payType = PAY_TYPE.SPECIAL;
                professionalPayLayout.setBackgroundResource(ResourceHelper.getDrawableRes(getHostContext(), "dy_blue_2_border"));
                platformPayLayout.setBackgroundResource(ResourceHelper.getDrawableRes(getHostContext(), "dy_grey_2_border"));
                professionalCheck.setVisibility(View.VISIBLE);
                platformCheck.setVisibility(View.GONE);
            }
        });

        platformPayLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                payType = PAY_TYPE.PLATFORM;
                professionalPayLayout.setBackgroundResource(ResourceHelper.getDrawableRes(getHostContext(), "dy_grey_2_border"));
                platformPayLayout.setBackgroundResource(ResourceHelper.getDrawableRes(getHostContext(), "dy_blue_2_border"));
                professionalCheck.setVisibility(View.GONE);
                platformCheck.setVisibility(View.VISIBLE);
            }
        });
        professionalRechargeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the floating panel with argument 3 and closes this page. payCompleted is
                // still false, so onDestroy reports a cancellation.
                FloatingPanelActivity.start(getHostContext(), 3);
                finish();
            }
        });
        backIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Back works as page navigation while the coin page is visible; otherwise it
                // closes the activity.
                if (otherPayParent.getVisibility() == View.VISIBLE) {
                    otherPayParent.setVisibility(View.GONE);
                    normalPayParent.setVisibility(View.VISIBLE);
                    payNowText.setBackgroundResource(getDrawableRes("dy_sdk_blue_c_22_bg"));
                    payNowText.setText("支付" + MoneyFormatter.formatMoney(payInfo.getAmount()) + "元");
                    // Returns payType from SPECIAL or PLATFORM to the channel chosen before the
                    // coin page was opened.
                    payType = selectedPayType;
                } else {
                    finish();
                }
            }
        });
        closeIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        payNowText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                payNow();
            }
        });
    }

    /**
     * Confirms a WeChat payment after the user comes back from the app. On success it builds a new
     * result from the response code and message plus payInfo, instead of passing the raw response
     * on. On a business failure or an error it only shows a toast and leaves the page open.
     */
    private void queryOrderStatus(PAY_TYPE type, String orderId) {
        if (handler == null) {
            handler = new Handler();
        }
        LoadingDialogHelper.showWithMessage(getHostContext(), "订单查询中...");
        PayApi payApi = new PayApi();
        payApi.queryPayState(orderId, new ResponseCallback<String>() {

            @Override
            public void onSuccess(String response) {
                LogUtils.log("PayActivity", "result = " + response);
                LoadingDialogHelper.dismiss();
                if (JsonUtils.isSuccess(response)) {
                    String json = buildResultJson(JsonUtils.getCode(response), JsonUtils.getMessage(response), payInfo);
                    payCompleted = true;
                    SdkManager.getInstance().dispatchPayResult(type, json);
                    ToastUtils.showToast(JsonUtils.getMessage(response));
                    finish();
                } else {
                    ToastUtils.showToast(JsonUtils.getErrorText(response));
                }
            }

            @Override
            public void onError(Throwable e, boolean isOnCallback) {
                LogUtils.log("PayActivity", "result = " + ErrorMessages.getErrorText(e));
                LoadingDialogHelper.dismiss();
                ToastUtils.showToast(ErrorMessages.getErrorText(e));
            }
        });

    }


    /**
     * Each visit resets the selection to the special-coin option, whatever was chosen before.
     */
    private void showOtherPayPage() {
        backIcon.setVisibility(View.VISIBLE);
        normalPayParent.setVisibility(View.GONE);
        otherPayParent.setVisibility(View.VISIBLE);
        professionalPayLayout.setBackgroundResource(ResourceHelper.getDrawableRes(getHostContext(), "dy_blue_2_border"));
        platformPayLayout.setBackgroundResource(ResourceHelper.getDrawableRes(getHostContext(), "dy_grey_2_border"));
        professionalCheck.setVisibility(View.VISIBLE);
        platformCheck.setVisibility(View.GONE);
        payType = PAY_TYPE.SPECIAL;
    }

    private void refreshBalanceText() {
        // The coins are added as raw doubles, so 12.5 shows as "12.5" and 0 shows as "0.0",
        // without the MoneyFormatter used for amounts.
        professionalBalanceText.setText(Html.fromHtml("专用币(余额<font color='#FF6600'>" + specialCoins + "</font>元)"));
        platformBalanceText.setText(Html.fromHtml("平台币(余额<font color='#FF6600'>" + platformCoins + "</font>元)"));
    }

    private void readPayInfoFromIntent() {
        if (getIntent() != null && getIntent().hasExtra("DY_PAY_INFO")) {
            // Leaves payInfo unchanged, null on first creation, when the extra is missing.
            payInfo = (DyPayInfo) getIntent().getSerializableExtra("DY_PAY_INFO");
        }
    }

    private void showPayInfo() {
        // Falls back to a "recharge X yuan" label when the product description is empty. For
        // example, an amount of 6 is shown with the same formatter as the price.
        if (!TextUtils.isEmpty(payInfo.getProductInro())) {
            productText.setText(payInfo.getProductInro());
        } else {
            productText.setText("充值" + MoneyFormatter.formatMoney(payInfo.getAmount()) + "元");
        }
        payAmountText.setText(MoneyFormatter.formatMoney(payInfo.getAmount()) + "元");
        payNowText.setText("支付" + MoneyFormatter.formatMoney(payInfo.getAmount()) + "元");
    }

    private void setupWebView() {
        // Applies the shared WebView configuration first; the clients set below then replace any
        // clients it installed.
        WebViewActivity.configureWebView(webView);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels the load instead of continuing.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                boolean handled = true;
                Log.i("json", "weixin Url = " + url);
                if (!TextUtils.isEmpty(url)) {
                    if (url.startsWith("weixin://wap/pay?")) {
                        try {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setData(Uri.parse(url));
                                    startActivity(intent);
                                }
                            });
                            view.loadUrl("");
                            return handled;
                        } catch (Exception e) {
                            e.printStackTrace();
                            LoadingDialogHelper.dismiss();
                            ToastUtils.showToast("请先安装微信！");
                            return handled;
                        }
                    }

                    handled = false;
                }

                return handled;
            }
        });
    }

    /**
     * The real-name check runs only when the user is not an adult and anti-addiction is on. A
     * passing check continues with submitPayOrder(false) and keeps the same loading dialog. A
     * failing check closes the dialog and shows IndulgeDialog with the server's code and message.
     */
    private void payNow() {
        UserSession session = UserSession.getInstance();
        if (!session.isAdult() && SdkManager.getInstance().isAntiAddictionEnabled()) {
            LoadingDialogHelper.showWithMessage(getHostContext(), "正在加载云帆安全支付");
            PayApi payApi = new PayApi();
            payApi.verifyRealName(payInfo.getAmount(), new ResponseCallback<String>() {
                public void onSuccess(String response) {
                    if (JsonUtils.isSuccess(response)) {
                        submitPayOrder(false);
                    } else {
                        LoadingDialogHelper.dismiss();
                        final String responseCode = JsonUtils.getCode(response);
                        String message = JsonUtils.getMessage(response);
                        IndulgeDialog.show(getHostContext(), responseCode, message);
                    }
                }

                @Override
                public void onError(Throwable e, boolean isOnCallback) {
                    LoadingDialogHelper.dismiss();
                    ToastUtils.showToast(ErrorMessages.getErrorText(e));
                }
            });
        } else {
            submitPayOrder(true);
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: views first, then WebView setup, then payInfo from the intent, then the
        // labels that read payInfo.
        setContentView(ResourceHelper.getLayoutRes(getHostContext(), "dy_pay_activity"));
        initViews();
        setupWebView();
        readPayInfoFromIntent();
        showPayInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A cancellation is reported for whichever channel payType holds when the page is
        // destroyed.
        if (!payCompleted) {
            SdkManager.getInstance().cancelPay(payType);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets the flag on every resume, including the first one after onCreate.
        payCompleted = false;
        // The order-id check skips the query when no order number was stored. The flag is cleared
        // first, so one return from WeChat triggers one query.
        if (awaitingWeixinReturn && !TextUtils.isEmpty(payInfo.getOrderId())) {
            awaitingWeixinReturn = false;
            queryOrderStatus(payType, payInfo.getOrderId());
        }
    }
}
