/*
 * Signs a user in with a phone number and a verification code. Tapping the get-code view posts the
 * phone number, stores the parsed reply in loginInfo and starts a 60-second countdown driven by
 * repeated handler messages. Tapping the login image compares the typed code with loginInfo and,
 * on a match, posts the phone and code. A successful login reply is parsed into userInfo and
 * written to shared preferences by saveData, and only then does the handler open MainActivity and
 * close this screen.
 */
package com.jalnetra.btbike.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnetra.btbike.MainActivity;
import com.jalnetra.btbike.R;
import com.jalnetra.btbike.adapter.ApiClient;
import com.jalnetra.btbike.bean.ReturnInfo;
import com.jalnetra.btbike.bean.ShopInfo;
import com.jalnetra.btbike.config.ApiUrls;
import com.jalnetra.btbike.util.JsonRequestBuilder;
import com.jalnetra.btbike.util.JsonResponseParser;

import java.util.Set;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.ViewInject;

public class LoginActivityUp extends Activity implements View.OnClickListener {

	public String TAG = "btbike";
	private ImageView iv_login;// 登录按钮

	private TextView tv_getcode;// 获取验证码按钮
	private TextView tv_help;//使用方法
	private TextView tv_license;//免责条款
	private EditText et_phone;// 用户输入手机号码文本框
	private EditText et_code;// 用户输入验证码文本框

	private String text_phone;// 用户输入的手机号码
	private String text_code;// 用户输入的验证码

	private ShopInfo userInfo;//登录获取到的用户信息
	private ReturnInfo loginInfo;//获取验证码获取到的信息

	/**
	 * Message code for a countdown tick. It must stay distinct from 1 and 2, which the handler
	 * uses for the code reply and for login success.
	 */
	private final int downTime = 3;// 倒计时消息
	/**
	 * Seconds left on the get-code label. It counts down to 0 and is reset to 60 when the
	 * countdown ends, so each countdown shows 60秒 down to 1秒.
	 */
	private int time = 60;
	
	private KJHttp httpClient;

