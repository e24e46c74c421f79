/*
 * Shows the car guide page from ApiUrls.carGuideUrl in a WebView once the widgets are initialised.
 * The WebViewClient loads each tapped link in the same view.
 */
package com.jalnetra.btbike.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalnetra.btbike.R;
import com.jalnetra.btbike.config.ApiUrls;

import org.kymjs.kjframe.ui.BindView;

public class HelpActivity extends BaseActivity{
	@BindView(id = R.id.webView1)
	WebView web;
	
	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.activity_help);
	}
	
	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
	}
	
	@Override
	public void initWidget() {
		super.initWidget();
		init();
	}
	
	private void init(){
		web.loadUrl(ApiUrls.carGuideUrl);
		web.setWebViewClient(new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading the link here tells the WebView the navigation was
				// handled, so it stays in this screen.
				view.loadUrl(url);
				return true;
			}
			
		});
	}

}
