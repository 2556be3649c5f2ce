/*
 * Runs the app's single screen: a splash animation over a WebView that loads the service site,
 * with pop-up windows, file upload, pull-to-refresh and back-key handling layered on top. onCreate
 * reads an optional passUrl extra, keeps it only if isServiceUrl accepts it, and builds the start
 * URL. It then binds the views, starts the animations and calls setWebview, which loads the page.
 * The splash stays in front until changeFrame slides it away; nextStep and refreshComplete are
 * public entry points called from outside this class. Pop-ups stack up to three child WebViews in
 * webFrame, tracked by the childOpen flags that both the chrome clients and endingToast read and
 * reset. Preferences hold the first-run flag, the last registered push token and the member code
 * it was registered for.
 */
package kr.co.calnevik.mobile.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowInsetsController;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import kr.co.calnevik.mobile.Config;
import kr.co.calnevik.mobile.R;
import kr.co.calnevik.mobile.Retrofit.CommonResponse;
import kr.co.calnevik.mobile.Retrofit.RetroCallback;
import kr.co.calnevik.mobile.Retrofit.RetroClient;
import kr.co.calnevik.mobile.Utils.Common;
import kr.co.calnevik.mobile.Utils.EnvironmentCheckV2;
import kr.co.calnevik.mobile.Utils.Util;
import kr.co.calnevik.mobile.webView.ScriptInterface;
import kr.co.calnevik.mobile.webView.webViewOnNicePayment;

/**
 * Holds the splash, the main WebView and up to three pop-up WebViews in one activity. Most fields
 * are set in onCreate or viewSettings and must be in place before setWebview and the lifecycle
 * methods use them.
 */
public class MainActivity extends AppCompatActivity {
    /*최초 실행시 값 저장*/
    public static final String CALNEVIK_FIRST_RUN_KEY = "CalnevikFirstRun";

    /**
     * MIME type used by the one-argument openFileChooser for its gallery-only picker.
     */
    private static final String TYPE_IMAGE = "image/*";
    /**
     * Request code shared by both file pickers; onActivityResult routes results carrying it to the
     * pending upload callback.
     */
    private static final int INPUT_FILE_REQUEST_CODE = 1;
    /**
     * Single-Uri callback for the openFileChooser overloads; it is answered with null when a
     * result comes back with another code or is cancelled.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Photo target as a file: Uri string, set by imageChooser when a camera file is made;
     * getResultUri falls back to it when the picker returns no data.
     */
    private String mCameraPhotoPath;
    /**
     * Pending callback from onShowFileChooser that must be answered once, so a new request first
     * answers the old one with null, and onActivityResult clears it after replying.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    private ProgressBar pro;

    private webViewOnNicePayment niceClient;
    RetroClient retroClient;
    /**
     * Public and static, set to this activity in onCreate, so it refers to the most recently
     * created instance.
     */
    public static Context context;
    private Util util;
    private PtrClassicFrameLayout rotateHeaderWebViewFrame;
    private WebView webView;
    private FrameLayout splashView, webFrame;
    private ImageView imageH, imageO, imageN, imageG, imageC, imageA, imageF, imageE, imageLogo;

    Animation logoFadeIn;
    /**
     * Page the main WebView loads first: the fixed start address, or an accepted passUrl in its
     * place, possibly with a first-run marker appended.
     */
    private String openUrl;
    /**
     * URL handed in through the intent, kept only when isServiceUrl accepts it; refreshComplete
     * loads or launches it once.
     */
    private String passUrl;
    public MaterialDialog closeAlertDialog, permissionAlertDialog;
    private FirebaseAnalytics mFirebaseAnalytics;

    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor edit;

    /**
     * passFlag is true while passUrl still has to be opened by refreshComplete, which clears it
     * after one use.
     */
    private boolean run_flag = false, passFlag = false;
    private long backKeyPressedTime = 0;
    private Toast toast;
    private EnvironmentCheckV2 environmentCheckV2;
    private FragmentActivity act;
    /**
     * File name for the preferences that hold the first-run flag; this store is separate from
     * Common.SHARED_PREFS, which holds the push data.
     */
    public static final String PREFERENCES_NAME = "CalnevikConfig";

    public static final int PERMISSION_1 = 10000;

