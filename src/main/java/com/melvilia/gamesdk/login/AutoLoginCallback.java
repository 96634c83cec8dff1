/*
 * Handles the server response to a register-and-login request. It first dismisses the loading
 * indicator. A success response stores the session with the given password and channel id,
 * persists the user, sets the auto-login flag to true, toasts the message and dismisses the owning
 * dialog; a failure response sets the flag to false and toasts the error text. The result then
 * goes to the optional OnLoginCallback only on success; failures and network errors always reach
 * SdkManager.postLoginResult.
 */
package com.melvilia.gamesdk.login;

import android.app.Dialog;
import android.content.Context;

import com.melvilia.gamesdk.account.UserSession;
import com.melvilia.gamesdk.sdk.SdkManager;
import com.melvilia.gamesdk.core.util.JsonUtils;
import com.melvilia.gamesdk.core.util.LoadingDialogHelper;
import com.melvilia.gamesdk.core.util.PrefsHelper;
import com.melvilia.gamesdk.core.util.ToastUtils;
import com.melvilia.gamesdk.http.ErrorMessages;
import com.melvilia.gamesdk.http.ResponseCallback;
import com.melvilia.gamesdk.openapi.OnLoginCallback;
import com.melvilia.gamesdk.storage.UserInfoDao;

public class AutoLoginCallback extends ResponseCallback<String> {

    private Context context;
    private String password;
    private String channelId;
    private Dialog dialog;
    private OnLoginCallback loginCallback;

    public AutoLoginCallback(Context context, String password, String channelId, Dialog dialog) {
        this.context = context;
        this.password = password;
        this.channelId = channelId;
        this.dialog = dialog;
    }

    public void setLoginCallback(OnLoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    @Override
    public void onSuccess(String result) {
        LoadingDialogHelper.dismiss();

        if (JsonUtils.isSuccess(result)) {
            // UserSession is filled first because UserInfoDao saves from that same instance on the
            // next line.
            UserSession.getInstance().saveLoginInfo(result, password, channelId);
            UserInfoDao.getInstance(context).saveUser(UserSession.getInstance());
            PrefsHelper.putBoolean(context, "is_auto_login_success", true);
            ToastUtils.showToast(JsonUtils.getMessage(result));
            dialog.dismiss();
        } else {
            PrefsHelper.putBoolean(context, "is_auto_login_success", false);
            ToastUtils.showToast(JsonUtils.getErrorText(result));
        }

        // isSuccess is checked again here, so even with a callback set, a failure response falls
        // through to postLoginResult.
        if (this.loginCallback != null && JsonUtils.isSuccess(result)) {
            this.loginCallback.onLoginSuccess(result);
        } else {
            SdkManager.getInstance().postLoginResult(result);
        }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        LoadingDialogHelper.dismiss();
        ToastUtils.showToast(ErrorMessages.getErrorText(ex));
        // ErrorMessages turns the exception into the result string for postLoginResult, and the
        // owning dialog stays open.
        SdkManager.getInstance().postLoginResult(ErrorMessages.getErrorJson(ex));
    }

}
