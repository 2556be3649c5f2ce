package kr.co.calnevik.mobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.CookieManager;

import kr.co.calnevik.mobile.Utils.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Util util = new Util(context);

    @Test
    public void getCookieFindsTheNamedValueOrGivesEmpty() {
        String url = "https://www.storefront.example";
        assertEquals("", util.getCookie(url, "ck_login_member"));
        CookieManager.getInstance().setCookie(url, "ck_login_member_old=x");
        CookieManager.getInstance().setCookie(url, "ck_login_member=M100=");
        CookieManager.getInstance().setCookie(url, "other=1");
        assertEquals("M100=", util.getCookie(url, "ck_login_member"));
        assertEquals("", util.getCookie(url, "missing"));
        assertEquals("", util.getCookie("https://www.elsewhere.example", "ck_login_member"));
    }

    @Test
    public void checkNetworkStatusTellsWifiMobileAndNone() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(Config.NETWORK_WIFI, util.checkNetworkStatus());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(Config.NETWORK_MOBILE, util.checkNetworkStatus());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertEquals(Config.NETWORK_ERROR, util.checkNetworkStatus());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(Config.NETWORK_ERROR, util.checkNetworkStatus());
    }
}
