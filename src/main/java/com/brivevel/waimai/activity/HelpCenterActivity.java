/*
 * Shows a help page in a WebView under a title bar, with a no-network panel shown in its place
 * when the device is offline. onCreate finds the views, appends a marker to the WebView user
 * agent, shows a loading overlay and hands loading to getHelpView. The WebViewClient keeps link
 * navigation inside the WebView and hides the overlay when a page finishes. The back icon and the
 * refresh text share one click handler, and refresh simply reruns getHelpView.
 */
package com.brivevel.waimai.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivevel.waimai.BaseActivity;
import com.brivevel.waimai.R;
import com.brivevel.waimai.utils.Utils;
import com.brivevel.waimai.widget.ProgressHUD;

public class HelpCenterActivity extends BaseActivity implements View.OnClickListener {


    private ImageView mBackIv;
    private TextView mTitleTv;
    WebView webView;
    RelativeLayout network;
    TextView fresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_center);
        mBackIv = (ImageView) findViewById(R.id.title_back);
        mTitleTv = (TextView) findViewById(R.id.title_name);
        webView = (WebView) findViewById(R.id.webview);
        network = (RelativeLayout) findViewById(R.id.no_network);
        fresh = (TextView) findViewById(R.id.fresh);
        network.setVisibility(View.GONE);
        fresh.setOnClickListener(this);
        // The default agent is read before the override below, so the marker is appended directly
        // to it rather than replacing it.
        String ua = webView.getSettings().getUserAgentString();
        mTitleTv.setText(R.string.服务中心);
        mBackIv.setOnClickListener(this);
        webView.getSettings().setUserAgentString(ua + "ijh.waimai.android");
        // This overlay is dismissed either by onPageFinished or, when offline, by the else branch
        // of getHelpView.
        ProgressHUD.showLoadingMessage(this, getString(R.string.正在加载), false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL in this same view and returning true keeps every clicked link
                // inside this WebView.
                view.loadUrl(url);
                return true;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                ProgressHUD.dismiss();
            }
        });
        getHelpView();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.fresh:
                getHelpView();
                break;
        }
    }


    /**
     * In both branches exactly one of the WebView and the no-network panel is visible. The offline
     * branch dismisses the overlay itself, because no page load will finish to do it.
     */
    private void getHelpView() {
        if (Utils.isHasNet(this)) {
            network.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl("http://shop.example/help/index");
        } else {
            network.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            ProgressHUD.dismiss();
        }
    }
}