	@Override
	public void onClick(View v) {
		// The phone is read again on every click, so both the get-code and login branches check
		// the current text rather than a stale value.
		text_phone = et_phone.getText().toString();
		switch (v.getId()) {
		case R.id.textView1:
			// Together the two bounds accept exactly 11 characters; a 10- or 12-character entry
			// falls through to the toast.
			if (text_phone != null && text_phone.length() >= 11
					&& text_phone.length() <= 11) {
				getCode();// 获取验证码
				// The first tick is sent at once and the view is disabled, so repeated taps cannot
				// start overlapping countdowns or requests while it runs.
				handler.sendEmptyMessage(downTime);
				tv_getcode.setEnabled(false);
			} else {
				Toast.makeText(getBaseContext(), "请输入合法的手机号", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.imageView4:
			text_code = et_code.getText().toString();// 获取用户输入验证码
			if (text_phone != null && text_phone.length() >= 11
					&& text_phone.length() <= 11) {
				if (text_code == null) {
					ViewInject.toast("请输入合法的验证码");
				} else {
					// Login goes ahead only when a code reply has already arrived and its code
					// equals the typed text. Before that reply loginInfo is null, and the tap only
					// shows the toast.
					if (loginInfo != null && text_code.equals(loginInfo.getCode())) {
						login();//登录
					} else {
						ViewInject.toast("请输入合法的验证码");
					}
				}
			} else {
				ViewInject.toast("请输入合法的手机号");
			}
			break;
		case R.id.help_tv://使用方法
			goActivity(HelpActivity.class);
			break;
		case R.id.license_tv://免责条款
			goActivity(LicenseActivity.class);
			break;
		default:
			break;
		}
	}


	/**
	 * 获取验证码
	 */
	private void getCode() {
		final HttpParams httpParams = ApiClient.buildParams(JsonRequestBuilder.buildStringPair("loginname",
				text_phone));
		// The callback runs later. loginInfo stays null until a non-empty reply is parsed, and a
		// failure only logs, leaving the countdown running.
		ApiClient.getHttp().post(ApiUrls.verifyCodeUrl, httpParams, new HttpCallBack() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				String result = ApiClient.readResult(t);
				if (result != null && result.trim().length() > 0) {
					// 回调中含有验证码，不写入日志
					Log.i(TAG, "登录回调");
					loginInfo = JsonResponseParser.parseVerifyCode(result);// 解析验证码回调数据
					handler.sendEmptyMessage(1);
				} else {
					Log.i(TAG, "登录回调为空！");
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
				Log.i(TAG, "登录失败：" + strMsg);
			}
		});
	}

	/**
	 * 登录所调用的方法
	 */
	private void login() {
		final HttpParams httpParams = ApiClient.buildParams(JsonRequestBuilder.buildLoginJson(text_phone,
				text_code));
		ApiClient.getHttp().post(ApiUrls.loginUrl, httpParams, new HttpCallBack() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				String result = ApiClient.readResult(t);
				if (result != null && result.trim().length() > 0) {
					Log.i(TAG, "登录回调：" + result);
					// If parsing yields null, nothing further happens and the user stays on this
					// screen with no message.
					userInfo = JsonResponseParser.parsePassport(result);//解析登录回调的数据
					if (userInfo != null) {
						Log.i(TAG, "解析结果：" + userInfo.getUid());
						// Preferences are committed before message 2 is sent, so the stored uid,
						// name and login flag are written before the next screen opens.
						saveData(getApplicationContext(), userInfo.getUid(),
								userInfo.getUname(), userInfo.getDeposit(),
								userInfo.getAccountType(), userInfo.getMenuids());// 保存用户信息
						handler.sendEmptyMessage(2);
					}
				} else {
					Log.i(TAG, "登录回调为空！");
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
				Log.i(TAG, "登录失败：" + strMsg);
			}
		});
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_up);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);// 键盘弹出时重新调整布局大小
		tv_getcode = (TextView) findViewById(R.id.textView1);
		tv_getcode.setOnClickListener(this);
		tv_help=(TextView)findViewById(R.id.help_tv);
		tv_help.setOnClickListener(this);
		tv_license=(TextView)findViewById(R.id.license_tv);
		tv_license.setOnClickListener(this);
		iv_login = (ImageView) findViewById(R.id.imageView4);
		iv_login.setOnClickListener(this);
		et_phone = (EditText) findViewById(R.id.editText1);
		et_code = (EditText) findViewById(R.id.editText2);
	}
	
	/**
	 * The handler is created as a field on the main thread, so the network callbacks' messages and
	 * the countdown ticks all run on the UI thread, where views may be changed.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				if (loginInfo != null) {

				}
				break;
			case 2:
				Intent intent = new Intent(LoginActivityUp.this,
						MainActivity.class);
				// Relies on userInfo having been set by login() before message 2 was sent.
				intent.putExtra("uid", userInfo.getUid());
				startActivity(intent);
				LoginActivityUp.this.finish();
				break;
			case downTime:// 验证码计时
				// Each tick shows the current value, decrements it and schedules the next tick one
				// second later. At 0 the label text and the enabled state are restored instead.
				if (time > 0) {
					tv_getcode.setText(time + "秒");
					time--;
					handler.sendEmptyMessageDelayed(downTime, 1000);
				} else {
					tv_getcode.setText("获取验证码");
					tv_getcode.setEnabled(true);
					time = 60;
				}
				break;

			default:
				break;
			}
		};
	};

	/**
	 * 启动新的Activity
	 * 
	 * @param cls
	 */
	private void goActivity(Class<?> cls) {
		// A plain launch without finish, so Back returns to the login screen.
		Intent intent = new Intent(this, cls);
		startActivity(intent);
	}

	/**
	 * 保存用户的有效数据到SharePreferences
	 * 
	 * @param context
	 */
	private void saveData(Context context, String uid, String uname,
			String deposit, String account_type, Set<String> menuids) {
		//保存用户登录所需要的有效数据
		SharedPreferences settings = context.getSharedPreferences(ApiUrls.preferencesName,
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("uid", uid);
		editor.putString("uname", uname);
		editor.putString("deposit", deposit);
		editor.putString("account_type", account_type);
		editor.putStringSet("menuids", menuids);
		editor.putBoolean("login", true);
		// commit writes synchronously, so all six values land together under the preferences name
		// that MyInfoActivity.loadData also reads.
		editor.commit();
	}

}
