/*
 * Drives MainActivity's web view under Robolectric by calling the hooks the platform or page would
 * call: the chrome client's window, file-chooser and close callbacks, the download listener, the
 * URL-loading client, the "AppConnector" bridge, back keys and raw touches. Each test starts from
 * a fresh launch and reads results back from Robolectric shadows: started intents and request
 * codes, loaded URLs, visibility, queued downloads, toasts and dialogs. Fixed request codes tie
 * intents to their callers: 1 for the file chooser and the bank payment app, 100 for the chat
 * screen.
 */
package kr.co.calnevik.mobile.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.FrameLayout;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kr.co.calnevik.mobile.AppHost;
import kr.co.calnevik.mobile.R;
import kr.co.calnevik.mobile.Utils.EnvironmentCheck;
import kr.co.calnevik.mobile.webView.ScriptInterface;
import kr.co.calnevik.mobile.webView.webViewOnNicePayment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/** The web view's jobs, each from the call the web view, the page or the host makes. */
@RunWith(RobolectricTestRunner.class)
public class WebViewJobsTest {
    private MainActivity activity;
    private WebView webView;

    @Before
    public void launch() {
        // Allowing overlays first keeps launch from opening the overlay-permission settings
        // screen, so the started-activity queues hold only what each test causes.
        ShadowSettings.setCanDrawOverlays(true);
        activity = AppHost.launch(null);
        webView = activity.findViewById(R.id.webView);
    }

    /**
     * Pops started-for-result intents until one carries requestCode, discarding earlier ones; the
     * loop has no other exit, so call it only after such an intent was started.
     */
    private ShadowActivity.IntentForResult startedForResult(Activity from, int requestCode) {
        ShadowActivity.IntentForResult started;
        do {
            started = shadowOf(from).getNextStartedActivityForResult();
        } while (started.requestCode != requestCode);
        return started;
    }

    /**
     * onCreateWindow hands the new web view back through a WebView.WebViewTransport in
     * message.obj, so the message carries one made from the parent, on a main-looper handler for
     * sendToTarget.
     */
    private static Message windowMessage(WebView parent) {
        Message message = Message.obtain(new Handler(Looper.getMainLooper()));
        message.obj = parent.new WebViewTransport();
        return message;
    }

    /**
     * A minimal resolve result that makes the shadow package manager report an activity in
     * packageName for an intent; the class name is never checked.
     */
    private static ResolveInfo app(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = "Main";
        return info;
    }

