/*
 * Thin wrappers that build a parameter map and send it to one member or game endpoint through
 * HttpRequest, passing the caller's callback straight through. Login and registration calls clear
 * the shared UserSession first. The game id, access token and user id used by other calls are read
 * from that session, so they carry whatever it currently holds. loginByAccount is the only method
 * that returns the request handle, so it is the only call a caller can cancel.
 */
package com.melvilia.gamesdk.member;

import android.util.Log;

import com.melvilia.gamesdk.account.UserSession;
import com.melvilia.gamesdk.core.util.CommonUtils;
import com.melvilia.gamesdk.http.HttpRequest;
import com.melvilia.gamesdk.http.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;

/**
 * 会员接口
 */
public final class MemberApi {

    public void fetchPopupRecommend(ResponseCallback<String> callback) {
        Map<String, String> args = new HashMap<>();
        // After clearSession the game id is null, so the request goes out with a null game id.
        args.put("game_id", UserSession.getInstance().getGameId());
        HttpRequest.get(args, "games/popup_recommend", callback);
    }

    /**
     * 手机登录
     */
    public void loginByMobile(String mobile, String verifyCode, ResponseCallback callback) {
        // Clearing before sending means the previous user's data is gone even if this login fails
        // or is still pending.
        UserSession.getInstance().clearSession();
        Map<String, String> args = new HashMap<>();
        // The action value is what tells the shared member/login endpoint that this is a mobile
        // login; loginByAccount sends "account" instead.
        args.put("action", "mobile");
        args.put("mobile", mobile);
        args.put("verifyCode", verifyCode);
        HttpRequest.post(args, "member/login", callback);
    }

    /**
     * 手机号注册
     */
    public void registerByMobile(
            String mobile, String verifyCode, String password, ResponseCallback callback) {
        UserSession.getInstance().clearSession();
        Map<String, String> args = new HashMap<>();
        args.put("mobile", mobile);
        args.put("verifyCode", verifyCode);
        args.put("passwd", password);
        HttpRequest.post(args, "member/mobilereg", callback);
    }

    /**
     * 上传角色信息
     */
    public void uploadRoleInfo(Map<String, String> args) {
        // A null map sends nothing. Otherwise the outcome is only logged under the "dysdk" tag,
        // and an error without an exception object is not logged at all.
        if (args == null) {
            return;
        }
        HttpRequest.post(args, "member/gamehandle", new ResponseCallback<String>() {
            @Override
            public void onSuccess(String response) {
                Log.i("dysdk", "upload role =" + response);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex != null) {
                    Log.i("dysdk", "upload role =" + ex.getMessage());
                }

            }
        });
    }

    public Callback.Cancelable loginByAccount(String username, String password, ResponseCallback callback) {
        UserSession.getInstance().clearSession();
        Map<String, String> args = new HashMap<>();
        args.put("action", "account");
        args.put("username", username);
        args.put("passwd", password);
        return HttpRequest.post(args, "member/login", callback);
    }

    /**
     * 获取用户信息
     */
    public void fetchMemberInfo(ResponseCallback<String> callback) {
        Map<String, String> args = new HashMap<>();
        // Uses the token stored in UserSession, so this only identifies a user once a login
        // response has been saved there.
        args.put("access_token", UserSession.getInstance().getAccessToken());
        args.put("app_id", CommonUtils.getAppId());
        HttpRequest.get(args, "member/info", callback);
    }

    /**
     * 重置密码
     */
    public void resetPassword(String mobile, String verifyCode, String password, ResponseCallback callback) {
        // Unlike login and register, this does not clear the session.
        Map<String, String> args = new HashMap<>();
        args.put("mobile", mobile);
        args.put("verifyCode", verifyCode);
        args.put("passwd", password);
        HttpRequest.post(args, "member/retriepasswd", callback);
    }

    /**
     * 刷新用户信息
     */
    public void refreshMemberInfo(final ResponseCallback<String> callback) {
        // Sends the same request as fetchMemberInfo with the same callback.
        fetchMemberInfo(callback);
    }

    /**
     * 账号注册
     */
    public void registerByAccount(String username, String password, ResponseCallback callback) {
        UserSession.getInstance().clearSession();
        Map<String, String> args = new HashMap<>();
        args.put("username", username);
        args.put("passwd", password);
        HttpRequest.post(args, "member/reg", callback);
    }

    /**
     * 发送验证码
     *
     * @param scene    场景，例如忘记密码:findPasswd
     * @param mobile   手机号
     * @param callback 验证码回调
     */
    public void sendVerifyCode(String scene, String mobile, ResponseCallback callback) {
        Map<String, String> args = new HashMap<>();
        // The scene value tells the server which flow the code is for; ForgetPasswordDialog passes
        // "findPasswd".
        args.put("scene", scene);
        args.put("mobile", mobile);
        HttpRequest.post(args, "member/sendcode", callback);
    }

    public void certifyRealName(String username, String idcard, ResponseCallback<String> call) {
        Map<String, String> args = new HashMap<>();
        // The session's user id is sent as userKey and the ID card number as authCode.
        args.put("userKey", UserSession.getInstance().getUserId());
        args.put("name", username);
        args.put("authCode", idcard);
        HttpRequest.post(args, "member/certif", call);
    }
}
