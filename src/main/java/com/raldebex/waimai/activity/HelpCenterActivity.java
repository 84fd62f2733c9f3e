/*
 * Shows a help page inside a WebView, and swaps in a no-network panel with a retry control when
 * the device is offline. onCreate wires the views, hides the panel, sets up the WebView client and
 * the loading overlay, then calls getHelpView. The retry control calls getHelpView again.
 */
package com.raldebex.waimai.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldebex.waimai.BaseActivity;
import com.raldebex.waimai.R;
import com.raldebex.waimai.utils.Utils;
import com.raldebex.waimai.widget.ProgressHUD;

public class HelpCenterActivity extends BaseActivity implements View.OnClickListener{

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
		webView = (WebView)findViewById(R.id.webview);
		network= (RelativeLayout) findViewById(R.id.no_network);
		fresh= (TextView) findViewById(R.id.fresh);
		
		network.setVisibility(View.GONE);
		fresh.setOnClickListener(this);
		
		String userAgent = webView.getSettings().getUserAgentString();
		mTitleTv.setText(R.string.服务中心);
		mBackIv.setOnClickListener(this);
		// Keeps the WebView's own user agent and appends a fixed suffix, so the page can tell it
		// is running inside this app.
		webView.getSettings().setUserAgentString(userAgent+"ijh.waimai.android");
		// This overlay is closed either by onPageFinished after a load or, when offline, by
		// getHelpView.
		ProgressHUD.showLoadingMessage(this, getString(R.string.正在加载), false);
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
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
		switch(v.getId()){
		case R.id.title_back:
			finish();
			break;
		case R.id.fresh:
			getHelpView();
			break;
		}
	}
	
	/**
	 * Checks connectivity before loading. Online shows the WebView and loads the help page.
	 * Offline shows the panel and closes the overlay itself, because no page will finish loading
	 * to close it.
	 */
	private void getHelpView(){
		if(Utils.isHasNet(this)){
			network.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			webView.loadUrl("http://www.shop-host.example/help/index");
		}else{
			network.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
			ProgressHUD.dismiss();
		}
	}
	
}
