/*
 * Collects a real name and an ID card number, sends them to the member API and stores the returned
 * certification flag and age in the user session. The int type passed at construction picks the
 * flow. With 0, the login result is posted to the SDK both after success and when the user defers.
 * With 2, the secondary button becomes an exit that shuts the app. Any other value toasts on
 * success, and the secondary button only closes the dialog. Each input has a clear icon, plus a
 * leading icon and an underline that change with focus.
 */
package com.melvilia.gamesdk.account.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.gamesdk.member.MemberApi;
import com.melvilia.gamesdk.account.UserSession;
import com.melvilia.gamesdk.antiaddiction.AntiAddictionTimer;
import com.melvilia.gamesdk.core.base.BaseDialog;
import com.melvilia.gamesdk.http.ErrorMessages;
import com.melvilia.gamesdk.http.ResponseCallback;
import com.melvilia.gamesdk.core.util.DialogUtils;
import com.melvilia.gamesdk.core.util.JsonUtils;
import com.melvilia.gamesdk.core.util.LoadingDialogHelper;
import com.melvilia.gamesdk.core.util.ResourceHelper;
import com.melvilia.gamesdk.core.util.ToastUtils;
import com.melvilia.gamesdk.sdk.SdkManager;

public class VerifyRealNameDialog extends BaseDialog {
    /**
     * Fixed at construction and compared with 0 and 2 in three places (button label, success
     * branch, defer branch), so a new mode must be handled in all three.
     */
    private int type;
    private EditText realNameEt;
    private EditText idCardEt;
    private TextView nextVerifyTv;
    private TextView completeVerifyTv;
    private ImageView accountIv, clearUsernameIv;
    private View accountBottomLine;
    private ImageView pwdIv, clearPasswordIv;
    private View pwdBottomLine;

    public VerifyRealNameDialog(Context context, int type) {
        super(context);
        this.type = type;
    }

    public static void show(Context context, int type) {
        DialogUtils.showDialog(context, new VerifyRealNameDialog(context, type));
    }