    /**
     * Calls onKeyDown directly with a down event only, with no matching up event.
     */
    private static void back(MainActivity activity) {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void aPullReloadsAndRefreshCompleteEndsIt() throws InterruptedException {
        // Waits for the splash to go so the pull lands on the web frame.
        AppHost.run(activity, () -> activity.findViewById(R.id.splashView).getVisibility() == View.GONE, 15000);
        PtrFrameLayout frame = activity.findViewById(R.id.rotate_header_web_view_frame);
        long t = SystemClock.uptimeMillis();
        // A down at y 100, moves in 20-pixel steps to 700 and an up there make a 600-pixel pull,
        // enough to start a refresh; all events share one timestamp.
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 120; y <= 700; y += 20) {
            frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 700, 0));
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        assertTrue(frame.isRefreshing());
        Thread.sleep(1100); // the header's minimum loading time, on the wall clock
        // A finished page load is what ends the refresh, once the header's minimum time has
        // passed.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, webView.getUrl());
        assertFalse(frame.isRefreshing());
    }

    @Test
    public void popupsOpenThreeDeepAndBackOrCloseTakesThemAway() {
        FrameLayout webFrame = activity.findViewById(R.id.webFrame);
        // Popups are added as children of webFrame, so children above base are open popups.
        int base = webFrame.getChildCount();
        List<WebView> windows = new ArrayList<>();
        WebView parent = webView;
        for (int i = 0; i < 3; i++) {
            WebChromeClient chrome = shadowOf(parent).getWebChromeClient();
            // Each newest popup's chrome client is asked in turn and accepts, building a chain
            // three deep.
            assertTrue(chrome.onCreateWindow(parent, false, true, windowMessage(parent)));
            parent = (WebView) webFrame.getChildAt(webFrame.getChildCount() - 1);
            windows.add(parent);
        }
        // A fourth level is refused and adds no child.
        assertFalse(shadowOf(parent).getWebChromeClient().onCreateWindow(parent, false, true, windowMessage(parent)));
        assertEquals(base + 3, webFrame.getChildCount());
        // Opening the third popup hides the second.
        assertEquals(View.GONE, windows.get(1).getVisibility());

        // Back shows the popup beneath again and asks the top page to close through
        // window.close(); the child is removed only when onCloseWindow comes back.
        back(activity);
        assertEquals(View.VISIBLE, windows.get(1).getVisibility());
        assertEquals("javascript:window.close();", shadowOf(windows.get(2)).getLastLoadedUrl());
        shadowOf(windows.get(2)).getWebChromeClient().onCloseWindow(windows.get(2));
        assertEquals(base + 2, webFrame.getChildCount());
        // Two more backs end on the main web view without raising the exit dialog.
        back(activity);
        back(activity);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // With no popup open and history to go back to, back steps the main view's history.
        webView.loadUrl("https://www.storefront.example/goods/1");
        shadowOf(webView).setCanGoBack(true);
        back(activity);
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
    }

    @Test
    public void theFileChooserHandsThePickedImageOrNullToThePage() {
        // Registering a camera app lets the chooser offer capture next to the gallery picker.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), app("camera.example"));
        List<Uri[]> received = new ArrayList<>();
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        assertTrue(chrome.onShowFileChooser(webView, received::add, null));
        ShadowActivity.IntentForResult chooser = startedForResult(activity, 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals("image/*", ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        Intent camera = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera intent already names an output file whose parent directory exists.
        assertTrue(new File(photo.getPath()).getParentFile().isDirectory());
        Uri picked = Uri.parse("content://media/external/images/media/1");
        // A picked URI in the result reaches the page as a one-element array.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, received.get(0));

        chrome.onShowFileChooser(webView, received::add, null);
        // A cancelled chooser still answers the page, with null, so its callback is not left
        // waiting.
        shadowOf(activity).receiveResult(startedForResult(activity, 1).intent, Activity.RESULT_CANCELED, null);
        assertNull(received.get(1));
    }

    @Test
    public void aDownloadIsQueuedUnderItsCleanedNameAndAFailureAsksForStorage() {
        DownloadListener listener = shadowOf(webView).getDownloadListener();
        DownloadManager manager = activity.getSystemService(DownloadManager.class);
        String url = "https://www.storefront.example/files/report.pdf";
        // Each pair is a Content-Disposition value and the title its request must get: a
        // percent-encoded name is decoded, a path is cut to its last segment even with the quote
        // left open, and an empty or absent name falls back to the URL's last segment, report.pdf.
        String[][] cases = {
                {"attachment; filename=\"%EB%B3%B4%EA%B3%A0%EC%84%9C.pdf\";", "보고서.pdf"},
                {"attachment; filename=\"../../etc/a.pdf", "a.pdf"},
                {"attachment; filename=\"\"", "report.pdf"},
                {"", "report.pdf"}};
        for (int i = 0; i < cases.length; i++) {
            listener.onDownloadStart(url, "TestAgent", cases[i][0], "application/pdf", 10);
            // Each call queues one more request, so request i belongs to case i.
            DownloadManager.Request request = shadowOf(manager).getRequest(i);
            assertEquals(cases[i][1], shadowOf(request).getTitle().toString());
            // The user agent passed in is forwarded as the request's User-Agent header.
            assertTrue(shadowOf(request).getRequestHeaders().contains(new Pair<>("User-Agent", "TestAgent")));
        }
        assertEquals("파일을 다운로드 합니다.", ShadowToast.getTextOfLatestToast());

        listener.onDownloadStart(url, "TestAgent", null, "application/pdf", 10);
        // A null Content-Disposition leads to a permission request under request code 1004.
        assertEquals(1004, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void theBridgeDialsShowsTheFrameGivesTheVersionAndRunsTheChat() {
        ScriptInterface bridge = (ScriptInterface) shadowOf(webView).getJavascriptInterface("AppConnector");
        // A tel: link opens the dialer with its data unchanged rather than calling.
        bridge.connectVoice("tel:01012345678");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:01012345678", dial.getDataString());

        bridge.getAppVersion();
        // The version reply is posted to the main looper, so it shows only after idling, as a
        // javascript: call to the page's getAppVersion.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:getAppVersion('1.0.0')", shadowOf(webView).getLastLoadedUrl());

        bridge.loadOver();
        assertTrue(AppHost.run(activity, () -> activity.findViewById(R.id.webFrame).getVisibility() == View.VISIBLE, 3000));

        String room = "https://www.storefront.example/chat/5";
        bridge.appConnectChat(room);
        // The chat room opens in ChatActivity under request code 100, which loads exactly the URL
        // it was given.
        ShadowActivity.IntentForResult chatStart = startedForResult(activity, 100);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatStart.intent).setup().get();
        WebView chatView = chat.findViewById(R.id.webView);
        assertEquals(room, shadowOf(chatView).getLastLoadedUrl());
        ((ScriptInterface) shadowOf(chatView).getJavascriptInterface("AppConnector")).chatClose("https://www.storefront.example/order/9");
        // chatClose finishes the chat with a result; handing that result back makes the main view
        // load the URL the chat passed out.
        assertTrue(chat.isFinishing());
        shadowOf(activity).receiveResult(chatStart.intent, shadowOf(chat).getResultCode(), shadowOf(chat).getResultIntent());
        assertEquals("https://www.storefront.example/order/9", shadowOf(webView).getLastLoadedUrl());
        // A result whose "url" is "close" loads nothing, leaving the page in place.
        shadowOf(activity).receiveResult(chatStart.intent, Activity.RESULT_OK, new Intent().putExtra("url", "close"));
        assertEquals("https://www.storefront.example/order/9", shadowOf(webView).getLastLoadedUrl());
    }

    /**
     * A fixed main-frame GET with a gesture and no headers, so only the URL varies between calls.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    @Test
    public void linksStayInTheWebViewOrOpenTheirAppOrItsStorePage() {
        webViewOnNicePayment client = (webViewOnNicePayment) shadowOf(webView).getWebViewClient();
        // Web, javascript: and mailto: URLs return false, leaving them to the web view.
        for (String url : new String[]{"https://a.example/", "http://a.example/", "javascript:void(0)", "mailto:a@b.example"}) {
            assertFalse(client.shouldOverrideUrlLoading(webView, request(url)));
        }
        assertTrue(client.shouldOverrideUrlLoading(webView, request("tel:0212345678")));
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
        String intentUrl = "intent://pay?no=1#Intent;scheme=shinhanpay;package=com.shinhan.pay;end";
        assertTrue(client.shouldOverrideUrlLoading(webView, request(intentUrl)));
        assertEquals("shinhanpay://pay?no=1", shadowOf(activity).getNextStartedActivity().getDataString());

        String bankpay = "kftc-bankpay://eftpay?user_key=U1&callbackparam1=https%3A%2F%2Fpay.example%2Fcb";
        // The bank scheme goes to a fixed package under request code 1, its query in the
        // "requestInfo" extra with the callback parameter percent-decoded.
        assertTrue(client.shouldOverrideUrlLoading(webView, request(bankpay)));
        ShadowActivity.IntentForResult bank = startedForResult(activity, 1);
        assertEquals("com.kftc.bankpay.android", bank.intent.getComponent().getPackageName());
        assertEquals("user_key=U1&callbackparam1=https://pay.example/cb", bank.intent.getStringExtra("requestInfo"));

        // No payment app installed: only the store answers.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Each pair is a payment URL and the package whose store page must open: the first scheme
        // maps to a package not written in its URL, the bank scheme to its fixed package, and
        // intent URLs, with or without a scheme, to their package= field.
        String[][] missing = {{"ispmobile://TID=1", "kvp.jjy.MispAndroid320"}, {bankpay, "com.kftc.bankpay.android"}, {intentUrl, "com.shinhan.pay"},
                {"intent:#Intent;package=com.shinhan.pay;end", "com.shinhan.pay"}};
        for (String[] m : missing) {
            Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + m[1]));
            // Only the store page resolves, so it must be the next started activity.
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(store, app("store.example"));
            assertTrue(client.shouldOverrideUrlLoading(webView, request(m[0])));
            assertEquals(store.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());
        }
    }

    @Test
    public void theAsyncStartupCheckGoesOnOrStopsWithoutNetwork() {
        activity.logoFadeIn.setAnimationListener(null); // keeps the launch's own check out of this one
        // The check runs asynchronously, so the test polls until the splash goes.
        new EnvironmentCheck(activity).execute();
        assertTrue(AppHost.run(activity, () -> activity.findViewById(R.id.splashView).getVisibility() == View.GONE, 10000));

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This changes the shared connectivity service, so the next launch starts offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity offline = AppHost.launch(null);
        offline.logoFadeIn.setAnimationListener(null);
        new EnvironmentCheck(offline).execute();
        // The network error dialog is read straight after execute, without running the looper.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(offline.getString(R.string.error_network_title), shadowOf(dialog).getTitle().toString());
    }
}
