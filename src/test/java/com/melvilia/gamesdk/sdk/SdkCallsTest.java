/*
 * Tests the public SDK API under Robolectric against the local GameServer that SdkTest starts
 * before each test, together with a fresh game activity and a reset SDK. Each test makes one call
 * through api or an SDK class, taps the dialog it opens, then uses Env.await to run the main
 * looper until the server has recorded the request. The test then checks the fields the server
 * received. Tests that need a player first add the account to server and log in through the login
 * dialog, because user-bound requests carry the server's userId.
 */
package com.melvilia.gamesdk.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.CheckBox;

import com.melvilia.gamesdk.account.dialog.QuickRegisterDialog;
import com.melvilia.gamesdk.c.ui.WebViewActivity;
import com.melvilia.gamesdk.c.view.RecommendDialog;
import com.melvilia.gamesdk.core.util.CrashHandler;
import com.melvilia.gamesdk.core.util.DeviceInfoUtils;
import com.melvilia.gamesdk.core.util.JsonUtils;
import com.melvilia.gamesdk.member.MemberApi;
import com.melvilia.gamesdk.openapi.DyRoleInfo;
import com.melvilia.gamesdk.web.MessageCountLoader;
import com.world.whole.Env;
import com.world.whole.SdkTest;

import gameserver.GameServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SdkCallsTest extends SdkTest {

    @Test
    public void initFetchesTheGlobalConfigWithTheCommonParams() throws Exception {
        // Init already ran in SdkTest.startSdk, but the config request is answered on a background
        // thread, so the test waits for the server to record it.
        Env.await(() -> server.last("sys/globalconf") != null);
        // The common parameters come as a JSON string under the "content" key of the headInfo
        // JSON, so the header is parsed twice.
        JSONObject common = new JSONObject(new JSONObject(server.last("sys/globalconf").headInfo).getString("content"));
        assertEquals("10001", common.getString("appId"));
        assertEquals("3.0.5", common.getString("sdkVersion"));
        // The version the API reports must match the one sent in the common parameters.
        assertEquals("3.0.5", api.getSdkVersion());
    }

    @Test
    public void roleDataReachesTheServer() {
        // The account must exist on the server before login; its userId is later matched against
        // the userKey of the role request.
        GameServer.User user = server.addUser("player1", "secret1", "");
        login("player1", "secret1");
        DyRoleInfo role = new DyRoleInfo();
        // The LEVEL_UP enum must reach the server as the string "levelUp".
        role.setType(DyRoleInfo.TYPE.LEVEL_UP);
        role.setRoleId("42");
        role.setRoleName("勇者");
        // The int level 7 arrives as the string "7".
        role.setRoleLevel(7);
        role.setZoneId("3");
        api.uploadRoleInfo(game, role);
        Env.await(() -> server.last("member/gamehandle") != null);
        JSONObject params = server.last("member/gamehandle").params;
        assertEquals("levelUp", params.optString("type"));
        assertEquals("勇者", params.optString("roleName"));
        assertEquals("7", params.optString("roleLevel"));
        assertEquals(user.userId, params.optString("userKey"));
        // No profession was ever set on the role, yet the request carries "无", so the SDK fills in
        // that value itself.
        assertEquals("无", params.optString("profession"));
    }

    @Test
    public void exitIsAnsweredBothWays() {
        // One-element array so the lambda can write to it; it stays null until the exit callback
        // fires.
        final Boolean[] answer = new Boolean[1];
        api.exist(game, exited -> answer[0] = exited);
        // tap idles the main looper, so the callback has run before the assertion.
        tap(ShadowDialog.getLatestDialog(), "cancel_tv");
        assertEquals(Boolean.FALSE, answer[0]);
        // The second prompt is a new dialog and the latest one shown, and it writes its answer
        // into the same slot.
        api.exist(game, exited -> answer[0] = exited);
        tap(ShadowDialog.getLatestDialog(), "ok_tv");
        assertEquals(Boolean.TRUE, answer[0]);
    }

    @Test
    public void oaidGoesIntoTheDeviceIds() throws Exception {
        api.setOAID(game, "oaid-123");
        // The OAID must appear in the device-info JSON under the key "7".
        assertEquals("oaid-123", new JSONObject(DeviceInfoUtils.getDeviceInfoJson(game)).getString("7"));
    }

    @Test
    public void agreementPageOpensInTheSdkWebViewWithTheGamesOrientation() {
        // The orientation is set before the dialog opens; the web page later reads it.
        api.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        QuickRegisterDialog.show(game);
        tap(screen(), "protocal_tv");
        // The activity is started through the application context, so it is looked up on the
        // application's shadow rather than on the game's.
        Intent intent = shadowOf(game.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        // Env.startServer pointed UrlUtils.baseUrl at the server, so the agreement URL is the
        // server URL plus html/xieyi/.
        assertEquals(server.url() + "html/xieyi/", intent.getStringExtra("webUrl"));
        // Starting WebViewActivity from the same intent checks that it applies the stored
        // orientation and loads the passed URL.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
        assertEquals(server.url() + "html/xieyi/", shadowOf(page.<android.webkit.WebView>findViewByName("web_view")).getLastLoadedUrl());
    }

    @Test
    public void messageCountsAndRecommendationComeFromTheServer() throws Exception {
        GameServer.User user = server.addUser("player1", "secret1", "");
        server.addCoupon(user, "c1", 5, 0, 0);
        login("player1", "secret1");
        // -1 marks "not answered yet", because 0 is a valid count; one coupon on the account
        // should yield a count of 1.
        final int[] count = {-1};
        new MessageCountLoader().loadMessageCounts(c -> count[0] = c);
        Env.await(() -> count[0] >= 0);
        assertEquals(1, count[0]);

        final String[] answer = new String[1];
        // fetchPopupRecommend answers on a background thread, so answer stays null until onSuccess
        // runs.
        new MemberApi().fetchPopupRecommend(new com.melvilia.gamesdk.http.ResponseCallback<String>() {
            @Override
            public void onSuccess(String result) {
                answer[0] = result;
            }
        });
        Env.await(() -> answer[0] != null);
        // The response data carries poster_url and web_url, which the dialog is built from.
        JSONObject data = JsonUtils.parseData(answer[0]);
        RecommendDialog dialog = new RecommendDialog(game, data.getString("poster_url"), data.getString("web_url"));
        dialog.show();
        tap(dialog, "poster_iv");
        // Tapping the poster starts an activity on the game itself whose data is exactly web_url.
        assertEquals(data.getString("web_url"), shadowOf(game).getNextStartedActivity().getDataString());
        tap(dialog, "close_bottom_iv");
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void sdkCrashIsReported() {
        final Throwable[] passedOn = new Throwable[1];
        // A default handler is installed before CrashHandler.init, so the test can check that the
        // crash is still passed on to it.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn[0] = e);
        CrashHandler.getInstance().init();
        // The message text is what the reported stack must contain.
        IllegalStateException crash = new IllegalStateException("in com.melvilia.gamesdk.pay");
        // Calls the handler that is the default once init has run, as the runtime does for an
        // uncaught exception.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        Env.await(() -> server.last("sys/error_report") != null);
        assertTrue(server.last("sys/error_report").params.optString("stack").contains("in com.melvilia.gamesdk.pay"));
        // The very same throwable must reach the earlier handler, so reporting does not swallow
        // the crash.
        assertEquals(crash, passedOn[0]);
        // Cleared so that later tests in the same JVM do not inherit this handler.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }
}
