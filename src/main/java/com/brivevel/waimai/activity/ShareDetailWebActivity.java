/*
 * Loads one fixed server page into the WebView under the reward title, and back finishes the
 * screen.
 */
package com.brivevel.waimai.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.brivevel.waimai.BaseActivity;
import com.brivevel.waimai.R;

/**
 * The rules of the invite reward, a page of the server shown in a WebView like the help centre.
 */
public class ShareDetailWebActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_detail_web);
        ((TextView) findViewById(R.id.title_name)).setText(R.string.分享有奖);
        WebView webView = (WebView) findViewById(R.id.webview);
        // A plain WebViewClient keeps link clicks inside this WebView instead of opening an
        // outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl("http://shop.example/help/invite");
        // Back finishes the activity; it does not step back through the WebView's history.
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
