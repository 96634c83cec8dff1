/*
 * Dialog for resetting a password by phone: the user enters a mobile number, requests an SMS code,
 * then submits that code with a new password. requestSmsCode and submitNewPassword both require a
 * number that starts with 1 and is 11 characters long, show a loading indicator, call MemberApi,
 * and dismiss the indicator on both the success and the error callback. A successful code request
 * starts a 90-second countdown that swaps the request button for a seconds label until it ends. A
 * successful reset updates the locally stored password and returns to the account login dialog.
 * onCreate creates the timer before initViews, and dismiss cancels it.
 */
package com.melvilia.gamesdk.login;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.gamesdk.account.dialog.QuickRegisterDialog;
import com.melvilia.gamesdk.member.MemberApi;
import com.melvilia.gamesdk.core.base.BaseDialog;
import com.melvilia.gamesdk.storage.UserInfoDao;
import com.melvilia.gamesdk.http.ErrorMessages;
import com.melvilia.gamesdk.http.ResponseCallback;
import com.melvilia.gamesdk.core.util.CommonUtils;
import com.melvilia.gamesdk.core.util.DialogUtils;
import com.melvilia.gamesdk.core.util.JsonUtils;
import com.melvilia.gamesdk.core.util.LoadingDialogHelper;
import com.melvilia.gamesdk.core.util.ResourceHelper;
import com.melvilia.gamesdk.core.util.ToastUtils;

/**
 * 忘记密码
 */
public class ForgetPasswordDialog extends BaseDialog {
    private EditText phoneEdit, codeEdit, passwordEdit;
    private TextView registerText, getCodeButton, sendTipsText, countdownText, accountLoginText, quickRegisterText;
    private ImageView eyeIcon, backIcon;
    private ImageView clearPhoneIcon, clearCodeIcon, clearPasswordIcon;
    private ImageView accountIcon, passwordIcon, verifyCodeIcon;
    private View accountBottomLine, passwordBottomLine, verifyCodeBottomLine;
    /**
     * Created in onCreate; dismiss calls cancel on it, so dismiss expects onCreate to have run.
     */
    private SmsCountDownTimer countDownTimer;

    public ForgetPasswordDialog(Context context) {
        super(context);
    }

    /**
     * Builds a fresh dialog for the given context and hands it to DialogUtils to display.
     */
    public static void show(Context context) {
        DialogUtils.showDialog(context, new ForgetPasswordDialog(context));
    }

