/*
 * Shows the phone-number login dialog: the user requests an SMS code, types it in and logs in
 * through MemberApi.loginByMobile. requestSmsCode asks MemberApi for a code, and on success starts
 * SmsCountDownTimer, which swaps the get-code button for a seconds counter for 90 seconds.
 * submitSmsLogin validates the number and the code and requires the agreement box before calling
 * login. Saved phone accounts from UserInfoDao fill the number field and a RecentAccountAdapter
 * drop-down, as in AccountLoginDialog. dismiss stops the timer, and onCreate makes the dialog
 * non-cancelable.
 */
package com.melvilia.gamesdk.login;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvilia.gamesdk.account.dialog.PhoneRegisterDialog;
import com.melvilia.gamesdk.account.dialog.QuickRegisterDialog;
import com.melvilia.gamesdk.member.MemberApi;
import com.melvilia.gamesdk.account.AccountRecord;
import com.melvilia.gamesdk.core.base.BaseDialog;
import com.melvilia.gamesdk.http.ErrorMessages;
import com.melvilia.gamesdk.http.ResponseCallback;
import com.melvilia.gamesdk.http.UrlUtils;
import com.melvilia.gamesdk.storage.UserInfoDao;
import com.melvilia.gamesdk.c.ui.WebViewActivity;
import com.melvilia.gamesdk.core.util.CommonUtils;
import com.melvilia.gamesdk.core.util.DialogUtils;
import com.melvilia.gamesdk.core.util.JsonUtils;
import com.melvilia.gamesdk.core.util.LoadingDialogHelper;
import com.melvilia.gamesdk.core.util.ResourceHelper;
import com.melvilia.gamesdk.core.util.ToastUtils;
import com.melvilia.gamesdk.sdk.SdkManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机号登录页
 *
 */
public class PhoneLoginDialog extends BaseDialog {

    private EditText phoneEt;
    private EditText verifyCodeEt;
    private ImageView clearPhoneIv, clearCodeIv;
    private TextView timeCountTv, getCodeTv, registerTv;
    private TextView playGameTv, accountLoginTv;
    private ListView accountListView;
    private RecentAccountAdapter accountAdapter;
    private List<AccountRecord> savedAccounts = new ArrayList<>();
    private View quickPlayLayout;
    /**
     * Created in initViews and started only after a code request succeeds. It is cancelled in
     * dismiss.
     */
    private SmsCountDownTimer smsCountDown;
    private ImageView accountIv, pwdIv;
    private View accountBottomLine, pwdBottomLine, verticalLine;
    private ImageView backIv;

    private CheckBox agreeCheckBox;
    private TextView protocolTv;
    private ImageView arrowDownIv;

    public PhoneLoginDialog(Context context) {
        super(context);
    }

    /**
     * Each call builds a new dialog for DialogUtils to show.
     */
    public static void show(Context context) {
        DialogUtils.showDialog(context, new PhoneLoginDialog(context));
    }

    /**
     * An SMS login has no password, so the string from CommonUtils.getSeparator() fills the
     * callback's password slot, together with the literal "3". The loader shown here is not hidden
     * in this method.
     */
    private void login(String telephone, String code) {
        LoadingDialogHelper.show(getContext());
        MemberApi api = new MemberApi();
        String pwd = CommonUtils.getSeparator();
        api.loginByMobile(telephone, code, new AutoLoginCallback(getHostContext(), pwd, "3", this));
    }


    /**
     * 短信登录：请求发送短信验证码
     */
    private void requestSmsCode(String telephone) {
        // The loader is dismissed on every outcome (success, server failure or network error)
        // before the toast appears.
        LoadingDialogHelper.show(getContext());
        MemberApi api = new MemberApi();
        api.sendVerifyCode("login", telephone, new ResponseCallback<String>() {

            @Override
            public void onSuccess(String result) {
                LoadingDialogHelper.dismiss();
                // The countdown starts only when the response reports success, so after a failed
                // request the get-code button stays usable. The toast shows the server's message
                // on success and its error text otherwise.
                if (JsonUtils.isSuccess(result)) {
                    smsCountDown.start();
                    String msg = JsonUtils.getMessage(result);
                    ToastUtils.showToast(msg);
                } else {
                    String msg = JsonUtils.getErrorText(result);
                    ToastUtils.showToast(msg);
                }
            }

            @Override
            public void onError(Throwable e, boolean netError) {
                LoadingDialogHelper.dismiss();
                ToastUtils.showToast(ErrorMessages.getErrorText(e));
            }
        });
    }


