/*
 * Shows a non-cancelable dialog where a user registers with a mobile number, an SMS code and a
 * password. onCreate inflates the layout, builds a 90-second countdown and then wires the views in
 * initViews. requestVerifyCode asks the server for a code and starts the countdown only on a
 * success response. The register button validates the inputs before register hands them to
 * MemberApi with an AutoLoginCallback, which completes the login and dismisses this dialog on
 * success. Focus and text listeners keep each field's clear icon, leading icon and underline
 * colour in step with its focus and content; a cancel tells SdkManager to cancel the login, and
 * dismiss stops the countdown.
 */
package com.melvilia.gamesdk.account.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.gamesdk.sdk.SdkManager;
import com.melvilia.gamesdk.c.ui.WebViewActivity;
import com.melvilia.gamesdk.core.base.BaseDialog;
import com.melvilia.gamesdk.core.util.DialogUtils;
import com.melvilia.gamesdk.core.util.JsonUtils;
import com.melvilia.gamesdk.core.util.LoadingDialogHelper;
import com.melvilia.gamesdk.core.util.ResourceHelper;
import com.melvilia.gamesdk.core.util.ToastUtils;
import com.melvilia.gamesdk.http.ErrorMessages;
import com.melvilia.gamesdk.http.ResponseCallback;
import com.melvilia.gamesdk.http.UrlUtils;
import com.melvilia.gamesdk.login.AccountLoginDialog;
import com.melvilia.gamesdk.login.AutoLoginCallback;
import com.melvilia.gamesdk.member.MemberApi;

public class PhoneRegisterDialog extends BaseDialog {

	private ImageView backIcon;
	private EditText phoneInput;
	private ImageView clearPhoneIcon;
	private ImageView accountIcon;
	private View accountBottomLine;
	private EditText verifyCodeInput;
	private ImageView clearVerifyCodeIcon;
	private ImageView verifyCodeIcon;
	private View verifyCodeBottomLine;
	private CheckBox agreeCheckBox;
	private TextView protocolText;
	private TextView getCodeButton;
	private TextView timeCountText;
	private EditText passwordInput;
	private TextView sendMsgTipsText;
	private ImageView clearPasswordIcon;
	private ImageView pwdIcon;
	private View pwdBottomLine;
	private TextView registerButton;
	private TextView accountPasswordLoginText;
	private TextView quickRegisterText;

	/**
	 * Created in onCreate, started after a code is sent successfully and cancelled in dismiss.
	 */
	private VerifyCountDownTimer countDownTimer;

	public PhoneRegisterDialog(Context context) {
		super(context);
	}

	/**
	 * Builds a fresh instance on each call and lets DialogUtils display it with the given context.
	 */
	public static void show(Context context) {
		DialogUtils.showDialog(context, new PhoneRegisterDialog(context));
	}

	/**
	 * The loading indicator shown here is dismissed by AutoLoginCallback in both onSuccess and
	 * onError. That callback stores the session with this password and channel id "3", and
	 * dismisses this dialog only when the server reports success.
	 */
	private void register(String mPhone, String mVerifyCode, String mPassword) {
		LoadingDialogHelper.show(getContext());
		MemberApi accountApi = new MemberApi();
		AutoLoginCallback autoLogin = new AutoLoginCallback(getHostContext(), mPassword, "3", this);
		accountApi.registerByMobile(mPhone, mVerifyCode, mPassword, autoLogin);
	}

