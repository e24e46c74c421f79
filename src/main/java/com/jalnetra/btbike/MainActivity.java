/*
 * Lets a rider pick a bike by QR scan or typed number, fetch its details from the server and open
 * either the bike or ride screen or the deposit top-up screen, depending on the bike's state and
 * the rider's stored deposit. The steps are chained through handler messages. A typed number goes
 * GETMYINFO, then updateInfo, then 1, then getBikeInfo, then 2, then checkGoWhere. A scanned
 * number starts at 1, so it skips the deposit refresh. At startup it also asks the server for a
 * newer app version, shows an update banner, and can download the APK through DownloadManager. It
 * binds a polling service and registers a receiver for the activity's lifetime.
 */
package com.jalnetra.btbike;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnetra.btbike.config.ApiUrls;
import com.jalnetra.btbike.config.PrefsHelper;
import com.jalnetra.btbike.activity.BaseActivity;
import com.jalnetra.btbike.activity.BikeInfoActivity;
import com.jalnetra.btbike.activity.CustomDialog;
import com.jalnetra.btbike.activity.DepositChargeActivity;
import com.jalnetra.btbike.activity.MyInfoActivity;
import com.jalnetra.btbike.activity.OrderCenterActivity;
import com.jalnetra.btbike.adapter.ApiClient;
import com.jalnetra.btbike.bean.BikeKeys;
import com.jalnetra.btbike.bean.BikeMap;
import com.jalnetra.btbike.bean.CountInfo;
import com.jalnetra.btbike.bean.MyArray;
import com.jalnetra.btbike.bean.ShopInfo;
import com.jalnetra.btbike.service.PollingService;
import com.jalnetra.btbike.util.JsonRequestBuilder;
import com.jalnetra.btbike.util.JsonResponseParser;
import com.zbar.lib.CaptureActivity;

import java.util.HashMap;
import java.util.Map;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.PreferenceHelper;

@SuppressLint("NewApi")
public class MainActivity extends BaseActivity {
	@BindView(id = R.id.textView1)
	private TextView numberTextView;
	@BindView(click = true, id = R.id.enter_num)
	private TextView enter_num_tv;
	@BindView(click = true, id = R.id.imageView50)
	private ImageView info_iv;
	@BindView(click = true, id = R.id.imageView3)
	ImageView up_iv;
	@BindView(click = true, id = R.id.imageView1)
	private ImageView scan_iv;
	@BindView(click = true, id = R.id.menu_all)
	private LinearLayout menu_all;
	/**
	 * Created and registered in initData and unregistered in onDestroy, so the two must stay
	 * paired.
	 */
	private PollingReceiver pollingReceiver;
	@BindView(click = true, id = R.id.menu_ol)
	private LinearLayout orderlist_lay;
	/**
	 * Request code passed to startActivityForResult for the scanner and matched again in
	 * onActivityResult.
	 */
	private final int SCANER_CODE = 1;
	public String TAG = "btbike";
	/**
	 * Holds the parsed bike-detail map. getBikeInfo fills it, checkGoWhere reads it, and it is
	 * passed whole as a serializable extra to the next screen.
	 */
	public final BikeMap bm = new BikeMap();
	/**
	 * Set by the scan result or the number dialog, and read later when handler message 1 fires, so
	 * it must be assigned before that message is sent.
	 */
	private String bike_num;
	private String uid;
	private String deposit;
	private String mAccountType = "";
	@BindView(id = R.id.update_lay)
	LinearLayout update_lay;
	/**
	 * Installed versionCode from initData. It is sent to the version check and compared with
	 * versionInfo.getVcode().
	 */
	public int version;
	/**
	 * Stays null until a version-check response parses successfully.
	 */
	private CountInfo versionInfo;
	/** 下载更新 */
	public final int UPDATE = 10;
	/**
	 * Message codes 10 to 13 sit beside the literal codes 1 and 2 in the handler, so new codes
	 * must not reuse any of these values.
	 */
	public final int UPDATEUI = 11;
	public final int CHECKVERSION = 12;
	public final int GETMYINFO = 13;

