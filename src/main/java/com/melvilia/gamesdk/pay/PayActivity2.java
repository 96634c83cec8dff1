/*
 * Shows a checkout screen for one DyPayInfo order, lets the user choose a pay method and coupons,
 * places the order and reports the outcome through SdkManager. onCreate binds views, sets up the
 * WebView and fills labels from the payment info in the intent. It then asks the server for coin
 * balances and the best coupon set, which fill couponIds and the discounted payAmount. Pressing
 * pay runs a real-name check for minors when anti-addiction is on, then startPay branches by
 * payType: coin payments and already-paid orders finish at once, Alipay hands off to
 * AlipayLauncher, and WeChat loads the returned page and queries the order state on the next
 * resume. The paid flag decides whether onDestroy reports a cancellation.
 */
package com.melvilia.gamesdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.gamesdk.antiaddiction.IndulgeDialog;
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
import com.melvilia.gamesdk.openapi.DyPayInfo;
import com.melvilia.gamesdk.openapi.OnPayCallback;
import com.melvilia.gamesdk.openapi.PAY_TYPE;
import com.melvilia.gamesdk.pay.alipay.AlipayLauncher;
import com.melvilia.gamesdk.pay.order.PayApi;
import com.melvilia.gamesdk.pay.coupon.CouponDialog;
import com.melvilia.gamesdk.pay.coupon.OnCouponSelectedListener;
import com.melvilia.gamesdk.sdk.SdkManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 支付页面
 */
public class PayActivity2 extends BaseActivity {
  /**
   * Current pay method, Alipay until the user picks another in PayTypeDialog; read by startPay,
   * the result dispatch and onDestroy.
   */
  private PAY_TYPE payType = PAY_TYPE.ALIPAY;
  private DyPayInfo payInfo;
  private View payWayLayout;
  private TextView productTv;
  private TextView payAmountTv;
  private ImageView payIconIv;
  private TextView payWayTv;
  private ImageView closeIv;
  private TextView payNowTv;
  private WebView webView;
  /**
   * Created on the first WeChat order and reused afterwards; carries the Referer header sent with
   * each load of payString.
   */
  private Map<String, String> extraHeaders;
  /**
   * Set after a WeChat page is loaded so that the next onResume queries the order state once;
   * cleared there before the query.
   */
  private boolean waitingResume;
  private Handler handler;
  /**
   * True once a result has been dispatched; if still false at onDestroy a cancellation is reported
   * instead.
   */
  private boolean paid;
  private View couponParentLayout;
  private TextView couponCountTv;
  private TextView discountTv;
  /**
   * Coupon ids sent with placeOrder; filled from the server by loadBalance and replaced by the
   * coupon dialog's selection.
   */
  private List<String> couponIds = new ArrayList<>();
  /**
   * Amount after the coupon discount, floored at 0; drives the pay button label and the real-name
   * check.
   */
  private double payAmount;
  /**
   * Coin balances from loadBalance, passed to PayTypeDialog so it can show them and flag a
   * shortfall.
   */
  private double platformCoins;
  private double specialCoins;

  /**
   * 启动支付页面
   */
  public static void start(Context context, DyPayInfo payInfo) {
    // Each check shows a toast and returns without opening the screen; an amount of exactly zero
    // is rejected as well.
    if (!UserSession.getInstance().hasUserId()) {
      ToastUtils.showToast("请先登录");
      return;
    }
    if (payInfo == null) {
      ToastUtils.showToast("支付信息为空");
      return;
    }
    if (payInfo.getAmount() <= 0) {
      ToastUtils.showToast("支付金额不能小于零");
      return;
    }
    Intent intent = new Intent(context, PayActivity2.class);
    intent.putExtra("DY_PAY_INFO", payInfo);
    // NEW_TASK lets the caller pass a context that is not an Activity.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
    // Only an Activity can replace the opening animation; other contexts keep the default
    // transition.
    if (context instanceof Activity) {
      ((Activity) context).overridePendingTransition(0, 0);
    }
  }