    /**
     * @brief private static SharedPreferences getPreferences(Context context)
     * @return SharedPreferences
     */
    private static SharedPreferences getPreferences(Context context) {
        // Private mode, so only this app reads the file; both first-run helpers go through here so
        // they read and write the same store.
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @param context
     * @param key
     * @param value
     * @brief public static void setFirstRunBoolean(Context context, String key, boolean value)
     */
    public static void setFirstRunBoolean(Context context, String key, boolean value) {
        // commit writes synchronously, so the value is stored before this returns, unlike the
        // apply calls used for the push data.
        SharedPreferences pref = getPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * @param context
     * @param key
     * @return boolean
     * @brief public static boolean getFirstRunBoolean(Context context, String key)
     */
    public static boolean getFirstRunBoolean(Context context, String key) {
        SharedPreferences pref = getPreferences(context);
        // Defaults to false, so a key never written reads as not yet run; onCreate treats false as
        // the first launch.
        return pref.getBoolean(key, false);
    }

    /**
     * @brief 최초 실행 기록을 남김
     */
    private void setFirstRun() {
        // The marker file sits in the public Downloads directory, separate from the
        // preferences-based flag that onCreate uses.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "CalnevikConfig.txt");

        System.out.println("setFirstRun File Path = " + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            // append is false, so any earlier content is overwritten and the file holds just "1"
            // after a successful write.
            FileWriter fw = new FileWriter(file, false);
            fw.write("1");
            fw.close();

            Runtime.getRuntime().exec("chmod 777 " + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "CalnevikConfig.txt");

        } catch (IOException e) {
        }
    }

    /**
     * @return Boolean
     * @brief 최초 실행 기록을 체크
     */
    private boolean getFirstRun() {
        System.out.println("---getFirstRun---");

        // Stays false unless the whole file, read and trimmed, is exactly "1".
        boolean bln_first_run = false;
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "CalnevikConfig.txt");

        try {
            BufferedReader rd = new BufferedReader(new FileReader(file));
            String content = "";
            String line = "";
            // Lines are joined without separators, so "1" followed by blank lines still reads as
            // "1" after trimming.
            while ((line = rd.readLine()) != null) {
                content += line;
            }
            System.out.println("불러온 내용 : " + content);

            rd.close();

            content = content.trim();

            // Example: a file holding "1" and a newline gives true; "0" or "11" gives false.
            bln_first_run = content.equals("1");

        } catch (FileNotFoundException e) {
            // A missing file means the marker was never written, reported as false.
            System.out.println("getFirstRun FileNotFoundException");
            return false;
        } catch (IOException e) {
            System.out.println("getFirstRun IOException");
            return false;
        }

        return bln_first_run;
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);

        // WindowInsetsController only exists from API 30; older versions keep the theme's status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // 스테이터스바 아이콘은 어두운색으로 처리
            getWindow().setDecorFitsSystemWindows(true);
            WindowInsetsController windowInsetsController = getWindow().getInsetsController();
            if (windowInsetsController != null) {
                // The light-status-bar flag makes the system draw dark icons on the status bar;
                // mask and value are the same so only that bit changes.
                windowInsetsController.setSystemBarsAppearance(
                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                );
            }
        }

        context = MainActivity.this;
        act = MainActivity.this;
        util = new Util(context);

        // Built before anything that may call refreshComplete, which uses it to post the push
        // token.
        retroClient = RetroClient.getInstance(MainActivity.this).createBaseApi();

        Intent intent = getIntent();
        passUrl = intent.getStringExtra("passUrl");
        // Default start page; its query already has one parameter, so later additions use "&".
        openUrl = "https://www.storefront.example/?devicerole=android";

        // A URL that fails isServiceUrl is dropped before it can replace openUrl, so only market
        // links or hosts under the start page's host are opened from the intent.
        if (passUrl != null && !isServiceUrl(passUrl, openUrl)) {
            passUrl = null;
        }

        if (passUrl != null) {
            openUrl = passUrl;
            passFlag = true;
        }

        Common.log("openUrl : " + openUrl);
        Common.log("passUrl : " + passUrl);

        /*최초 실행 시*/
        if (!getFirstRunBoolean(this, CALNEVIK_FIRST_RUN_KEY)) {
            // The flag is written at once, so only the first launch adds the marker. Example: a
            // first launch without passUrl loads the start URL with "&firstrun=y", and later
            // launches load it plain.
            setFirstRunBoolean(this, CALNEVIK_FIRST_RUN_KEY, true);

            if (passUrl == null) { //푸시로 왔을때 페이지 강제 지정 방지
                openUrl += "&firstrun=y";
            }
        }

        // The push token and member code are read and written through this store and its single
        // shared editor in refreshComplete.
        mSharedPreferences = getSharedPreferences(Common.SHARED_PREFS, MODE_PRIVATE);
        edit = mSharedPreferences.edit();

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        //푸시 채널 구독
        FirebaseMessaging.getInstance().subscribeToTopic("all");
        // Subscribes to the fixed topic "all" and to the site topic, and leaves Config.UnTopic;
        // the returned tasks are not checked here.
        FirebaseMessaging.getInstance().subscribeToTopic(Config.Topic);
        FirebaseMessaging.getInstance().unsubscribeFromTopic(Config.UnTopic);

        // Views must be bound before the animations and setWebview below use them.
        viewSettings();
        // Keeps the splash above the WebView frame until changeFrame hides it.
        splashView.bringToFront();
        splashView.invalidate();

