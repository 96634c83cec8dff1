package com.world.whole;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melvilia.gamesdk.app.context.ApplicationHolder;
import com.melvilia.gamesdk.core.util.CommonUtils;
import com.melvilia.gamesdk.http.HttpRequest;
import com.melvilia.gamesdk.http.UrlUtils;

import gameserver.GameServer;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Test helpers: the server stand-in on loopback, and waiting on the main looper. */
public final class Env {

    /** Starts the server stand-in with the manifest's app id and key, and points the SDK at it. */
    public static GameServer startServer() throws Exception {
        ApplicationHolder.setApplication(RuntimeEnvironment.getApplication());
        GameServer server = new GameServer(CommonUtils.getAppId(), CommonUtils.getAppKey()).start();
        UrlUtils.baseUrl = server.url();
        HttpRequest.init(RuntimeEnvironment.getApplication());
        return server;
    }

    /** Runs the main looper until the condition holds (requests answer on background threads). */
    public static void await(BooleanSupplier condition) {
        // The deadline is 10 s of wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Advances the main looper's clock 50 ms per round, so delayed posts fire as well.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                // The short real sleep gives the request threads time to answer.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Runs whatever was posted just as the condition became true, so callers see its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