	private void initViews() {
		// Views are looked up by resource name in the layout set in onCreate, so initViews must
		// run after setContentView.
		phoneInput = findViewByName("telephone_et");
		verifyCodeInput = findViewByName("verify_code_et");
		passwordInput = findViewByName("password_et");
		getCodeButton = findViewByName("get_tel_verify_code_tv");
		timeCountText = findViewByName("time_count_tv");
		registerButton = findViewByName("register_tv");
		sendMsgTipsText = findViewByName("send_msg_tips_tv");
		agreeCheckBox = findViewByName("agree_ck");
		protocolText = findViewByName("protrocal_tv");
		clearPhoneIcon = findViewByName("clear_username_iv");
		clearVerifyCodeIcon = findViewByName("clear_verify_code_iv");
		clearPasswordIcon = findViewByName("clear_password_iv");
		accountIcon = findViewByName("account_iv");
		accountBottomLine = findViewByName("account_bottom_line");
		pwdIcon = findViewByName("pwd_iv");
		pwdBottomLine = findViewByName("pwd_bottom_line");
		verifyCodeIcon = findViewByName("verify_code_iv");
		verifyCodeBottomLine = findViewByName("verify_code_bottom_line");
		backIcon = findViewByName("back_iv");
		accountPasswordLoginText = findViewByName("account_password_login_tv");
		quickRegisterText = findViewByName("quick_register_tv");

		getCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestVerifyCode();
			}
		});
		accountPasswordLoginText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dismiss, unlike cancel, does not reach the cancel listener set below, so
				// switching dialogs does not cancel the pending login.
				AccountLoginDialog.show(getHostContext());
				PhoneRegisterDialog.this.dismiss();
			}
		});
		quickRegisterText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QuickRegisterDialog.show(getHostContext());
				PhoneRegisterDialog.this.dismiss();
			}
		});
		backIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AccountLoginDialog.show(getHostContext());
				PhoneRegisterDialog.this.dismiss();
			}
		});
		clearPhoneIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				phoneInput.setText("");
			}
		});
		clearPasswordIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				passwordInput.setText("");
			}
		});
		clearVerifyCodeIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				verifyCodeInput.setText("");
			}
		});
		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the phone is trimmed; the code and password are sent exactly as typed, so
				// surrounding spaces stay part of them.
				final String mPhone = phoneInput.getText().toString().trim();
				final String mVerifyCode = verifyCodeInput.getText().toString();
				final String mPassword = passwordInput.getText().toString();

				// Checks stop at the first failure, in this order: empty phone, format, empty
				// code, empty password, agreement. The format rule only needs 11 characters
				// starting with "1", so "1" followed by ten digits passes, a 10-character value
				// fails, and characters after the leading "1" are not checked to be digits.
				if (TextUtils.isEmpty(mPhone)) {
					ToastUtils.showToast("请输入手机号码！");
				} else if (!mPhone.startsWith("1") || mPhone.length() != 11) {
					ToastUtils.showToast("请输入正确的手机号码！");
				} else if (TextUtils.isEmpty(mVerifyCode)) {
					ToastUtils.showToast("请输入验证码！");
				} else if (TextUtils.isEmpty(mPassword)) {
					ToastUtils.showToast("请输入密码！");
				} else if (!agreeCheckBox.isChecked()) {
					// An unchecked agreement opens a two-button prompt. Its confirm action ticks
					// the box and registers with the values captured at click time; no listener is
					// passed for the other button.
					DialogUtils.showTwoButtonDialog(getHostContext(), "您尚未同意示例平台用户服务协议", "确定", "取消", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							agreeCheckBox.setChecked(true);
							register(mPhone, mVerifyCode, mPassword);
						}
					}, null);
				} else {
					register(mPhone, mVerifyCode, mPassword);
				}
			}
		});

		getCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestVerifyCode();
			}
		});
		protocolText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the agreement page in WebViewActivity, using a URL that UrlUtils builds
				// from a relative path.
				WebViewActivity.start(getHostContext(), UrlUtils.buildUrl("html/xieyi/"));
			}
		});

		// 手机号输入框获焦监听
		phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On gaining focus, the clear icon appears only if the field has text, and the
				// icon and underline switch to the selected drawable and blue. On losing focus,
				// the clear icon always hides and both revert to the normal drawable and grey. The
				// other two focus listeners follow the same pattern.
				if (hasFocus) {
					if (phoneInput.getText().length() > 0) {
						clearPhoneIcon.setVisibility(View.VISIBLE);
					} else {
						clearPhoneIcon.setVisibility(View.GONE);
					}

					accountIcon.setImageResource(ResourceHelper.getDrawableRes(getHostContext(),
							"dy_sdk_account_sel"));
					// The colour resource id is found by name through ResourceHelper against the
					// host context, then read from this dialog's context resources.
					int selColor = getContext().getResources().getColor(
							ResourceHelper.getColorRes(getHostContext(), "dy_theme_blue"));
					accountBottomLine.setBackgroundColor(selColor);
				} else {
					clearPhoneIcon.setVisibility(View.GONE);
					accountIcon.setImageResource(ResourceHelper.getDrawableRes(getHostContext(),
							"dy_sdk_account_nor"));
					int norColor = getContext().getResources().getColor(
							ResourceHelper.getColorRes(getHostContext(), "dy_theme_line_grey"));
					accountBottomLine.setBackgroundColor(norColor);
				}
			}
		});

		// 验证码输入框获焦监听
		verifyCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (verifyCodeInput.getText().length() > 0) {
						clearVerifyCodeIcon.setVisibility(View.VISIBLE);
					} else {
						clearVerifyCodeIcon.setVisibility(View.GONE);
					}

					verifyCodeIcon.setImageResource(ResourceHelper.getDrawableRes(getHostContext(),
							"dy_sdk_verify_code_sel"));
					int selColor = getContext().getResources().getColor(
							ResourceHelper.getColorRes(getHostContext(), "dy_theme_blue"));
					verifyCodeBottomLine.setBackgroundColor(selColor);
				} else {
					clearVerifyCodeIcon.setVisibility(View.GONE);
					verifyCodeIcon.setImageResource(ResourceHelper.getDrawableRes(getHostContext(),
							"dy_sdk_verify_code_nor"));
					int norColor = getContext().getResources().getColor(
							ResourceHelper.getColorRes(getHostContext(), "dy_theme_line_grey"));
					verifyCodeBottomLine.setBackgroundColor(norColor);
				}
			}
		});

		// 密码输入框获焦监听
		passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (passwordInput.getText().length() > 0) {
						clearPasswordIcon.setVisibility(View.VISIBLE);
					} else {
						clearPasswordIcon.setVisibility(View.GONE);
					}

					pwdIcon.setImageResource(ResourceHelper.getDrawableRes(getHostContext(),
							"dy_sdk_password_sel"));
					int selColor = getContext().getResources().getColor(
							ResourceHelper.getColorRes(getHostContext(), "dy_theme_blue"));
					pwdBottomLine.setBackgroundColor(selColor);
				} else {
					clearPasswordIcon.setVisibility(View.GONE);
					pwdIcon.setImageResource(ResourceHelper.getDrawableRes(getHostContext(),
							"dy_sdk_password_nor"));
					int norColor = getContext().getResources().getColor(
							ResourceHelper.getColorRes(getHostContext(), "dy_theme_line_grey"));
					pwdBottomLine.setBackgroundColor(norColor);
				}
			}
		});

		// 手机号输入框文字变化监听
		phoneInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear icon shows only while the field has both text and focus, so text set
				// into an unfocused field does not reveal it.
				if (s != null && s.length() > 0 && phoneInput.hasFocus()) {
					clearPhoneIcon.setVisibility(View.VISIBLE);
				} else {
					clearPhoneIcon.setVisibility(View.GONE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// 验证码输入框文字变化监听
		verifyCodeInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s != null && s.length() > 0 && verifyCodeInput.hasFocus()) {
					clearVerifyCodeIcon.setVisibility(View.VISIBLE);
				} else {
					clearVerifyCodeIcon.setVisibility(View.GONE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// 密码输入框文字变化监听
		passwordInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s != null && s.length() > 0 && passwordInput.hasFocus()) {
					clearPasswordIcon.setVisibility(View.VISIBLE);
				} else {
					clearPasswordIcon.setVisibility(View.GONE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Only a cancel reaches this listener, not the dismiss calls used when switching dialogs;
		// it tells SdkManager to cancel the login.
		setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				SdkManager.getInstance().cancelLogin();
			}
		});
	}

	/**
	 * Repeats the register button's phone checks, so no code is requested for a number that fails
	 * them, then sends a request tagged "register". The loading indicator is dismissed on both
	 * success and error. The countdown and the tip naming the phone appear only when JsonUtils
	 * reports success; otherwise the server's error text is toasted.
	 */
	private void requestVerifyCode() {
		final String phone = phoneInput.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			ToastUtils.showToast("请输入手机号码！");
		} else if (!phone.startsWith("1") || phone.length() != 11) {
			ToastUtils.showToast("请输入正确的手机号码！");
		} else {
			LoadingDialogHelper.show(getContext());

			MemberApi accountApi = new MemberApi();
			accountApi.sendVerifyCode("register", phone, new ResponseCallback<String>() {
				@Override
				public void onSuccess(String result) {
					LoadingDialogHelper.dismiss();
					if (JsonUtils.isSuccess(result)) {
						// Once the countdown ticks, onTick hides the get-code button until
						// onFinish restores it, so no further request can be made from it in the
						// meantime.
						countDownTimer.start();
						sendMsgTipsText.setVisibility(View.VISIBLE);
						// The number is wrapped in a font tag so that Html.fromHtml renders it in
						// orange inside the tip.
						String tipsText = "已向手机<font color='#ff9900'>" + phone + "</font>发送短信验证码";
						sendMsgTipsText.setText(Html.fromHtml(tipsText));
						ToastUtils.showToast(JsonUtils.getMessage(result));
					} else {
						ToastUtils.showToast(JsonUtils.getErrorText(result));
					}
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					LoadingDialogHelper.dismiss();
					ToastUtils.showToast(ErrorMessages.getErrorText(ex));
				}
			});
		}
	}

	@Override
	public void dismiss() {
		// Cancels the countdown first so that onTick and onFinish stop updating this dialog's
		// views after it closes. This needs onCreate to have created the timer.
		countDownTimer.cancel();
		super.dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceHelper.getLayoutRes(getContext(), "dy_register_phone_activity"));
		// 90 * 1000 = 90000 ms in total with a tick every 1000 ms, so the countdown text shows
		// whole seconds from at most 90 down.
		countDownTimer = new VerifyCountDownTimer(1000 * 90, 1000);
		// Back presses and outside touches do not close the dialog; leaving goes through the back
		// icon, the navigation links or a successful login.
		setCancelable(false);

		// initViews runs after both setContentView and the timer creation, because its listeners
		// use the views and requestVerifyCode starts the timer.
		initViews();
	}

	/**
	 * Drives the resend cooldown. Each tick swaps the get-code button for the remaining-seconds
	 * text, and finishing restores the button and hides both the countdown and the sent-code tip.
	 */
	private class VerifyCountDownTimer extends CountDownTimer {

		VerifyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Skips the view updates if the button was never bound.
			if (getCodeButton != null) {
				getCodeButton.setText("获取验证码");
				getCodeButton.setVisibility(View.VISIBLE);
				timeCountText.setVisibility(View.GONE);
				sendMsgTipsText.setVisibility(View.GONE);
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if (getCodeButton != null) {
				// Integer division truncates, so 45500 ms left shows as "45秒".
				String time = (millisUntilFinished / 1000) + "秒";
				getCodeButton.setVisibility(View.GONE);
				timeCountText.setVisibility(View.VISIBLE);
				timeCountText.setText(time);
			}
		}
	}
}
