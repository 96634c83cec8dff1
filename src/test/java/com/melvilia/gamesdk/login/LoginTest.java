/*
 * Robolectric tests for the login dialogs against the stub server: account login, auto-login of
 * the saved account, switching accounts, input checks, phone login by code, choosing and deleting
 * saved accounts, and cancelling. The game's results are read through logins and nextLogin: JSON
 * of the user on success, "failed <code> <message>" on failure and "logout" on logout.
 */
package com.melvilia.gamesdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.melvilia.gamesdk.account.UserSession;
import com.melvilia.gamesdk.core.util.DialogUtils;
import com.melvilia.gamesdk.storage.UserInfoDao;
import com.world.whole.SdkTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends SdkTest {

    @Test
    public void accountLoginThenAutoLoginThenSwitchAccount() throws Exception {
        server.addUser("player1", "secret1", "13800000001");
        api.login(game, true);
        assertTrue(screen() instanceof AccountLoginDialog);
        submitLogin("player1", "secret1");
        JSONObject user = new JSONObject(nextLogin());
        assertEquals("player1", user.getString("username"));
        assertEquals("13800000001", user.getString("mobile"));
        assertEquals(0, user.getInt("certif"));
        assertEquals(server.users.get("player1").userId, user.getString("userId"));

        // next time the saved account logs in by itself
        api.login(game, true);
        // With an account saved, the welcome dialog appears and the login completes without any
        // input.
        assertEquals("欢迎您,player1", text(screen(), "welcome_tv"));
        assertEquals("player1", new JSONObject(nextLogin()).getString("username"));

        // 切换账号 on the auto-login dialog opens the login dialog, filled with the saved account
        api.login(game, true);
        tap(screen(), "switch_tv");
        idle(2000);
        // Switching adds no third result but clears the session, and the login dialog is filled
        // with the saved account.
        assertEquals(2, logins.size());
        assertFalse(UserSession.getInstance().hasUserId());
        Dialog dialog = screen();
        assertTrue(dialog instanceof AccountLoginDialog);
        assertEquals("player1", text(dialog, "username_et"));
        assertEquals("secret1", text(dialog, "password_et"));
    }

    @Test
    public void accountLoginRulesAndServerErrors() {
        server.addUser("player1", "secret1", "");
        api.login(game, true);
        // Input is checked in this order: empty username, empty password, then length, where
        // "12345" has five characters against a minimum of six.
        submitLogin("", "secret1");
        assertEquals("请输入用户名", toast());
        submitLogin("player1", "");
        assertEquals("请输入密码", toast());
        submitLogin("player1", "12345");
        assertEquals("密码至少需要6位以上", toast());
        // None of these checks reaches the game as a login result.
        assertTrue(logins.isEmpty());

        submitLogin("player1", "wrong-pass");
        // A server error reaches the game as "failed 1004 ..." and the player as the toast
        // "(1004)...", and the dialog stays shown.
        assertEquals("failed 1004 密码错误", nextLogin());
        assertEquals("(1004)密码错误", toast());
        submitLogin("nobody", "secret1");
        assertEquals("failed 1003 用户不存在", nextLogin());
        assertTrue(screen().isShowing());
    }

    @Test
    public void phoneLoginWithTheCodeTheServerSent() throws Exception {
        api.login(game, true);
        tap(screen(), "phone_login_tv");
        Dialog dialog = screen();
        assertTrue(dialog instanceof PhoneLoginDialog);
        String code = requestCode(dialog, "13900000002");
        assertEquals("验证码已发送", toast());

        // Appending a digit makes the code wrong; the agreement box is checked so the request is
        // sent at all.
        type(dialog, "verify_code_et", code + "0");
        ((CheckBox) view(dialog, "agreen_protrocal_ck")).setChecked(true);
        tap(dialog, "play_game_tv");
        assertEquals("failed 1005 验证码错误", nextLogin());

        type(dialog, "verify_code_et", code);
        tap(dialog, "play_game_tv");
        assertEquals("13900000002", new JSONObject(nextLogin()).getString("mobile"));
        // the phone account is offered next time on the phone page, not on the account page
        assertEquals(1, UserInfoDao.getInstance(game).queryPhoneUsers(null).size());
        // Phone accounts are saved apart from account logins, so the account list stays empty.
        assertTrue(UserInfoDao.getInstance(game).queryUsers(null).isEmpty());
    }

    @Test
    public void savedAccountsCanBeChosenAndDeleted() {
        server.addUser("player1", "secret1", "");
        server.addUser("player2", "secret2", "");
        api.login(game, true);
        submitLogin("player1", "secret1");
        nextLogin();
        api.login(game, true);
        tap(screen(), "switch_tv");
        submitLogin("player2", "secret2");
        nextLogin();
        api.loginOut();
        assertEquals("logout", logins.get(logins.size() - 1));

        // The dialog left open after logout is dismissed before the account dialog is shown
        // directly.
        DialogUtils.currentDialog.dismiss();
        AccountLoginDialog.show(game);
        Dialog dialog = screen();
        // The account that logged in last, player2, is filled in.
        assertEquals("player2", text(dialog, "username_et"));
        tap(dialog, "arrow_down_iv");
        ListView list = view(dialog, "list_view");
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        // Index 1 holds player1, the earlier login, and clicking it fills both fields.
        View second = list.getAdapter().getView(1, null, list);
        second.performClick();
        assertEquals("player1", text(dialog, "username_et"));
        assertEquals("secret1", text(dialog, "password_et"));

        tap(dialog, "arrow_down_iv");
        // Deleting through the row's clear icon asks for confirmation in a new dialog, and
        // confirming empties the field and removes player1 from storage while player2 stays the
        // last user.
        list.getAdapter().getView(1, null, list).findViewById(
                com.melvilia.gamesdk.core.util.ResourceHelper.getIdRes(game, "clear_username_iv")).performClick();
        tap(ShadowDialog.getLatestDialog(), "ok_tv");
        assertEquals("", text(dialog, "username_et"));
        assertEquals(1, UserInfoDao.getInstance(game).queryUsers(null).size());
        assertEquals("player2", UserInfoDao.getInstance(game).getLastUser().getUsername());
    }

    @Test
    public void cancellingTheLoginDialogTellsTheGame() {
        api.login(game, true);
        screen().cancel();
        idle(0);
        // Cancelling before any login makes the first result "failed -1" with the cancel message.
        assertEquals("failed -1 取消登录", logins.get(0));
    }
}
