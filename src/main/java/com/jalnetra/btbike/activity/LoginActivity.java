/*
 * Signs a user in with a phone number and an SMS verification code. Tapping "get code" requires an
 * 11-character phone number, requests a code and starts a 60-second countdown driven by delayed
 * handler messages. Tapping login checks the phone number again, requires a code of at least four
 * characters, and then posts both. A successful login saves the uid, name, deposit, account type,
 * menu ids and a login flag to shared preferences, opens MainActivity with the uid, and closes
 * this screen.
 */
package com.jalnetra.btbike.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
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

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

public class LoginActivity extends BaseActivity {

	public String TAG = "btbike";
	/**
	 * 验证码回调
	 */
	private ReturnInfo returnInfo;
	/**
	 * 登陆回调
	 */
	private ShopInfo shopInfo;

	@BindView(id = R.id.editText1)
	private EditText et_phone;
	@BindView(click = true, id = R.id.editText2)
	private EditText et_code;
	@BindView(click = true, id = R.id.textView1)
	private TextView tv_getcode;
	@BindView(click = true, id = R.id.imageView4)
	private ImageView iv_login;
	@BindView(click = true, id = R.id.help_tv)
	private TextView tv_help;
	@BindView(click = true, id = R.id.license_tv)
	private TextView tv_license;

	private String text_phone;
	private String text_code;

	/**
	 * downTime is the message code for one countdown tick (3), not a duration. time holds the
	 * seconds left.
	 */
	private final int downTime = 3;
	private int time = 60;

	InputMethodManager imm;
	/**
	 * Counts code requests in the current countdown. getCode retries a failed request only while
	 * this count is below 2, and the count resets to 0 when the countdown ends.
	 */
	public int getcodeNum = 0;

