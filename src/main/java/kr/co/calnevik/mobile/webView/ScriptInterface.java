/*
 * A bridge exposed to page JavaScript in a `WebView`: each `@JavascriptInterface` method turns a
 * page call into an Android action. The actions are opening the dialer, starting or closing the
 * chat screen, switching `MainActivity`'s frame, or sending the app version back into the page.
 * Page calls arrive on a `WebView` background thread, so methods that touch views hop to the UI
 * thread first. `appConnectChat` and `chatClose` form a pair: one starts `ChatActivity` for a
 * result, the other finishes it with the URL as that result.
 */
package kr.co.calnevik.mobile.webView;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.tbruyelle.rxpermissions3.RxPermissions;

import kr.co.calnevik.mobile.Activity.ChatActivity;
import kr.co.calnevik.mobile.Activity.MainActivity;
import kr.co.calnevik.mobile.Config;
import kr.co.calnevik.mobile.Utils.Common;
import kr.co.calnevik.mobile.Utils.Util;

public class ScriptInterface {

    FragmentActivity act;
    Context context;
    WebView view;

    private SharedPreferences mSharedPreferences;

    /**
     * Activity launches go through `act`; `context` is the application context and is used only to
     * build intents and read the version.
     */
    public ScriptInterface(FragmentActivity act, WebView view) {
        this.act = act;
        this.context = act.getApplicationContext();
        this.view = view;
    }

    @JavascriptInterface
    public void connectVoice(final String voiceNumber) {
        // `ACTION_DIAL` opens the dialer with the number filled in but does not place the call.
        // `voiceNumber` is parsed as a full URI, so it must carry its scheme, e.g.
        // "tel:0212345678".
        final Intent dial = new Intent(Intent.ACTION_DIAL);
        dial.setData(Uri.parse(voiceNumber));

        act.startActivity(dial);
    }


    @JavascriptInterface
    public void loadOver() {
        Common.log("Load Over Called");
        new Thread(new Runnable() {
            @SuppressLint("SourceLockedOrientationActivity")
            @Override
            public void run() {
                // `changeFrame` runs on the UI thread through `runOnUiThread`. It is reached via
                // the static `MainActivity.context`, and the cast throws `ClassCastException` if
                // that context is not a `MainActivity`.
                act.runOnUiThread(new Runnable() {
                    @SuppressLint("SourceLockedOrientationActivity")
                    @Override
                    public void run() {
                        ((MainActivity) MainActivity.context).changeFrame();
                    }
                });
            }
        }).start();
    }

    @JavascriptInterface
    public void appConnectChat(String passUrl) {
        Log.d("bridge - appConnectChat", passUrl);

        // `CLEAR_TOP` with `SINGLE_TOP` reuses a running `ChatActivity` and removes activities
        // above it rather than stacking a new copy. The result arrives under request code
        // `Config.CHAT_ACTIVITY`.
        act.startActivityForResult(new Intent(context, ChatActivity.class).putExtra("passUrl", passUrl).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP), Config.CHAT_ACTIVITY);
    }

    @JavascriptInterface
    public void chatClose(String url) {
        Log.d("bridge - chatClose", url);

        Intent intent = new Intent();
        intent.putExtra("url", url);
        // The result must be set before `finish` so the starting activity receives `RESULT_OK`
        // with this URL in its "url" extra.
        act.setResult(Activity.RESULT_OK, intent);
        act.finish();
    }

    @JavascriptInterface
    public void getAppVersion () {
        String appV = Util.getAppVersion(context);

        // `WebView` methods must run on the UI thread, so the callback is posted there. The
        // version is placed inside single quotes as a JavaScript string argument to the page's
        // `getAppVersion` function.
        view.post(new Runnable() {
            @Override
            public void run() {
                view.loadUrl("javascript:getAppVersion('" + appV + "')");
            }
        });
    }

}
