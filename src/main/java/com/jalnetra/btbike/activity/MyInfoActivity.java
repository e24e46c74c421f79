/*
 * Shows the signed-in user's profile and a menu of account actions, all built from values stored
 * in shared preferences at login. initData loads the uid, name, deposit, menu ids and account type
 * into fields and starts MenuLoader. initWidget then uses those fields to fill the text views and
 * choose which layouts are visible, so it needs initData to have run first. Clicks open other
 * screens, and the exit image goes through a confirm dialog, a logout request and a handler
 * message that clears the login flag and closes all BaseActivity screens.
 */
package com.jalnetra.btbike.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnetra.btbike.R;
import com.jalnetra.btbike.adapter.ApiClient;
import com.jalnetra.btbike.config.ApiUrls;
import com.jalnetra.btbike.config.PrefsHelper;
import com.jalnetra.btbike.util.JsonRequestBuilder;
import com.jalnetra.btbike.util.MenuLoader;

import java.util.Set;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;

public class MyInfoActivity extends BaseActivity {

	public String TAG = "btbike";

	/**
	 * Views are bound by id through BindView. The entries marked click = true match the ids
	 * handled in onClick.
	 */
	@BindView(id = R.id.busi_lay)
	LinearLayout busi_lay;// 提示业务情况布局
	@BindView(id = R.id.dhcl_lay)
	LinearLayout dhcl_lay;//跨站异常还车布局
	@BindView(id = R.id.clgl_lay)
	LinearLayout clgl_lay;//车辆管理布局
	@BindView(id = R.id.end_lay)
	LinearLayout end_lay;// 底部横线布局
	@BindView(click = true, id = R.id.about_down_lay)
	LinearLayout about_down_lay;// 关于app下部分
	@BindView(click = true, id = R.id.about_up_lay)
	LinearLayout about_up_lay;// 关于app上部分

	@BindView(id = R.id.deps_tv)
	TextView deposit_tv;// 押金textview
	@BindView(id = R.id.textView4)
	TextView uname_tv;// 用户名textview

	@BindView(click = true, id = R.id.imageView7)
	ImageView about_iv;// 关于app

	@BindView(click = true, id = R.id.imageView4)
	ImageView busi_iv;// 未结束业务

	@BindView(click = true, id = R.id.imageView3)
	ImageView deposit_return_iv;// 退押金

	@BindView(click = true, id = R.id.imageView2)
	ImageView orderHis_tv;// 订单历史

	@BindView(click = true, id = R.id.imageView6)
	ImageView help_iv;// 使用帮助
	
	@BindView(click = true, id = R.id.imageView10)
	ImageView clgl_iv;// 车辆管理
	
	@BindView(click = true, id = R.id.imageView_dhcl)
	ImageView dhcl_iv;// 借车异常还车

	@BindView(click = true, id = R.id.lay_back)
	LinearLayout back_lay;// 返回按钮

	@BindView(click = true, id = R.id.imageView8)
	ImageView exit_iv;// 退出按钮

	String uid;// 用户UID
	String userName;// 用户名
	String deposit;// 押金
	String user_type;

	/**
	 * Menu ids saved at login; initWidget checks them to decide whether vehicle management is
	 * shown.
	 */
	Set<String> menuids;

