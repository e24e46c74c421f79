/*
 * Splash screen that requires Bluetooth before moving on. With Bluetooth enabled it starts
 * SmartLockService and, after WAIT_TIME ms, opens MainActivity with the stored uid if a login is
 * saved, or LoginActivity otherwise. With Bluetooth off it asks the system to enable it. On
 * approval it relaunches itself so the check runs again, and on refusal it closes.
 */
package com.jalnetra.btbike.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.jalnetra.btbike.MainActivity;
import com.jalnetra.btbike.R;
import com.jalnetra.btbike.config.PrefsHelper;
import com.telleria.smartlock.service.SmartLockService;

import hr.android.ble.smartlocck.widget.MyLoadingDialog;

import java.util.Timer;
import java.util.TimerTask;

import org.kymjs.kjframe.ui.BindView;

/*
 * 欢迎界面，检查蓝牙后延时跳转到主界面或登录界面
 */

public class WelcomeActivity extends BaseActivity {
	public static final int REQUEST_ENABLE_BT = 1;
	/**
	 * Splash delay in milliseconds before the next screen opens.
	 */
	public static final int WAIT_TIME = 2500;
	@BindView(id = R.id.tv)
	private TextView tv1;
	private boolean isFirst = false;
	private boolean isLogin = false;
	private Handler mHandler = null;

	private MyLoadingDialog waitDialog = null;

	/**
	 * False when the device has no Bluetooth adapter or the adapter is switched off.
	 */
	@SuppressLint("NewApi")
	private boolean isBLEEnabled() {
		final BluetoothManager manager = (BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE);
		final BluetoothAdapter adapter = manager.getAdapter();
		return adapter != null && adapter.isEnabled();
	}

	/**
	 * 请求打开蓝牙
	 */
	private void showBLEDialog() {
		final Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
	}

	/**
	 * Starts a new instance of this same activity and finishes the current one, so initData
	 * repeats the Bluetooth check.
	 */
	private void startDeviceListActivity() {
	
		Intent intent = new Intent();
		intent.setClass(this, WelcomeActivity.class);
		startActivity(intent);
		finish();
	}

	public void startSmartLockService() {
		startService(new Intent(this, SmartLockService.class));
	}

	/**
	 * Creates the dialog on first use and returns that same instance afterwards.
	 */
	public MyLoadingDialog getLoadingDialog() {
		if (waitDialog == null) {
			waitDialog = new MyLoadingDialog(WelcomeActivity.this);
		}

		return waitDialog;
	}

	@Override
	public void initData() {
		super.initData();

		isFirst = PrefsHelper.isFirstLaunch(this);
		isLogin = PrefsHelper.isLogin(this);
		mHandler = new Handler();

		if (isBLEEnabled()) {
			startSmartLockService();
			// After 2500 ms the next screen opens and this activity finishes, so back does not
			// return to the splash.
			mHandler.postDelayed(
					new Runnable() {

						@Override
						public void run() {
							Intent intent = new Intent();
							if (isLogin) {
								
							
								intent.setClass(WelcomeActivity.this, MainActivity.class);
								intent.putExtra("uid",PrefsHelper.getUid(WelcomeActivity.this));
							}
							else {
								intent.setClass(WelcomeActivity.this, LoginActivity.class);
							}
							startActivity(intent);
							finish();
						}
					}, WAIT_TIME);
			
		} else {
			showBLEDialog();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A refused prompt or any other request ends this activity.
		if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_OK) {
			startDeviceListActivity();
		} else {
			finish();
		}

	}

	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.activity_welcome);
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer stops its thread when the activity goes away.
		timer.cancel();
		super.onDestroy();
	}
	Timer timer = new Timer();
	   //定义消息处理
	  
	  Handler handler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	       super.handleMessage(msg);
	   }
	   };
	 //定义的TimerTask
	   TimerTask task = new TimerTask() {
	  @Override
	  public void run() {
	           // When run, the task sends a message with what set to 1 to handler, whose
	           // handleMessage only calls the default implementation.
	           Message message = new Message();
	         message.what = 1;
	         handler.sendMessage(message);
	      }
	  };

}
