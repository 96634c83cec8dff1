/*
 * Shows the username-and-password login dialog and starts an account login through MemberApi.
 * onCreate sets the layout, initViews binds the views and listeners, and fillLastAccount prefills
 * the first saved account from UserInfoDao and keeps every saved record in savedAccounts. The
 * drop-down arrow builds a RecentAccountAdapter over that list on first use. The adapter's select
 * and delete callbacks write back into the text fields and into storage. Navigation links open the
 * phone, register or forgot-password dialog and dismiss this one. Within this class, SdkManager is
 * told the login was abandoned only from the cancel listener.
 */
package com.melvilia.gamesdk.login;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvilia.gamesdk.account.dialog.QuickRegisterDialog;
import com.melvilia.gamesdk.member.MemberApi;
import com.melvilia.gamesdk.account.AccountRecord;
import com.melvilia.gamesdk.core.base.BaseDialog;
import com.melvilia.gamesdk.storage.UserInfoDao;
import com.melvilia.gamesdk.core.util.DialogUtils;
import com.melvilia.gamesdk.core.util.LoadingDialogHelper;
import com.melvilia.gamesdk.core.util.ResourceHelper;
import com.melvilia.gamesdk.core.util.ToastUtils;
import com.melvilia.gamesdk.sdk.SdkManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 账号登录页面
 *
 */
public class AccountLoginDialog extends BaseDialog {

    private EditText usernameEt;
    private EditText passwordEt;
    private ImageView clearUsernameIv, clearPwdIv;
    private TextView loginTv, phoneLoginTv, registerTv, forgetPwdTv;
    private View verticalLine;
    private ListView accountListView;
    private ImageView arrowDownIv;
    private RecentAccountAdapter accountAdapter;
    /**
     * Saved account records backing the drop-down. fillLastAccount replaces the contents, a delete
     * removes one entry, and the list is handed to the adapter when the adapter is first built.
     */
    private List<AccountRecord> savedAccounts = new ArrayList<>();
    private ImageView accountIv, pwdIv;
    private View accountBottomLine, pwdBottomLine;

    public AccountLoginDialog(Context context) {
        super(context);
    }

    /**
     * Each call creates a fresh dialog and leaves showing it to DialogUtils.showDialog.
     */
    public static void show(Context context) {
        DialogUtils.showDialog(context, new AccountLoginDialog(context));
    }

    /**
     * Shows a loading indicator with no message, then passes the credentials to MemberApi. The
     * AutoLoginCallback gets the host context, the typed password, the literal "2" and this
     * dialog. Nothing in this method hides the loader or closes the dialog afterwards.
     */
    private void login(String account, String password) {
        LoadingDialogHelper.showWithMessage(getContext(), null);
        MemberApi api = new MemberApi();
        api.loginByAccount(account, password, new AutoLoginCallback(
                getHostContext(), password, "2", this));
    }