    /**
     * Runs from onCreate after setContentView, so the named views come from the loaded layout; it
     * looks each one up by resource name and then wires click, focus and text listeners.
     */
    private void initViews() {
        phoneEdit = findViewByName("telephone_et");
        codeEdit = findViewByName("verify_code_et");
        passwordEdit = findViewByName("password_et");
        getCodeButton = findViewByName("get_tel_verify_code_tv");
        countdownText = findViewByName("time_count_tv");
        registerText = findViewByName("register_tv");
        sendTipsText = findViewByName("send_msg_tips_tv");
        eyeIcon = findViewByName("eye_iv");
        backIcon = findViewByName("back_iv");

        clearPhoneIcon = findViewByName("clear_username_iv");
        clearCodeIcon = findViewByName("clear_verify_code_iv");
        clearPasswordIcon = findViewByName("clear_password_iv");
        accountIcon = findViewByName("account_iv");
        accountBottomLine = findViewByName("account_bottom_line");
        passwordIcon = findViewByName("pwd_iv");
        passwordBottomLine = findViewByName("pwd_bottom_line");
        verifyCodeIcon = findViewByName("verify_code_iv");
        verifyCodeBottomLine = findViewByName("verify_code_bottom_line");
        accountLoginText = findViewByName("account_login_tv");
        quickRegisterText = findViewByName("quick_register_tv");

        getCodeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                requestSmsCode();
            }
        });
        // Switching screens opens the account login dialog first and then dismisses this one,
        // which also cancels any running countdown.
        accountLoginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountLoginDialog.show(getHostContext());
                dismiss();
            }
        });
        // Same pattern as the login link: show the quick register dialog, then close this dialog.
        quickRegisterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuickRegisterDialog.show(getHostContext());
                dismiss();
            }
        });
        // The back icon returns to account login; with setCancelable(false) it is one of the few
        // ways out of this dialog.
        backIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AccountLoginDialog.show(getHostContext());
                dismiss();
            }
        });
        eyeIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Passes both eye drawables so the helper can toggle the password field's
                // visibility and set the matching icon.
                CommonUtils.togglePasswordVisibility(passwordEdit, eyeIcon, ResourceHelper.getDrawableRes(getHostContext(), "dy_sdk_register_eye_open_icon"),
                        ResourceHelper.getDrawableRes(getHostContext(), "dy_sdk_register_eye_close_icon"));
            }
        });
        // registerText is the submit control on this screen: it sends the reset request rather
        // than registering.
        registerText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                submitNewPassword();
            }
        });
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSmsCode();
            }
        });
        clearPhoneIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the field triggers the text watcher below with length 0, which hides
                // this clear icon again.
                phoneEdit.setText("");
            }
        });
        clearPasswordIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordEdit.setText("");
            }
        });
        clearCodeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                codeEdit.setText("");
            }
        });
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus the clear icon appears only if the field already has text; the icon and
                // underline switch to the selected drawable and blue. On blur the clear icon hides
                // and both revert to the normal drawable and grey.
                if (hasFocus) {
                    if (phoneEdit.getText().length() > 0)
                        clearPhoneIcon.setVisibility(View.VISIBLE);
                    else
                        clearPhoneIcon.setVisibility(View.GONE);
                    accountIcon.setImageResource(ResourceHelper.getDrawableRes(getHostContext(), "dy_sdk_account_sel"));
                    // The color id is resolved by name through the host context and the color
                    // value is then read from this dialog's own resources.
                    accountBottomLine.setBackgroundColor(getContext().getResources().getColor(ResourceHelper.getColorRes(getHostContext(), "dy_theme_blue")));
                } else {
                    clearPhoneIcon.setVisibility(View.GONE);
                    accountIcon.setImageResource(ResourceHelper.getDrawableRes(getHostContext(), "dy_sdk_account_nor"));
                    accountBottomLine.setBackgroundColor(getContext().getResources().getColor(ResourceHelper.getColorRes(getHostContext(), "dy_theme_line_grey")));
                }
            }
        });
        codeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Same focus styling as the phone field, applied to the verification code icon and
                // underline.
                if (hasFocus) {
                    if (codeEdit.getText().length() > 0)
                        clearCodeIcon.setVisibility(View.VISIBLE);
                    else
                        clearCodeIcon.setVisibility(View.GONE);
                    verifyCodeIcon.setImageResource(ResourceHelper.getDrawableRes(getHostContext(), "dy_sdk_verify_code_sel"));
                    verifyCodeBottomLine.setBackgroundColor(getContext().getResources().getColor(ResourceHelper.getColorRes(getHostContext(), "dy_theme_blue")));
                } else {
                    clearCodeIcon.setVisibility(View.GONE);
                    verifyCodeIcon.setImageResource(ResourceHelper.getDrawableRes(getHostContext(), "dy_sdk_verify_code_nor"));
                    verifyCodeBottomLine.setBackgroundColor(getContext().getResources().getColor(ResourceHelper.getColorRes(getHostContext(), "dy_theme_line_grey")));
                }
            }
        });
        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Same focus styling for the password row; the eye icon is not touched here.
                if (hasFocus) {
                    if (passwordEdit.getText().length() > 0)
                        clearPasswordIcon.setVisibility(View.VISIBLE);
                    else
                        clearPasswordIcon.setVisibility(View.GONE);
                    passwordIcon.setImageResource(ResourceHelper.getDrawableRes(getHostContext(), "dy_sdk_password_sel"));
                    passwordBottomLine.setBackgroundColor(getContext().getResources().getColor(ResourceHelper.getColorRes(getHostContext(), "dy_theme_blue")));
                } else {
                    clearPasswordIcon.setVisibility(View.GONE);
                    passwordIcon.setImageResource(ResourceHelper.getDrawableRes(getHostContext(), "dy_sdk_password_nor"));
                    passwordBottomLine.setBackgroundColor(getContext().getResources().getColor(ResourceHelper.getColorRes(getHostContext(), "dy_theme_line_grey")));
                }
            }
        });
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon shows only while the field both has text and has focus, so text
                // changed while another field is focused leaves it hidden.
                if (s != null && s.length() > 0 && phoneEdit.hasFocus()) {
                    clearPhoneIcon.setVisibility(View.VISIBLE);
                } else {
                    clearPhoneIcon.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && s.length() > 0 && codeEdit.hasFocus()) {
                    clearCodeIcon.setVisibility(View.VISIBLE);
                } else {
                    clearCodeIcon.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The eye icon follows the same rule as the clear icon but only on text changes;
                // the focus listener leaves it alone, so leaving the field keeps its current
                // visibility.
                if (s != null && s.length() > 0 && passwordEdit.hasFocus()) {
                    clearPasswordIcon.setVisibility(View.VISIBLE);
                    eyeIcon.setVisibility(View.VISIBLE);
                } else {
                    clearPasswordIcon.setVisibility(View.GONE);
                    eyeIcon.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 申请获取短信验证码
     */
    private void requestSmsCode() {
        // Checks run in order: empty number, then format. For example, "1" followed by ten digits
        // passes, while a 10-digit number or one starting with 2 gets the wrong-number toast.
        final String phone = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast("请输入手机号码！");
        } else if (phone.startsWith("1") && phone.length() == 11) {
            LoadingDialogHelper.show(getContext());
            // "findPasswd" is the scene for password recovery codes, as described on
            // MemberApi.sendVerifyCode.
            new MemberApi().sendVerifyCode("findPasswd", phone, new ResponseCallback<String>() {
                @Override
                public void onSuccess(String response) {
                    LoadingDialogHelper.dismiss();
                    // The request can succeed at the HTTP level yet fail in the response body;
                    // only a body that JsonUtils reports as success starts the countdown.
                    if (JsonUtils.isSuccess(response)) {
                        countDownTimer.start();
                        sendTipsText.setVisibility(View.VISIBLE);
                        // The masked number is wrapped in an orange font tag, and Html.fromHtml
                        // turns the string into styled text for the tip label.
                        String tips = "已向手机<font color='#ff9900'>" + CommonUtils.maskPhone(phone) + "</font>发送短信验证码";
                        sendTipsText.setText(Html.fromHtml(tips));
                        ToastUtils.showToast(JsonUtils.getMessage(response));
                    } else {
                        ToastUtils.showToast(JsonUtils.getErrorText(response));
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    LoadingDialogHelper.dismiss();
                    ToastUtils.showToast(ErrorMessages.getErrorText(ex));
                }
            });
        } else {
            ToastUtils.showToast("请输入正确的手机号码！");
        }
    }

    private void submitNewPassword() {
        // Validation stops at the first failure: empty number, bad format, empty code, then empty
        // password. Only presence is checked for the code and password, not length.
        final String phone = phoneEdit.getText().toString();
        String code = codeEdit.getText().toString();
        final String password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast("请输入手机号码！");
        } else if (phone.startsWith("1") && phone.length() == 11) {
            if (TextUtils.isEmpty(code)) {
                ToastUtils.showToast("请输入验证码！");
            } else if (TextUtils.isEmpty(password)) {
                ToastUtils.showToast("请输入密码！");
            } else {
                LoadingDialogHelper.show(getContext());
                new MemberApi().resetPassword(phone, code, password, new ResponseCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        LoadingDialogHelper.dismiss();
                        // On success the local record for this phone gets the new password, so the
                        // saved account matches the server before the login dialog opens.
                        if (JsonUtils.isSuccess(response)) {
                            ToastUtils.showToast("修改成功");
                            UserInfoDao.getInstance(getContext()).updatePassword(phone, password);
                            AccountLoginDialog.show(getContext());
                            dismiss();
                        } else {
                            ToastUtils.showToast(JsonUtils.getErrorText(response));
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        LoadingDialogHelper.dismiss();
                        ToastUtils.showToast(ErrorMessages.getErrorText(ex));
                    }
                });
            }
        } else {
            ToastUtils.showToast("请输入正确的手机号码！");
        }
    }

    @Override
    public void dismiss() {
        // Cancelling before super.dismiss stops further onTick and onFinish calls from updating
        // this dialog's views after it closes.
        countDownTimer.cancel();
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getLayoutRes(getContext(),"dy_login_forget_pwd_layout"));
        // Back presses and outside touches do not close the dialog; the user leaves through the
        // back icon or the login and register links.
        setCancelable(false);
        // Total 90,000 ms with a tick every 1,000 ms, which sets how long the code button stays
        // hidden after a successful request.
        countDownTimer = new SmsCountDownTimer(90 * 1000, 1000);
        initViews();
    }

    /**
     * Inner class, so its callbacks write straight to this dialog's views.
     */
    private class SmsCountDownTimer extends CountDownTimer {
        SmsCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public void onFinish() {
            // Guard on the button reference; when it is set, onFinish restores the "获取验证码" button
            // and hides both the countdown label and the sent-code tip.
            if (getCodeButton != null) {
                getCodeButton.setText("获取验证码");
                getCodeButton.setVisibility(View.VISIBLE);
                countdownText.setVisibility(View.GONE);
                sendTipsText.setVisibility(View.GONE);
            }
        }

        public void onTick(long millisUntilFinished) {
            if (getCodeButton != null) {
                // Integer division truncates: 45,500 ms left shows "45秒".
                String time = (millisUntilFinished / 1000) + "秒";
                getCodeButton.setVisibility(View.GONE);
                countdownText.setVisibility(View.VISIBLE);
                countdownText.setText(time);
            }
        }
    }
}