  /**
   * 完成支付
   */
  private void finishPayment(PAY_TYPE payType, String result) {
    // Marking paid before finish keeps onDestroy from also reporting a cancellation.
    paid = true;
    LoadingDialogHelper.dismiss();
    SdkManager.getInstance().dispatchPayResult(payType, result);
    ToastUtils.showToast(JsonUtils.getMessage(result));
    finish();
  }

  /**
   * 启动支付
   */
  private void startPay(boolean showLoading) {
    if (payInfo == null) {
      ToastUtils.showToast("支付信息为空，请关闭重试");
      return;
    }
    if (showLoading) {
      LoadingDialogHelper.showWithMessage(this, "正在请求多游安全支付...");
    }
    // The server creates the order; the response data carries payString, orderNum and payStatus,
    // and orderNum is stored on payInfo for the later state query.
    new PayApi().placeOrder(payType, payInfo, couponIds, new ResponseCallback<String>() {
      @Override
      public void onSuccess(String result) {
        if (JsonUtils.isSuccess(result)) {
          JSONObject data = JsonUtils.parseData(result);
          String payString = data.optString("payString");
          payInfo.setOrderId(data.optString("orderNum"));
          int payStatus = data.optInt("payStatus");
          // For both WeChat and Alipay, payStatus 1 means the server already reports the order as
          // paid, so no external payment step runs.
          if (payType == PAY_TYPE.WEIXIN) {
            //微信支付
            if (payStatus == 1) {
              //支付成功
              finishPayment(payType, result);
            } else {
              // The Referer header is built once with the base URL; later orders reuse the same
              // map.
              if (extraHeaders == null) {
                extraHeaders = new HashMap<>();
                extraHeaders.put("Referer", UrlUtils.baseUrl);
                webView.loadUrl(payString, extraHeaders);
              } else {
                webView.loadUrl(payString, extraHeaders);
              }
              // After leaving for the WeChat app the user returns to this activity, and onResume
              // then checks the order.
              waitingResume = true;
            }
          } else if (payType == PAY_TYPE.ALIPAY) {
            //支付宝支付
            if (payStatus == 1) {
              //支付成功
              finishPayment(payType, result);
            } else {
              // The loading dialog is closed before Alipay takes over the screen.
              LoadingDialogHelper.dismiss();
              AlipayLauncher.getInstance().pay(PayActivity2.this, payInfo, payString, new OnPayCallback() {
                @Override
                public void onPayCallback(PAY_TYPE payType, String callbackResult) {
                  // Only code "0" dispatches and closes; any other code leaves the page open with
                  // paid false, so closing it later reports a cancellation.
                  if ("0".equals(JsonUtils.getCode(callbackResult))) {
                    paid = true;
                    SdkManager.getInstance().dispatchPayResult(payType, callbackResult);
                    finish();
                  }
                }
              });
            }
          } else if (payType == PAY_TYPE.SPECIAL) {
            //专用币支付成功
            finishPayment(payType, result);
          } else if (payType == PAY_TYPE.PLATFORM) {
            //平台币支付成功
            finishPayment(payType, result);
          }
        } else {
          // A server rejection only shows its error text; the page stays open for another try.
          LoadingDialogHelper.dismiss();
          ToastUtils.showToast(JsonUtils.getErrorText(result));
        }
      }

      @Override
      public void onError(Throwable error, boolean onCallback) {
        // Network or parsing failures behave like a rejection: dismiss the loading dialog, toast,
        // stay open.
        LoadingDialogHelper.dismiss();
        ToastUtils.showToast(ErrorMessages.getErrorText(error));
      }
    });
  }

