/*
 * Runs the example game under Robolectric against a local GameServer and prints what the game
 * receives. run() starts the server with the SDK's app id and key and the SJ credentials, points
 * both HTTP layers at it, adds a user, builds GameActivity, then fills in and submits the login
 * dialog. h5() builds the H5 host and prints the loaded page and the splash state before and after
 * the page-finished callback. printResults and the printed counter are shared across calls, so
 * each result is printed only once.
 */
package com.world.whole.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.melvilia.gamesdk.core.util.CommonUtils;
import com.melvilia.gamesdk.core.util.DialogUtils;
import com.melvilia.gamesdk.core.util.ResourceHelper;
import com.melvilia.gamesdk.http.UrlUtils;
import com.mirorix.sj.bean.SJSDKParams;
import com.mirorix.sj.platform.SJSDK;

import gameserver.GameServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts GameActivity under Robolectric against the server stand-in, and prints each result that the game
 * receives: init, the login dialog that its login call opens, then the login and its SJ verification;
 * and starts the H5 host on the 5+ runtime's stand-in, printing its page and splash.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    /**
     * Index of the next entry in game.results to print. It carries over between printResults
     * calls, so results printed by an earlier wait are skipped.
     */
    private int printed;

    /**
     * Waits until at least wanted results exist or 400 rounds pass, then prints everything not yet
     * printed. Each round advances the main looper by 50 ms of scheduled time and sleeps 20 ms of
     * real time so network threads can post back; the worst case is about 400 × 20 ms = 8 s of
     * real time.
     */
    private void printResults(GameActivity game, int wanted) {
        for (int i = 0; i < 400 && game.results.size() < wanted; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt stops the wait and skips printing altogether.
                return;
            }
        }
        // Prints whatever has arrived, even when the wait ran out with fewer than wanted.
        for (; printed < game.results.size(); printed++) {
            System.out.println("[game] " + game.results.get(printed));
        }
    }

    @Test
    public void run() throws Exception {
        SJSDKParams settings = SJSDK.getInstance().getSDKParams();
        GameServer server = new GameServer(CommonUtils.getAppId(), CommonUtils.getAppKey())
                .sjApp(settings.getString("SJ_APPID"), settings.getString("SJ_APPKEY")).start();
        // Both URLs are set before GameActivity is built, so its init and later login requests
        // reach the local server.
        UrlUtils.baseUrl = server.url();
        settings.put("SJ_SERVER_URL", server.url());
        server.addUser("demo", "demo123", "13800000000");
        System.out.println("[example] server stand-in at " + server.url());

        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Waits for the first result, init.
        printResults(game, 1);

        game.login();
        // The login call shows its dialog synchronously and DialogUtils.currentDialog holds it.
        Dialog dialog = DialogUtils.currentDialog;
        System.out.println("[game] login dialog: " + dialog.getClass().getSimpleName());
        ((TextView) dialog.findViewById(ResourceHelper.getIdRes(game, "username_et"))).setText("demo");
        ((TextView) dialog.findViewById(ResourceHelper.getIdRes(game, "password_et"))).setText("demo123");
        dialog.findViewById(ResourceHelper.getIdRes(game, "play_game_tv")).performClick();
        // Waits for a total of three: init plus the login result and the SJ verification that the
        // click produces.
        printResults(game, 3);
        server.stop();
    }

    @Test
    public void h5() {
        H5GameActivity host = Robolectric.buildActivity(H5GameActivity.class).setup().get();
        // Runs the tasks posted during setup so the WebView is attached under root before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The WebView is expected as the first child of root's first child; another layout would
        // make these casts fail.
        android.webkit.WebView web = (android.webkit.WebView) ((android.view.ViewGroup) host.root.getChildAt(0)).getChildAt(0);
        String page = shadowOf(web).getLastLoadedUrl();
        System.out.println("[h5] page " + page + ", splash showing: " + host.splash.isShowing());
        // The shadow WebView only records the URL and never finishes loading, so the callback is
        // invoked by hand to see whether it closes the splash.
        shadowOf(web).getWebViewClient().onPageFinished(web, page);
        System.out.println("[h5] page finished, splash showing: " + host.splash.isShowing());
    }
}
