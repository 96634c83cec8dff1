/*
 * Tests the HTTP layer against a local GameServer started before each test: a signed account
 * login, a server error code, an unreachable server and a redirect. One shared callback stores the
 * success response or the error in one-element arrays, which the tests wait on with Env.await.
 */
package com.melvilia.gamesdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.melvilia.gamesdk.core.util.JsonUtils;
import com.melvilia.gamesdk.member.MemberApi;
import com.world.whole.Env;

import gameserver.GameServer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {
    private GameServer server;
    /**
     * One-element arrays let the anonymous callback hand results to the test; JUnit makes a new
     * instance for each test, so they start empty every time.
     */
    private final String[] result = new String[1];
    private final Throwable[] error = new Throwable[1];
    private final ResponseCallback<String> callback = new ResponseCallback<String>() {
        @Override
        public void onSuccess(String response) {
            result[0] = response;
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            error[0] = ex;
        }
    };

    @Before
    public void setUp() throws Exception {
        server = Env.startServer();
        server.addUser("player1", "secret1", "13800000001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void accountLoginSendsSignedParamsAndHeadInfoAndGetsTheUser() throws Exception {
        new MemberApi().loginByAccount("player1", "secret1", callback);
        Env.await(() -> result[0] != null);

        assertTrue(JsonUtils.isSuccess(result[0]));
        assertEquals("player1", JsonUtils.parseData(result[0]).optString("username"));
        GameServer.Request request = server.last("member/login");
        assertEquals("account", request.params.optString("action"));
        // The request must carry a non-empty sign, and headInfo must be JSON whose "content"
        // string is itself JSON with a sign field; optString with a null default makes a missing
        // field fail the assertion.
        assertFalse(request.params.optString("sign").isEmpty());
        assertNotNull(new JSONObject(new JSONObject(request.headInfo).optString("content")).optString("sign", null));
    }

    @Test
    public void wrongPasswordGivesTheServersCodeAndMessage() {
        new MemberApi().loginByAccount("player1", "wrong-pass", callback);
        Env.await(() -> result[0] != null);

        assertFalse(JsonUtils.isSuccess(result[0]));
        // getErrorText formats a server error as "(code)message".
        assertEquals("(1004)密码错误", JsonUtils.getErrorText(result[0]));
    }

    @Test
    public void unreachableServerGivesAnErrorText() {
        // With the server stopped the connection fails, so onError runs instead of onSuccess and
        // the error text starts with "(-100) ".
        server.stop();
        new MemberApi().loginByAccount("player1", "secret1", callback);
        Env.await(() -> error[0] != null);

        assertEquals(null, result[0]);
        assertTrue(ErrorMessages.getErrorText(error[0]).startsWith("(-100) "));
    }

    @Test
    public void redirectIsFollowedToItsLocation() {
        // server.moved sends requests for the old path to the new one, and the success proves the
        // client followed it.
        server.moved.put("member/oldlogin", "member/login");
        Map<String, String> args = new HashMap<>();
        args.put("action", "account");
        args.put("username", "player1");
        args.put("passwd", "secret1");
        HttpRequest.post(args, "member/oldlogin", callback);
        Env.await(() -> result[0] != null);

        assertTrue(JsonUtils.isSuccess(result[0]));
        assertNotNull(server.last("member/login"));
    }
}