  /**
   * 绑定控件
   */
  private void bindViews() {
    payWayLayout = findViewByName("pay_way_layout");
    productTv = findViewByName("product_tv");
    payAmountTv = findViewByName("pay_amount_tv");
    closeIv = findViewByName("close_iv");
    payNowTv = findViewByName("pay_now_tv");
    webView = findViewByName("web_view");
    payIconIv = findViewByName("pay_icon_iv");
    payWayTv = findViewByName("pay_way_tv");
    discountTv = findViewByName("discount_tv");
    couponCountTv = findViewByName("coupon_count_tv");
    couponParentLayout = findViewByName("coupon_parent_layout");
  }

  /**
   * 查询订单状态
   */
  private void queryOrder(final PAY_TYPE payType, String orderId) {
    if (handler == null) {
      handler = new Handler();
    }
    LoadingDialogHelper.showWithMessage(getActivity(), "订单查询中...");
    // On success the result passed to SdkManager is rebuilt from the query's code and message plus
    // payInfo's JSON, not the raw response.
    new PayApi().queryPayState(orderId, new ResponseCallback<String>() {
      @Override
      public void onSuccess(String result) {
        LogUtils.log("PayActivity", "result = " + result);
        LoadingDialogHelper.dismiss();
        if (JsonUtils.isSuccess(result)) {
          String message = buildResultJson(JsonUtils.getCode(result), JsonUtils.getMessage(result), payInfo);
          paid = true;
          SdkManager.getInstance().dispatchPayResult(payType, message);
          ToastUtils.showToast(JsonUtils.getMessage(result));
          finish();
        } else {
          // Failure keeps the page open; waitingResume was already cleared, so later resumes do
          // not query again.
          ToastUtils.showToast(JsonUtils.getErrorText(result));
        }
      }

      @Override
      public void onError(Throwable error, boolean onCallback) {
        LogUtils.log("PayActivity", "result = " + ErrorMessages.getErrorText(error));
        LoadingDialogHelper.dismiss();
        ToastUtils.showToast(ErrorMessages.getErrorText(error));
      }
    });
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(ResourceHelper.getLayoutRes(getActivity(), "dy_pay_b_activity"));
    // Order matters: the view fields must be bound before the other steps use them, and initData
    // must set payInfo before loadBalance reads its amount.
    bindViews();
    setupWebView();
    initData();
    bindListeners();
    loadBalance();
  }

