/*
 * Tests the SJ layer (SJSDK, SJPay and its user plugins) running on top of the SDK that SdkTest
 * starts. Before each test, the SJ singletons are reset and the Application lifecycle is replayed.
 * The SDK settings are then pointed at the local server, and a listener is installed that records
 * every callback as "<event> <code>" in results. next() consumes those entries strictly in order,
 * so each test asserts the sequence of callbacks the game would see. Login goes through the SDK's
 * login dialog, and the server then verifies it and returns a UToken. Pay goes either to the
 * cashier activity or, when the plugin settings are blank, to the simulated channel's
 * AlertDialogs.
 */
package com.mirorix.sj.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.melvilia.gamesdk.antiaddiction.AntiAddictionTimer;
import com.melvilia.gamesdk.account.dialog.VerifyRealNameDialog;
import com.melvilia.gamesdk.core.util.ResourceHelper;
import com.melvilia.gamesdk.pay.PayActivity2;
import com.mirorix.sj.bean.SJPayParams;
import com.mirorix.sj.bean.SJUserExtraData;
import com.mirorix.sj.callinterface.ISJSDKListener;
import com.mirorix.sj.plugin.SJPay;
import com.mirorix.sj.pluginimpl.FloatNormalView;
import com.mirorix.sj.pluginimpl.UserCenterView;
import com.mirorix.sj.verify.UToken;
import com.sj.sdk.MelviLiaUser;
import com.world.whole.Env;
import com.world.whole.SdkTest;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SJSDKTest extends SdkTest {
    /**
     * Callbacks may be added from background threads while the test thread reads the list inside
     * Env.await, hence the copy-on-write lists.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();
    private final List<UToken> auths = new CopyOnWriteArrayList<>();
    /**
     * Index of the first result not yet returned by next().
     */
    private int seen;

    /** The SJ layer anew, as the Application starts it, with its settings pointed at the stand-in. */
    @Before
    public void startApplication() throws Exception {
        // JUnit runs SdkTest.startSdk first, so server and the SDK's own singletons are already
        // fresh; here the SJ singletons are nulled so that getInstance builds new ones.
        for (String name : new String[]{"com.mirorix.sj.platform.SJSDK", "com.mirorix.sj.plugin.SJPay",
                "com.mirorix.sj.pluginimpl.SimpleDefaultSDK", "com.mirorix.sj.pluginimpl.MyWindowManager",
                "com.sj.sdk.MelviLiaSDK"}) {
            Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        Application app = RuntimeEnvironment.getApplication();
        TelephonyManager phone = app.getSystemService(TelephonyManager.class);
        // Gives the telephony service a fixed device ID and IMEI, so code that reads them gets a
        // value.
        shadowOf(phone).setDeviceId("860000000000001");
        shadowOf(phone).setImei("860000000000001");
        // Attach runs before onCreate, the same order in which the framework starts an
        // Application.
        SJSDK.getInstance().onAppAttachBaseContext(app, app.getBaseContext());
        app.onCreate();
        SJSDK sdk = SJSDK.getInstance();
        // Registers the app ID and key on the server so that login verification succeeds;
        // wrongAppKeyIsRefusedBySJServer relies on this by changing the key.
        server.sjApp(sdk.getAppID() + "", sdk.getAppKey());
        // Overrides the URLs read from the settings so that every SJ request reaches the local
        // server.
        sdk.getSDKParams().put("SJ_SERVER_URL", server.url());
        sdk.getSDKParams().put("SJ_SIMPLE_LOGIN_URL", server.url() + "simple/login");
        sdk.getSDKParams().put("SJ_SIMPLE_PAY_URL", server.url() + "simple/pay");
        // Each callback becomes one string; onResult records nothing, so it never shows up in
        // next().
        sdk.setSDKListener(new ISJSDKListener() {
            public void onInitResult(int code, String msg) {
                results.add("init " + code);
            }

            public void onLoginResult(int code, String msg) {
                results.add("login " + code);
            }

            public void onLogout(int code) {
                results.add("logout " + code);
            }

            public void onPayResult(int code, String msg) {
                results.add("pay " + code);
            }

            public void onResult(int code, String msg) {
            }

            public void onAuthResult(UToken token) {
                auths.add(token);
                // The token is stored before the string is added, so by the time next() returns
                // "auth …", auths already holds it.
                results.add("auth " + token.isSuc());
            }
        });
    }

    @After
    public void unpaidAgain() {
        // PayTask's answer is static, so it is reset after each test to keep the "9000" set in a
        // pay test from leaking.
        PayTask.setAnswerForTest("6001");
    }

    private String next() {
        // Waits for an unread entry (Env.await fails after 10 s), then returns it and advances the
        // index.
        Env.await(() -> results.size() > seen);
        return results.get(seen++);
    }

    private void startMelvilia() {
        SJSDK.getInstance().init(game);
        // init must come before login and pay, and its first callback must be "init 1".
        assertEquals("init 1", next());
    }

    private void loginMelvilia(String username) {
        // The account is added only if absent, so an account a test set up earlier (with certif
        // and age) is kept.
        if (!server.users.containsKey(username)) {
            server.addUser(username, "secret1", "");
        }
        SJSDK.getInstance().getUser().login();
        submitLogin(username, "secret1");
        // The login callback must arrive before the auth result.
        assertEquals("login 3", next());
        assertEquals("auth true", next());
    }

    @Test
    public void initCreatesThePluginsFromTheSettings() {
        startMelvilia();
        assertTrue(SJSDK.getInstance().getUser() instanceof MelviLiaUser);
        assertTrue(SJPay.getInstance().isSupport("pay"));
    }

    @Test
    public void loginIsVerifiedBySJServerAndItsIdsKept() throws Exception {
        startMelvilia();
        loginMelvilia("player1");
        // The server's userId for the account becomes the SDK user ID, and the SJ user ID is the
        // one the server mapped to it in sjUsers.
        String melviliaId = server.users.get("player1").userId;
        UToken token = auths.get(0);
        assertEquals(melviliaId, token.getSdkUserID());
        assertEquals(server.sjUsers.get(melviliaId), SJSDK.getInstance().getSjUserID());
        assertEquals(melviliaId, SJSDK.getInstance().getSDKUserID());
        assertEquals(token.getToken(), SJSDK.getInstance().getSdkToken());
    }

    @Test
    public void initWithoutTheApplicationHooksStillVerifiesTheLogin() throws Exception {
        // Nulling the stored application mimics a host that skipped the Application hooks; login
        // must still verify.
        Field application = SJSDK.class.getDeclaredField("application");
        application.setAccessible(true);
        application.set(SJSDK.getInstance(), null);
        startMelvilia();
        loginMelvilia("player1");
    }

    @Test
    public void wrongAppKeyIsRefusedBySJServer() {
        startMelvilia();
        // The key is changed after init, so init succeeds but verification fails: "login 3" is
        // still reported, followed by "auth false".
        SJSDK.getInstance().getSDKParams().put("SJ_APPKEY", "not-the-key");
        server.addUser("player1", "secret1", "");
        SJSDK.getInstance().getUser().login();
        submitLogin("player1", "secret1");
        assertEquals("login 3", next());
        assertEquals("auth false", next());
        // The token's extension carries the failure text exactly as shown.
        assertEquals("Verify fail,the state is 2", auths.get(0).getExtension());
    }

    @Test
    public void cancelLogoutAndSwitch() {
        startMelvilia();
        SJSDK.getInstance().getUser().login();
        // Cancelling the login dialog reports "logout 5".
        screen().cancel();
        assertEquals("logout 5", next());
        loginMelvilia("player1");
        SJSDK.getInstance().getUser().logout();
        // Logout after a verified login reports "logout 10".
        assertEquals("logout 10", next());
        // No dialog is filled here, yet login and auth both arrive, so the account from the
        // earlier login is used again.
        SJSDK.getInstance().getUser().login();
        assertEquals("login 3", next());
        assertEquals("auth true", next());
        // switchLogin reports the same "logout 10" as a plain logout.
        SJSDK.getInstance().getUser().switchLogin();
        assertEquals("logout 10", next());
    }

    @Test
    public void roleDataReachesTheMelviliaServer() {
        startMelvilia();
        loginMelvilia("player1");
        SJUserExtraData data = new SJUserExtraData();
        // Data type 2 must reach the server as "createRole", role ID "r-42" as "42", and server ID
        // 7 as zoneId "7".
        data.setDataType(2);
        data.setServerID(7);
        data.setServerName("七区");
        data.setRoleID("r-42");
        data.setRoleName("勇者");
        data.setRoleLevel("3");
        data.setPower("100");
        data.setVip("1");
        data.setTurn("0");
        SJSDK.getInstance().getUser().submitExtraData(data);
        Env.await(() -> server.last("member/gamehandle") != null);
        assertEquals("createRole", server.last("member/gamehandle").params.optString("type"));
        assertEquals("42", server.last("member/gamehandle").params.optString("roleId"));
        assertEquals("7", server.last("member/gamehandle").params.optString("zoneId"));
    }

    /**
     * A fixed order: its price of 6 shows up as a cashFee of 600 in the cashier test and as money
     * "6" in the simulated channel.
     */
    private SJPayParams gems() {
        SJPayParams params = new SJPayParams();
        params.setProductId("gems60");
        params.setProductName("60钻石");
        params.setProductDesc("60 gems");
        params.setPrice(6);
        params.setRoleId("r-42");
        params.setRoleName("勇者");
        params.setRoleLevel(3);
        params.setServerId("7");
        params.setZoneId("7");
        params.setServerName("七区");
        params.setVip("1");
        params.setExtension("game-ext");
        return params;
    }

    @Test
    public void payGetsAnSJOrderThenTheCashierPays() {
        // The account is created here with certif and age set, and loginMelvilia then reuses it
        // instead of adding a plain one.
        server.addUser("player1", "secret1", "").certif = 1;
        server.users.get("player1").age = 30;
        startMelvilia();
        loginMelvilia("player1");
        // Fixes what PayTask answers in this test; @After resets it.
        PayTask.setAnswerForTest("9000");
        SJPay.getInstance().pay(gems());
        // Pay first creates one SJ order on the server, then starts the cashier through the
        // application context.
        Env.await(() -> shadowOf(game.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game.getApplication()).getNextStartedActivity();
        assertEquals(PayActivity2.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, server.sjOrders.size());
        PayActivity2 cashier = Robolectric.buildActivity(PayActivity2.class, intent).setup().get();
        // Paying in the cashier reports "pay 12"; the server's order holds a cashFee of 600 for
        // the price of 6.
        cashier.findViewByName("pay_now_tv").performClick();
        assertEquals("pay 12", next());
        assertEquals(600, server.orders.values().iterator().next().cashFee);
    }

    @Test
    public void payWithoutSJLoginIsRefused() {
        startMelvilia();
        // Without a login, pay reports "pay 13" and no SJ order is created.
        SJPay.getInstance().pay(gems());
        assertEquals("pay 13", next());
        assertTrue(server.sjOrders.isEmpty());
    }

    @Test
    public void exitAnsweredNoKeepsTheGame() {
        startMelvilia();
        SJSDK.getInstance().getUser().exit();
        // Answering the exit prompt with cancel must leave the game activity running.
        tap(org.robolectric.shadows.ShadowDialog.getLatestDialog(), "cancel_tv");
        assertFalse(game.isFinishing());
    }

    @Test
    public void lifecycleReachesTheMelviliaSdk() {
        startMelvilia();
        loginMelvilia("player1");
        SJSDK.getInstance().onPause();
        // While paused, twice the allowed time passes without the real-name dialog; after resume,
        // one allowed period is enough to bring it up.
        idle(2 * AntiAddictionTimer.ALLOWED_MILLIS);
        assertFalse(screen() instanceof VerifyRealNameDialog);
        SJSDK.getInstance().onResume();
        idle(AntiAddictionTimer.ALLOWED_MILLIS);
        assertTrue(screen() instanceof VerifyRealNameDialog);
    }

    private AlertDialog simulatedDialog() {
        // The simulated channel uses plain AlertDialogs, not DialogUtils, so they are found
        // through ShadowAlertDialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private void simulatedLogin(String username, String password) {
        SJSDK.getInstance().getUser().login();
        AlertDialog dialog = simulatedDialog();
        ((EditText) dialog.findViewById(ResourceHelper.getIdRes(game, "sj_username"))).setText(username);
        ((EditText) dialog.findViewById(ResourceHelper.getIdRes(game, "sj_password"))).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private FloatNormalView floatBall() {
        // The float ball is added to the window manager, so it is searched among that manager's
        // views; null means it is not shown.
        android.view.WindowManager windows = (android.view.WindowManager) game.getApplication().getSystemService(android.content.Context.WINDOW_SERVICE);
        for (android.view.View view : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(windows)).getViews()) {
            if (view instanceof FloatNormalView) {
                return (FloatNormalView) view;
            }
        }
        return null;
    }

    @Test
    public void simulatedChannelLogsInShowsTheBallAndPays() {
        // With both plugin entries blank, login and pay below go through the simulated channel's
        // AlertDialogs.
        SJSDK.getInstance().getSDKParams().put("plugin.1", "");
        SJSDK.getInstance().getSDKParams().put("plugin.2", "");
        SJSDK.getInstance().init(game);
        assertEquals("init 1", next());
        // The account and password that the server's simple login accepts.
        server.simpleUsers.put("tester", "pw123456");

        // A wrong password, and then a login URL that is not the login endpoint, each report
        // "login 4"; the URL is restored before the valid login.
        simulatedLogin("tester", "wrong");
        assertEquals("login 4", next());
        SJSDK.getInstance().getSDKParams().put("SJ_SIMPLE_LOGIN_URL", server.url() + "poster.png");
        simulatedLogin("tester", "pw123456");
        assertEquals("login 4", next());
        SJSDK.getInstance().getSDKParams().put("SJ_SIMPLE_LOGIN_URL", server.url() + "simple/login");
        simulatedLogin("tester", "pw123456");
        assertEquals("login 3", next());
        assertEquals("auth true", next());
        // The ball appears only after the verified login.
        Env.await(() -> floatBall() != null);

        SJPay.getInstance().pay(gems());
        // Each pay creates an SJ order before its dialog shows, so the test waits for both.
        Env.await(() -> !server.sjOrders.isEmpty() && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The negative button reports "pay 14", the positive button "pay 12" with money "6" on the
        // server, and a pay URL that is not the pay endpoint gives "pay 15".
        simulatedDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("pay 14", next());
        SJPay.getInstance().pay(gems());
        Env.await(() -> server.sjOrders.size() == 2 && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        simulatedDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("pay 12", next());
        assertEquals("6", server.last("simple/pay").fields.get("money"));
        SJSDK.getInstance().getSDKParams().put("SJ_SIMPLE_PAY_URL", server.url() + "poster.png");
        SJPay.getInstance().pay(gems());
        Env.await(() -> server.sjOrders.size() == 3 && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        simulatedDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("pay 15", next());

        // Clicking the ball opens UserCenterView and removes the ball; going back from the center
        // brings it back.
        floatBall().findViewById(ResourceHelper.getIdRes(game, "sj_float")).performClick();
        Intent asked = shadowOf(game.getApplication()).getNextStartedActivity();
        assertEquals(UserCenterView.class.getName(), asked.getComponent().getClassName());
        assertEquals(null, floatBall());
        UserCenterView center = Robolectric.buildActivity(UserCenterView.class, asked).setup().get();
        ViewGroup scroll = (ViewGroup) ((ViewGroup) center.findViewById(android.R.id.content)).getChildAt(0);
        String shown = ((TextView) scroll.getChildAt(0)).getText().toString();
        // The center lists which features are supported and the last pay parameters.
        assertTrue(shown, shown.contains("login: true") && shown.contains("pay: true") && shown.contains("logout: false"));
        assertTrue(shown, shown.contains("productName=60钻石, price=6"));
        center.onBackPressed();
        assertNotNull(floatBall());

        // Logout reports "logout 10" and removes the ball.
        SJSDK.getInstance().getUser().logout();
        assertEquals("logout 10", next());
        assertEquals(null, floatBall());
    }
}
