/*
 * Shows the About screen, checks the server for a newer app build and, when one exists, lets the
 * user download it through the system DownloadManager. initData records the installed versionCode.
 * Tapping updata_lay posts that code to checkVersionUrl; the success callback stores the parsed
 * reply in versionInfo and posts UPDATE to the handler, which shows update_lay only if the
 * server's vcode is larger. Tapping imageView3 enqueues a download of baseUrl plus versionInfo's
 * app path and hides update_lay again. The other rows open AboutActivityWeb and pass a page
 * selector in the Intent flags.
 */
package com.jalnetra.btbike.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnetra.btbike.R;
import com.jalnetra.btbike.adapter.ApiClient;
import com.jalnetra.btbike.bean.CountInfo;
import com.jalnetra.btbike.config.ApiUrls;
import com.jalnetra.btbike.util.JsonRequestBuilder;
import com.jalnetra.btbike.util.JsonResponseParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class AboutActivity extends BaseActivity {
	@BindView(id = R.id.textView100)
	TextView title_tv;
	@BindView(id = R.id.update_lay)
	LinearLayout update_lay;

	@BindView(id = R.id.linearLayout100, click = true)
	LinearLayout back_lay;
	@BindView(id = R.id.textView12, click = true)
	TextView bqsm_tv;
	@BindView(id = R.id.textView13, click = true)
	TextView yhyy_tv;
	@BindView(id = R.id.textView14, click = true)
	TextView yhbz_tv;
	@BindView(id=R.id.contact_lay,click=true)
	  RelativeLayout contact_lay;
	@BindView(id=R.id.updata_lay,click=true)
	  LinearLayout updata_lay;

	@BindView(id=R.id.imageView3,click=true)
	ImageView up_iv;
	/**
	 * Installed versionCode, set in initData; it is 0 if the package lookup failed.
	 */
	public int version;
	public String TAG = "btbike";
	/**
	 * Holds the last server version reply. Each successful check replaces it, and both the UPDATE
	 * handler and the download click read it.
	 */
	CountInfo versionInfo;

	/**
	 * Failures and empty replies are only logged, so the user sees nothing. A reply that parses to
	 * null also sends no message.
	 */
	private void getNewApk(int version) {
		HttpParams params = ApiClient.buildParams(JsonRequestBuilder.buildIntPair("vcode", version));
		ApiClient.getClient().post(ApiUrls.checkVersionUrl, params, new HttpCallBack() {
			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				Log.i(TAG, "更新失败：" + strMsg);
			}

			@Override
			public void onPreStart() {
				super.onPreStart();
			}

			@Override
			public void onSuccess(String data) {
				super.onSuccess(data);
				String customerData = ApiClient.getResult(data);
				if (customerData != null && customerData.trim().length() > 0) {
					versionInfo = JsonResponseParser.parseVcode(customerData);
					if (versionInfo != null) {
						handler.sendEmptyMessage(UPDATE);
					}
				} else {
					Log.i(TAG, "更新回调为空！");
				}
			}
		});
	}

	/**
	 * Returns 0 when the package name cannot be found, so any server vcode of 1 or more then
	 * counts as newer.
	 */
	public static int getVersionCode(Context context) {
		int versionCode = 0;
		try {
			// 获取软件版本号
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	private void goActivity(Class<?> clz) {
		List<String> b = new ArrayList<>();
		b.add("splash_ad");
		final Intent intent = new Intent(AboutActivity.this, clz);
		intent.putExtra("splash_ad", (Serializable) b);
		// AboutActivityWeb reads the flags to choose its page. The value 3 matches neither 5 nor
		// 10, so it loads aboutUrl.
		intent.setFlags(3);
		startActivity(intent);
	}

	private void goHelpActivity(Class<?> clz) {
		final Intent intent = new Intent(AboutActivity.this, clz);
		// Flag 5 makes AboutActivityWeb load carGuideUrl.
		intent.setFlags(5);
		startActivity(intent);
	}

	private void goAgActivity(Class<?> clz) {
		final Intent intent = new Intent(AboutActivity.this, clz);
		// Flag 10 makes AboutActivityWeb load agreementUrl.
		intent.setFlags(10);

		startActivity(intent);
	}

	private KJHttp kjh;
	
	  public final int UPDATE = 1;
	  public final int UPDATEUI = 2;
	  /**
	   * Created on the activity's thread, so messages sent from the HTTP callbacks make their view
	   * changes here. Example: with installed version 3, a server vcode of 4 shows update_lay,
	   * while a vcode of 3 toasts that the app is already current.
	   */
	  Handler handler = new Handler() {
	    public void handleMessage(Message msg) {
	      switch (msg.what) {
	        case UPDATE:
	          if (version < versionInfo.getVcode()) {
	            update_lay.setVisibility(View.VISIBLE);
	          }else{
	        	  ViewInject.toast("已经是最新版本");
	          }
	          break;
	          
	       case UPDATEUI:
	       	update_lay.setVisibility(View.GONE);
	       	break; 
	      }
	    }
	  };

	@Override
	public void initData() {
		super.initData();
		version = getVersionCode(this);
		// An empty placeholder, so versionInfo is never null before the first check completes.
		versionInfo=new CountInfo();
	}

	 @Override
	  public void initWidget() {
	    super.initWidget();
	    title_tv.setText("关于");
	  }
	/**
	 * 通过系统下载管理器下载新版本安装包
	 * 
	 * @param filePath
	 */
	private void intoDownloadManager(String filePath) {

		// Saves the package as Download/update_d.apk in public storage and leaves a notification
		// after it completes. The enqueued download id is stored under "plato" in the private
		// "downloadplato" preferences.
		DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		Uri uri = Uri.parse(filePath);
		DownloadManager.Request request = new DownloadManager.Request(uri);
		request.setDestinationInExternalPublicDir("Download", "update_d.apk");
		request.setDescription("e骑游新版本下载");
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setMimeType("application/vnd.android.package-archive");
		request.allowScanningByMediaScanner();
		request.setVisibleInDownloadsUi(true);
		// 使用enqueue方法，把我们的request加入downloadManager的下载队列
		long myDownloadReference = downloadManager.enqueue(request);
		SharedPreferences sPreferences=getSharedPreferences("downloadplato", MODE_PRIVATE);  
		sPreferences.edit().putLong("plato", myDownloadReference).commit();

	}
	
	
    @Override
    public void setRootView() {
      super.setRootView();
      setContentView(R.layout.activity_about);
    }

	  @Override
	  public void onClick(View v) {
	    super.onClick(v);
	    switch (v.getId()) {

	      case R.id.linearLayout100:
	    	finish();  
	        break;
	      case R.id.contact_lay:
	    	  goActivity(AboutActivityWeb.class);  
	    	  break;
	      case R.id.updata_lay:
	    	  getNewApk(version);
	    	  break;
	      case R.id.textView12:
	          goAgActivity(AboutActivityWeb.class);  
	          break;
	      case R.id.textView13:
	          goAgActivity(AboutActivityWeb.class);  
	          break;	          
	      case R.id.textView14:
	          goHelpActivity(AboutActivityWeb.class);  
	          break;
	      case R.id.imageView3:
	    	  // Uses whatever versionInfo holds at the moment of the tap, so the path comes from
	    	  // the last successful check.
	    	  intoDownloadManager(ApiUrls.baseUrl + versionInfo.getAppPath());
	    	  ViewInject.toast("新版本下载中，可以在状态栏");
	    	  handler.sendEmptyMessage(UPDATEUI);
	          break;	          
	      default:
	        break;

	    }
	  }
}