    private void initViews() {
        // The layout ids are username_et and password_et, but these fields hold the real name and
        // the ID card number.
        realNameEt = findViewByName("username_et");
        idCardEt = findViewByName("password_et");
        clearUsernameIv = findViewByName("clear_username_iv");
        clearPasswordIv = findViewByName("clear_password_iv");
        accountIv = findViewByName("account_iv");
        accountBottomLine = findViewByName("account_bottom_line");
        pwdIv = findViewByName("pwd_iv");
        pwdBottomLine = findViewByName("pwd_bottom_line");
        nextVerifyTv = findViewByName("next_verify_tv");
        completeVerifyTv = findViewByName("complete_verify_tv");
        // Only type 2 gets the exit label; every other type shows the defer label.
        if (type == 2) {
            nextVerifyTv.setText("退出游戏");
        } else {
            nextVerifyTv.setText("下次认证");
        }
        completeVerifyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both inputs are trimmed, so whitespace-only entries count as empty and get the
                // matching prompt. The name is checked first, so with both fields empty only the
                // name prompt shows.
                String name = realNameEt.getText().toString().trim();
                String idCard = idCardEt.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.showToast("请输入您的真实姓名");
                } else if (TextUtils.isEmpty(idCard)) {
                    ToastUtils.showToast("请输入您的身份证号");
                } else {
                    // The loading dialog goes up before the request and is dismissed first in both
                    // callbacks, so it covers the whole round trip.
                    LoadingDialogHelper.show(getHostContext());
                    MemberApi api = new MemberApi();
                    api.certifyRealName(name, idCard, new ResponseCallback<String>() {
                        @Override
                        public void onSuccess(String response) {
                            LoadingDialogHelper.dismiss();
                            if (JsonUtils.isSuccess(response)) {
                                // optInt yields 0 when a key is missing, so a success response
                                // without real or age stores 0 for that value.
                                int realName = JsonUtils.parseData(response).optInt("real");
                                int age = JsonUtils.parseData(response).optInt("age");
                                UserSession.getInstance().setCertif(realName);
                                UserSession.getInstance().setAge(age);
                                // Type 0 skips the success toast and instead reports the SDK's
                                // stored token as the login result.
                                if (type == 0) {
                                    String token = SdkManager.getInstance().getToken();
                                    SdkManager.getInstance().postLoginResult(token);
                                } else {
                                    ToastUtils.showToast("实名认证成功");
                                }
                                // The anti-addiction timer's dialog flag is set to false only on
                                // this successful path; the defer and exit buttons do not touch
                                // it.
                                AntiAddictionTimer.getInstance().setDialogShowing(false);
                                dismiss();
                            } else {
                                // A non-success response keeps the dialog open and shows the
                                // server's error text, so the user can correct the input and
                                // retry.
                                ToastUtils.showToast(JsonUtils.getErrorText(response));
                            }
                        }

                        @Override
                        public void onError(Throwable err, boolean isOnCallBack) {
                            LoadingDialogHelper.dismiss();
                            ToastUtils.showToast(ErrorMessages.getErrorText(err));
                        }
                    });
                }
            }
        });
        nextVerifyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before acting, so for type 2 it is already gone when the
                // app exit starts; types other than 0 and 2 only close.
                dismiss();
                if (type == 0) {
                    String token = SdkManager.getInstance().getToken();
                    SdkManager.getInstance().postLoginResult(token);
                } else if (type == 2) {
                    SdkManager.getInstance().exitApp();
                }
            }
        });
        clearUsernameIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                realNameEt.setText("");
            }
        });
        clearPasswordIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                idCardEt.setText("");
            }
        });
        // The clear icon appears on gaining focus only if the field has text, and hides on losing
        // focus. The leading icon and underline colour switch between the selected and normal
        // resources.
        realNameEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    clearUsernameIv.setVisibility(View.GONE);
                } else {
                    if (realNameEt.getText().length() > 0) {
                        clearUsernameIv.setVisibility(View.VISIBLE);
                    }
                }
                if (hasFocus) {
                    accountIv.setImageResource(ResourceHelper.getDrawableRes(getHostContext(), "dy_sdk_account_sel"));
                    accountBottomLine.setBackgroundColor(getContext().getResources().getColor(ResourceHelper.getColorRes(getHostContext(), "dy_theme_blue")));
                } else {
                    accountIv.setImageResource(ResourceHelper.getDrawableRes(getHostContext(), "dy_sdk_account_nor"));
                    accountBottomLine.setBackgroundColor(getContext().getResources().getColor(ResourceHelper.getColorRes(getHostContext(), "dy_theme_line_grey")));
                }
            }
        });
        // Same focus handling for the ID card field, using its own icon names and the host
        // resources for the colour.
        idCardEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    clearPasswordIv.setVisibility(View.GONE);
                } else {
                    if (idCardEt.getText().length() > 0) {
                        clearPasswordIv.setVisibility(View.VISIBLE);
                    }
                }
                if (hasFocus) {
                    pwdIv.setImageResource(ResourceHelper.getDrawableRes(getHostContext(), "dy_sdk_verify_code_sel"));
                    pwdBottomLine.setBackgroundColor(getHostResources().getColor(ResourceHelper.getColorRes(getHostContext(), "dy_theme_blue")));
                } else {
                    pwdIv.setImageResource(ResourceHelper.getDrawableRes(getHostContext(), "dy_sdk_verify_code_nor"));
                    pwdBottomLine.setBackgroundColor(getHostResources().getColor(ResourceHelper.getColorRes(getHostContext(), "dy_theme_line_grey")));
                }
            }
        });
        // Any non-empty text shows the clear icon and emptying the field hides it, regardless of
        // focus. Together with the focus listener, this keeps the icon in step with the content.
        realNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && s.length() > 0) {
                    clearUsernameIv.setVisibility(View.VISIBLE);
                } else {
                    clearUsernameIv.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        idCardEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && s.length() > 0) {
                    clearPasswordIv.setVisibility(View.VISIBLE);
                } else {
                    clearPasswordIv.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is resolved by name at run time, so every id looked up in initViews must
        // exist in it. Back and outside touches are disabled, so only the two buttons close the
        // dialog.
        setContentView(ResourceHelper.getLayoutRes(getContext(), "dy_verify_real_name_layout"));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        initViews();
        initData();
    }

}
