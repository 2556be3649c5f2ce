/*
 * Robolectric tests over the application context for Util's cookie and network helpers, Common's
 * hashing and encoding helpers, and two generated view bindings.
 */
package kr.co.calnevik.mobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.webkit.CookieManager;

import kr.co.calnevik.mobile.Utils.Common;
import kr.co.calnevik.mobile.Utils.Util;
import kr.co.calnevik.mobile.databinding.DialogPermissionBinding;
import kr.co.calnevik.mobile.databinding.EventBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Util util = new Util(context);

    @Test
    public void getCookieFindsTheNamedValueOrGivesEmpty() {
        String url = "https://www.storefront.example";
        // Before any cookie is set the lookup yields "".
        assertEquals("", util.getCookie(url, "ck_login_member"));
        // A name that only starts with the wanted one must not match, and a value holding "=" must
        // come back whole.
        CookieManager.getInstance().setCookie(url, "ck_login_member_old=x");
        CookieManager.getInstance().setCookie(url, "ck_login_member=M100=");
        CookieManager.getInstance().setCookie(url, "other=1");
        assertEquals("M100=", util.getCookie(url, "ck_login_member"));
        assertEquals("", util.getCookie(url, "missing"));
        // Cookies are kept per host, so another host finds nothing.
        assertEquals("", util.getCookie("https://www.elsewhere.example", "ck_login_member"));
    }

    @Test
    public void checkNetworkStatusTellsWifiMobileAndNone() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each case swaps the shadow service's active network: connected Wi-Fi, connected mobile,
        // disconnected Wi-Fi, then none.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(Config.NETWORK_WIFI, util.checkNetworkStatus());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(Config.NETWORK_MOBILE, util.checkNetworkStatus());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // A disconnected network counts as none even though its type is Wi-Fi.
        assertEquals(Config.NETWORK_ERROR, util.checkNetworkStatus());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(Config.NETWORK_ERROR, util.checkNetworkStatus());
    }

    @Test
    public void commonHashesAndEncodes() {
        // The digest is 32 lowercase hex digits, and empty input still hashes.
        assertEquals("5d41402abc4b2a76b9719d911017c592", Common.md5("hello"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Common.md5(""));
        // The encoder's output ends with a newline, kept in the expected value.
        assertEquals("aGVsbG8=\n", Common.getBase64encode("hello"));
        // The decoder recovers the text even after the base64 has been URL-encoded, as a value
        // carried in a URL would be.
        assertEquals("홍카페", Common.getBase64decode(Common.getURLEncode(Common.getBase64encode("홍카페"))));
        // Spaces become "+", reserved characters are percent-escaped, and a non-ASCII character
        // becomes its UTF-8 bytes, each escaped; decoding reverses it.
        assertEquals("a+b%26c%3D%ED%99%8D", Common.getURLEncode("a b&c=홍"));
        assertEquals("a b&c=홍", Common.getURLDecode("a+b%26c%3D%ED%99%8D"));
    }

    @Test
    public void bindingsInflateTheirLayoutsAndBindEveryView() {
        // Each binding field must hold the view with the matching layout id.
        LayoutInflater inflater = LayoutInflater.from(context);
        DialogPermissionBinding dialog = DialogPermissionBinding.inflate(inflater);
        assertEquals(R.id.btn_allow, dialog.btnAllow.getId());
        assertEquals(R.id.btn_denied, dialog.btnDenied.getId());
        assertEquals(R.id.message, dialog.message.getId());
        EventBinding event = EventBinding.inflate(inflater);
        assertEquals(R.id.event_pro, event.eventPro.getId());
        assertEquals(R.id.eventView, event.eventView.getId());
        assertEquals(R.id.event_web_view_frame, event.eventWebViewFrame.getId());
    }
}
