/*
 * Shows the outcome of a WeChat payment. If the intent says payment was made, it posts payOrderid
 * to the deposit or order query URL chosen by payType; otherwise it reports an unfinished payment.
 * Every outcome goes through show, which posts SHOW so the text is set and toasted on the
 * handler's thread. A CLOSE message then finishes the activity two seconds later. A confirmed
 * deposit also starts MenuLoader so the cached deposit is refreshed.
 */
package com.jalnetra.btbike.wxapi;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.jalnetra.btbike.R;
import com.jalnetra.btbike.activity.BaseActivity;
import com.jalnetra.btbike.adapter.ApiClient;
import com.jalnetra.btbike.bean.ConnectInfo;
import com.jalnetra.btbike.config.ApiUrls;
import com.jalnetra.btbike.config.PrefsHelper;
import com.jalnetra.btbike.util.JsonRequestBuilder;
import com.jalnetra.btbike.util.JsonResponseParser;
import com.jalnetra.btbike.util.MenuLoader;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

/**
 * 微信支付结果：已支付时向服务器查询订单状态，显示结果后关闭
 */
public class WXPayEntryActivity extends BaseActivity {
	/**
	 * 1：押金，2：订单
	 */
	public static int payType;
	/**
	 * Static so the paying screen can set it before the WeChat request; it is read here when the
	 * query runs.
	 */
	public static String payOrderid;
	public String TAG = "btbike";
	private final int SHOW = 1;
	private final int CLOSE = 2;
	@BindView(id = R.id.textView100)
	TextView title_tv;
	@BindView(id = R.id.wxpay_result_tv)
	TextView result_tv;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW:
				result_tv.setText((String) msg.obj);
				ViewInject.toast((String) msg.obj);
				// The screen stays open for two seconds so the result can be read.
				sendEmptyMessageDelayed(CLOSE, 2000);
				break;
			case CLOSE:
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.activity_wxpay_entry);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		title_tv.setText("支付结果");
		if (getIntent().getBooleanExtra(WXAPIFactory.EXTRA_PAID, false)) {
			result_tv.setText("正在查询支付结果...");
			payQuery();
		} else {
			show("支付未完成");
		}
	}

	private void show(String text) {
		// Posting through the handler lets network callbacks report results without touching views
		// directly.
		handler.obtainMessage(SHOW, text).sendToTarget();
	}

	private void payQuery() {
		// Any payType other than 1 uses the order query URL.
		String url = payType == 1 ? ApiUrls.depositWeixinPayQueryUrl
				: ApiUrls.orderWeixinPayQueryUrl;
		ApiClient.getHttp().post(url,
				ApiClient.buildParams(JsonRequestBuilder.buildStringPair("orderid", payOrderid)),
				new HttpCallBack() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						String data = ApiClient.readResult(t);
						ConnectInfo result = data == null ? null : JsonResponseParser.parseResult(data);
						if (result == null) {
							// A blank body and an unparsable reply both count as a failed query.
							show("支付结果查询失败");
						} else if (result.getFlag()) {
							// Only deposit payments change the cached user info; the refresh is
							// asynchronous and may finish after this screen closes.
							if (payType == 1) {
								// 重新获取押金
								new MenuLoader().load(WXPayEntryActivity.this,
										PrefsHelper.getUid(WXPayEntryActivity.this));
							}
							show("支付成功");
						} else {
							// On a false flag, the server's label text is shown to explain why.
							show(result.getLabel());
						}
					}

					@Override
					public void onFailure(int errorNo, String strMsg) {
						super.onFailure(errorNo, strMsg);
						Log.i(TAG, "支付结果查询失败：" + strMsg);
						show("支付结果查询失败");
					}
				});
	}
}
