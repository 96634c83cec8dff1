package com.world.whole;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.melvilia.gamesdk.core.util.DialogUtils;
import com.melvilia.gamesdk.core.util.ResourceHelper;
import com.melvilia.gamesdk.openapi.DyApiImpl;
import com.melvilia.gamesdk.openapi.IDyApi;
import com.melvilia.gamesdk.openapi.OnLoginCallback;

import gameserver.GameServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * A game activity with the Melvilia SDK started on it against the server stand-in, the login results
 * that the game receives, and a player's taps on the SDK's screens.
 */
public abstract class SdkTest {
    protected GameServer server;
    protected Activity game;
    protected final IDyApi api = DyApiImpl.getDyApi();
    /**
     * A copy-on-write list lets a callback add a result on any thread while nextLogin reads it.
     */
    protected final List<String> logins = new CopyOnWriteArrayList<>();
    /**
     * This is the index of the next unread login result, so nextLogin hands out results in the
     * order they arrived.
     */
    private int consumed;

    @Before
    public void startSdk() throws Exception {
        // This runs before init and onCreate, so the SDK starts without any state left over from
        // the previous test.
        resetSingletons();
        server = Env.startServer();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        api.init(game.getApplication());
        api.onCreate(game);
        api.setLoginCallback(new OnLoginCallback() {
            @Override
            public void onLogOut(String result) {
                // Each result is stored as a string that tests can compare: "logout", the user
                // JSON, or "failed <code> <msg>".
                logins.add("logout");
            }

            @Override
            public void onLoginSuccess(String userJson) {
                logins.add(userJson);
            }

            @Override
            public void onLoginFailed(String code, String msg) {
                logins.add("failed " + code + " " + msg);
            }
        });
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The SDK keeps its state in singletons: a new test starts them anew. */
    static void resetSingletons() throws Exception {
        String[][] fields = {
                {"com.melvilia.gamesdk.sdk.SdkManager", "instance"},
                {"com.melvilia.gamesdk.account.UserSession", "instance"},
                {"com.melvilia.gamesdk.storage.UserInfoDao", "instance"},
                {"com.melvilia.gamesdk.antiaddiction.AntiAddictionTimer", "instance"},
                {"com.melvilia.gamesdk.app.context.ApplicationHolder", "application"},
                {"com.melvilia.gamesdk.core.util.LoadingDialogHelper", "dialog"},
                {"com.melvilia.gamesdk.core.util.DialogUtils", "currentDialog"}};
        for (String[] f : fields) {
            Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            // Passing null as the target only works for static fields. A missing class or field
            // throws here and fails the test setup.
            field.set(null, null);
        }
        com.melvilia.gamesdk.http.CommonParams.clearParams();
    }

    /** The SDK screen on top (every SDK dialog is shown through DialogUtils). */
    protected Dialog screen() {
        return DialogUtils.currentDialog;
    }

    protected <T extends View> T view(Dialog dialog, String name) {
        // If no view by that name is in the dialog, findViewById gives null, and text, type or tap
        // then throw.
        return dialog.findViewById(ResourceHelper.getIdRes(game, name));
    }

    protected String text(Dialog dialog, String name) {
        return ((TextView) view(dialog, name)).getText().toString();
    }

    protected void type(Dialog dialog, String name, String text) {
        ((TextView) view(dialog, name)).setText(text);
    }

    protected void tap(Dialog dialog, String name) {
        view(dialog, name).performClick();
        // idle(0) runs only the main-looper tasks that are already due. Delayed ones wait for a
        // later idle.
        idle(0);
    }

    protected void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Types an account into the login dialog on top and taps its login button, as a player does. */
    protected void submitLogin(String username, String password) {
        Dialog dialog = screen();
        type(dialog, "username_et", username);
        type(dialog, "password_et", password);
        tap(dialog, "play_game_tv");
    }

    /** Logs in through the account login dialog, and returns the game's login result. */
    protected String login(String username, String password) {
        api.login(game, true);
        submitLogin(username, password);
        return nextLogin();
    }

    /** Asks for an SMS code on a page with telephone_et, and returns the code that the server issued. */
    protected String requestCode(Dialog dialog, String mobile) {
        // The count is taken before the tap, so the wait needs a new toast and not an earlier one.
        int toasts = ShadowToast.shownToastCount();
        type(dialog, "telephone_et", mobile);
        tap(dialog, "get_tel_verify_code_tv");
        // The new toast is taken as the sign that the request was answered, so the server has
        // issued the code by now.
        Env.await(() -> ShadowToast.shownToastCount() > toasts);
        return server.codeFor(mobile);
    }

    /** Waits for the next login result that the game receives. */
    protected String nextLogin() {
        // This blocks until a result arrives that has not been read yet.
        Env.await(() -> logins.size() > consumed);
        return logins.get(consumed++);
    }
}
