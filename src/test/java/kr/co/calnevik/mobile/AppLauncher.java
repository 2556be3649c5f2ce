package kr.co.calnevik.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;

import java.io.FileOutputStream;

import kr.co.calnevik.mobile.Activity.MainActivity;
import shopserver.ShopServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: runs the app under Robolectric as the phone would, with the shop server stand-in
 * up. -DpassUrl=... adds a pushed link to the launcher intent. Not a test (surefire skips it by name).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void run() throws Exception {
        ShopServer server = ShopServer.standard().start();
        try {
            MainActivity activity = AppHost.launchToWebFrame(System.getProperty("passUrl"));
            WebView webView = activity.findViewById(R.id.webView);
            // The web view's part: the page it was given finishes loading.
            shadowOf(webView).getWebViewClient().onPageFinished(webView, webView.getUrl());
            AppHost.run(activity, () -> !server.tokens.isEmpty(), 10000);

            boolean web = activity.findViewById(R.id.webFrame).getVisibility() == View.VISIBLE
                    && activity.findViewById(R.id.splashView).getVisibility() == View.GONE;
            System.out.println("frame showing: " + (web ? "web frame" : "splash"));
            System.out.println("web view loaded: " + shadowOf(webView).getLastLoadedUrl());
            System.out.println("stand-in tokens by cr_code: " + server.tokens);

            View window = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: target/screenshot.png");
        } finally {
            server.stop();
        }
    }
}
