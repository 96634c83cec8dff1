/*
 * Shows the four pay methods with coin balances, highlights the current one and reports the pick
 * through OnPayTypeSelectedListener. onCreate inflates the layout, binds views and clicks,
 * highlights the type passed in and fills the balance text. Tapping a method stores it, moves the
 * highlight, then dismissAndCallback closes the dialog after a short delay and calls the listener.
 * The recharge links open FloatingPanelActivity and close the dialog without calling the listener.
 */
package com.melvilia.gamesdk.pay;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.gamesdk.core.base.BaseDialog;
import com.melvilia.gamesdk.core.util.DialogUtils;
import com.melvilia.gamesdk.core.util.ResourceHelper;
import com.melvilia.gamesdk.openapi.DyPayInfo;
import com.melvilia.gamesdk.openapi.PAY_TYPE;
import com.melvilia.gamesdk.web.FloatingPanelActivity;

/**
 * 支付方式选择对话框
 */
public class PayTypeDialog extends BaseDialog {
  private ImageView backIv;
  private View alipayPayLayout;
  private View wechatPayLayout;
  private PAY_TYPE payType = PAY_TYPE.ALIPAY;
  /**
   * The row and tick currently highlighted; null until the first selectPayWay call.
   */
  private View selectedLayout;
  private ImageView selectedRightIv;
  private View platformPayLayout;
  private View professionalPayLayout;
  private ImageView alipayRightIv;
  private ImageView weixinRightIv;
  private ImageView professionalRightIv;
  private ImageView platformRightIv;
  private TextView platformBalanceTv;
  private TextView professionalBalanceTv;
  /**
   * Coin balances compared with the order amount in showBalances.
   */
  private double platformBalance;
  private double professionalBalance;
  private TextView professionalRechargeTv;
  private TextView platformRechargeTv;
  private DyPayInfo payInfo;
  private OnPayTypeSelectedListener listener;
  private Handler handler = new Handler();

  public PayTypeDialog(Activity activity, PAY_TYPE payType, double platformBalance, double professionalBalance,
                       DyPayInfo payInfo) {
    super(activity, ResourceHelper.getStyleRes(activity, "DyDialogStyle"));
    this.payType = payType;
    this.platformBalance = platformBalance;
    this.professionalBalance = professionalBalance;
    this.payInfo = payInfo;
  }

  /**
   * 显示支付方式选择对话框
   */
  public static PayTypeDialog show(Activity activity, PAY_TYPE payType, double platform, double professional,
                                   DyPayInfo payInfo) {
    PayTypeDialog dialog = new PayTypeDialog(activity, payType, platform, professional, payInfo);
    DialogUtils.showDialog(activity, dialog);
    return dialog;
  }

  /**
   * 选择支付方式
   */
  private void selectPayWay(View layout, ImageView rightIconIv) {
    // On the first call the Alipay row is treated as the previous selection so there is always one
    // to clear.
    if (selectedLayout == null) {
      selectedLayout = alipayPayLayout;
      selectedRightIv = alipayRightIv;
    }
    // Clears the old row's border and tick before highlighting the new one, so only one row is
    // marked.
    selectedLayout.setBackgroundResource(ResourceHelper.getDrawableRes(getHostContext(), "dy_grey_2_border"));
    selectedRightIv.setVisibility(View.GONE);
    layout.setBackgroundResource(ResourceHelper.getDrawableRes(getHostContext(), "dy_blue_2_border"));
    rightIconIv.setVisibility(View.VISIBLE);
    selectedLayout = layout;
    selectedRightIv = rightIconIv;
  }

  /**
   * 显示余额
   */
  private void showBalances() {
    // Balances are shown through HTML so the number appears in orange.
    professionalBalanceTv.setText(Html.fromHtml("专用币(余额<font color='#FF6600'>" + professionalBalance + "</font>元)"));
    platformBalanceTv.setText(Html.fromHtml("平台币(余额<font color='#FF6600'>" + platformBalance + "</font>元)"));
    // Each balance is multiplied by 100 before comparing: balance 5.0 with amount 1000 gives 500 <
    // 1000, so the recharge link appears and the label becomes the insufficient-balance text.
    if (professionalBalance * 100 < payInfo.getAmount()) {
      professionalRechargeTv.setVisibility(View.VISIBLE);
      professionalBalanceTv.setText("专用币(余额不足)");
    }
    if (platformBalance * 100 < payInfo.getAmount()) {
      platformRechargeTv.setVisibility(View.VISIBLE);
      platformBalanceTv.setText("平台币(余额不足)");
    }
  }

