/*
 * Shows a chat page in a web view: onCreate inflates the layout, turns on JavaScript, registers a
 * ScriptInterface bound to this activity and its web view as "AppConnector", then loads the URL
 * from the intent's "passUrl" extra.
 */
package kr.co.calnevik.mobile.Activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import kr.co.calnevik.mobile.R;
import kr.co.calnevik.mobile.webView.ScriptInterface;

/**
 * 채팅 화면: passUrl을 웹뷰로 보여주고, 페이지의 chatClose(url)로 결과를 돌려주며 닫힘
 */
public class ChatActivity extends AppCompatActivity {

    @SuppressLint({"SetJavaScriptEnabled"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // The bridge is added before loadUrl because an added interface only reaches pages loaded
        // after it.
        webView.addJavascriptInterface(new ScriptInterface(this, webView), "AppConnector");
        webView.loadUrl(getIntent().getStringExtra("passUrl"));
    }
}
