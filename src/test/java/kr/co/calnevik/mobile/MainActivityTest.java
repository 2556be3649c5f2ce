/*
 * Robolectric tests of MainActivity from the launcher intent: where startup ends and what it
 * loads, the no-network alert, links pushed in through "passUrl", and the exit prompt on back.
 * Launches go through AppHost, which steps the main looper and grants permission requests.
 */
package kr.co.calnevik.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.calnevik.mobile.Activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The first launch in each test loads this with "&firstrun=y", a later one without.
     */
    private static final String HOME = "https://www.storefront.example/?devicerole=android";

    @Test
    public void launchEndsOnTheWebFrameWithTheHomeUrl() {
        // No overlay permission is set yet, so launch must send the user to the overlay settings
        // screen for this package.
        MainActivity activity = AppHost.launchToWebFrame(null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.webFrame).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.splashView).getVisibility());
        WebView webView = activity.findViewById(R.id.webView);
        assertEquals(HOME + "&firstrun=y", shadowOf(webView).getLastLoadedUrl());
        assertNotNull(shadowOf(webView).getJavascriptInterface("AppConnector"));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
        // Startup logs an APP_INIT analytics event and subscribes to the "all" and "android"
        // topics.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.contains("APP_INIT")));
        assertEquals(Arrays.asList("all", "android"), new ArrayList<>(FirebaseMessaging.getInstance().getTopics()));
        List<String> started = new ArrayList<>();
        // Drains every started intent into "action data" strings so the overlay request can be
        // found among them.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            started.add(i.getAction() + " " + i.getDataString());
        }
        assertTrue(started.contains(Settings.ACTION_MANAGE_OVERLAY_PERMISSION + " package:kr.co.calnevik.mobile"));

        ShadowSettings.setCanDrawOverlays(true);
        // With overlays allowed, a second launch loads the plain home URL and starts no other
        // screen.
        MainActivity second = AppHost.launch(null);
        assertEquals(HOME, shadowOf((WebView) second.findViewById(R.id.webView)).getLastLoadedUrl());
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void withoutNetworkTheFinishAlertClosesTheApp() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity activity = AppHost.launch(null);
        // With no active network, launch must end in the error alert within the 5 s wait.
        assertTrue(AppHost.run(activity, () -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.error_network_title), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.error_network_desc), shadowOf(dialog).getMessage().toString());
        // Confirming the alert closes the app once the looper runs.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPushedLinkOnTheHomeHostOpensOnceAndAForeignOneIsIgnored() {
        MainActivity foreign = AppHost.launch("https://www.elsewhere.example/?devicerole=android");
        // A pushed link on another host is ignored and home loads as usual.
        assertEquals(HOME + "&firstrun=y", shadowOf((WebView) foreign.findViewById(R.id.webView)).getLastLoadedUrl());

        String pushed = "https://www.storefront.example/event/coupon";
        MainActivity activity = AppHost.launch(pushed);
        WebView webView = activity.findViewById(R.id.webView);
        // A link on the home host loads instead of home at launch.
        assertEquals(pushed, shadowOf(webView).getLastLoadedUrl());
        webView.loadUrl(HOME);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, HOME);
        // The first finished home load is followed by the pushed link again; the second is not, so
        // the link is used up.
        assertEquals(pushed, shadowOf(webView).getLastLoadedUrl());
        webView.loadUrl(HOME);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, HOME);
        assertEquals(HOME, shadowOf(webView).getLastLoadedUrl());

        MainActivity market = AppHost.launch("market://details?id=kr.co.calnevik.mobile");
        WebView marketView = market.findViewById(R.id.webView);
        // A store link is not loaded in the web view; after a page finishes it is opened with
        // ACTION_VIEW.
        shadowOf(marketView).getWebViewClient().onPageFinished(marketView, HOME);
        Intent store = shadowOf(market).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=kr.co.calnevik.mobile", store.getDataString());
    }

    @Test
    public void backOnTheHomeUrlAsksBeforeClosing() {
        MainActivity activity = AppHost.launch(null);
        // Back right after launch raises the exit prompt.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.alert_ending_title), shadowOf(dialog).getTitle().toString());
        // The negative button dismisses the prompt and keeps the activity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The positive button finishes the activity and logs an APP_CLOSE analytics event.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.contains("APP_CLOSE")));
    }
}
