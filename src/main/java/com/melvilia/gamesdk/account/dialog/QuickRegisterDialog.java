/*
 * Shows a non-cancelable dialog that prefills a generated username and password, lets the user
 * edit them and registers them as an account. onCreate inflates the layout, wires the views in
 * initViews and only then fills the fields in fillCachedAccount, so the text watchers already
 * react to that fill. The register button validates the trimmed values and passes them to
 * registerAccount. On success, its AutoLoginCallback saves the session, and the attached login
 * callback stores the token and opens RegisterSuccessDialog with the credentials. The red tips
 * view is hidden as soon as either field differs from its generated value.
 */
package com.melvilia.gamesdk.account.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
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
import com.melvilia.gamesdk.core.util.CommonUtils;
import com.melvilia.gamesdk.core.util.DialogUtils;
import com.melvilia.gamesdk.core.util.LoadingDialogHelper;
import com.melvilia.gamesdk.core.util.ResourceHelper;
import com.melvilia.gamesdk.core.util.ToastUtils;
import com.melvilia.gamesdk.http.UrlUtils;
import com.melvilia.gamesdk.login.AccountLoginDialog;
import com.melvilia.gamesdk.login.AutoLoginCallback;
import com.melvilia.gamesdk.login.PhoneLoginDialog;
import com.melvilia.gamesdk.member.MemberApi;
import com.melvilia.gamesdk.openapi.OnLoginCallback;

public class QuickRegisterDialog extends BaseDialog {

	private ImageView backIcon;
	private EditText usernameInput;

	private ImageView clearUsernameIcon;
	private CheckBox agreeCheckBox;
	private TextView protocolText;
	private EditText passwordInput;
	private ImageView clearPasswordIcon;
	private TextView quickRegisterButton;
	private TextView accountLoginText;
	private TextView phoneLoginText;
	private View redTipsBg;
	private ImageView accountIcon;
	private View accountBottomLine;
	private ImageView pwdIcon;
	private View pwdBottomLine;

	/**
	 * These hold the generated values put into the fields; the text watchers compare the live text
	 * against them to decide whether to hide redTipsBg.
	 */
	private String cachedUsername;
	private String cachedPassword;

	public QuickRegisterDialog(Context context) {
		super(context);
	}

	public static void show(Context context) {
		DialogUtils.showDialog(context, new QuickRegisterDialog(context));
	}

	/**
	 * Unlike the phone flow, a login callback is attached here. On a success response,
	 * AutoLoginCallback calls onLoginSuccess instead of SdkManager.postLoginResult, while failures
	 * still go to postLoginResult. AutoLoginCallback does not call onLoginFailed.
	 */
	private void registerAccount(final String username, final String password) {
		LoadingDialogHelper.showWithMessage(getContext(), "正在注册...");
		MemberApi accountApi = new MemberApi();
		AutoLoginCallback autoLogin = new AutoLoginCallback(getHostContext(), password, "1", this);
		autoLogin.setLoginCallback(new OnLoginCallback() {
			@Override
			public void onLogOut(String result) {
			}

			@Override
			public void onLoginSuccess(String result) {
				// The raw success response is stored as the token. By this point AutoLoginCallback
				// has already saved the session and dismissed this dialog, and
				// RegisterSuccessDialog then shows the credentials.
				SdkManager.getInstance().setToken(result);
				RegisterSuccessDialog.show(getHostContext(), username, password);
			}

			@Override
			public void onLoginFailed(String code, String msg) {
				// noop
			}
		});
		accountApi.registerByAccount(username, password, autoLogin);
	}

