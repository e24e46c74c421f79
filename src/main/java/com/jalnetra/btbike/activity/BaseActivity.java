/*
 * Supplies common setup for the app's activities: a full-screen window with no title, a shared
 * static list of live activities, and a connectivity broadcast receiver that is registered between
 * onResume and onStop. setRootView adds each activity to allActivitys and onDestroy removes it,
 * which lets finishAll close them all at once. When the network is reported available, the
 * receiver passes true to getConn if a subclass has set it.
 */
package com.jalnetra.btbike.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.jalnetra.btbike.callback.BooleanCallback;
import com.jalnetra.btbike.util.NetworkUtil;

import java.util.Iterator;
import java.util.LinkedList;

import org.kymjs.kjframe.KJActivity;

public class BaseActivity extends KJActivity{
	
	
	/**
	 * Static and shared by every instance. Subclasses must call super.setRootView and
	 * super.onDestroy to keep the list accurate.
	 */
	public static LinkedList<Activity> allActivitys=new LinkedList<Activity>();
    final private String TAG = "BaseActivity";
	// 添加网络侦测类
	private ConnectionChangeReceiver connectionReceiver;
	//是否连接网络回调函数
	public BooleanCallback getConn;

	/**
	 * 结束所有activity
	 */
	public static void finishAll(){
		// Finishes every tracked activity, empties the list, then ends the process with
		// System.exit(0), so no code after a call runs.
		Iterator<Activity> it = allActivitys.iterator();
		while(it.hasNext()){
			it.next().finish();
		}
		allActivitys.clear();
		System.exit(0);
	}

	/**
	 * 网络连接状态侦测
	 * 
	 * @category NetworkConnectionBroadcast
	 */
	private void registerReceiver() {
		// 已注册时不重复注册
		if (connectionReceiver != null) {
			return;
		}
		Log.v(TAG, "注册网络广播");
		IntentFilter intentFilter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		connectionReceiver = new ConnectionChangeReceiver();
		// Calls the framework's Context.registerReceiver overload. The null check above stops a
		// second onResume from registering a second receiver.
		registerReceiver(connectionReceiver, intentFilter);
	}

	protected void unregisterReceiver() {
		if (connectionReceiver != null) {
			Log.v(TAG, "注销网络广播");
			unregisterReceiver(connectionReceiver);
			connectionReceiver = null;
		}
	}
	
	/**
	 * 网络连接状态侦测
	 * 
	 * @category NetworkConnectionBroadcast
	 */
	public class ConnectionChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			boolean isNetWorkAvailable = false;

			NetworkUtil nu = new NetworkUtil();
			isNetWorkAvailable = nu.isNetworkAvailable(context);
			// Only an available network is reported, so getConn never receives false.
			if(isNetWorkAvailable!=false&&getConn!=null){
				getConn.onResult(isNetWorkAvailable);
			}
			
			
		}
	}
	
	/* (non-Javadoc)
	 * @see org.kymjs.kjframe.KJActivity#setRootView()
	 */
	@Override
	public void setRootView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		allActivitys.add(this);//加入打开的Activity
	}

	protected void onResume() {
		super.onResume();
		registerReceiver();
	}

	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver();
		allActivitys.remove(this);//移除结束的Activity
		super.onDestroy();

	}
}
