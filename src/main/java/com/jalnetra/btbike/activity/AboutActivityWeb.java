/*
 * Displays one help page in a WebView, chosen by the Intent flags the caller set: 5 loads
 * carGuideUrl, 10 loads agreementUrl, and any other value loads aboutUrl.
 */
package com.jalnetra.btbike.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalnetra.btbike.R;
import com.jalnetra.btbike.config.ApiUrls;

import org.kymjs.kjframe.ui.BindView;

public class AboutActivityWeb extends BaseActivity{

	@BindView(id = R.id.webView1)
	WebView web;
	 
    private int flag=0;

	  @Override
	  public void initWidget() {
	    super.initWidget();
	    flag = getIntent().getFlags();//用来区分要打开的页面
	    init();
	  }

    @Override
    public void setRootView() {
    	super.setRootView();
      setContentView(R.layout.activity_help);
    }

	  private void init() {
		    if(flag==5){web.loadUrl(ApiUrls.carGuideUrl);}
			else if(flag==10){web.loadUrl(ApiUrls.agreementUrl);}
			else{web.loadUrl(ApiUrls.aboutUrl);}
		    // Returning true after loading the link in the same view keeps navigation inside this
		    // WebView instead of handing it to another app.
		    web.setWebViewClient(new WebViewClient() {
		      public boolean shouldOverrideUrlLoading(WebView view, String url) {
		        view.loadUrl(url);
		        return true;
		      }
		    });
		  }
	  
	  @Override
	  public void widgetClick(View v) {
	    super.widgetClick(v);
	  }
}