  /**
   * Maps payType to its row and tick; a type outside the four leaves the highlight unchanged.
   */
  private void updateSelection() {
    if (payType == PAY_TYPE.ALIPAY) {
      selectPayWay(alipayPayLayout, alipayRightIv);
    } else if (payType == PAY_TYPE.WEIXIN) {
      selectPayWay(wechatPayLayout, weixinRightIv);
    } else if (payType == PAY_TYPE.PLATFORM) {
      selectPayWay(platformPayLayout, platformRightIv);
    } else if (payType == PAY_TYPE.SPECIAL) {
      selectPayWay(professionalPayLayout, professionalRightIv);
    }
  }

  public void setListener(OnPayTypeSelectedListener listener) {
    this.listener = listener;
  }

  public void initViews() {
    backIv = findViewByName("back_iv");
    alipayPayLayout = findViewByName("alipay_pay_layout");
    wechatPayLayout = findViewByName("wechat_pay_layout");
    professionalPayLayout = findViewByName("professional_pay_layout");
    platformPayLayout = findViewByName("platform_pay_layout");
    alipayRightIv = findViewByName("alipay_right_iv");
    weixinRightIv = findViewByName("weixin_right_iv");
    professionalRightIv = findViewByName("professional_right_iv");
    platformRightIv = findViewByName("platform_right_iv");
    platformBalanceTv = findViewByName("platform_balance_tv");
    professionalBalanceTv = findViewByName("professional_balance_tv");
    professionalRechargeTv = findViewByName("professional_recharge_tv");
    platformRechargeTv = findViewByName("platform_recharge_tv");
    professionalRechargeTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    professionalRechargeTv.getPaint().setAntiAlias(true);
    platformRechargeTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    platformRechargeTv.getPaint().setAntiAlias(true);

    // The back icon also goes through dismissAndCallback, so the listener receives the unchanged
    // payType.
    backIv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        //关闭支付方式选择对话框
        dismissAndCallback();
      }
    });
    alipayPayLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        //支付宝支付
        payType = PAY_TYPE.ALIPAY;
        // The highlight is updated before the delayed close so the new choice is visible briefly.
        updateSelection();
        dismissAndCallback();
      }
    });
    wechatPayLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        //微信支付
        payType = PAY_TYPE.WEIXIN;
        updateSelection();
        dismissAndCallback();
      }
    });
    professionalPayLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        //专用币支付
        payType = PAY_TYPE.SPECIAL;
        updateSelection();
        dismissAndCallback();
      }
    });
    platformPayLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        //平台币支付
        payType = PAY_TYPE.PLATFORM;
        updateSelection();
        dismissAndCallback();
      }
    });
    // Both recharge links open FloatingPanelActivity with the same argument and dismiss without
    // the callback, leaving the caller's pay type as it was.
    professionalRechargeTv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        //专用币充值
        FloatingPanelActivity.start(getHostContext(), 3);
        dismiss();
      }
    });
    platformRechargeTv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        //平台币充值
        FloatingPanelActivity.start(getHostContext(), 3);
        dismiss();
      }
    });
  }

  public void dismissAndCallback() {
    // Closes 200 ms later, then notifies the listener if one is set; without a listener the dialog
    // just closes.
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        dismiss();
        if (listener != null) {
          listener.onPayTypeSelected(payType);
        }
      }
    }, 200);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(ResourceHelper.getLayoutRes(getContext(), "dy_pay_way_layout"));
    // With cancel disabled, the back key and outside taps do not close the dialog; only the rows,
    // the back icon or the recharge links do.
    setCancelable(false);
    // initViews must run first because updateSelection and showBalances use the bound views.
    initViews();
    updateSelection();
    showBalances();
  }

  /**
   * 支付方式改变监听器
   */
  public interface OnPayTypeSelectedListener {
    void onPayTypeSelected(PAY_TYPE payType);
  }
}
