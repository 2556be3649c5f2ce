/*
 * Checks how the app registers its push token with the shop server and records it in shared
 * preferences. The first two tests run the standard ShopServer and read back the tokens it stored
 * by member code. The third uses servers with a fixed answer to see failure handling in the
 * messaging service and in RetroClient directly. Each server binds port 443, so only one can run
 * at a time, and each is stopped in a finally block before the next one starts.
 */
package kr.co.calnevik.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import kr.co.calnevik.mobile.Activity.MainActivity;
import kr.co.calnevik.mobile.Retrofit.RetroCallback;
import kr.co.calnevik.mobile.Retrofit.RetroClient;
import kr.co.calnevik.mobile.Service.FirebaseMessagingServiceV2;
import kr.co.calnevik.mobile.Utils.Common;
import shopserver.ShopServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push-token registration against a server at the shop's name (hosts file and trust store: see pom.xml). */
@RunWith(RobolectricTestRunner.class)
public class PushTokenTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences(Common.SHARED_PREFS, Context.MODE_PRIVATE);

    @Test
    public void afterAPageLoadsTheTokenIsRegisteredAgainWhenTheMemberChanges() throws Exception {
        ShopServer server = ShopServer.standard().start();
        try {
            // The server files the token under this cookie's member code, as the checks on
            // server.tokens show.
            CookieManager.getInstance().setCookie("https://www.storefront.example", "ck_login_member=M1");
            MainActivity activity = AppHost.launch(null);
            WebView webView = activity.findViewById(R.id.webView);
            // Calling onPageFinished directly stands in for a page load, which is what starts a
            // registration here.
            shadowOf(webView).getWebViewClient().onPageFinished(webView, webView.getUrl());
            assertTrue(AppHost.run(activity, () -> !prefs.getString(Common.PUSH_KEY, "").isEmpty(), 10000));
            assertEquals(server.tokens.get("M1"), prefs.getString(Common.PUSH_KEY, ""));
            assertEquals("M1", prefs.getString(Common.CR_CODE, ""));

            // The second round waits on CR_CODE turning to M2 rather than on PUSH_KEY, which is
            // already non-empty from the first round.
            CookieManager.getInstance().setCookie("https://www.storefront.example", "ck_login_member=M2");
            shadowOf(webView).getWebViewClient().onPageFinished(webView, webView.getUrl());
            assertTrue(AppHost.run(activity, () -> "M2".equals(prefs.getString(Common.CR_CODE, "")), 10000));
            assertEquals(server.tokens.get("M2"), prefs.getString(Common.PUSH_KEY, ""));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aNewTokenIsStoredOnlyOnceTheServerAcceptsIt() throws Exception {
        ShopServer server = ShopServer.standard().start();
        try {
            // Here the cookie is set on the token server's own host, and the token must end up
            // stored under S9.
            CookieManager.getInstance().setCookie("https://www.shop.example", "ck_login_member=S9");
            prefs.edit().putString(Common.PUSH_KEY, "old").apply();
            FirebaseMessagingServiceV2 service = Robolectric.buildService(FirebaseMessagingServiceV2.class).create().get();
            service.onNewToken("token-1");
            // Right after onNewToken the stored key has already gone from "old" to "", and it
            // becomes token-1 only after the server accepts it.
            assertEquals("", prefs.getString(Common.PUSH_KEY, null));
            assertTrue(waitFor(() -> "token-1".equals(prefs.getString(Common.PUSH_KEY, ""))));
            assertEquals("token-1", server.tokens.get("S9"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aFailReplyStoresNothingAnErrorStatusIsAFailureAndNoServerIsAnError() throws Exception {
        AtomicInteger hits = new AtomicInteger();
        // A 200 status carrying response fail: the request is counted in hits, yet the key must
        // stay empty.
        HttpsServer fail = answer(200, "{\"response\":\"fail\",\"msg\":\"no\"}", hits);
        try {
            Robolectric.buildService(FirebaseMessagingServiceV2.class).create().get().onNewToken("token-2");
            assertTrue(waitFor(() -> hits.get() == 1));
            AppHost.run(null, () -> false, 500); // lets the reply reach the callback
            assertEquals("", prefs.getString(Common.PUSH_KEY, null));
        } finally {
            fail.stop(0);
        }

        AtomicReference<String> outcome = new AtomicReference<>();
        RetroCallback callback = new RetroCallback() {
            @Override public void onError(Throwable t) { outcome.set("error"); }
            @Override public void onSuccess(int code, Object receivedData) { outcome.set("success " + code); }
            @Override public void onFailure(int code) { outcome.set("failure " + code); }
        };
        // From here RetroClient is called directly with an empty form, so only its handling of the
        // reply is under test.
        RetroClient client = RetroClient.getInstance(context).createBaseApi();
        HttpsServer broken = answer(500, "{}", hits);
        try {
            client.saveFcmToken(new java.util.HashMap<>(), callback);
            assertTrue(waitFor(() -> outcome.get() != null));
            // A 500 status must reach onFailure with that code, not onError.
            assertEquals("failure 500", outcome.get());
        } finally {
            broken.stop(0);
        }

        outcome.set(null);
        // Nothing listens on port 443 now, so the connection fails and onError must run.
        client.saveFcmToken(new java.util.HashMap<>(), callback);
        assertTrue(waitFor(() -> outcome.get() != null));
        assertEquals("error", outcome.get());
    }

    /** A server at the shop's name that gives every request the same answer. */
    private static HttpsServer answer(int status, String json, AtomicInteger hits) throws Exception {
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        // It uses the same key store as ShopServer, so the app's trust store accepts this server
        // too.
        server.setHttpsConfigurator(new HttpsConfigurator(ShopServer.sslContext("target/shop.p12")));
        // The root context catches every path, so each request gets the same status and JSON and
        // increments hits.
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    /**
     * Passes done to AppHost.run with no activity and a limit of 10000, and returns its result for
     * the callers to assert.
     */
    private static boolean waitFor(BooleanSupplier done) {
        return AppHost.run(null, done, 10000);
    }
}
