package com.android.bc.URLRequest.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.bc.URLRequest.account.AccountByTokenRequest;
import com.android.bc.URLRequest.client.HttpClientFactory;
import com.android.bc.account.AccountManager;
import com.android.bc.account.view.LoginAccountActivity;
import com.android.bc.remoteConfig.RemoteTestSupport;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * An expired token is renewed with the refresh token and the call made again; a forced
 * logout signs the account out and opens the sign-in screen. The requests reach a server on this
 * machine through HttpClientFactory's setting.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseRequestTest {

    private HttpServer mServer;
    /**
     * One entry per request in arrival order: the profile call with its Authorization header, or
     * the token call with its form body.
     */
    private final List<String> mLog = new ArrayList<>();
    /**
     * The error JSON the profile endpoint sends with its 401; each test sets it to pick the path
     * it expects BaseRequest to take.
     */
    private String mProfileError;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system choose a free port, which is read back from the server address
        // when the property is set.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/v1.0/users/@me/profile/", exchange -> {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            mLog.add("profile " + auth);
            if ("Bearer fresh".equals(auth)) {
                reply(exchange, 200, "{\"id\":7,\"nickName\":\"Ann\"}");
            } else {
                reply(exchange, 401, mProfileError);
            }
        });
        mServer.createContext("/v1.0/oauth2/token/", exchange -> {
            String body = read(exchange.getRequestBody());
            mLog.add("token " + body);
            // The refresh grant succeeds only for r-1, so the revoked token in
            // refusedRefreshSignsOut gets the token_invalid reply.
            if (body.contains("grant_type=refresh_token") && body.contains("refresh_token=r-1")) {
                reply(exchange, 200, "{\"access_token\":\"fresh\",\"refresh_token\":\"r-2\",\"token_type\":\"Bearer\"}");
            } else {
                reply(exchange, 401, "{\"error\":{\"symbol\":\"token_invalid\",\"code\":8196,\"message\":\"bad\"}}");
            }
        });
        mServer.start();
        System.setProperty(HttpClientFactory.PROPERTY_LOCAL_SERVER, "http://127.0.0.1:" + mServer.getAddress().getPort());
        AccountManager.getInstance().setToken(new Gson().fromJson(
                "{\"access_token\":\"stale\",\"refresh_token\":\"r-1\"}", AccountManager.TokenBean.class));
    }

    @After
    public void tearDown() {
        // The property is cleared and the server stopped after each test, so later requests go
        // back to HttpClientFactory's normal target.
        System.clearProperty(HttpClientFactory.PROPERTY_LOCAL_SERVER);
        mServer.stop(0);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        // Copies the body in 1024-byte chunks until read returns -1 at end of stream.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        // The content length must be the encoded byte count, so the body is encoded first; for
        // non-ASCII text the String length would differ.
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs the main looper until done says so (the answers come from OkHttp's threads). */
    private static void waitUntil(java.util.function.BooleanSupplier done) {
        // waitFor keeps checking until done holds, and the extra idle then runs whatever the
        // response posted to the main looper after the condition turned true.
        RemoteTestSupport.waitFor(done::getAsBoolean);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void expiredTokenIsRefreshedAndTheCallRepeated() throws Exception {
        // This error body is the one the test expects to start the refresh-and-retry path.
        mProfileError = "{\"error\":{\"symbol\":\"token_expired\",\"code\":8198,\"message\":\"expired\"}}";
        // A one-element array lets the anonymous Delegate store a result that is read after
        // waitUntil; null means neither callback has run yet.
        final String[] confirmed = new String[1];
        new AccountByTokenRequest(new BaseRequest.Delegate() {
            @Override
            public void onConfirm(String response) {
                confirmed[0] = response;
            }

            @Override
            public void onReject(int code, String msg) {
                // A rejection is stored as text, so the equality check below fails with the code
                // visible.
                confirmed[0] = "rejected " + code;
            }
        }).sendRequestAsync();

        waitUntil(() -> confirmed[0] != null);

        assertEquals("{\"id\":7,\"nickName\":\"Ann\"}", confirmed[0]);
        assertEquals("fresh", AccountManager.getInstance().getToken());
        assertEquals("r-2", AccountManager.getInstance().getRefreshToken());
        // Three calls in order: the refused profile call with stale, the refresh, and the repeated
        // profile call with fresh.
        assertEquals(3, mLog.size());
        assertEquals("profile Bearer stale", mLog.get(0));
        assertTrue(mLog.get(1).startsWith("token "));
        assertEquals("profile Bearer fresh", mLog.get(2));
    }

    @Test
    public void forcedLogoutSignsOutAndOpensSignIn() throws Exception {
        // This error body is the one expected to end in sign-out with no callback and no refresh.
        mProfileError = "{\"error\":{\"symbol\":\"forced_logout\",\"code\":8213,\"message\":\"signed in elsewhere\"}}";
        final boolean[] called = new boolean[1];
        new AccountByTokenRequest(new BaseRequest.Delegate() {
            @Override
            public void onConfirm(String response) {
                called[0] = true;
            }

            @Override
            public void onReject(int code, String msg) {
                called[0] = true;
            }
        }).sendRequestAsync();

        final Intent[] started = new Intent[1];
        // The lambda stores each polled intent, so the intent that ended the wait is the one
        // checked below.
        waitUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);

        assertEquals(LoginAccountActivity.class.getName(), started[0].getComponent().getClassName());
        assertFalse(AccountManager.getInstance().isLogin());
        // Neither callback runs: the forced logout ends the request without telling the delegate.
        assertFalse(called[0]);
        // Only the single profile call is made, with no token request.
        assertEquals(1, mLog.size());
    }

    /** A refresh token the server refuses also ends in the sign-in screen, with no retry. */
    @Test
    public void refusedRefreshSignsOut() throws Exception {
        AccountManager.getInstance().setToken(new Gson().fromJson(
                "{\"access_token\":\"stale\",\"refresh_token\":\"revoked\"}", AccountManager.TokenBean.class));
        mProfileError = "{\"error\":{\"symbol\":\"token_expired\",\"code\":8198,\"message\":\"expired\"}}";
        // A null delegate is passed, because this test checks only the sign-out and the calls
        // made.
        new AccountByTokenRequest(null).sendRequestAsync();

        final Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);

        assertEquals(LoginAccountActivity.class.getName(), started[0].getComponent().getClassName());
        assertFalse(AccountManager.getInstance().isLogin());
        // Two calls: the refused profile call and the refused refresh, with no repeat of the
        // profile call.
        assertEquals(2, mLog.size());
    }
}