	/**
	 * Message 1 follows a code reply but does nothing with it, and message 2 opens MainActivity.
	 * Each downTime tick shows the seconds left and reposts itself after 1000 ms. Starting from
	 * 60, the labels run "60秒" down to "1秒"; the next tick finds 0, restores the text, re-enables
	 * the button and sets time back to 60.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if(returnInfo != null){
				}
				break;
			case 2:
				Intent intent = new Intent(LoginActivity.this,
						MainActivity.class);
				// shopInfo was set by login's success callback before it sent message 2.
				intent.putExtra("uid", shopInfo.getUid());
				startActivity(intent);
				finish();
				break;
			case downTime:
				if (time > 0) {
					tv_getcode.setText(time + "秒");
					time--;
					handler.sendEmptyMessageDelayed(downTime, 1000);
				} else {
					tv_getcode.setText("获取验证码");
					tv_getcode.setEnabled(true);
					time = 60;
					getcodeNum = 0;
				}
				break;
			}
		}
	};

	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.activity_login);
		// With adjust-resize, the window shrinks when the keyboard opens, so the fields can stay
		// visible above it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		et_code.addTextChangedListener(textWatcher);
	}
	

	@Override
	protected void onDestroy() {
		// Drops any pending countdown tick so the handler doesn't update tv_getcode after the
		// screen is gone.
		handler.removeMessages(downTime);
		super.onDestroy();
	}
	
	@Override
	public void widgetClick(View v) {
		// The phone number is read on every click, so both branches validate the field's current
		// value.
		text_phone = et_phone.getText().toString();
		switch (v.getId()) {
		case R.id.textView1:
			// Only exactly 11 characters pass. The characters themselves are not checked.
			if (text_phone == null || text_phone.length() < 11
					|| text_phone.length() > 11) {
				Toast.makeText(getBaseContext(), "请输入合法的手机号",
						Toast.LENGTH_SHORT).show();
			} else {
				// 接收验证码
				getCode();
				// The button is disabled and the countdown starts as soon as the request is sent,
				// without waiting for the reply.
				tv_getcode.setEnabled(false);
				handler.sendEmptyMessage(downTime);
			}
			break;
		case R.id.imageView4:
			System.out.println("click ...");
			text_code = et_code.getText().toString();
			if (text_phone == null || text_phone.length() < 11
					|| text_phone.length() > 11) {
				ViewInject.toast("请输入合法的手机号");
			} else {
				// The code must have at least four characters, with no upper limit.
				if (text_code == null || text_code.length() < 4) {
					ViewInject.toast("请输入合法的验证码");
				} else {
					login();
				}
			}
			break;
		case R.id.license_tv:
			goActivity(LicenseActivity.class);
			break;
		case R.id.help_tv:
			goActivity(HelpActivity.class);
			break;
		}
	}

	// 获取网络数据
	private void getCode() {
		// The count goes up before the post. If the first request fails (count 1), it retries
		// once; if the retry fails (count 2), it stops.
		getcodeNum ++;
		HttpParams params = ApiClient.buildParams(JsonRequestBuilder
				.buildStringPair("loginname", text_phone));
		ApiClient.getHttp().post(ApiUrls.verifyCodeUrl, params,
				new HttpCallBack() {

					@Override
					public void onFailure(int errorNo, String strMsg) {
						super.onFailure(errorNo, strMsg);
						Log.i(TAG, "登录失败：" + strMsg);
						if(getcodeNum < 2){
							getCode();
						}
					}

					@Override
					public void onPreStart() {
						super.onPreStart();
						Log.i(TAG, "联网了...");
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						String rep = ApiClient.extractResult(t);
						if (rep != null && rep.trim().length() > 0) {
							returnInfo = JsonResponseParser
									.parseVerifyCode(rep);
							handler.sendEmptyMessage(1);
						} else {

							Log.i(TAG, "登录回调为空！");
						}
					}
				});
	}

	private void login() {
		HttpParams params = ApiClient.buildParams(JsonRequestBuilder
				.buildLoginJson(text_phone, text_code));
		ApiClient.getHttp().post(ApiUrls.loginUrl, params, new HttpCallBack() {

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				Log.i(TAG, "登录失败：" + strMsg);
				ViewInject.toast("登录失败，请重试");
			}

			@Override
			public void onPreStart() {
				super.onPreStart();
				Log.i(TAG, "联网了...");
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				// 登陆回调的JSON串
				String rep = ApiClient.extractResult(t);
				// A blank reply is only logged, and a null parse result does nothing. A false flag
				// shows the wrong-code toast and keeps the user on this screen.
				if (rep != null && rep.trim().length() > 0) {
					shopInfo = JsonResponseParser.parsePassport(rep);
					if (shopInfo != null) {
						if (shopInfo.getFlag()) {
							saveData(getApplicationContext(), shopInfo.getUid(), shopInfo.getUname(),
									shopInfo.getDeposit(), shopInfo.getAccountType(), shopInfo.getMenuids());
							handler.sendEmptyMessage(2);
						} else {
							ViewInject.toast("验证码错误！ ");
						}
					}

				} else {

					Log.i(TAG, "登录回调为空！");
				}
			}
		});
	}


	private void saveData(Context con, String uid, String uname,
			String deposit, String account_type, Set<String> menuids) {
		SharedPreferences sp = con.getSharedPreferences(ApiUrls.preferencesName,
				MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("uid", uid);
		edit.putString("uname", uname);
		edit.putString("deposit", deposit);
		edit.putString("account_type", account_type);
		edit.putStringSet("menuids", menuids);
		edit.putBoolean("login", true);
		Log.e("menuids", menuids.toString());

		// commit writes synchronously, so the saved values are stored before message 2 opens
		// MainActivity.
		edit.commit();
	}

	// 跳转函数
	private void goActivity(Class<?> cls) {
		Intent intent = new Intent(LoginActivity.this, cls);
		startActivity(intent);
	}

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {

		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {

		}

		@Override
		public void afterTextChanged(Editable arg0) {
			System.out.println("change");
			// Hides the keyboard once the code reaches four characters, the same minimum that
			// login requires.
			if (et_code.getText().length() >= 4) {
				imm.hideSoftInputFromWindow(et_code.getWindowToken(), 0);
			}
		}

	};
}