	/**
	 * 开启一个service服务
	 */
	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.i(TAG, "onServiceConnection called.");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};
	/**
	 * Created with the looper of the thread that constructs the activity; network callbacks post
	 * here rather than navigating or touching views directly.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 获取自行车信息
				getBikeInfo(bike_num);
				break;
			case 2:
				// 自行车信息并跳转
				checkGoWhere();
				break;
			case UPDATE:
				getNewApk(version);
				break;
			case UPDATEUI:
				update_lay.setVisibility(View.GONE);
				break;
			case CHECKVERSION:
				// Banner appears only when the server code is strictly greater, e.g. installed 5
				// and server 6 shows it, while 6 and 6 leaves it as is.
				if (version < versionInfo.getVcode())
					update_lay.setVisibility(View.VISIBLE);
				break;
			case GETMYINFO:
				updateInfo(MainActivity.this, PrefsHelper.getUid(MainActivity.this));
				break;
			}
		}
	};

	/**
	 * 判断扫码信息
	 */
	private void checkGoWhere() {
		// "askv" is a table of key/value rows flattened into a map; if a key repeats, the later
		// row wins.
		String[][] bikeInfo = (String[][]) bm.getData().get("askv");
		Map<String, String> map = new HashMap<String, String>();
		// Deposit comes from preferences; only the typed-number path refreshes it from the server
		// first.
		deposit = PrefsHelper.getDeposit(MainActivity.this);
		for (int i = 0; i < bikeInfo.length; i++)
			map.put(bikeInfo[i][0], bikeInfo[i][1]);
		uid = PrefsHelper.getUid(this);

		// Status "2" is treated as in use. If the dealer id equals this user's uid, the running
		// order table and its id are forwarded so the ride can resume.
		if (map.get(BikeKeys.bikeStatusKey).equals("2")) {
			if (uid.equals(map.get(BikeKeys.dealerIdKey))) {
				// 自行车正在行驶，此人刚好是正在行驶的车的主人
				String[][] runorder = (String[][]) bm.getData().get("runorder");
				String runorderid = (String) bm.getData().get("runorderid");
				MyArray array = new MyArray();
				array.setTable(runorder);
				Intent intent = new Intent(MainActivity.this,
						BikeInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("orderBean", array);
				bundle.putString("orderid", runorderid);
				bundle.putString("bikenum", bike_num);
				intent.setFlags(1);
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				// 该自行车正在行驶
				initDialog();
			}
		} else {
			Log.e(TAG, "is_dealer_o is :" + map.get(BikeKeys.isDealerOKey));
			// A bike with is_dealer_o "1" cannot be opened by a user whose account type is "1";
			// the method toasts and returns without navigating.
			if (map.get(BikeKeys.isDealerOKey).equals("1")) {
				// 该自行车为分销商投放
				mAccountType = PrefsHelper.getAccountType(this);
				if (mAccountType.equals("1")) {
					ViewInject.toast("请找经销商帮忙开锁！");
					return;
				}
			}
			// Both values are compared as floats, e.g. price deposit 99 with stored "50" goes to
			// top-up, while equal values go to the unlock screen.
			if (Float.parseFloat(map.get(BikeKeys.priceDepositKey)) > Float
					.parseFloat(deposit)) {// 押金不足，跳转充值
				ViewInject.toast("亲，押金不足，请先充值!");
				Intent intent_deposit = new Intent(MainActivity.this,
						DepositChargeActivity.class);
				Bundle bundle_deposit = new Bundle();
				bundle_deposit.putSerializable("bike", bm);
				intent_deposit.putExtras(bundle_deposit);
				intent_deposit.setFlags(0);
				startActivity(intent_deposit);
			} else {// 押金充裕，跳转到开锁界面

				Intent intent_bikeinfo = new Intent(MainActivity.this,
						BikeInfoActivity.class);
				Bundle bundle_bikeinfo = new Bundle();
				bundle_bikeinfo.putSerializable("bike", bm);
				intent_bikeinfo.putExtras(bundle_bikeinfo);
				intent_bikeinfo.setFlags(0);
				startActivity(intent_bikeinfo);
			}
		}
	}

	/**
	 * 输入车编号对话框
	 */
	CustomDialog dialog;

	/**
	 * Dismisses the dialog first, then checks the trimmed input: at least two characters are
	 * needed, so "7" is rejected and "12" is accepted. Accepted input refreshes the user's deposit
	 * before the bike lookup.
	 */
	private void dialogShow() {
		dialog = new CustomDialog(this);
		final EditText editText = dialog.getEditText();
		dialog.setOnPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点击确定按钮
				dialog.dismiss();
				// bike_num is overwritten even when the input is then rejected.
				bike_num = editText.getText().toString().trim();
				if (bike_num == null || bike_num.length() <= 1) {
					ViewInject.toast("请输入正确的车编号");
				} else {
					handler.sendEmptyMessage(GETMYINFO);
				}
			}
		});
		dialog.setOnNegativeListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点击取消按钮
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 获取自行车详细信息
	 * 
	 * @param bike_num
	 */
	private void getBikeInfo(String bike_num) {
		// Posts the bike number, then decodes and parses the reply. Only a non-null parsed map
		// replaces bm and triggers routing; an empty reply toasts, and an unparsable one is
		// silently ignored.
		HttpParams httpParams = ApiClient.toHttpParams(JsonRequestBuilder
				.buildStringPair("bike_num", bike_num));
		ApiClient.getHttp().post(ApiUrls.bikeDetailUrl, httpParams,
				new HttpCallBack() {
					@Override
					public void onPreStart() {
						super.onPreStart();
						Log.i(TAG, "联网了...");
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						String temp = ApiClient.decodeResult(t);
						if (temp != null && temp.trim().length() > 0) {
							Log.i(TAG, "获取信息回调：" + temp);
							Map map = JsonResponseParser.parseAppShow(temp);
							if (map != null) {
								bm.setData(map);
								handler.sendEmptyMessage(2);
							}
						} else {
							Log.i(TAG, "获取自行车信息回调为空！");
							ViewInject.toast("获取自行车信息失败！");
						}
					}

					@Override
					public void onFailure(int errorNo, String strMsg) {
						super.onFailure(errorNo, strMsg);
						Log.i(TAG, "登录失败：" + strMsg);
						ViewInject.toast("没有相应的车信息，请联系管理人员添加自行车资料！");
					}
				});
	}

	/**
	 * 获取最新的App版本信息
	 * 
	 * @param vcode
	 */
	private void getNewApk(int vcode) {
		// Sends the installed code. On a parsed reply it stores versionInfo and posts
		// CHECKVERSION; empty replies and failures are only logged, so no banner appears.
		HttpParams httpParams = ApiClient.toHttpParams(JsonRequestBuilder
				.buildIntPair("vcode", vcode));
		ApiClient.getHttp().post(ApiUrls.checkVersionUrl, httpParams,
				new HttpCallBack() {
					@Override
					public void onPreStart() {
						super.onPreStart();
						Log.i(TAG, "联网了...");
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						String temp = ApiClient.decodeResult(t);
						if (temp != null && temp.trim().length() > 0) {
							versionInfo = JsonResponseParser.parseVcode(temp);
							if (versionInfo != null)
								handler.sendEmptyMessage(CHECKVERSION);
						} else {
							Log.i(TAG, "更新回调为空！");
						}
					}

					@Override
					public void onFailure(int errorNo, String strMsg) {
						super.onFailure(errorNo, strMsg);
						Log.i(TAG, "更新失败：" + strMsg);
					}
				});
	}

	/**
	 * android获取一个应用程序的版本号
	 */
	public static int getVersionCode(Context context) {
		// Stays 0 if the package lookup fails, which makes any server version look newer.
		int versionCode = 0;
		try {
			// 获取软件版本号，对应AndroidManifest.xml下android:versionCode
			versionCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * Every screen opened this way gets the raw flag value 10.
	 */
	private void goActivity(Class<?> zClass) {
		Intent intent = new Intent(this, zClass);
		intent.setFlags(10);
		startActivity(intent);
	}

	/**
	 * 版本更新
	 * 
	 * @param url
	 */
	@SuppressLint("NewApi")
	private void intoDownloadManager(String url) {
		// Saves the APK as update_d.apk in the public Download directory and shows a notification
		// that stays after completion.
		DownloadManager downloadManager;
		downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

		Uri uri = Uri.parse(url);
		DownloadManager.Request request = new DownloadManager.Request(uri);

		// 设置下载路径和文件名
		request.setDestinationInExternalPublicDir("Download", "update_d.apk");
		request.setDescription("e骑游新版本下载");
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

		// 设置为可被媒体扫描器找到
		request.setVisibleInDownloadsUi(true);
		request.setMimeType("application/vnd.android.package-archive");
		request.allowScanningByMediaScanner();

		// The enqueue id is kept in the "downloadplato" preferences under "plato" so it can be
		// read back later.
		long id = downloadManager.enqueue(request);

		// 保存id
		SharedPreferences sharedPreferences = getSharedPreferences(
				"downloadplato", Context.MODE_PRIVATE);
		sharedPreferences.edit().putLong("plato", id).commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful scanner result is handled. The bike number is everything after the
		// first "n=", e.g. "x?n=A12 " gives "A12". Text without "n=" is ignored.
		if (resultCode == RESULT_OK) {
			if (requestCode == SCANER_CODE) {
				Bundle bundle = data.getExtras();
				String scanResult = bundle.getString("result");
				int index = scanResult.indexOf("n=");
				if (index < 0)
					return;
				scanResult = scanResult.substring(index + 2);
				// The label shows the untrimmed remainder, while the lookup uses the trimmed
				// number.
				numberTextView.setText(scanResult);
				bike_num = scanResult.trim();
				handler.sendEmptyMessage(1);
			}
		}
	}

	/**
	 * Releases the receiver and service binding made in initData, then calls finishAll.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(pollingReceiver);
		unbindService(conn);
		finishAll();
	}

	/**
	 * On the custom broadcast action it sets isLoadAll to true in the "location" preference group.
	 */
	public class PollingReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("获取经纬度信息");
			PreferenceHelper.write(MainActivity.this, "location", "isLoadAll",
					true);
		}

	}

	/**
	 * 获取最新用户信息
	 * 
	 * @param uid
	 */
	private void updateInfo(final Context context, String uid) {
		// Posts the uid, stores the returned deposit in preferences, then sends message 1 so the
		// bike lookup uses the fresh value. Empty replies or failures only log, so the lookup
		// never starts.
		HttpParams httpParams = ApiClient.toHttpParams(JsonRequestBuilder
				.buildStringPair("uid", uid));
		ApiClient.getHttp().post(ApiUrls.passportDetailUrl, httpParams,
				new HttpCallBack() {
					@Override
					public void onPreStart() {
						super.onPreStart();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						String temp = ApiClient.decodeResult(t);
						if (temp != null && temp.trim().length() > 0) {
							ShopInfo shopInfo = JsonResponseParser
									.parsePassport(temp);
							PrefsHelper.setDeposit(context,
									shopInfo.getDeposit());
							handler.sendEmptyMessage(1);
						} else {
							Log.i(TAG, "更新用户信息为空！");
						}
					}

					@Override
					public void onFailure(int errorNo, String strMsg) {
						super.onFailure(errorNo, strMsg);
						Log.i(TAG, "更新用户信息失败：" + strMsg);
					}
				});
	}

	/**
	 * 车辆已被他人占用时的提示对话框
	 */
	public void initDialog(){
		// The layout is replaced only after show(), so layout_alert takes the place of the default
		// dialog content. Tapping the frame closes it.
		final AlertDialog dialog_alert=new AlertDialog.Builder(this).create();
		dialog_alert.show();
		Window window=dialog_alert.getWindow();
		
		window.setContentView(R.layout.layout_alert);
		TextView title=(TextView)window.findViewById(R.id.font_alert);
		title.setText("这辆车已经被小伙伴占座，请自行寻找下一个");
		FrameLayout alert_lay=(FrameLayout) window.findViewById(R.id.lay_alert);
		
		alert_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog_alert.dismiss();
			}
		});
	}
	/**
	 * Starts the version check, binds PollingService with auto-create and listens for the polling
	 * service's custom broadcast action.
	 */
	@Override
	public void initData() {
		super.initData();
		version = getVersionCode(this);
		// 开启更新
		handler.sendEmptyMessage(UPDATE);
		// 开启轮询服务
		Intent intent = new Intent(this, PollingService.class);
		bindService(intent, conn, Context.BIND_AUTO_CREATE);
		pollingReceiver = new PollingReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.jalnetra.btbike.RECEIVER");
		this.registerReceiver(pollingReceiver, intentFilter);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		orderlist_lay.setVisibility(View.VISIBLE);
	}

	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.activity_main);
		// This uid from the launching intent is later replaced by the preference value in
		// checkGoWhere.
		uid = getIntent().getStringExtra("uid");

	}

	@Override
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.imageView1:
			// 摄像头扫描
			Intent intent = new Intent(MainActivity.this, CaptureActivity.class);
			startActivityForResult(intent, SCANER_CODE);
			break;
		case R.id.menu_ol:
			// 订单中心
			goActivity(OrderCenterActivity.class);
			break;
		case R.id.imageView50:
		case R.id.menu_all:
			// 用户信息
			startActivity(new Intent(MainActivity.this, MyInfoActivity.class));
			break;
		case R.id.enter_num:
			// 输入车辆号
			dialogShow();
			break;
		// Downloads from baseUrl plus the app path of the last version check, then hides the
		// banner through UPDATEUI.
		case R.id.imageView3:
			// 执行下载新版本
			intoDownloadManager(ApiUrls.baseUrl + versionInfo.getAppPath());

			ViewInject.toast("新版本下载中，可以在状态栏");
			handler.sendEmptyMessage(UPDATEUI);
			break;
		}
	}

}