    /**
     * Looks up every view by its layout name and wires all listeners, so it depends on
     * setContentView having already run in onCreate.
     */
    private void initViews() {
        registerTv = findViewByName("quick_register_tv");
        usernameEt = findViewByName("username_et");
        passwordEt = findViewByName("password_et");
        loginTv = findViewByName("play_game_tv");
        phoneLoginTv = findViewByName("phone_login_tv");
        clearUsernameIv = findViewByName("clear_username_iv");
        clearPwdIv = findViewByName("clear_password_iv");
        accountListView = findViewByName("list_view");
        forgetPwdTv = findViewByName("forget_password_tv");
        accountIv = findViewByName("account_iv");
        accountBottomLine = findViewByName("account_bottom_line");
        pwdIv = findViewByName("pwd_iv");
        pwdBottomLine = findViewByName("pwd_bottom_line");
        arrowDownIv = findViewByName("arrow_down_iv");
        verticalLine = findViewByName("vertical_line");
        loginTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed before checking, so input made only of spaces counts as
                // empty. The checks stop at the first failure: for example, user "alice" with
                // password "12345" fails the six-character minimum and login is never called.
                final String username = usernameEt.getText().toString().trim();
                final String password = passwordEt.getText().toString().trim();
                if (TextUtils.isEmpty(username)) {
                    ToastUtils.showToast("请输入用户名");
                } else if (TextUtils.isEmpty(password)) {
                    ToastUtils.showToast("请输入密码");
                } else if (password.length() < 6) {
                    ToastUtils.showToast("密码至少需要6位以上");
                } else {
                    login(username, password);
                }
            }
        });

        phoneLoginTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to the phone login screen. dismiss() does not fire the cancel listener,
                // so switching screens never calls cancelLogin.
                PhoneLoginDialog.show(getHostContext());
                dismiss();
            }
        });

        registerTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuickRegisterDialog.show(getHostContext());
                dismiss();

            }
        });

        clearUsernameIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                usernameEt.setText("");
            }
        });
        clearPwdIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordEt.setText("");
            }
        });
        // The clear icon is shown only while the field is focused and non-empty. The account icon
        // and underline switch between the selected and normal resources as focus moves.
        usernameEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (usernameEt.getText().length() > 0) {
                        clearUsernameIv.setVisibility(View.VISIBLE);
                    } else {
                        clearUsernameIv.setVisibility(View.GONE);
                    }
                    accountIv.setImageResource(ResourceHelper.getDrawableRes(getContext(), "dy_sdk_account_sel"));
                    accountBottomLine.setBackgroundColor(getContext().getResources().getColor(ResourceHelper.getColorRes(getContext(), "dy_theme_blue")));
                } else {
                    clearUsernameIv.setVisibility(View.GONE);
                    accountIv.setImageResource(ResourceHelper.getDrawableRes(getContext(), "dy_sdk_account_nor"));
                    accountBottomLine.setBackgroundColor(getContext().getResources().getColor(ResourceHelper.getColorRes(getContext(), "dy_theme_line_grey")));
                }
            }
        });

        passwordEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (passwordEt.getText().length() > 0) {
                        clearPwdIv.setVisibility(View.VISIBLE);
                    } else {
                        clearPwdIv.setVisibility(View.GONE);
                    }
                    pwdIv.setImageResource(ResourceHelper.getDrawableRes(getContext(), "dy_sdk_password_sel"));
                    pwdBottomLine.setBackgroundColor(getContext().getResources().getColor(ResourceHelper.getColorRes(getHostContext(), "dy_theme_blue")));
                } else {
                    clearPwdIv.setVisibility(View.GONE);
                    pwdIv.setImageResource(ResourceHelper.getDrawableRes(getHostContext(), "dy_sdk_password_nor"));
                    pwdBottomLine.setBackgroundColor(getContext().getResources().getColor(ResourceHelper.getColorRes(getHostContext(), "dy_theme_line_grey")));
                }
            }
        });

        usernameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change to the username, including a programmatic setText, runs this watcher.
                // It hides the account list, resets the arrow and empties the password, so a
                // password never stays paired with a different username.
                if (s != null && s.length() > 0 && usernameEt.hasFocus()) {
                    clearUsernameIv.setVisibility(View.VISIBLE);
                } else {
                    clearUsernameIv.setVisibility(View.GONE);
                }
                accountListView.setVisibility(View.GONE);
                arrowDownIv.setImageResource(ResourceHelper.getDrawableRes(getHostContext(), "dy_sdk_login_arrow_down"));
                passwordEt.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        passwordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This watcher only toggles the clear icon. Unlike the username watcher, it leaves
                // the other fields and the list untouched.
                if (s != null && s.length() > 0 && passwordEt.hasFocus()) {
                    clearPwdIv.setVisibility(View.VISIBLE);
                } else {
                    clearPwdIv.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        arrowDownIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the saved-account list. showAccountList must run before resizeListView,
                // because accountAdapter stays null until the first call to showAccountList.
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

        forgetPwdTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForgetPasswordDialog.show(getHostContext());
                dismiss();
            }
        });
        // Runs only when the dialog is cancelled, such as by the back key, and not on the
        // dismiss() calls used when switching screens. It reports the abandoned login to
        // SdkManager.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                SdkManager.getInstance().cancelLogin();
            }
        });
    }

    /**
     * Prefills the fields from the first record that UserInfoDao.queryUsers returns and copies
     * every record into savedAccounts. When there are no records, the arrow is hidden so an empty
     * list can't be opened.
     */
    private void fillLastAccount() {
        List<AccountRecord> users = UserInfoDao.getInstance(getContext()).queryUsers(null);
        if (users != null && users.size() > 0) {
            AccountRecord lastUser = users.get(0);
            // The username must be set before the password, because the username watcher clears
            // the password; setting the password afterwards keeps it.
            usernameEt.setText(lastUser.getUsername());
            passwordEt.setText(lastUser.getPassword());
            // Moves both cursors to the end of the prefilled text.
            usernameEt.setSelection(usernameEt.getText().length());
            passwordEt.setSelection(passwordEt.getText().length());
            arrowDownIv.setVisibility(View.VISIBLE);
            verticalLine.setVisibility(View.GONE);
            savedAccounts.clear();
            savedAccounts.addAll(users);
        } else {
            arrowDownIv.setVisibility(View.GONE);
            verticalLine.setVisibility(View.GONE);
        }
    }


    /**
     * Creates the adapter and its callbacks once, when the list is first opened; later openings
     * only notify the existing adapter. In both cases, the row whose name matches the current
     * username text is marked as selected.
     */
    private void showAccountList() {
        if (accountAdapter == null) {
            accountAdapter = new RecentAccountAdapter(getHostContext(), savedAccounts, 0);
            accountListView.setAdapter(accountAdapter);
            accountAdapter.setListener(new RecentAccountAdapter.AccountActionListener() {
                @Override
                public void onDelete(int position, AccountRecord data) {
                    // If the deleted record is the one currently entered, both fields are cleared.
                    // The record is then removed from storage and from savedAccounts, and the list
                    // collapses. The arrow stays available only while records remain.
                    if (data.getUsername().equals(usernameEt.getText().toString())) {
                        usernameEt.setText("");
                        passwordEt.setText("");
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
                    // Uses the same order as fillLastAccount. The username goes first because its
                    // watcher empties the password and hides the list, and the password is then
                    // filled in afterwards.
                    usernameEt.setText(data.getUsername());
                    passwordEt.setText(data.getPassword());
                    usernameEt.setSelection(usernameEt.getText().length());
                    passwordEt.setSelection(passwordEt.getText().length());
                    accountListView.setVisibility(View.GONE);
                    arrowDownIv.setImageResource(ResourceHelper.getDrawableRes(getHostContext(), "dy_sdk_login_arrow_down"));
                }
            });
        } else {
            accountAdapter.notifyDataSetChanged();
        }
        accountAdapter.setSelectedName(usernameEt.getText().toString());
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initViews looks views up. fillLastAccount runs after initViews,
        // so its setText calls already pass through the registered watchers.
        setContentView(ResourceHelper.getLayoutRes(getContext(),"dy_login_with_account_activity"));
        initViews();
        fillLastAccount();
    }
}
