/*
 * Wraps three platform lookups: one cookie value for a URL from the WebView cookie store, the
 * active network folded into the Config network codes, and the installed version name. The first
 * two use the Context given at construction; getAppVersion is static and takes its own.
 */
package kr.co.calnevik.mobile.Utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.CookieManager;

import kr.co.calnevik.mobile.Config;

public class Util {
    private Context context;

    public Util(Context context) {
        this.context = context;
    }

    /**
     * 해당 URL 쿠키 중 name의 값, 없으면 ""
     */
    public String getCookie(String url, String name) {
        String cookies = CookieManager.getInstance().getCookie(url);
        if (cookies != null) {
            for (String cookie : cookies.split(";")) {
                // Splitting at the first "=" only keeps a value that holds "=" whole, so
                // "ck_login_member=M100=" gives "M100="; the name must match exactly, so
                // "ck_login_member_old" is skipped.
                String[] pair = cookie.trim().split("=", 2);
                if (pair[0].equals(name)) {
                    return pair.length > 1 ? pair[1] : "";
                }
            }
        }
        return "";
    }

    /**
     * 네트워크 연결 상태: Config.NETWORK_WIFI, NETWORK_MOBILE, NETWORK_ERROR
     */
    public int checkNetworkStatus() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return Config.NETWORK_ERROR;
        }
        // Any connected type other than Wi-Fi counts as mobile.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return Config.NETWORK_WIFI;
        }
        return Config.NETWORK_MOBILE;
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package name yields "" rather than an exception.
            return "";
        }
    }
}
