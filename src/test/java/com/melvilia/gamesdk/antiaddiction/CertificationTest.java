/*
 * Robolectric tests for real-name certification: the dialog's input checks, server acceptance and
 * rejection, reading certification info back, and the timer that forces certification on
 * uncertified players. idNumber builds valid ID numbers from the current year, so the expected
 * ages hold whenever the tests run. The loggedIn and certify helpers set up a logged-in player and
 * fill in the dialog.
 */
package com.melvilia.gamesdk.antiaddiction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Process;

import com.melvilia.gamesdk.account.UserSession;
import com.melvilia.gamesdk.account.dialog.VerifyRealNameDialog;
import com.world.whole.Env;
import com.world.whole.SdkTest;

import gameserver.GameServer;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class CertificationTest extends SdkTest {

    /** An ID number with a right check digit for someone born `yearsAgo` years ago on 1 January. */
    static String idNumber(int yearsAgo) {
        // The body is 17 characters: six fixed digits, a four-digit year, then seven fixed digits
        // starting with the 1 January date; the loop weighs exactly these 17.
        String body = "110101" + (Calendar.getInstance().get(Calendar.YEAR) - yearsAgo) + "0101123";
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (body.charAt(i) - '0') * weights[i];
        }
        // The weighted sum mod 11 picks the check character, so a remainder of 2 appends 'X' as
        // the eighteenth character.
        return body + "10X98765432".charAt(sum % 11);
    }

    private GameServer.User loggedIn(String username) {
        GameServer.User user = server.addUser(username, "secret1", "");
        login(username, "secret1");
        return user;
    }

    private void certify(Dialog dialog, String name, String id) {
        type(dialog, "username_et", name);
        type(dialog, "password_et", id);
        tap(dialog, "complete_verify_tv");
    }

    @Test
    public void certificationAfterQuickRegistrationLogsInCertified() throws Exception {
        // Setting the token and session user id directly puts the SDK in the state that follows
        // quick registration, without going through its dialogs.
        GameServer.User user = server.addUser("quick1", "secret1", "");
        com.melvilia.gamesdk.sdk.SdkManager.getInstance().setToken(
                "{\"code\":\"0\",\"data\":{\"userId\":\"" + user.userId + "\"}}");
        UserSession.getInstance().setUserId(user.userId);
        VerifyRealNameDialog.show(game, 0);
        Dialog dialog = screen();
        // The name is checked before the ID, so an empty name with any ID gives the name message
        // first.
        certify(dialog, "", "x");
        assertEquals("请输入您的真实姓名", toast());
        certify(dialog, "张三", "");
        assertEquals("请输入您的身份证号", toast());
        certify(dialog, "张三", idNumber(30));
        JSONObject login = new JSONObject(nextLogin());
        assertEquals(1, login.getInt("certif"));
        // Born on 1 January 30 years ago, the player is 30 on any date of the current year.
        assertEquals(30, login.getInt("age"));
        assertEquals(1, user.certif);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void certificationFromTheGameAndARejectedId() {
        GameServer.User user = loggedIn("player1");
        api.showCertificationDialog(game);
        Dialog dialog = screen();
        assertEquals("下次认证", text(dialog, "next_verify_tv"));
        idle(0);
        assertTrue(view(dialog, "complete_verify_tv").getHeight() > 0);
        // The server rejects this ID with 1006 and the dialog stays open for another try.
        certify(dialog, "张三", "110101199001011234");
        Env.await(() -> "(1006)姓名或身份证号码不正确".equals(toast()));
        assertTrue(dialog.isShowing());

        certify(dialog, "张三", idNumber(15));
        Env.await(() -> "实名认证成功".equals(toast()));
        assertEquals(1, UserSession.getInstance().getCertif());
        // A 15-year-old ends up certified but not adult.
        assertEquals(15, user.age);
        assertFalse(UserSession.getInstance().isAdult());
    }

    @Test
    public void certificationInfoComesFromTheServer() {
        GameServer.User user = loggedIn("player1");
        user.certif = 1;
        user.age = 20;
        // The -1 values mark that the callback has not run yet, and the wait ends once it writes a
        // certif of 0 or more.
        final int[] info = {-1, -1};
        api.getCertificationInfo(game, (certif, age) -> {
            info[0] = certif;
            info[1] = age;
        });
        Env.await(() -> info[0] >= 0);
        assertEquals(1, info[0]);
        assertEquals(20, info[1]);
        assertTrue(UserSession.getInstance().isAdult());
    }

    @Test
    public void uncertifiedPlayTimeRunsOutThenCertificationIsForced() {
        loggedIn("player1");
        // One minute short of the allowed play time nothing is forced yet.
        idle(AntiAddictionTimer.ALLOWED_MILLIS - 60000);
        assertFalse(screen() instanceof VerifyRealNameDialog);

        api.onPause(game);
        // Paused time is not counted: after resume, ALLOWED_MILLIS - 60000 + 59000 leaves one
        // second to play, and the next two seconds pass the limit.
        idle(10 * 60000);
        api.onResume(game);
        idle(59000);
        assertFalse(screen() instanceof VerifyRealNameDialog);
        idle(2000);
        Dialog forced = screen();
        assertTrue(forced instanceof VerifyRealNameDialog);
        // When forced, the skip button becomes an exit button, and tapping it finishes the game
        // activity and kills the process.
        assertEquals("退出游戏", text(forced, "next_verify_tv"));
        tap(forced, "next_verify_tv");
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void certifiedPlayerHasNoTimer() throws Exception {
        GameServer.User user = server.addUser("adult1", "secret1", "");
        user.certif = 1;
        user.age = 30;
        assertEquals(1, new JSONObject(login("adult1", "secret1")).getInt("certif"));
        // A certified adult plays twice the allowed time without the dialog appearing.
        idle(2 * AntiAddictionTimer.ALLOWED_MILLIS);
        assertFalse(screen() instanceof VerifyRealNameDialog);
    }
}
