/*
 * Robolectric tests that drive the registration dialogs against the stub server: quick
 * registration, its empty-field checks, phone registration by code, and resetting a forgotten
 * password. Each test checks the dialogs shown, the user record in server.users and the login
 * result that reaches the game through nextLogin.
 */
package com.melvilia.gamesdk.account.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.CheckBox;

import com.melvilia.gamesdk.login.AccountLoginDialog;
import com.melvilia.gamesdk.login.ForgetPasswordDialog;
import com.melvilia.gamesdk.login.PhoneLoginDialog;
import com.melvilia.gamesdk.storage.UserInfoDao;
import com.world.whole.Env;
import com.world.whole.SdkTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest extends SdkTest {

    @Test
    public void quickRegistrationShowsTheAccountThenLogsInAfterLaterCertification() throws Exception {
        api.login(game, true);
        tap(screen(), "quick_register_tv");
        Dialog register = screen();
        assertTrue(register instanceof QuickRegisterDialog);
        String username = text(register, "username_et");
        String password = text(register, "password_et");
        // A generated username is "dy" followed by exactly ten digits.
        assertTrue(username.matches("dy\\d{10}"));
        ((CheckBox) view(register, "agree_ck")).setChecked(true);
        tap(register, "quick_register_tv");
        // The registration answer arrives asynchronously, so the test waits for the success dialog
        // instead of checking at once.
        Env.await(() -> screen() instanceof RegisterSuccessDialog);

        Dialog success = screen();
        assertEquals(username, text(success, "username_tv"));
        assertEquals(password, text(success, "password_tv"));
        // The password shown to the player must be the one the server stored.
        assertEquals(password, server.users.get(username).password);
        tap(success, "save_photo_tv");
        idle(300);
        assertEquals("保存图片成功", toast());
        // Saving the picture must not report a login; the game only hears of it after the player
        // leaves this screen.
        assertTrue(logins.isEmpty());

        tap(success, "play_game_tv");
        Dialog verify = screen();
        assertTrue(verify instanceof VerifyRealNameDialog);
        // After quick registration certification can be skipped, and skipping logs in with certif
        // 0.
        assertEquals("下次认证", text(verify, "next_verify_tv"));
        tap(verify, "next_verify_tv");
        JSONObject user = new JSONObject(nextLogin());
        assertEquals(username, user.getString("username"));
        assertEquals(0, user.getInt("certif"));
    }

    @Test
    public void quickRegistrationNeedsBothFields() {
        QuickRegisterDialog.show(game);
        Dialog register = screen();
        // The username is emptied first so its message comes out; then it is filled so the
        // password check is reached.
        type(register, "username_et", "");
        tap(register, "quick_register_tv");
        assertEquals("账号不能为空", toast());
        type(register, "username_et", "someone");
        type(register, "password_et", "");
        tap(register, "quick_register_tv");
        assertEquals("密码不能为空", toast());
    }

    @Test
    public void phoneRegistrationLogsIn() throws Exception {
        PhoneLoginDialog.show(game);
        tap(screen(), "quick_play_game_layout");
        Dialog register = screen();
        assertTrue(register instanceof PhoneRegisterDialog);
        String code = requestCode(register, "13700000003");
        type(register, "verify_code_et", code);
        type(register, "password_et", "phonepass");
        ((CheckBox) view(register, "agree_ck")).setChecked(true);
        tap(register, "register_tv");
        assertEquals("13700000003", new JSONObject(nextLogin()).getString("mobile"));
        // A phone registration is stored on the server under the phone number as username.
        assertEquals("phonepass", server.users.get("13700000003").password);
    }

    @Test
    public void forgottenPasswordIsResetThenTheNewOneLogsIn() throws Exception {
        server.addUser("player1", "oldpass1", "13600000004");
        api.login(game, true);
        tap(screen(), "forget_password_tv");
        Dialog forget = screen();
        assertTrue(forget instanceof ForgetPasswordDialog);
        String code = requestCode(forget, "13600000004");
        // Appending a digit spoils the code; the server's 1005 shows as "(code)message" and the
        // password stays unchanged.
        type(forget, "verify_code_et", code + "9");
        type(forget, "password_et", "newpass1");
        tap(forget, "register_tv");
        Env.await(() -> "(1005)验证码错误".equals(toast()));

        type(forget, "verify_code_et", code);
        tap(forget, "register_tv");
        // A successful reset replaces the reset dialog with the account login dialog.
        Env.await(() -> screen() instanceof AccountLoginDialog);
        assertEquals("newpass1", server.users.get("player1").password);
        Dialog login = screen();
        type(login, "username_et", "player1");
        type(login, "password_et", "newpass1");
        tap(login, "play_game_tv");
        assertEquals("player1", new JSONObject(nextLogin()).getString("username"));
        // Logging in with the new password also saves the account as the last user.
        assertNotNull(UserInfoDao.getInstance(game).getLastUser());
    }
}