    /**
     * Must run after setContentView. It binds the views, builds the 90-second timer and registers
     * every listener.
     */
    private void initViews() {
        registerTv = findViewByName("quick_register_tv");
        phoneEt = findViewByName("telephone_et");
        verifyCodeEt = findViewByName("verify_code_et");
        timeCountTv = findViewByName("time_count_tv");
        getCodeTv = findViewByName("get_tel_verify_code_tv");
        playGameTv = findViewByName("play_game_tv");
        accountLoginTv = findViewByName("account_login_tv");
        clearPhoneIv = findViewByName("clear_telephone_iv");
        clearCodeIv = findViewByName("clear_verify_code_iv");
        quickPlayLayout = findViewByName("quick_play_game_layout");
        accountIv = findViewByName("account_iv");
        accountBottomLine = findViewByName("account_bottom_line");
        pwdIv = findViewByName("pwd_iv");
        pwdBottomLine = findViewByName("pwd_bottom_line");
        protocolTv = findViewByName("protocal_tv");
        agreeCheckBox = findViewByName("agreen_protrocal_ck");
        arrowDownIv = findViewByName("arrow_down_iv");
        verticalLine = findViewByName("vertical_line");
        accountListView = findViewByName("list_view");
        backIv = findViewByName("back_iv");
        // The timer runs for 90000 ms in total and ticks every 1000 ms, so the counter steps down
        // one second at a time.
        smsCountDown = new SmsCountDownTimer(90000, 1000);

        getCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is checked as typed. It must start with "1" and be exactly 11
                // characters long. "13800000000" requests a code, while "1380000000" (10
                // characters) or "23800000000" gets the invalid-number toast.
                String telephone = phoneEt.getText().toString();
                if (TextUtils.isEmpty(telephone)) {
                    ToastUtils.showToast("请输入手机号码！");
                } else if (telephone.startsWith("1") && telephone.length() == 11) {
                    requestSmsCode(telephone);
                } else {
                    ToastUtils.showToast("请输入正确的手机号码！");
                }
            }
        });

        registerTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuickRegisterDialog.show(getHostContext());
                dismiss();
            }
        });

        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back returns to AccountLoginDialog, as the account-login link does. Using
                // dismiss() instead of cancel keeps cancelLogin from firing.
                AccountLoginDialog.show(getHostContext());
                dismiss();
            }
        });

        playGameTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSmsLogin();
            }
        });

        accountLoginTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountLoginDialog.show(getHostContext());
                dismiss();
            }
        });

        clearCodeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyCodeEt.setText("");
            }
        });
        clearPhoneIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneEt.setText("");
            }
        });
        protocolTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the agreement page, whose address UrlUtils builds, in WebViewActivity on
                // the host context.
                WebViewActivity.start(getHostContext(), UrlUtils.buildUrl("html/xieyi/"));
            }
        });
        phoneEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus always hides the clear icon; gaining focus shows it only when the
                // field has text. If an empty field gains focus, the icon's visibility is left as
                // it was.
                if (!hasFocus) {
                    clearPhoneIv.setVisibility(View.GONE);
                } else if (phoneEt.getText().length() > 0) {
                    clearPhoneIv.setVisibility(View.VISIBLE);
                }
                if (hasFocus) {
                    accountIv.setImageResource(ResourceHelper.getDrawableRes(getHostContext(), "dy_sdk_phone_sel"));
                    accountBottomLine.setBackgroundColor(getContext().getResources().getColor(ResourceHelper.getColorRes(getHostContext(), "dy_theme_blue")));
                } else {
                    accountIv.setImageResource(ResourceHelper.getDrawableRes(getHostContext(), "dy_sdk_phone_nor"));
                    accountBottomLine.setBackgroundColor(getContext().getResources().getColor(ResourceHelper.getColorRes(getHostContext(), "dy_theme_line_grey")));
                }
            }
        });

        verifyCodeEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    clearCodeIv.setVisibility(View.GONE);
                } else if (verifyCodeEt.getText().length() > 0) {
                    clearCodeIv.setVisibility(View.VISIBLE);
                }

                if (hasFocus) {
                    pwdIv.setImageResource(ResourceHelper.getDrawableRes(getHostContext(), "dy_sdk_verify_code_sel"));
                    pwdBottomLine.setBackgroundColor(getContext().getResources().getColor(ResourceHelper.getColorRes(getHostContext(), "dy_theme_blue")));
                } else {
                    pwdIv.setImageResource(ResourceHelper.getDrawableRes(getHostContext(), "dy_sdk_verify_code_nor"));
                    pwdBottomLine.setBackgroundColor(getContext().getResources().getColor(ResourceHelper.getColorRes(getHostContext(), "dy_theme_line_grey")));
                }
            }
        });


        phoneEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Editing the phone number only toggles the clear icon. Unlike the username
                // watcher in AccountLoginDialog, it leaves the code field and the account list as
                // they are.
                if (s != null && s.length() > 0 && phoneEt.hasFocus()) {
                    clearPhoneIv.setVisibility(View.VISIBLE);
                } else {
                    clearPhoneIv.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        verifyCodeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && s.length() > 0 && verifyCodeEt.hasFocus()) {
                    clearCodeIv.setVisibility(View.VISIBLE);
                } else {
                    clearCodeIv.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        quickPlayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The quick-play area opens PhoneRegisterDialog and closes this dialog.
                PhoneRegisterDialog.show(getHostContext());
                dismiss();
            }
        });

        arrowDownIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works the same way as on the account screen: showAccountList runs first, so the
                // adapter exists before resizeListView uses it.
                if (accountListView.getVisibility() == View.VISIBLE) {
                    accountListView.setVisibility(View.GONE);
                    arrowDownIv.setImageResource(ResourceHelper.getDrawableRes(getHostContext(), "dy_sdk_login_arrow_down"));
                } else {
                    showAccountList();
                    accountAdapter.resizeListView(accountListView);
                    accountListView.setVisibility(View.VISIBLE);
                    arrowDownIv.setImageResource(ResourceHelper.getDrawableRes(getHostContext(), "dy_sdk_login_arrow_up_icon"));
                }
            }
        });


        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // onCreate calls setCancelable(false), so the back key does not cancel this
                // dialog. This listener therefore runs only if cancel() is called directly.
                SdkManager.getInstance().cancelLogin();
            }
        });
    }


    /**
     * Drives the get-code button. While counting, the button is hidden and timeCountTv shows the
     * remaining seconds. When the count finishes, the button comes back with its label and the
     * counter is hidden.
     */
    private class SmsCountDownTimer extends CountDownTimer {

        SmsCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            if (getCodeTv != null) {
                getCodeTv.setText("获取验证码");
                getCodeTv.setVisibility(View.VISIBLE);
                timeCountTv.setVisibility(View.GONE);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (getCodeTv != null) {
                // Integer division truncates, so 45300 ms left shows as 45 followed by the seconds
                // suffix.
                String second = millisUntilFinished / 1000 + "秒";
                getCodeTv.setVisibility(View.GONE);
                timeCountTv.setVisibility(View.VISIBLE);
                timeCountTv.setText(second);
            }
        }
    }

    /**
     * Trims both inputs, then checks in order: a non-empty number, the same starts-with-1 and
     * 11-character rule used for requesting a code, and finally a non-empty code. The first
     * failure shows its toast and stops.
     */
    private void submitSmsLogin() {
        final String mobile = phoneEt.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.showToast("请输入手机号码！");
        } else if (mobile.startsWith("1") && mobile.length() == 11) {
            final String verifyCode = verifyCodeEt.getText().toString().trim();
            if (TextUtils.isEmpty(verifyCode)) {
                ToastUtils.showToast("请输入短信验证码！");
            } else {
                // If the agreement box is unchecked, a two-button prompt appears. Confirming
                // checks the box and logs in; the other button has no listener, so nothing is
                // sent.
                if (!agreeCheckBox.isChecked()) {
                    DialogUtils.showTwoButtonDialog(getHostContext(), "您尚未同意乐享平台用户服务协议", "确定", "取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            agreeCheckBox.setChecked(true);
                            login(mobile, verifyCode);
                        }
                    }, null);
                } else {
                    login(mobile, verifyCode);
                }
            }
        } else {
            ToastUtils.showToast("请输入正确的手机号码！");
        }
    }

    /**
     * Fills only the phone field, using the first record that queryPhoneUsers returns, and keeps
     * every record for the drop-down. When there are no records, the arrow is hidden.
     */
    private void loadLastAccount() {
        List<AccountRecord> users = UserInfoDao.getInstance(getContext()).queryPhoneUsers(null);
        if (users != null && users.size() > 0) {
            AccountRecord lastUser = users.get(0);
            phoneEt.setText(lastUser.getMobile());
            arrowDownIv.setVisibility(View.VISIBLE);
            verticalLine.setVisibility(View.GONE);
            savedAccounts.clear();
            savedAccounts.addAll(users);
        } else {
            arrowDownIv.setVisibility(View.GONE);
            verticalLine.setVisibility(View.GONE);
        }
    }

    private void showAccountList() {
        if (accountAdapter == null) {
            // The adapter is created once and reused afterwards. It gets 1 as its third argument
            // here, while AccountLoginDialog passes 0.
            accountAdapter = new RecentAccountAdapter(getHostContext(), savedAccounts, 1);
            accountListView.setAdapter(accountAdapter);
            accountAdapter.setListener(new RecentAccountAdapter.AccountActionListener() {
                @Override
                public void onDelete(int position, AccountRecord data) {
                    // The phone field is cleared only when the deleted record's mobile matches it
                    // exactly. The record is then deleted from storage and from savedAccounts, and
                    // the drop-down collapses. The arrow remains only while records are left.
                    if (data.getMobile().equals(phoneEt.getText().toString())) {
                        phoneEt.setText("");
                    }
                    UserInfoDao.getInstance(getContext()).deleteUser(data);
                    savedAccounts.remove(data);
                    accountListView.setVisibility(View.GONE);
                    if (savedAccounts.size() > 0) {
                        arrowDownIv.setVisibility(View.VISIBLE);
                        verticalLine.setVisibility(View.VISIBLE);
                    } else {
                        arrowDownIv.setVisibility(View.GONE);
                        verticalLine.setVisibility(View.GONE);
                    }
                    arrowDownIv.setImageResource(ResourceHelper.getDrawableRes(getHostContext(), "dy_sdk_login_arrow_down"));
                }

                @Override
                public void onSelect(int position, AccountRecord data) {
                    // Selecting a record fills only the number and moves the cursor to its end.
                    // The verification code field is left as it is.
                    phoneEt.setText(data.getMobile());
                    phoneEt.setSelection(phoneEt.getText().length());
                    accountListView.setVisibility(View.GONE);
                    arrowDownIv.setImageResource(ResourceHelper.getDrawableRes(getHostContext(), "dy_sdk_login_arrow_down"));
                }
            });
        } else {
            accountAdapter.notifyDataSetChanged();
        }
        accountAdapter.setSelectedName(phoneEt.getText().toString());
    }

    @Override
    public void dismiss() {
        // Cancels the countdown so that no later tick or finish callback updates the views after
        // the dialog closes.
        smsCountDown.cancel();
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initViews binds the views. setCancelable(false) stops the back
        // key from cancelling. loadLastAccount runs last because it uses the bound views.
        setContentView(ResourceHelper.getLayoutRes(getContext(),"dy_login_with_telephone_activity"));
        setCancelable(false);
        initViews();
        loadLastAccount();
    }
}
