package kr.co.calnevik.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import kr.co.calnevik.mobile.Activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String HOME = "https://www.storefront.example/?devicerole=android";

    @Test
    public void launchEndsOnTheWebFrameWithTheHomeUrl() {
        MainActivity activity = AppHost.launchToWebFrame(null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.webFrame).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.splashView).getVisibility());
        WebView webView = activity.findViewById(R.id.webView);
        assertEquals(HOME + "&firstrun=y", shadowOf(webView).getLastLoadedUrl());
        assertNotNull(shadowOf(webView).getJavascriptInterface("AppConnector"));

        MainActivity second = AppHost.launch(null);
        assertEquals(HOME, shadowOf((WebView) second.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
