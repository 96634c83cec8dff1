/*
 * Shows a greeting dialog for the last stored account, then logs that account in again through the
 * member API after a 700 ms delay. The user can cancel by tapping the dialog before the request
 * starts. The click handler and the delayed task share the dialog, the pending task, the request
 * handle and the clickable flag. Once the task runs, clickable is false and taps are ignored.
 * Every outcome is posted to SdkManager, and a stored flag records whether the last attempt
 * succeeded, which isAutoLoginAvailable reads back.
 */
package com.melvilia.gamesdk.core.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.melvilia.gamesdk.http.ErrorMessages;
import com.melvilia.gamesdk.http.ResponseCallback;
import com.melvilia.gamesdk.storage.UserInfoDao;
import com.melvilia.gamesdk.account.AccountRecord;
import com.melvilia.gamesdk.account.UserSession;
import com.melvilia.gamesdk.member.MemberApi;
import com.melvilia.gamesdk.sdk.SdkManager;

import org.xutils.common.Callback;

public class AutoLoginHelper {
    private Dialog dialog;
    /**
     * Built with no looper argument, so it posts the delayed login and the dismissal of the
     * success dialog to the looper of the thread that constructs this helper.
     */
    private Handler handler = new Handler();
    private Callback.Cancelable callback;
    /**
     * Stays true only until the login task starts; after that a tap on the greeting dialog no
     * longer cancels anything or switches account.
     */
    private boolean clickable = true;
    private Runnable loginTask;

    public void autoLogin(final Context context) {
        clickable = true;
        // Requires a stored last user: record is used here without the null check that
        // isAutoLoginAvailable makes.
        final AccountRecord record = UserInfoDao.getInstance(context).getLastUser();
        dialog = DialogUtils.showAutoLoginDialog(context, "欢迎您," + record.getUsername(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before the task runs dismisses the dialog, removes the pending task and
                // cancels any request, then hands off to account switching with a null argument.
                if (clickable) {
                    dialog.dismiss();

                    if (loginTask != null) {
                        handler.removeCallbacks(loginTask);
                    }
                    if (callback != null) {
                        callback.cancel();
                    }
                    SdkManager.getInstance().switchAccount(null);
                }
            }
        });
        loginTask = new Runnable() {
            @Override
            public void run() {
                // Set first so that a tap arriving while the request is in flight cannot cancel
                // it.
                clickable = false;
                MemberApi memberApi = new MemberApi();
                // The returned handle is kept so that the click handler can abort the request.
                callback = memberApi.loginByAccount(record.getUsername(), record.getPassword(), new ResponseCallback<String>() {

                    @Override
                    public void onSuccess(final String result) {

                        if (context != null) {
                            DialogUtils.dismissDialog(context, dialog);
                            // On success the session is stored with the record's password and
                            // token, persisted, and the flag is set true; the welcome dialog then
                            // stays for 500 ms before the result is posted.
                            if (JsonUtils.isSuccess(result)) {
                                UserSession.getInstance().saveLoginInfo(result, record.getPassword(), record.getToken());
                                UserInfoDao.getInstance(context).saveUser(UserSession.getInstance());
                                PrefsHelper.putBoolean(context, "is_auto_login_success", true);
                                final Dialog dialog_auto = DialogUtils.showLoginSuccessDialog(context, "Hi，<font color='#31d6f7'>" + record.getUsername() + "</font> 欢迎回来！");
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        DialogUtils.dismissDialog(context, dialog_auto);
                                        SdkManager.getInstance().postLoginResult(result);
                                    }
                                }, 500);
                            } else {
                                // On a non-success response the flag is cleared and a toast shows
                                // "(code)message", but the raw response is still posted.
                                PrefsHelper.putBoolean(context, "is_auto_login_success", false);
                                ToastUtils.showToast(JsonUtils.getErrorText(result));
                                SdkManager.getInstance().postLoginResult(result);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Transport errors clear the flag and post an error JSON built from the
                        // exception.
                        PrefsHelper.putBoolean(context, "is_auto_login_success", false);
                        DialogUtils.dismissDialog(context, dialog);
                        SdkManager.getInstance().postLoginResult(ErrorMessages.getErrorJson(ex));
                    }
                });
            }
        };
        handler.postDelayed(loginTask, 700);
    }

    /**
     * True only when a last user exists and the previous auto-login stored success; the flag
     * defaults to false if it was never written.
     */
    public boolean isAutoLoginAvailable(Context context) {
        AccountRecord record = UserInfoDao.getInstance(context).getLastUser();
        boolean isAutoLoginSuccess = PrefsHelper.getBoolean(context, "is_auto_login_success", false);
        return record != null && isAutoLoginSuccess;
    }
}
