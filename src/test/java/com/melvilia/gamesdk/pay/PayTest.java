/*
 * Robolectric tests for the payment cashier pages with an adult, certified, logged-in player:
 * coupon choice and pay types, platform and special coins, PayTask answers, the H5 page for
 * WEIXIN, the limit for minors, the input guards and the floating panel's web bridge. The game's
 * pay callback adds "TYPE json" strings to pays, which nextPay takes apart in order. open starts
 * the activity the SDK asked for and keeps its controller in cashier, so tests can drive the
 * page's lifecycle; the view, text and tap overloads work on that activity instead of a dialog.
 */
package com.melvilia.gamesdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.melvilia.gamesdk.account.UserSession;
import com.melvilia.gamesdk.core.util.ResourceHelper;
import com.melvilia.gamesdk.openapi.DyPayInfo;
import com.melvilia.gamesdk.openapi.PAY_TYPE;
import com.melvilia.gamesdk.pay.coupon.CouponDialog;
import com.melvilia.gamesdk.web.FloatingPanelActivity;
import com.world.whole.Env;
import com.world.whole.SdkTest;

import gameserver.GameServer;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PayTest extends SdkTest {
    /**
     * The player's server record; tests change balances and age on it directly.
     */
    private GameServer.User user;
    /**
     * A CopyOnWriteArrayList, so callback adds and nextPay removes need no extra locking.
     */
    private final List<String> pays = new CopyOnWriteArrayList<>();
    /**
     * Controller of the page opened last, used to pause, resume or destroy it.
     */
    private ActivityController<? extends Activity> cashier;

    @Before
    public void adultLoggedIn() {
        user = server.addUser("player1", "secret1", "");
        user.certif = 1;
        user.age = 30;
        login("player1", "secret1");
    }

    @After
    public void unpaidAgain() {
        // Puts back the "6001" answer the unpaid test expects, since alipayPaid sets "9000".
        PayTask.setAnswerForTest("6001");
    }

    /**
     * Amounts are in fen, so payInfo(3000) is shown as 30 yuan.
     */
    private DyPayInfo payInfo(long fen) {
        DyPayInfo info = new DyPayInfo();
        info.setAmount(fen);
        info.setGameOrderId("G-1");
        info.setProductId("gems60");
        info.setProductInro("60钻石");
        info.setRoleId("42");
        info.setRoleName("勇者");
        return info;
    }

    /** The game asks to pay; the cashier that the SDK starts opens. */
    private Activity pay(long fen) {
        api.pay(game, payInfo(fen), (type, result) -> pays.add(type + " " + result));
        return open(PayActivity2.class);
    }

    private Activity open(Class<? extends Activity> page) {
        // The next started intent is consumed here, so a second call sees the start after it.
        Intent intent = shadowOf(game.getApplication()).getNextStartedActivity();
        assertEquals(page.getName(), intent.getComponent().getClassName());
        // setup() runs the activity through create, start and resume, like a real launch.
        cashier = Robolectric.buildActivity(page, intent).setup();
        return cashier.get();
    }

    private View view(Activity page, String name) {
        return ((com.melvilia.gamesdk.core.base.BaseActivity) page).findViewByName(name);
    }

    private String text(Activity page, String name) {
        return ((android.widget.TextView) view(page, name)).getText().toString();
    }

    private void tap(Activity page, String name) {
        view(page, name).performClick();
        idle(300);
    }

    private JSONObject nextPay(PAY_TYPE type) throws Exception {
        Env.await(() -> !pays.isEmpty());
        String result = pays.remove(0);
        // The whole result string is the failure message; the substring skips the type name and
        // its space to leave the JSON.
        assertTrue(result, result.startsWith(type + " "));
        return new JSONObject(result.substring(type.toString().length() + 1));
    }

    @Test
    public void platformCoinsWithAChosenCoupon() throws Exception {
        user.platformCoins = 100;
        Calendar afternoon = Calendar.getInstance();
        afternoon.add(Calendar.DAY_OF_YEAR, 1);
        afternoon.set(Calendar.HOUR_OF_DAY, 15);
        // End time in seconds, tomorrow at 15:00, which the coupon row shows as a date ending in
        // "15点".
        long endTime = afternoon.getTimeInMillis() / 1000;
        server.addCoupon(user, "c5", 5, 0, 0).put("end_time", endTime);
        server.addCoupon(user, "c10", 10, 50, 0).put("end_time", endTime);
        Activity page = pay(3000);
        Env.await(() -> "最大优惠".equals(text(page, "coupon_count_tv")));
        assertEquals("60钻石", text(page, "product_tv"));
        // With coupons loaded the page applies the largest usable discount: 30 yuan minus 5 shows
        // as 25.
        assertEquals("支付25元", text(page, "pay_now_tv"));

        tap(page, "pay_way_layout");
        Dialog types = screen();
        assertTrue(types instanceof PayTypeDialog);
        assertEquals(View.VISIBLE, view(types, "professional_recharge_tv").getVisibility());
        super.tap(types, "platform_pay_layout");
        idle(300);
        assertEquals("平台币", text(page, "pay_way_tv"));

        tap(page, "coupon_parent_layout");
        Dialog coupons = screen();
        assertTrue(coupons instanceof CouponDialog);
        Env.await(() -> ((ListView) view(coupons, "list_view")).getAdapter().getCount() == 2);
        ListView list = view(coupons, "list_view");
        View item = list.getAdapter().getView(0, null, list);
        assertTrue(((TextView) item.findViewById(ResourceHelper.getIdRes(game, "date_tv"))).getText().toString().endsWith("日15点"));
        list.performItemClick(null, 1, 1);
        // After these two clicks the confirmed choice gives no discount, so the full 30 yuan
        // shows.
        list.performItemClick(null, 0, 0);
        super.tap(coupons, "confirm_tv");
        assertEquals("支付30元", text(page, "pay_now_tv"));
        tap(page, "coupon_parent_layout");
        Dialog again = screen();
        Env.await(() -> ((ListView) view(again, "list_view")).getAdapter().getCount() == 2);
        ((ListView) view(again, "list_view")).performItemClick(null, 0, 0);
        super.tap(again, "confirm_tv");
        assertEquals("-5.00元", text(page, "discount_tv"));
        assertEquals("支付25元", text(page, "pay_now_tv"));

        tap(page, "pay_now_tv");
        JSONObject result = nextPay(PAY_TYPE.PLATFORM);
        assertEquals("0", result.getString("code"));
        String orderNum = result.getJSONObject("data").getString("orderNum");
        assertTrue(server.orders.get(orderNum).paid);
        // Paying 25 with platform coins leaves 100 - 25 = 75.
        assertEquals(75.0, user.platformCoins, 0.001);
        assertTrue(page.isFinishing());
    }

    @Test
    public void shortBalanceGivesTheServersMessage() {
        user.platformCoins = 1;
        Activity page = pay(3000);
        tap(page, "pay_way_layout");
        // A balance of 1 cannot cover 30, and the pay-type dialog says so before paying.
        assertEquals("平台币(余额不足)", text(screen(), "platform_balance_tv"));
        super.tap(screen(), "platform_pay_layout");
        idle(300);
        tap(page, "pay_now_tv");
        Env.await(() -> "(2001)平台币余额不足".equals(toast()));
        // On a server refusal the cashier stays open and the game gets no result.
        assertFalse(page.isFinishing());
        assertTrue(pays.isEmpty());
    }

    @Test
    public void alipayUnpaidLeavesTheCashierOpenAndClosingItCancels() throws Exception {
        Activity page = pay(600);
        tap(page, "pay_now_tv");
        // The unpaid answer shows a toast starting "(6001)" and leaves the cashier open; the game
        // only hears "-1" once the page is closed and destroyed.
        Env.await(() -> toast() != null && toast().startsWith("(6001)"));
        assertFalse(page.isFinishing());
        assertTrue(pays.isEmpty());
        tap(page, "close_iv");
        cashier.pause().stop().destroy();
        assertEquals("-1", nextPay(PAY_TYPE.ALIPAY).getString("code"));
    }

    @Test
    public void alipayPaid() throws Exception {
        PayTask.setAnswerForTest("9000");
        Activity page = pay(600);
        tap(page, "pay_now_tv");
        JSONObject result = nextPay(PAY_TYPE.ALIPAY);
        assertEquals("0", result.getString("code"));
        // The result echoes the game's own order id from payInfo.
        assertEquals("G-1", result.getJSONObject("data").getString("gameOrderNo"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void wechatLoadsTheH5PageThenTheOrderIsQueriedOnReturn() throws Exception {
        Activity page = pay(600);
        tap(page, "pay_way_layout");
        super.tap(screen(), "wechat_pay_layout");
        idle(300);
        tap(page, "pay_now_tv");
        WebView web = (WebView) view(page, "web_view");
        Env.await(() -> shadowOf(web).getLastLoadedUrl() != null);
        String h5 = shadowOf(web).getLastLoadedUrl();
        assertTrue(h5.startsWith(server.url() + "pay/wx/h5?orderNum="));
        // The H5 link carries the order number after its only '=', and the Referer header is the
        // server address.
        assertEquals(server.url(), shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));
        String orderNum = h5.substring(h5.indexOf('=') + 1);

        server.markPaid(orderNum);
        // Marking the order paid on the server, then pausing and resuming the page, makes it check
        // the order and report code 0.
        cashier.pause().resume();
        assertEquals("0", nextPay(PAY_TYPE.WEIXIN).getString("code"));
    }

    /** A 12-year-old pays 100元 on the cashier: the real-name check refuses it before any order. */
    private void minorOverTheLimitIsRefused(Activity page) {
        tap(page, "pay_now_tv");
        Env.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("根据国家规定，未满16周岁的用户单次充值不得超过50元",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(server.orders.isEmpty());
    }

    @Test
    public void minorOverTheLimitIsRefusedBeforeAnyOrder() {
        user.age = 12;
        // The age is set in both places, the server record and the session, before paying 10000
        // fen, which is 100 yuan.
        UserSession.getInstance().setAge(12);
        minorOverTheLimitIsRefused(pay(10000));
    }

    @Test
    public void minorIsStillCheckedForTheFullAmountWhenTheBalancesFail() {
        user.age = 12;
        UserSession.getInstance().setAge(12);
        // Pointing the coupon request at a missing path makes the balance load fail with a toast,
        // yet the check must still use the full amount.
        server.moved.put("member/pay_coupon_optimal", "gone");
        Activity page = pay(10000);
        Env.await(() -> toast() != null);
        minorOverTheLimitIsRefused(page);
    }

    @Test
    public void otherCashierWithoutWechatSaysSoAndLoadsNoLink() {
        PayActivity.startPay(game, payInfo(600));
        Activity page = open(PayActivity.class);
        tap(page, "wechat_pay_layout");
        tap(page, "pay_now_tv");
        WebView web = (WebView) view(page, "web_view");
        Env.await(() -> shadowOf(web).getLastLoadedUrl() != null);
        // checkActivities(true) makes starting an intent that no activity resolves throw, so the
        // app-scheme link cannot open.
        shadowOf(game.getApplication()).checkActivities(true);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=1"));
        assertEquals("请先安装微信！", toast());
        // The link is taken over by the page, which shows the install message and closes its
        // dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void otherCashierPaysWithSpecialCoins() throws Exception {
        user.specialCoins = 20;
        api.pay(game, payInfo(1000), (type, result) -> pays.add(type + " " + result));
        // Throws away the start made by api.pay, so open below finds the PayActivity start.
        shadowOf(game.getApplication()).getNextStartedActivity();
        PayActivity.startPay(game, payInfo(1000));
        Activity page = open(PayActivity.class);
        tap(page, "wechat_pay_layout");
        // Choosing one pay method shows its check mark and hides the other's.
        assertEquals(View.VISIBLE, view(page, "weixin_right_iv").getVisibility());
        assertEquals(View.GONE, view(page, "alipay_right_iv").getVisibility());

        tap(page, "other_pay_layout");
        Env.await(() -> view(page, "other_pay_parent_layout").getVisibility() == View.VISIBLE);
        assertTrue(text(page, "professional_balance_tv").contains("20.0"));
        assertEquals(View.GONE, view(page, "normal_pay_parent_layout").getVisibility());
        tap(page, "pay_now_tv");
        assertEquals("0", nextPay(PAY_TYPE.SPECIAL).getString("code"));
        // Paying 1000 fen takes 10 from the special balance of 20, leaving 10.
        assertEquals(10.0, user.specialCoins, 0.001);
    }

    @Test
    public void cashierGuards() {
        // A zero amount, a null pay info and a logged-out player are each refused with a toast,
        // and none of them starts an activity.
        api.pay(game, payInfo(0), (type, result) -> pays.add(result));
        assertEquals("支付金额不能小于零", toast());
        api.pay(game, null, (type, result) -> pays.add(result));
        assertEquals("支付信息为空", toast());
        api.loginOut();
        api.pay(game, payInfo(600), (type, result) -> pays.add(result));
        assertEquals("请先登录", toast());
        assertNull(shadowOf(game.getApplication()).getNextStartedActivity());
    }

    /** What the page's script does: calls a method of the JS bridge. */
    private static Object call(Object bridge, String name, Object... args) throws Exception {
        // Looks only at methods declared on the bridge's own class and calls the first with a
        // matching name, without checking the arguments; setAccessible lets it call them even when
        // not public.
        for (java.lang.reflect.Method method : bridge.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                return method.invoke(bridge, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    @Test
    public void floatingPanelLoadsTheBoxAndAnswersItsBridge() throws Exception {
        FloatingPanelActivity.start(game, 3);
        Activity panel = open(FloatingPanelActivity.class);
        WebView web = (WebView) view(panel, "web_view");
        // The address is the box page with version_name and the tab passed to start appended as
        // query parameters.
        assertEquals(server.url() + "box/index.html?version_name=3.0.5&tab=3", shadowOf(web).getLastLoadedUrl());
        Object bridge = shadowOf(web).getJavascriptInterface("melvilia");
        assertEquals("3.0.5", call(bridge, "getVersionName"));

        call(bridge, "payVerifyRealName", 600);
        // For 600 fen for an adult, the bridge answers by loading the success callback into the
        // page.
        Env.await(() -> "javascript:onPayVerifySuccess()".equals(shadowOf(web).getLastLoadedUrl()));

        call(bridge, "switchAccount");
        idle(0);
        // switchAccount logs out, clears the session user and finishes the panel.
        assertEquals("logout", logins.get(logins.size() - 1));
        assertFalse(UserSession.getInstance().hasUserId());
        assertTrue(panel.isFinishing());
    }

    @Test
    public void floatingPanelKeepsAPercentEncodedBoxAddress() {
        UserSession.getInstance().setBoxUrl(server.url() + "box/index.html?title=%E7%8E%A9");
        FloatingPanelActivity.start(game, 1);
        WebView web = (WebView) view(open(FloatingPanelActivity.class), "web_view");
        // An address that already has a query keeps its percent-encoding, and the new parameters
        // follow after '&'.
        assertEquals(server.url() + "box/index.html?title=%E7%8E%A9&version_name=3.0.5&tab=1", shadowOf(web).getLastLoadedUrl());
    }
}
