/*
 * Routes navigations inside a payment `WebView`. HTTP(S) and `javascript:` URLs stay in the
 * `WebView`, and `tel:` goes to the dialer through `ScriptInterface`. `kftc-bankpay` URLs launch
 * the bank-pay app with a request decoded from the URL, and other schemes are parsed as intent
 * URIs and opened externally. When no app handles an external scheme, a store page is opened for a
 * known payment scheme or for the intent's package. On each finished page, cookies are flushed and
 * `MainActivity` is told the load is complete.
 */
package kr.co.calnevik.mobile.webView;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLDecoder;

import kr.co.calnevik.mobile.Activity.MainActivity;
import kr.co.calnevik.mobile.Utils.Common;

public class webViewOnNicePayment extends WebViewClient {
    private FragmentActivity activity;
    private ScriptInterface scriptInterface;

    private String BANK_TID = "";
    private String NICE_BANK_URL = "https://web.nicepay.co.kr/smart/bank/payTrans.jsp";
    /**
     * Request code for the bank-pay launch; the app's answer comes back to the activity's
     * `onActivityResult` under this value.
     */
    final int RESCODE = 1;
    final String NICE_URL = "https://web.nicepay.co.kr/smart/interfaceURL.jsp";
    /**
     * Used both as the explicit component's package and as the store id when the app is missing.
     */
    final String KFTC_PACKAGE = "com.kftc.bankpay.android";

    public webViewOnNicePayment(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Writes the in-memory cookies to persistent storage so the payment session survives if
        // the process ends.
        CookieManager.getInstance().flush();

        // Reaches `MainActivity` through its static context; the cast throws `ClassCastException`
        // if that context is another type.
        Common.log("url:" + url);
        ((MainActivity) MainActivity.context).refreshComplete();
    }

    /**
     * The `WebView` calls this overload on API 24 and above; older versions call the `String` one
     * below, so both must route the same way.
     */
    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();

        if (url != null && url.startsWith("http://") || url.startsWith("https://") || url.startsWith("javascript:")) {
            Common.log("Url is ===" + url);
            // Returning false lets the `WebView` load the URL itself.
            return false;
        } else if (url.startsWith("mailto:")) {
            return false;
        } else if (url.startsWith("tel:")) {
            // A new `ScriptInterface` is made on each `tel:` link only to reuse its dialer launch,
            // and the URL is passed whole with its `tel:` prefix.
            scriptInterface = new ScriptInterface(activity, view);
            scriptInterface.connectVoice(url);
            return true;
        } else if (url.startsWith("kftc-bankpay")) {
            // Bank transfer goes through the same request-data branch as the String form
            return shouldOverrideUrlLoading(view, url);
        } else {
            Intent intent = null;
            try {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);

                // Only the parsed intent's data is launched; its package is used just in the
                // fallback below.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, intent.getData()));
                return true;
            } catch (URISyntaxException ex) {
                return false;
            } catch (ActivityNotFoundException e) {
                if (intent == null) {
                    return false;
                }

                // Known payment schemes get their own store page first; otherwise the intent's
                // package, if any, decides the store page.
                if (handleNotFoundPaymentScheme(intent.getScheme())) {
                    return true;
                }

                String packagename = intent.getPackage();
                if (packagename != null) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packagename)));
                    return true;
                }

                return false;
            }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        if (url != null && url.startsWith("http://") || url.startsWith("https://") || url.startsWith("javascript:")) {
            Common.log("Url is ===" + url);

            return false;
        } else if (url.startsWith("mailto:")) {
            return false;
        } else if (url.startsWith("tel:")) {
            scriptInterface = new ScriptInterface(activity, view);
            scriptInterface.connectVoice(url);
            return true;
        } else {
            // Bank transfer: pass the request on to the KFTC bank-pay app
            if (url.startsWith("kftc-bankpay")) {
                try {
                    String requestInfo = null;
                    try {
                        // UTF-8 is always supported by the platform, so this catch is not expected
                        // to run.
                        requestInfo = makeBankPayDataV2(url);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    // An explicit component targets the bank-pay app directly, so no chooser or
                    // other handler is involved. If the app is absent, `ActivityNotFoundException`
                    // sends the user to its store page.
                    intent.setComponent(new ComponentName(KFTC_PACKAGE, "com.kftc.bankpay.android.activity.MainActivity"));
                    intent.putExtra("requestInfo", requestInfo);
                    activity.startActivityForResult(intent, RESCODE);
                    return true;
                } catch (URISyntaxException ex) {
                    return false;
                } catch (ActivityNotFoundException e) {
                    // The bank-pay app is missing: open its store page
                    return handleNotFoundPaymentScheme("kftc-bankpay");
                }
            } else {
                Intent intent = null;
                try {
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);

                    activity.startActivity(new Intent(Intent.ACTION_VIEW, intent.getData()));
                    return true;
                } catch (URISyntaxException ex) {
                    return false;
                } catch (ActivityNotFoundException e) {
                    if (intent == null) {
                        return false;
                    }

                    if (handleNotFoundPaymentScheme(intent.getScheme())) {
                        return true;
                    }

                    String packagename = intent.getPackage();
                    if (packagename != null) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packagename)));
                        return true;
                    }

                    return false;
                }
            }
        }

    }

    /**
     * Matches case-insensitively and returns true only after launching a store page for one of two
     * schemes. Any other scheme returns false, so the caller tries the intent's package next.
     */
    protected boolean handleNotFoundPaymentScheme(String scheme) {
        if ("ispmobile".equalsIgnoreCase(scheme)) { //KVP(ISP)앱이 설치 되지 않았다면 Market으로 연결
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=kvp.jjy.MispAndroid320")));
            return true;
        } else if ("kftc-bankpay".equalsIgnoreCase(scheme)) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + KFTC_PACKAGE)));
            return true;
        }
        return false;
    }

    /**
     * Records "user_key" and "callbackparam1" from the query into the two fields; each becomes
     * null when its parameter is absent. The result is the URL minus its first 22 characters,
     * percent-decoded as UTF-8, so a shorter URL throws `StringIndexOutOfBoundsException`. For
     * example, "%3D" in the tail comes out as "=".
     */
    private String makeBankPayDataV2(String url) throws URISyntaxException, UnsupportedEncodingException {
        Uri parseUri = Uri.parse(url);

        BANK_TID = parseUri.getQueryParameter("user_key");
        NICE_BANK_URL = parseUri.getQueryParameter("callbackparam1");

        return URLDecoder.decode(url.substring(22), "utf-8");

    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Only logs; the handler is not called here.
        Common.log("onReceivedSslError");
        // 인증서 이슈가 발생 했을 경우 처리해줘야 함.
    }
}
