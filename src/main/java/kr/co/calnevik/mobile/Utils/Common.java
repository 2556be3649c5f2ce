package kr.co.calnevik.mobile.Utils;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import kr.co.calnevik.mobile.Config;

/**
 * Shared constants and static helpers for logging, hashing, encoding and web view downloads.
 */
public class Common {
    public static final String CALLEE_PHONE = "callee_phone";
    public static final String PHONE_NUMBER = "phoneNumber";
    public static final String SHARED_PREFS = "kr.co.calnevik.SHARED_PREFS";
    /**
     * Keys carry the prefs file name as a prefix, for example
     * kr.co.calnevik.SHARED_PREFS.PUSH_KEY.
     */
    public static final String PUSH_KEY = SHARED_PREFS + ".PUSH_KEY";
    public static final String CR_CODE = SHARED_PREFS + ".CR_CODE";

    public static final String SUCCESS = "200";

    /**
     * 로그
     */
    public static void log(String str) {
        Log.d(Config.AppDebugTag, str);
    }

    /**
     * MD5 암호화
     */
    public static final String md5(final String str) {
        try{
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the default charset, which is UTF-8 on Android, so non-ASCII text is
            // hashed by its UTF-8 bytes.
            md.update(str.getBytes());
            byte[] arrHashValues = md.digest();
            StringBuilder sb = new StringBuilder();
            for ( byte b : arrHashValues ) {
                // Masking with 0xff makes negative bytes positive, so -1 becomes "ff". The padding
                // turns "a" into "0a", which makes every result 32 hex characters.
                String sTemp = Integer.toHexString(b & 0xff);
                while ( sTemp.length() < 2 ) sTemp = "0" + sTemp;
                sb.append( sTemp );
            }
            return sb.toString();
        }catch (NoSuchAlgorithmException e) { e.printStackTrace();}
        // The empty string is returned only when MD5 is unavailable.
        return "";
    }

    /**
     * base64 암화화
     */
    public static String getBase64encode(String str) {
        // Base64.DEFAULT breaks lines every 76 characters and adds a trailing newline.
        return Base64.encodeToString(str.getBytes(), Base64.DEFAULT);
    }

    /**
     * base64 복호화
     */
    public static String getBase64decode(String str) {
        // The input is URL-decoded before Base64 decoding, so an escaped %3D becomes = first.
        return new String(Base64.decode(getURLDecode(str), Base64.DEFAULT));
    }

    /**
     * url 인코딩
     */
    public static String getURLEncode(String str) {
        String rlt = null;

        try {
            // The null fallback below is returned only if this throws
            // UnsupportedEncodingException.
            rlt = URLEncoder.encode(str, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return rlt;
    }

    /**
     * url 디코딩
     */
    public static String getURLDecode(String str) {
        String rlt = null;

        try {
            rlt = URLDecoder.decode(str, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return rlt;
    }

    /**
     * 경로 구분자 뒤의 파일 이름만 반환
     */
    private static String lastPathSegment(String name) {
        // Keeps the text after the last '/' and then after the last '\', so "a/b\c.pdf" gives
        // "c.pdf".
        String base = name.substring(name.lastIndexOf('/') + 1);
        return base.substring(base.lastIndexOf('\\') + 1);
    }

    /**
     * 다운로드 세팅부분
     */
    public static void downloadSetting(Context context, Activity activity, WebView webview) {
        webview.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                try {
                    System.out.println("contentDisposition = " + contentDisposition);
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

                    // 서비스 사용
                    DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

                    // 파일이름 Decode (한글 안깨지게)
                    String filename = URLDecoder.decode(contentDisposition,"UTF-8");
                    // An empty Content-Disposition falls back to a name guessed from the URL below.
                    // A null one throws in decode and lands in the catch below.
                    if( filename != null ) {

                        int startIndex = filename.indexOf("filename=");
                        if(startIndex > -1) {
                            // 9 is the length of "filename=", so 'attachment; filename="a.pdf"'
                            // leaves '"a.pdf"'.
                            filename = filename.substring(startIndex + 9).trim();

                        }

                        // A quoted name ends at its closing quote and an unquoted one at the first
                        // ';', so '"a.pdf"; size=1', '"a.pdf' and 'a.pdf;' all end up as a.pdf.
                        if( filename.startsWith("\"")) {
                            int endIndex = filename.indexOf('"', 1);
                            filename = endIndex > -1 ? filename.substring(1, endIndex) : filename.substring(1);
                        } else if(filename.indexOf(';') > -1) {
                            filename = filename.substring(0, filename.indexOf(';'));
                        }

                        // Directory parts are dropped so the saved name stays directly inside
                        // Downloads.
                        filename = lastPathSegment(filename);
                        // Names that would refer to the directory itself fall back to a name
                        // guessed from the URL and MIME type.
                        if (filename.isEmpty() || filename.equals(".") || filename.equals("..")) {
                            filename = lastPathSegment(URLUtil.guessFileName(url, null, mimetype));
                        }

                        // Passes the web view session cookies along so that downloads needing a
                        // login still work.
                        String cookies = CookieManager.getInstance().getCookie(url);
                        // 쿠키 데이터 헤더 추가 (로그인이 필요할 경우 대비)
                        request.addRequestHeader("Cookie", cookies);
                        request.setMimeType(mimetype);

                        //user agent 추가
                        request.addRequestHeader("User-Agent", userAgent);

                        request.setDescription("Downloading File");

                        request.setAllowedOverMetered(true);
                        request.setAllowedOverRoaming(true);

                        //다운로드 제목
                        request.setTitle(filename);


                        // setRequiresCharging exists only from API 24.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            request.setRequiresCharging(false);
                        }

                        request.allowScanningByMediaScanner();
                        request.setAllowedOverMetered(true);

                        // 다운로드 중과 완료 후 모두 알림 표시
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                        //파일 타입 , 경로 설정
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
                        //요청을 큐에 넣는다.(다운로드 매니져 서비스에서 다운로드가 진행됨)
                        manager.enqueue(request);

                        Toast.makeText(context, "파일을 다운로드 합니다.", Toast.LENGTH_LONG).show();
                        webview.loadUrl("javascript:window.close();");
                    }
                } catch(Exception ex) {
                    ex.printStackTrace();
                    // Permission is requested only when a failure occurs while
                    // WRITE_EXTERNAL_STORAGE is not granted; otherwise the failure is shown. 1004 is
                    // the request code the activity receives in onRequestPermissionsResult.
                    if (ContextCompat.checkSelfPermission(context,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {

                        if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            // Show an explanation to the user *asynchronously* -- don't block
                            // this thread waiting for the user's response! After the user
                            // sees the explanation, try again to request the permission.
                            Toast.makeText(context, "파일 다운로드 권한을 허용해주십시오.", Toast.LENGTH_LONG).show();
                            ActivityCompat.requestPermissions(activity,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    1004);
                        } else {

                            Toast.makeText(context, "파일 다운로드 권한을 허용해주십시오.", Toast.LENGTH_LONG).show();
                            ActivityCompat.requestPermissions(activity,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    1004);
                        }
                    } else {
                        Toast.makeText(context, "파일을 다운로드할 수 없습니다.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }
}