	private void initViews() {
		usernameInput = findViewByName("username_et");
		passwordInput = findViewByName("password_et");
		quickRegisterButton = findViewByName("quick_register_tv");
		clearUsernameIcon = findViewByName("clear_username_iv");
		clearPasswordIcon = findViewByName("clear_password_iv");
		redTipsBg = findViewByName("dy_register_red_tips_bg");
		accountIcon = findViewByName("account_iv");
		accountBottomLine = findViewByName("account_bottom_line");
		pwdIcon = findViewByName("pwd_iv");
		pwdBottomLine = findViewByName("pwd_bottom_line");
		protocolText = findViewByName("protocal_tv");
		agreeCheckBox = findViewByName("agree_ck");
		accountLoginText = findViewByName("account_login_tv");
		phoneLoginText = findViewByName("phone_login_tv");
		backIcon = findViewByName("back_iv");

		phoneLoginText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PhoneLoginDialog.show(getHostContext());
				QuickRegisterDialog.this.dismiss();
			}
		});
		accountLoginText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AccountLoginDialog.show(getHostContext());
				QuickRegisterDialog.this.dismiss();
			}
		});
		backIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AccountLoginDialog.show(getContext());
				QuickRegisterDialog.this.dismiss();
			}
		});
		quickRegisterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both values are trimmed, so spaces around the password are dropped before
				// registering; the phone dialog keeps its password exactly as typed.
				final String username = usernameInput.getText().toString().trim();
				final String password = passwordInput.getText().toString().trim();

				if (TextUtils.isEmpty(username)) {
					ToastUtils.showToast("账号不能为空");
				} else if (TextUtils.isEmpty(password)) {
					ToastUtils.showToast("密码不能为空");
				} else if (!agreeCheckBox.isChecked()) {
					// Confirming the agreement prompt ticks the box and registers with the values
					// captured when the button was clicked.
					DialogUtils.showTwoButtonDialog(getHostContext(), "您尚未同意示例平台用户服务协议", "确定", "取消", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							agreeCheckBox.setChecked(true);
							registerAccount(username, password);
						}
					}, null);
				} else {
					registerAccount(username, password);
				}
			}
		});
		protocolText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WebViewActivity.start(getHostContext(), UrlUtils.buildUrl("html/xieyi/"));
			}
		});
		clearUsernameIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				usernameInput.setText("");
			}
		});
		clearPasswordIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				passwordInput.setText("");
			}
		});

		// 账号获焦监听
		usernameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Losing focus always hides the clear icon. Gaining focus shows it when text
				// exists but never hides it, so an icon that is already visible stays visible.
				if (!hasFocus) {
					clearUsernameIcon.setVisibility(View.GONE);
				} else if (usernameInput.getText().length() > 0) {
					clearUsernameIcon.setVisibility(View.VISIBLE);
				}

				if (hasFocus) {
					accountIcon.setImageResource(ResourceHelper.getDrawableRes(getHostContext(), "dy_sdk_account_sel"));
					int selColor = getContext().getResources().getColor(ResourceHelper.getColorRes(getHostContext(),
							"dy_theme_blue"));
					accountBottomLine.setBackgroundColor(selColor);
				} else {
					accountIcon.setImageResource(ResourceHelper.getDrawableRes(getHostContext(),
							"dy_sdk_account_nor"));
					int norColor = getContext().getResources().getColor(ResourceHelper.getColorRes(getHostContext(),
							"dy_theme_line_grey"));
					accountBottomLine.setBackgroundColor(norColor);
				}
			}
		});
		// 密码获焦监听
		passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					clearPasswordIcon.setVisibility(View.GONE);
				} else if (passwordInput.getText().length() > 0) {
					clearPasswordIcon.setVisibility(View.VISIBLE);
				}

				if (hasFocus) {
					pwdIcon.setImageResource(ResourceHelper.getDrawableRes(getHostContext(), "dy_sdk_password_sel"));
					// The password colours are read through getHostResources, while the account
					// underline colours use the dialog context's resources.
					pwdBottomLine.setBackgroundColor(getHostResources().getColor(ResourceHelper.getColorRes(getHostContext(),
							"dy_theme_blue")));
				} else {
					pwdIcon.setImageResource(ResourceHelper.getDrawableRes(getHostContext(), "dy_sdk_password_nor"));
					pwdBottomLine.setBackgroundColor(getHostResources().getColor(ResourceHelper.getColorRes(getHostContext(),
							"dy_theme_line_grey")));
				}
			}
		});
		// 账号输入框文字变化监听
		usernameInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
			}

			@Override
			public void onTextChanged(CharSequence s, int i, int i1, int i2) {
				// Visibility ignores focus here, unlike the phone dialog, so the icon also appears
				// when fillCachedAccount sets text into an unfocused field.
				if (s != null && s.length() > 0) {
					clearUsernameIcon.setVisibility(View.VISIBLE);
				} else {
					clearUsernameIcon.setVisibility(View.GONE);
				}

				// Any text that differs from the generated username hides the red tips view, and
				// nothing here shows it again. For example, with a cached value "abc", typing
				// "abcd" hides it, and deleting back to "abc" leaves it hidden.
				if (s == null || !s.toString().equals(cachedUsername)) {
					redTipsBg.setVisibility(View.GONE);
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});
		// 密码输入框文字变化监听
		passwordInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
			}

			@Override
			public void onTextChanged(CharSequence s, int i, int i1, int i2) {
				if (s != null && s.length() > 0) {
					clearPasswordIcon.setVisibility(View.VISIBLE);
				} else {
					clearPasswordIcon.setVisibility(View.GONE);
				}

				if (s == null || !s.toString().equals(cachedPassword)) {
					redTipsBg.setVisibility(View.GONE);
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});

		setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				SdkManager.getInstance().cancelLogin();
			}
		});
	}

	private void fillCachedAccount() {
		// The cached values are assigned before setText because setText fires the watchers, which
		// compare against them. Filling the fields first would compare against null, a mismatch
		// that hides redTipsBg at once.
		cachedUsername = CommonUtils.generateRandomId();
		cachedPassword = CommonUtils.generateCode();
		usernameInput.setText(cachedUsername);
		passwordInput.setText(cachedPassword);

		// Moves the cursor to the end of each prefilled value.
		usernameInput.setSelection(usernameInput.getText().length());
		passwordInput.setSelection(passwordInput.getText().length());
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceHelper.getLayoutRes(getContext(), "dy_register_quick_activity"));
		setCancelable(false);

		initViews();
		// Runs after initViews so that the fields are bound and their watchers are attached when
		// the text is set.
		fillCachedAccount();
	}
}