  /**
   * Builds {"code","message","data"} from the query result and payInfo; returns null if building
   * the JSON throws.
   */
  private String buildResultJson(String code, String message, DyPayInfo payInfo) {
    String callbackResult = null;
    try {
      JSONObject resultJson = new JSONObject();
      resultJson.put("code", code);
      resultJson.put("message", message);
      resultJson.put("data", payInfo.toJsonObject());
      callbackResult = resultJson.toString();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return callbackResult;
  }

  /**
   * 初始化数据
   */
  private void initData() {
    // The Serializable extra is the one put by start under the same key.
    if (getIntent() != null && getIntent().hasExtra("DY_PAY_INFO")) {
      payInfo = (DyPayInfo) getIntent().getSerializableExtra("DY_PAY_INFO");
    }
    // Uses the caller's product text when present; otherwise the label is built from the amount.
    if (!TextUtils.isEmpty(payInfo.getProductInro())) {
      //用游戏开发者传过来的数据
      productTv.setText(payInfo.getProductInro());
    } else {
      productTv.setText("充值" + MoneyFormatter.formatMoney(payInfo.getAmount()) + "元");
    }
    payAmountTv.setText(MoneyFormatter.formatMoney(payInfo.getAmount()) + "元");
    payNowTv.setText("支付" + MoneyFormatter.formatMoney(payInfo.getAmount()) + "元");
    // Starts at the full amount until loadBalance or the coupon dialog applies a discount.
    payAmount = payInfo.getAmount();
  }

  /**
   * 绑定事件
   */
  private void bindListeners() {
    payWayLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        //支付方式选择弹框
        PayTypeDialog payTypeDialog = PayTypeDialog.show(getActivity(), payType, platformCoins, specialCoins, payInfo);
        payTypeDialog.setListener(new PayTypeDialog.OnPayTypeSelectedListener() {
          @Override
          public void onPayTypeSelected(PAY_TYPE payType) {
            PayActivity2.this.payType = payType;
            updatePayWayView();
          }
        });
      }
    });
    closeIv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        //关闭支付界面
        finish();
      }
    });
    payNowTv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        //立即支付
        checkBalanceAndPay();
      }
    });
    couponParentLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        //优惠券
        CouponDialog.show(getActivity(), payInfo, couponIds, new OnCouponSelectedListener() {
          @Override
          public void onSelected(List<String> couponIds, double discount) {
            PayActivity2.this.couponIds = couponIds;
            couponCountTv.setText(couponIds.size() + "张可用");
            discountTv.setText(String.format("-%.2f元", discount));
            // The discount is scaled by 100 before subtraction: amount 1000 with discount 2.5
            // gives 750; a discount of 10 or more on that amount floors payAmount at 0.
            payAmount = payInfo.getAmount() - (100.0 * discount);
            if (payAmount <= 0) {
              payAmount = 0;
            }
            // The cast drops any fraction, so 750.6 is shown as 750.
            payNowTv.setText("支付" + MoneyFormatter.formatMoney((long) payAmount) + "元");
            // Yellow bordered button when at least one coupon is applied, blue otherwise.
            if (PayActivity2.this.couponIds.size() > 0) {
              payNowTv.setBackgroundResource(ResourceHelper.getDrawableRes(getActivity(), "dy_sdk_yellow_c_22_border"));
            } else {
              payNowTv.setBackgroundResource(ResourceHelper.getDrawableRes(getActivity(), "dy_sdk_blue_c_22_bg"));
            }
          }
        });
      }
    });
  }

  /**
   * 更新支付方式视图
   */
  private void updatePayWayView() {
    if (payType == PAY_TYPE.ALIPAY) {
      payIconIv.setImageResource(getDrawableRes("dy_sdk_pay_alipay_icon"));
      payWayTv.setText("支付宝");
    } else if (payType == PAY_TYPE.WEIXIN) {
      payIconIv.setImageResource(getDrawableRes("dy_sdk_pay_wechat_icon"));
      payWayTv.setText("微信");
    } else if (payType == PAY_TYPE.PLATFORM) {
      payIconIv.setImageResource(getDrawableRes("dy_sdk_pay_platform_icon"));
      payWayTv.setText("平台币");
    } else if (payType == PAY_TYPE.SPECIAL) {
      payIconIv.setImageResource(getDrawableRes("dy_sdk_pay_professional_icon"));
      payWayTv.setText("专业币");
    }
  }

  /**
   * 配置WebView
   */
  private void setupWebView() {
    WebViewActivity.configureWebView(webView);
    webView.setWebChromeClient(new WebChromeClient());
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Any certificate error cancels the page load rather than continuing.
        handler.cancel();
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, final String url) {
        Log.i("json", "weixin Url = " + url);
        // An empty URL is consumed so the WebView does not try to load it.
        if (TextUtils.isEmpty(url)) {
          return true;
        }
        // The WeChat pay scheme is handed to the system with ACTION_VIEW so the installed app
        // opens it; the WebView is pointed at an empty URL and returning true keeps it from
        // loading the scheme itself.
        if (url.startsWith("weixin://wap/pay?")) {
          try {
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse(url));
                startActivity(intent);
              }
            });
            view.loadUrl("");
            return true;
          } catch (Exception e) {
            e.printStackTrace();
            LoadingDialogHelper.dismiss();
            ToastUtils.showToast("请先安装微信！");
            return true;
          }
        }
        // Every other URL loads normally inside the WebView.
        return false;
      }
    });
  }

  /**
   * 发起支付，防沉迷开启且非成年时先校验
   */
  private void checkBalanceAndPay() {
    // The real-name check runs only when the user is not adult and anti-addiction is enabled;
    // otherwise startPay shows its own loading dialog.
    if (!UserSession.getInstance().isAdult() && SdkManager.getInstance().isAntiAddictionEnabled()) {
      //未成年
      LoadingDialogHelper.showWithMessage(getActivity(), "正在加载多游安全支付");
      // The amount is truncated to a long; on success startPay(false) reuses the loading dialog
      // already showing.
      new PayApi().verifyRealName((long) payAmount, new ResponseCallback<String>() {
        @Override
        public void onSuccess(String result) {
          if (JsonUtils.isSuccess(result)) {
            startPay(false);
          } else {
            LoadingDialogHelper.dismiss();
            String code = JsonUtils.getCode(result);
            String message = JsonUtils.getMessage(result);
            // A rejection is shown in IndulgeDialog and no order is placed.
            IndulgeDialog.show(getActivity(), code, message);
          }
        }

        @Override
        public void onError(Throwable error, boolean onCallback) {
          LoadingDialogHelper.dismiss();
          ToastUtils.showToast(ErrorMessages.getErrorText(error));
        }
      });
    } else {
      startPay(true);
    }
  }

  /**
   * 加载余额
   */
  private void loadBalance() {
    // The response data carries platform_coins, special_coins, discount and coupon_ids; a
    // non-success response changes nothing, so the full amount and empty coupon list stay.
    new PayApi().getOptimalCoupon(payInfo.getAmount(), new ResponseCallback<String>() {
      @Override
      public void onSuccess(String result) {
        if (JsonUtils.isSuccess(result)) {
          JSONObject jsonObject = JsonUtils.parseData(result);
          platformCoins = jsonObject.optDouble("platform_coins");
          specialCoins = jsonObject.optDouble("special_coins");
          double discount = jsonObject.optDouble("discount");
          discountTv.setText(String.format("-%.2f元", discount));
          JSONArray providerIds = jsonObject.optJSONArray("coupon_ids");
          // Cleared first so the server's list replaces any earlier ids.
          couponIds.clear();
          for (int i = 0; i < providerIds.length(); i++) {
            String value = providerIds.optString(i);
            couponIds.add(value);
          }
          // Same scaling as the coupon dialog: discount times 100 is taken from the amount,
          // floored at 0.
          payAmount = payInfo.getAmount() - (discount * 100.0);
          if (payAmount <= 0) {
            payAmount = 0;
          }
          if (couponIds.size() > 0) {
            // With coupons applied the label shows the best-offer text instead of a count.
            couponCountTv.setText("最大优惠");
          } else {
            couponCountTv.setText("0张可用");
          }
          payNowTv.setText("支付" + MoneyFormatter.formatMoney((long) payAmount) + "元");
          if (PayActivity2.this.couponIds.size() > 0) {
            payNowTv.setBackgroundResource(ResourceHelper.getDrawableRes(getActivity(), "dy_sdk_yellow_c_22_border"));
          } else {
            payNowTv.setBackgroundResource(ResourceHelper.getDrawableRes(getActivity(), "dy_sdk_blue_c_22_bg"));
          }
        }
      }

      @Override
      public void onError(Throwable error, boolean onCallback) {
        ToastUtils.showToast(ErrorMessages.getErrorText(error));
      }
    });
  }

  @Override
  public void finish() {
    super.finish();
    // Every finish path closes without an animation, matching the way start opens it.
    overridePendingTransition(0, 0);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Any exit without a dispatched result, including the close button, reports a cancellation for
    // the current pay type.
    if (!paid) {
      SdkManager.getInstance().cancelPay(payType);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Each resume clears paid, so a later destroy reports a cancellation unless a success path
    // runs again afterwards.
    paid = false;
    // Queries only when a WeChat payment is pending and placeOrder has stored an order id.
    if (waitingResume && !TextUtils.isEmpty(payInfo.getOrderId())) {
      waitingResume = false;
      queryOrder(payType, payInfo.getOrderId());
    }
  }
}