        logoFadeIn = AnimationUtils.loadAnimation(this, R.anim.splash_fadein);
        logoFadeIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                Common.log("애니메이션이 시작될떄 ");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            // The environment check starts only after the logo fade ends, so the splash stays on
            // screen for at least the length of that animation.
            @Override
            public void onAnimationEnd(Animation animation) {
                Common.log("애니메이션이 끝나고 나서 하는 행위 ");

                environmentCheckV2 = new EnvironmentCheckV2(act);
                environmentCheckV2.execute();
            }
        });
        // The logo and the letter images animate at the same time; only the logo's animation has a
        // listener.
        imageLogo.startAnimation(logoFadeIn);

        imageH.startAnimation(AnimationUtils.loadAnimation(this, R.anim.translate_h));
        imageO.startAnimation(AnimationUtils.loadAnimation(this, R.anim.translate_o));
        imageN.startAnimation(AnimationUtils.loadAnimation(this, R.anim.translate_n));
        imageG.startAnimation(AnimationUtils.loadAnimation(this, R.anim.translate_g));
        imageC.startAnimation(AnimationUtils.loadAnimation(this, R.anim.translate_c));
        imageA.startAnimation(AnimationUtils.loadAnimation(this, R.anim.translate_a));
        imageF.startAnimation(AnimationUtils.loadAnimation(this, R.anim.translate_f));
        imageE.startAnimation(AnimationUtils.loadAnimation(this, R.anim.translate_e));

        // Loads openUrl, so it must run after openUrl is final.
        setWebview();

        // 앱 실행 기록
        SendLog(Config.TRACKING_INIT);

        //다운로드셋팅
        Common.downloadSetting(context, act, webView);

        // Runs last in onCreate; it only opens the settings screen and does not wait for the
        // user's choice.
        overlayPermissionCheck();

    }

    /**
     * Accepts market: links outright; otherwise the URL must be http or https and its host must
     * equal the home host or be a subdomain of it, compared in lower case. Example with home host
     * "x.y": "X.Y" and "a.x.y" pass, "ax.y" fails because the suffix check includes the leading
     * dot, and a URL with no host fails.
     */
    private boolean isServiceUrl(String url, String homeUrl) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if ("market".equalsIgnoreCase(scheme)) {
            return true;
        }
        if (!"https".equalsIgnoreCase(scheme) && !"http".equalsIgnoreCase(scheme)) {
            return false;
        }
        String host = uri.getHost();
        String homeHost = Uri.parse(homeUrl).getHost();
        if (host == null || homeHost == null) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        homeHost = homeHost.toLowerCase(Locale.ROOT);
        return host.equals(homeHost) || host.endsWith("." + homeHost);
    }

    /**
     * Binds every view field from the layout; all other setup in this class reads these fields, so
     * this must run first.
     */
    private void viewSettings() {
        splashView = findViewById(R.id.splashView);
        imageLogo = findViewById(R.id.imageLogo);
        imageH = findViewById(R.id.h);
        imageO = findViewById(R.id.o);
        imageN = findViewById(R.id.n);
        imageG = findViewById(R.id.g);
        imageC = findViewById(R.id.c);
        imageA = findViewById(R.id.a);
        imageF = findViewById(R.id.f);
        imageE = findViewById(R.id.e);

        webFrame = findViewById(R.id.webFrame);
        pro = findViewById(R.id.pro);
        rotateHeaderWebViewFrame = findViewById(R.id.rotate_header_web_view_frame);
        webView = findViewById(R.id.webView);
    }


    @Override
    protected void onResume() {
        super.onResume();

        try {
            // Calls WebView.onResume through reflection on the main view only; any exception,
            // including one from a null webView, is printed and ignored.
            Class.forName("android.webkit.WebView").getMethod("onResume", (Class[]) null).invoke(webView, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Mirrors onResume by pausing the main WebView through reflection; the pop-up WebViews
            // are not paused here.
            Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(webView, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onDestroy() {
        // Destroys only the main WebView, then dismisses any open dialog before super.onDestroy so
        // neither stays attached to the finishing window.
        if (webView != null) {
            webView.destroy();
        }

        if (closeAlertDialog != null) {
            closeAlertDialog.dismiss();
            closeAlertDialog = null;
        }

        if (permissionAlertDialog != null) {
            permissionAlertDialog.dismiss();
            permissionAlertDialog = null;
        }

        super.onDestroy();
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    private void setWebview() {
        // JavaScript, DOM storage and script-opened windows are on; setSupportMultipleWindows is
        // what sends window.open calls to onCreateWindow below.
        WebSettings webviewsettings = webView.getSettings();
        webviewsettings.setJavaScriptEnabled(true);
        webviewsettings.setLoadWithOverviewMode(true);
        webviewsettings.setUseWideViewPort(true);
        webviewsettings.setSupportZoom(true);
        webviewsettings.setBuiltInZoomControls(false);
        // SINGLE_COLUMN layout is only applied up to API 26.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
            webviewsettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        }

        webviewsettings.setDomStorageEnabled(true);
        webviewsettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webviewsettings.setSupportMultipleWindows(true);
        webviewsettings.setAllowFileAccessFromFileURLs(true);
        webviewsettings.setAllowUniversalAccessFromFileURLs(true);

        // 스크롤바 스타일
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // 스크롤바 여분의 길이 삭제
        webView.setScrollbarFadingEnabled(true);

        // 스크롤바 활성화 시키기
        webView.setVerticalScrollBarEnabled(true);

        webView.setNetworkAvailable(true);
        // This LOAD_DEFAULT is replaced by LOAD_NO_CACHE further down, which is the mode the main
        // view ends with.
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        //WebView inspector 활성화
        WebView.setWebContentsDebuggingEnabled(true);

        webviewsettings.setTextZoom(100);
        // Pages loaded over https may not pull in http resources.
        webviewsettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        CookieManager cookieManager = CookieManager.getInstance();//쿠키사용
        cookieManager.setAcceptCookie(true);
        // Third-party cookies are allowed for the main view only; the pop-up views do not get this
        // setting.
        cookieManager.setAcceptThirdPartyCookies(webView, true);
        webviewsettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        //웹뷰에서 외부 함수 호출 인터페이스 추가 함수 사용할떄 AppConnector로 사용
        webView.addJavascriptInterface(new ScriptInterface(act, webView), "AppConnector");

        // 새로고침 시작 ---------------------------------------------------------------------------------
        MaterialHeader header = new MaterialHeader(context);
        // Pull-to-refresh header: colours from R.array.google_colors, full width, 20 px padding
        // top and bottom.
        header.setColorSchemeColors(getResources().getIntArray(R.array.google_colors));
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(PtrFrameLayout.LayoutParams.MATCH_PARENT, PtrFrameLayout.LayoutParams.WRAP_CONTENT));
        header.setPadding(0, 20, 0, 20);
        header.setPtrFrameLayout(rotateHeaderWebViewFrame);
        rotateHeaderWebViewFrame.setLastUpdateTimeRelateObject(context);
        // A pull is allowed only when the WebView cannot scroll further up, and a pull reloads the
        // current page.
        rotateHeaderWebViewFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, webView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                webView.reload();
            }
        });
        // The header stays shown for at least 1000 ms and takes 1500 ms to close; it is closed
        // from refreshComplete, not by the reload itself.
        rotateHeaderWebViewFrame.setKeepHeaderWhenRefresh(true);
        rotateHeaderWebViewFrame.setLoadingMinTime(1000);
        rotateHeaderWebViewFrame.setDurationToCloseHeader(1500);
        rotateHeaderWebViewFrame.setHeaderView(header);
        rotateHeaderWebViewFrame.addPtrUIHandler(header);
// 새로고침 끝 --------------------------------------------------------------------------------------

        Common.log("COOKIE_VALUE : " + util.getCookie("https://www.storefront.example", "ck_login_member"));
        // Both lines only log; the login cookie read here is the one refreshComplete uses as the
        // member code.
        Common.log("COOKIE_TOTAL : " + CookieManager.getInstance().getCookie("https://www.storefront.example/?devicerole=android"));

        webView.setWebChromeClient(new WebChromeClient() {
            // Handles window.open from the main page: hides the main view and builds childView
            // with file and content access, its own nested chrome client and a
            // webViewOnNicePayment client. It hands childView to the WebView through the
            // WebViewTransport in resultMsg, then adds it to webFrame; returning true tells the
            // WebView the new window was supplied.
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialogs, boolean isUserGesture, Message resultMsg) {
                webView.setVisibility(View.GONE);

                Common.log("Window Opened!!");
                childView = new WebView(MainActivity.this);

                childView.getSettings().setJavaScriptEnabled(true);
                childView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                childView.getSettings().setSupportMultipleWindows(true);
                // 스크롤바 여분의 길이 삭제
                childView.setScrollbarFadingEnabled(true);
                // 스크롤바 활성화 시키기
                childView.setVerticalScrollBarEnabled(true);
                // 웹뷰 내 스토리지 허용
                childView.getSettings().setDomStorageEnabled(true);
                //file permission 추가
                childView.getSettings().setAllowFileAccess(true);
                childView.getSettings().setAllowContentAccess(true);
                childView.getSettings().setAllowFileAccessFromFileURLs(true);
                childView.getSettings().setAllowUniversalAccessFromFileURLs(true);
                childView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

                CookieManager.getInstance().setAcceptCookie(true);

                // Gives the pop-up the same download setup that onCreate applies to the main view.
                Common.downloadSetting(getApplicationContext(), act, childView);

                childView.setWebChromeClient(this);

                childView.setWebChromeClient(new WebChromeClient() {

                    // Second level: a window opened from childView hides it and stacks childView2
                    // in the same way, setting childOpen2.
                    @Override
                    public boolean onCreateWindow(WebView view, boolean isDialog,
                                                  boolean isUserGesture, Message resultedMessage) {
                        Common.log("childView2 새창열기");

                        childView.setVisibility(View.GONE);
                        // 새창열기
                        childView2 = new WebView(MainActivity.this);
                        childView2.getSettings().setJavaScriptEnabled(true);
                        childView2.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                        childView2.getSettings().setSupportMultipleWindows(true);
                        childView2.setScrollbarFadingEnabled(true);
                        childView2.setVerticalScrollBarEnabled(true);
                        childView2.getSettings().setDomStorageEnabled(true);
                        childView2.getSettings().setAllowFileAccess(true);
                        childView2.getSettings().setAllowContentAccess(true);
                        childView2.getSettings().setAllowFileAccessFromFileURLs(true);
                        childView2.getSettings().setAllowUniversalAccessFromFileURLs(true);
                        childView2.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                        CookieManager.getInstance().setAcceptCookie(true);

                        childView2.setWebChromeClient(this);

                        childView2.setWebChromeClient(new WebChromeClient() {
                            // Third level: stacks childView3 over childView2 with the same
                            // settings.
                            @Override
                            public boolean onCreateWindow(WebView view, boolean isDialog,
                                                          boolean isUserGesture, Message resultedMessage) {
                                Common.log("childView3 새창열기");

                                childView2.setVisibility(View.GONE);
                                // 새창열기
                                childView3 = new WebView(MainActivity.this);
                                childView3.getSettings().setJavaScriptEnabled(true);
                                childView3.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                                childView3.getSettings().setSupportMultipleWindows(true);
                                childView3.setScrollbarFadingEnabled(true);
                                childView3.setVerticalScrollBarEnabled(true);
                                childView3.getSettings().setDomStorageEnabled(true);
                                childView3.getSettings().setAllowFileAccess(true);
                                childView3.getSettings().setAllowContentAccess(true);
                                childView3.getSettings().setAllowFileAccessFromFileURLs(true);
                                childView3.getSettings().setAllowUniversalAccessFromFileURLs(true);
                                childView3.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                                CookieManager.getInstance().setAcceptCookie(true);

                                childView3.setWebChromeClient(this);
                                childView3.setWebChromeClient(new WebChromeClient() {

                                    // Deepest level: returning false refuses the window, so at
                                    // most three pop-ups can be stacked.
                                    @Override
                                    public boolean onCreateWindow(WebView view, boolean isDialog,
                                                                  boolean isUserGesture, Message resultedMessage) {
                                        Common.log("childView3 새창열기");

                                        // 네 번째 창은 열지 않음
                                        return false;
                                    }

                                    @Override
                                    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                                        return super.onJsAlert(view, url, message, result);
                                    }

                                    @Override
                                    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                                        return super.onJsConfirm(view, url, message, result);
                                    }

                                    // Closing childView3 shows childView2 again and clears
                                    // childOpen3; endingToast triggers this by running
                                    // window.close() in it.
                                    @Override
                                    public void onCloseWindow(WebView window) {
                                        Common.log("childView3 새창 닫기");
                                        childView2.setVisibility(View.VISIBLE);
                                        childView3.setVisibility(View.GONE);
                                        childOpen3 = false;
                                        webFrame.removeView(childView3);
                                    }

                                    @Override
                                    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                                        Common.log("consoleMessage:" + consoleMessage);
                                        return super.onConsoleMessage(consoleMessage);
                                    }
                                });
                                childView3.setWebViewClient(new webViewOnNicePayment(MainActivity.this));
                                childView3.setLayoutParams(new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                                childOpen3 = true;

                                ((WebView.WebViewTransport) resultedMessage.obj).setWebView(childView3);
                                // The new view is placed in the transport first; sendToTarget then
                                // delivers it to the WebView that asked for the window.
                                resultedMessage.sendToTarget();
                                // Added as the last child, so childView3 is drawn over the hidden
                                // views beneath it.
                                webFrame.addView(childView3);
                                return true;

                            }

                            @Override
                            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                                return super.onJsAlert(view, url, message, result);
                            }

                            @Override
                            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                                return super.onJsConfirm(view, url, message, result);
                            }

                            // Closing childView2 returns to childView and clears childOpen2.
                            @Override
                            public void onCloseWindow(WebView window) {
                                Common.log("childView2 새창 닫기");
                                childView.setVisibility(View.VISIBLE);
                                childView2.setVisibility(View.GONE);
                                childOpen2 = false;
                                webFrame.removeView(childView2);
                            }

                            @Override
                            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                                Common.log("consoleMessage:" + consoleMessage);
                                return super.onConsoleMessage(consoleMessage);
                            }
                        });
                        childView2.setWebViewClient(new webViewOnNicePayment(MainActivity.this));
                        childView2.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                        childOpen2 = true;

                        ((WebView.WebViewTransport) resultedMessage.obj).setWebView(childView2);
                        resultedMessage.sendToTarget();
                        webFrame.addView(childView2);
                        return true;

                    }

                    @Override
                    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                        return super.onJsAlert(view, url, message, result);
                    }

                    @Override
                    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                        return super.onJsConfirm(view, url, message, result);
                    }

                    // Closing childView brings back the main view and clears childOpen, so
                    // endingToast treats the main page as current again.
                    @Override
                    public void onCloseWindow(WebView window) {
                        Common.log("childView 새창 닫기");
                        webView.setVisibility(View.VISIBLE);
                        childView.setVisibility(View.GONE);
                        childOpen = false;

                        webFrame.removeView(childView);

                    }

                    @Override
                    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                        Common.log("consoleMessage:" + consoleMessage);
                        return super.onConsoleMessage(consoleMessage);
                    }
                });
                childView.setWebViewClient(new webViewOnNicePayment(MainActivity.this));

                childView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                childOpen = true;

                ((WebView.WebViewTransport) resultMsg.obj).setWebView(childView);
                resultMsg.sendToTarget();
                webFrame.addView(childView);
                return true;

            }

            // If childView exists, it is removed from webFrame and the main view is shown again;
            // before the first pop-up is created this returns without changes.
            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
                Common.log("WinClose");
                if (childView == null) {
                    return;
                }
                childOpen = false;
                webFrame.removeView(childView);
                webView.setVisibility(View.VISIBLE);
                childView.setVisibility(View.GONE);
            }

            // Gallery-only picker for the single-Uri callback; the result comes back under
            // INPUT_FILE_REQUEST_CODE.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;

                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);

                // setType() : 선택할 파일의 타입을 지정(image)
                intent.setType(TYPE_IMAGE);
                startActivityForResult(intent, INPUT_FILE_REQUEST_CODE);
            }

            // The two-argument form forwards with an empty capture value.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                openFileChooser(uploadMsg, acceptType, "");
            }

            // Stores the callback and shows the full camera-or-gallery chooser; acceptType and
            // capture are only logged.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                Common.log("openFileChooser : " + acceptType + "/" + capture);
                mUploadMessage = uploadMsg;
                imageChooser();
            }

            // Answers any request still waiting with null before storing the new callback, since
            // each callback must get one reply. Returning true means the app delivers the result
            // itself through onActivityResult.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                System.out.println("WebViewActivity A>5, OS Version : " + Build.VERSION.SDK_INT + "\t onSFC(WV,VCUB,FCP), n=3");

                if (mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(null);
                }
                mFilePathCallback = filePathCallback;

                imageChooser();

                return true;
            }

            // Builds a chooser whose main choice is picking an image, and adds a capture option
            // that writes to a new file.
            private void imageChooser() {
                // Create camera captured image file path and name
                File file = null;
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                if (takePictureIntent.resolveActivity(act.getPackageManager()) != null) {
                    try {
                        file = createImageFile();
                        takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
                    } catch (IOException ex) {
                        // Error occurred while creating the File
                        Common.log("Unable to create Image File");
                    }

                    // Continue only if the File was successfully created
                    if (file != null) {
                        // Stored with a file: prefix so getResultUri can parse it straight into a
                        // Uri when the camera returns no data.
                        mCameraPhotoPath = "file:" + file.getAbsolutePath();
                        // Tells the camera app where to write the full image.
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                    } else {
                        takePictureIntent = null;
                    }
                }

                Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                contentSelectionIntent.setType("image/*");

                Intent[] intentArray;
                // The capture intent is offered unless file creation failed and set it to null.
                if (takePictureIntent != null) {
                    intentArray = new Intent[]{takePictureIntent}; //단지 사진만 찍기와 galery에서 선택 부분만 추가
                } else {
                    intentArray = new Intent[0];
                }

                // EXTRA_INTENT is the main gallery pick; EXTRA_INITIAL_INTENTS lists extra options
                // shown alongside it.
                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "사진 선택");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
                startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);
            }

            // Builds a name from the current time to the second, as "JPEG_<date>_<time>_.jpg" in a
            // CalneVik folder under public Pictures, creating the folder if needed; the file
            // itself is not created here, and two calls within one second give the same name.
            private File createImageFile() throws IOException {
                // Create an image file name
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                String imageFileName = "JPEG_" + timeStamp + "_";

                File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "CalneVik");
                if (!storageDir.exists()) {
                    storageDir.mkdirs();
                }

                return new File(storageDir + File.separator + imageFileName + ".jpg");
            }

            // Logs message, level and source, then a second line with the source line number, and
            // returns the default result.
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Common.log(consoleMessage.message() + "\n"
                        + consoleMessage.messageLevel() + "\n"
                        + consoleMessage.sourceId());
                Log.d("testappwebbridge", String.format("%s - %d: %s", consoleMessage.sourceId(), consoleMessage.lineNumber(), consoleMessage.message()));
                return super.onConsoleMessage(consoleMessage);
            }

            // Any value below 100 shows the bar and exactly 100 hides it, and the bar's value is
            // set every time. Example: 40 shows the bar at 40, and 100 hides it at 100.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress < 100) {
                    progressShow();

                } else if (newProgress == 100) {
                    progressHide();
                }
                progressSet(newProgress);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);

            }
        });

        // Each pop-up gets its own webViewOnNicePayment instance; this one serves the main view
        // only.
        niceClient = new webViewOnNicePayment(act);
        webView.setWebViewClient(niceClient);

        // The one load done here; later navigation comes from the page, refreshComplete or
        // onActivityResult.
        webView.loadUrl(openUrl);

        Log.e("url", openUrl);

    }

    /**
     * Back is always consumed because endingToast returns true in every case, so super only runs
     * for other keys.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return endingToast();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Created while the activity is constructed, so its posts run on the main thread's looper.
     */
    private final Handler handler = new Handler();
    /**
     * Pop-up depth: childOpen for childView, childOpen2 for childView2, childOpen3 for childView3.
     * Each is set when its view is attached and cleared when that view closes or is backed out.
     */
    public Boolean childOpen = false, childOpen2 = false, childOpen3 = false;
    private WebView childView, childView2, childView3, popView;
    /**
     * Posts changeFrame with no delay, so it runs on the main thread even when nextStep is called
     * from another thread.
     */
    public void nextStep() {
        handler.postDelayed(runNext, 0);
    }

    private Runnable runNext = new Runnable() {
        @Override
        public void run() {
            changeFrame();
        }
    };

    /**
     * Slides the splash out: webFrame becomes visible as the slide starts, and the splash is set
     * GONE when it ends. Nothing happens while run_flag is true.
     */
    public void changeFrame() {
        if (!run_flag) {
            final Animation frameAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_left_out);
            frameAnim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    webFrame.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    splashView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            splashView.startAnimation(frameAnim);
        }
    }

    /**
     * Ties the push token to the logged-in member. If the login cookie differs from the stored
     * member code, the stored token is cleared, and an empty token triggers a new FCM token
     * request and server registration. Then it opens a pending passUrl once, and ends the
     * pull-to-refresh unless the splash is still showing.
     */
    public void refreshComplete() {
        // crCode.equals is called on this value directly below, so the cookie lookup must return a
        // non-null value.
        String crCode = util.getCookie("https://www.storefront.example", "ck_login_member");

        // 로그인 회원이 바뀌면 저장된 푸시 키를 비움
        if (!crCode.equals(mSharedPreferences.getString(Common.CR_CODE, ""))) {
            // Example: stored member code "A" and cookie now "B": the token is blanked, so the
            // request below registers it again under "B".
            edit.putString(Common.PUSH_KEY, "");
            edit.apply();
        }

        // Read after the possible reset, so a change of member leads to a new registration in this
        // same call.
        String pushKey = mSharedPreferences.getString(Common.PUSH_KEY, "");

        Common.log("refreshComplete");

        if (pushKey.equals("")) {
            // Asynchronous: the rest of this method runs before the token arrives.
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(@NonNull Task<String> task) {
                            if (!task.isSuccessful()) {
                                Common.log("API_ERROR : " + task.getException());
                                return;
                            }

                            // Get new FCM registration token
                            final String newToken = task.getResult();
                            Common.log("newToken == " + newToken);

                            HashMap<String, String> params = new HashMap<>();
                            params.put("act", "fcm_app");
                            params.put("cr_code", crCode);
                            params.put("st_code", Config.SiteCode);
                            params.put("token", newToken);
                            params.put("type", "android");
                            retroClient.saveFcmToken(params, new RetroCallback() {
                                @Override
                                public void onError(Throwable t) {
                                    Common.log("API_ERROR : " + t);
                                }

                                @Override
                                public void onSuccess(int code, Object receivedData) {
                                    CommonResponse result = (CommonResponse) receivedData;
                                    Common.log("API_RESPONSE : " + result.response);
                                    Common.log("API_MSG : " + result.msg);

                                    // Only a "success" response stores the token together with its
                                    // member code; otherwise both stay as they were, so the next
                                    // call tries again.
                                    if (result.response.equals("success")) {
                                        edit.putString(Common.PUSH_KEY, newToken);
                                        edit.putString(Common.CR_CODE, crCode);
                                        edit.apply();
                                    }
                                }

                                @Override
                                public void onFailure(int code) {
                                    Common.log("API_ERROR : " + code);
                                }
                            });

                            Common.log("newToken" + newToken);
                        }
                    });
        }

        Common.log("pushKey = " + pushKey);

        // 전달받은 URL이 있으면 한 번 이동
        if (passFlag) {
            // A market: link is handed to another app with ACTION_VIEW; anything else loads in the
            // main view.
            if (passUrl.startsWith("market://")) {
                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                marketIntent.setData(Uri.parse(passUrl));
                startActivity(marketIntent);
            } else {

                webView.loadUrl(passUrl);
            }
            // Cleared so later refreshComplete calls do not navigate again.
            passFlag = false;  //한번만 실행해야할때
        }

        // While the splash is still up, the pull-to-refresh header is left as it is.
        if (splashView.getVisibility() == View.VISIBLE) {
            return;
        }

        // Ends the pull-to-refresh started by onRefreshBegin.
        rotateHeaderWebViewFrame.refreshComplete();
    }

    /**
     * Called from onProgressChanged while a page is below 100 percent.
     */
    public void progressShow() {
        pro.setVisibility(View.VISIBLE);
    }

    public void progressHide() {
        pro.setVisibility(View.GONE);
    }

    /**
     * Updated on every progress callback, whether the bar is shown or hidden.
     */
    public void progressSet(int i) {
        pro.setProgress(i);
    }

    /**
     * Shows at most one such dialog at a time, and confirming closes the activity. It shares
     * permissionAlertDialog, which onDestroy dismisses.
     */
    public void finishAlert(String title, String message) {
        if (permissionAlertDialog != null && permissionAlertDialog.isShowing()) {
            return;
        }
        permissionAlertDialog = new MaterialDialog.Builder(this)
                .title(title)
                .content(message)
                .positiveText("확인")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .show();
    }

    /**
     * With no pop-up open and the main page on the start URL or one listed in R.array.urls, it
     * asks whether to quit. With pop-ups open it closes only the topmost: it swaps visibility,
     * clears that level's flag and runs window.close() in it, whose onCloseWindow handler then
     * removes the view. Otherwise the main view goes back in its history.
     */
    public boolean endingToast() {
        List<String> endingUrlList = Arrays.asList(getResources().getStringArray(R.array.urls));
        // Example: with the main page at openUrl and childOpen false, the exit dialog is shown; on
        // the same page with a pop-up open, the pop-up is closed instead.
        if (!childOpen && (endingUrlList.contains(webView.getUrl()) || openUrl.equals(webView.getUrl()))) {
            endingAlertMessage();
        } else {
            if (childOpen) {
                // Checked from the deepest level up, so the most recently stacked pop-up is closed
                // first.
                if (childOpen3) {
                    childView2.setVisibility(View.VISIBLE);
                    childView3.setVisibility(View.GONE);
                    childOpen3 = false;
                    childView3.loadUrl("javascript:window.close();");
                } else if (childOpen2) {
                    childView.setVisibility(View.VISIBLE);
                    childView2.setVisibility(View.GONE);
                    childOpen2 = false;
                    childView2.loadUrl("javascript:window.close();");
                } else {
                    webView.setVisibility(View.VISIBLE);
                    childView.setVisibility(View.GONE);
                    childOpen = false;
                    childView.loadUrl("javascript:window.close();");
                }
            } else {
                // No pop-up and not a start page: step back in the main view's history.
                webView.goBack();
            }
        }
        return true;
    }

    /**
     * Prevents a second exit dialog; quitting logs TRACKING_CLOSE before finish, and declining
     * just dismisses.
     */
    public void endingAlertMessage() {
        // 최종 종료알람
        if (closeAlertDialog != null && closeAlertDialog.isShowing()) {
            return;
        }
        closeAlertDialog = new MaterialDialog.Builder(this)
                .title(getString(R.string.alert_ending_title))
                .positiveText("종료")
                .negativeText("아니오")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        SendLog(Config.TRACKING_CLOSE);    // 앱종료
                        finish();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Maps the type to an item id and name, with APP_ETC for any other value, and logs them as a
     * select_content event; mFirebaseAnalytics must already be set by onCreate.
     */
    public void SendLog(int type) {
        Bundle bundle = new Bundle();
        if (type == Config.TRACKING_INIT) {
            //앱실행
            bundle.putString("item_id", "APP_INIT");
            bundle.putString("item_name", "앱실행");
            bundle.putString("content_type", "APP");
        } else if (type == Config.TRACKING_CLOSE) {
            //앱종료
            bundle.putString("item_id", "APP_CLOSE");
            bundle.putString("item_name", "앱종료");
            bundle.putString("content_type", "APP");
        } else {
            //알수없음
            bundle.putString("item_id", "APP_ETC");
            bundle.putString("item_name", "알수없음");
            bundle.putString("content_type", "APP");
        }
        mFirebaseAnalytics.logEvent("select_content", bundle);
    }

    /**
     * Successful file picks answer the multi-file callback, and a successful CHAT_ACTIVITY result
     * may load a URL. Everything else, including cancelled picks, answers both upload callbacks
     * with null and clears them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == INPUT_FILE_REQUEST_CODE && resultCode == RESULT_OK) {
            // A pick started through openFileChooser has no multi-file callback, so here it is
            // passed to super.
            if (mFilePathCallback == null) {
                super.onActivityResult(requestCode, resultCode, intent);
                return;
            }

            // Always one entry, which is null when neither data nor a camera path exists.
            Uri[] results = new Uri[]{getResultUri(intent)};

            mFilePathCallback.onReceiveValue(results);
            mFilePathCallback = null;
        } else if (requestCode == Config.CHAT_ACTIVITY && resultCode == RESULT_OK) {
            String resultUrl = intent.getStringExtra("url");
            Common.log("onActivityResult-url: " + resultUrl);
            // The value "close" means nothing is loaded; any other value becomes the main view's
            // page.
            if (!resultUrl.equals("close")) webView.loadUrl(resultUrl);
        } else {
            // A null reply lets the page's file input finish without a file instead of waiting.
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
            }

            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
            }

            mFilePathCallback = null;
            mUploadMessage = null;

            super.onActivityResult(requestCode, resultCode, intent);
        }

    }

    /**
     * Uses the Uri in the returned data when it has one, as a gallery pick does; when data is
     * absent or empty, the stored camera path is used instead, and null is returned if there is
     * none.
     */
    private Uri getResultUri(Intent data) {
        Uri result = null;
        if (data == null || TextUtils.isEmpty(data.getDataString())) {
            // If there is not data, then we may have taken a photo
            if (mCameraPhotoPath != null) {
                result = Uri.parse(mCameraPhotoPath);
            }
        } else {
            result = Uri.parse(data.getDataString());
        }

        return result;
    }

    /**
     * Stops at the first permission not granted, requests the whole array at once under
     * requestCode and returns false. Returns true when every permission is already granted, or
     * when an exception is thrown during the check.
     */
    public boolean checkPermission(String[] permissions, int requestCode) {
        Common.log("checkPermission");
        try {
            Common.log("checkPermission android version1 = " + Build.VERSION.SDK_INT);
            Common.log("checkPermission android version2 = " + 33);

            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(MainActivity.this, permission) != PackageManager.PERMISSION_GRANTED) {
                    Common.log("checkPermission isNotGrant true");
                    ActivityCompat.requestPermissions(MainActivity.this, permissions, requestCode);
                    Common.log("checkPermission requestPermissions");
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * On API 23 and up, opens the system screen for this package's draw-over-other-apps permission
     * when it is not granted; the outcome is not checked.
     */
    private void overlayPermissionCheck() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(MainActivity.this)) {
                Intent i = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivity(i);
            }
        }
    }

}