	private KJHttp httpClient;

	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.activity_my_info);
	}

	@Override
	public void initData() {
		super.initData();
		loadData(this);// 获取用户的有效信息
		new MenuLoader().load(this, PrefsHelper.getUid(this));

	}

	@Override
	public void initWidget() {
		super.initWidget();
		uname_tv.setText(userName);
		deposit_tv.setText(deposit);

		// Vehicle management starts hidden and is shown only when the stored menu ids include
		// "52".
		clgl_lay.setVisibility(View.GONE);

		// For account type "1" the business and abnormal-return rows are hidden and the about
		// entry moves to the upper layout. The bottom line is made invisible rather than gone, so
		// it keeps its space.
		if (user_type.equals("1")) {
			busi_lay.setVisibility(View.GONE);
			dhcl_lay.setVisibility(View.GONE);
			about_up_lay.setVisibility(View.VISIBLE);
			about_down_lay.setVisibility(View.GONE);
			end_lay.setVisibility(View.INVISIBLE);
		}

		if (menuids.contains("52")) {
			clgl_lay.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.lay_back:// 返回
			finish();
			break;
		case R.id.imageView2:// 订单历史
			goActivity(OrderCenterActivity.class);
			break;
		case R.id.imageView6:// 使用帮助
			goActivity(HelpActivity.class);
			break;
		case R.id.imageView10:// 车辆管理
			goActivity(CareLockMoreActivity.class);
			break;
		case R.id.imageView_dhcl:// 借车异常还车
			goOtherReturnActivity();
			break;
		case R.id.imageView3:// 退押金
			goActivity(DepositListActivity.class);
			break;
		case R.id.imageView8:// 退出
			dialog();
			break;
		// All three about views open the same screen.
		case R.id.about_up_lay:
		case R.id.imageView7:
		case R.id.about_down_lay:// 关于APP
			goActivity(AboutActivity.class);
			break;
		case R.id.imageView4:// 未结束业务
			goActivity(CareTakerActivity.class);
			break;
		}
	}

	/**
	 * 启动新的Activity
	 * 
	 * @param cls
	 */
	private void goActivity(Class<?> cls) {
		Intent intent = new Intent(MyInfoActivity.this, cls);
		if (cls.equals(OrderCenterActivity.class)) {
			System.out.println("这里执行了");
			intent.setFlags(10);
		}
		startActivity(intent);
	}

	/**
	 * Opens the same order screen as order history but with IS_OTHER_RETURN set, so the receiving
	 * screen can tell the two entries apart.
	 */
	private void goOtherReturnActivity() {
		Intent intent = new Intent(MyInfoActivity.this, OrderCenterActivity.class);
		intent.putExtra("IS_OTHER_RETURN", true);
		// 通过intent传递是否是异常还车的标识
		startActivity(intent);
	}

	/**
	 * 加载存储在本地的用户数据
	 * 
	 * @param context
	 */
	private void loadData(Context context) {
		SharedPreferences settings = context.getSharedPreferences(ApiUrls.preferencesName,
				Activity.MODE_PRIVATE);
		// Defaults to an empty string when no uid was saved, while name, deposit and menu ids
		// default to null.
		uid = (settings.getString("uid", "")).toString();
		userName = settings.getString("uname", null);
		deposit = settings.getString("deposit", null);
		menuids = settings.getStringSet("menuids", null);
		user_type = PrefsHelper.getAccountType(context);
	}

	/**
	 * Message 1 is sent only after a non-empty logout reply. It marks the user as logged out and
	 * closes every BaseActivity screen.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// 标记为未登录
				PrefsHelper.setLogin(MyInfoActivity.this, false);
				BaseActivity.finishAll();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 退出
	 */
	private void exit() {
		HttpParams httpParams = ApiClient.buildParams(JsonRequestBuilder.buildStringPair("uid", uid));
		// On failure or an empty reply only a log line is written, so the login flag stays set and
		// the user remains on this screen.
		ApiClient.getHttp().post(ApiUrls.logoutUrl, httpParams, new HttpCallBack() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				String result = ApiClient.readResult(t);
				if (result != null && result.trim().length() > 0) {
					handler.sendEmptyMessage(1);
				} else {
					Log.i(TAG, "退出回调为空！");
				}
			}

			@Override
			public void onPreStart() {
				super.onPreStart();
				Log.i(TAG, "联网了...");
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				Log.i(TAG, "退出失败：" + strMsg);
			}
		});
	}

	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认退出吗？");
		builder.setTitle("提示");

		// Logout runs only after confirmation; cancelling just closes the dialog.
		builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				exit();
			}
		});

		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

}
