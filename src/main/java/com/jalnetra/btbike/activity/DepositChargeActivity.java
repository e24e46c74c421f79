/*
 * Pays a bike deposit through WeChat. The intent's "bike" extra is either a BikeMap, whose askv
 * table supplies the deposit price and leads to a new deposit order on the server, or an unpaid
 * deposit row that already holds an order id and prepay arguments. Both paths end with payBean set
 * and a PAY message, whose handler checks it and builds the WeChat PayReq. Before sending, the
 * static payType and payOrderid on WXPayEntryActivity are set so the result screen knows which
 * query URL and order to check. This activity then finishes with RESULT_OK without waiting for the
 * outcome.
 */
package com.jalnetra.btbike.activity;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.jalnetra.btbike.R;
import com.jalnetra.btbike.adapter.ApiClient;
import com.jalnetra.btbike.bean.AccountKeys;
import com.jalnetra.btbike.bean.BikeKeys;
import com.jalnetra.btbike.bean.BikeMap;
import com.jalnetra.btbike.bean.OrderDetail;
import com.jalnetra.btbike.config.ApiUrls;
import com.jalnetra.btbike.config.PrefsHelper;
import com.jalnetra.btbike.util.JsonRequestBuilder;
import com.jalnetra.btbike.util.JsonResponseParser;
import com.jalnetra.btbike.wxapi.WXPayEntryActivity;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

/**
 * 押金充值：extra "bike" 为车辆信息（BikeMap，充该车的押金）或押金列表中未付款的一行（已是押金订单，直接支付）
 */
public class DepositChargeActivity extends BaseActivity {
	public String TAG = "btbike";
	/**
	 * Handler message code that triggers the WeChat request.
	 */
	private final int PAY = 1;
	private IWXAPI api;
	private String price;
	/**
	 * 押金列表中未付款的一行，从主界面进入时为 null
	 */
	private Map<String, String> depositRow;
	/**
	 * Prepay data for the order being paid; written by either payment path and read by the
	 * handler.
	 */
	private OrderDetail payBean;
	@BindView(id = R.id.textView100)
	TextView title_tv;
	@BindView(click = true, id = R.id.linearLayout100)
	LinearLayout back_lay;
	@BindView(id = R.id.deposit_price_tv)
	TextView price_tv;
	@BindView(click = true, id = R.id.deposit_pay_bt)
	Button pay_bt;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == PAY) {
				// A failed parse or a missing order id stops here with a toast, so no incomplete
				// request reaches WeChat.
				if (payBean != null && payBean.getOrderId() != null) {
					dowxPay(payBean);
				} else {
					ViewInject.toast("订单信息有误");
				}
			}
		}
	};

	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.activity_deposit_charge);
	}

	@Override
	public void initData() {
		super.initData();
		Serializable bike = getIntent().getSerializableExtra("bike");
		if (bike instanceof BikeMap) {
			// askv holds {key, value} rows; the last row keyed price_deposit wins, and price stays
			// null if no row matches.
			String[][] askv = (String[][]) ((BikeMap) bike).getData().get("askv");
			for (int i = 0; i < askv.length; i++) {
				if (BikeKeys.priceDepositKey.equals(askv[i][0]))
					price = askv[i][1];
			}
		} else {
			// Any extra other than a BikeMap is treated as a deposit-list row map.
			depositRow = (Map<String, String>) bike;
			price = depositRow.get(AccountKeys.priceKey);
		}
		api = WXAPIFactory.createWXAPI(this, null);
		api.registerApp("YOUR_WECHAT_APP_ID");
	}

	@Override
	public void initWidget() {
		super.initWidget();
		title_tv.setText("押金充值");
		price_tv.setText(price + "元");
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.deposit_pay_bt:
			// The branch follows which kind of extra initData received.
			if (depositRow != null) {
				payDepositRow();
			} else {
				addDeposit();
			}
			break;
		case R.id.linearLayout100:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 列表中的押金订单带有 _id 和 weixin_prepay_kargs，与新建押金订单的回复内容相同
	 */
	private void payDepositRow() {
		try {
			// The wrapper needs status true and an info object; preorder is the row's stored
			// prepay text parsed back into JSON.
			JSONObject info = new JSONObject();
			info.put("orderid", depositRow.get(AccountKeys.idKey));
			info.put("preorder", new JSONObject(depositRow.get("weixin_prepay_kargs")));
			JSONObject reply = new JSONObject();
			reply.put("status", true);
			reply.put("info", info);
			payBean = JsonResponseParser.parsePrePay(reply.toString());
		} catch (Exception e) {
			e.printStackTrace();
			// Malformed prepay text leaves payBean null, which the handler reports as bad order
			// info.
			payBean = null;
		}
		// Sent even after a failure, so the handler is the one place that reports the outcome.
		handler.sendEmptyMessage(PAY);
	}

	/**
	 * 新建押金订单
	 */
	private void addDeposit() {
		// The new order body carries the stored uid and account type plus the displayed deposit
		// price.
		String[][] order = { { "uid", PrefsHelper.getUid(this) }, { "price", price },
				{ "account_type", PrefsHelper.getAccountType(this) } };
		ApiClient.getHttp().post(ApiUrls.depositAddUrl,
				ApiClient.buildParams(JsonRequestBuilder.buildOrderJson(order)),
				new HttpCallBack() {
					@Override
					public void onPreStart() {
						super.onPreStart();
						Log.i(TAG, "联网了...");
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						String data = ApiClient.readResult(t);
						// A blank body is reported as a failure without being parsed.
						if (data != null && data.trim().length() > 0) {
							payBean = JsonResponseParser.parsePrePay(data);
							handler.sendEmptyMessage(PAY);
						} else {
							Log.i(TAG, "押金充值回调为空！");
							ViewInject.toast("押金充值失败，请稍后再试");
						}
					}

					@Override
					public void onFailure(int errorNo, String strMsg) {
						super.onFailure(errorNo, strMsg);
						Log.i(TAG, "押金充值失败：" + strMsg);
						ViewInject.toast("押金充值失败，请稍后再试");
					}
				});
	}

	private void dowxPay(OrderDetail pb) {
		PayReq req = new PayReq();
		req.appId = pb.getAppId();
		req.partnerId = pb.getPartnerId();
		req.prepayId = pb.getPrepayId();
		req.nonceStr = pb.getNonceStr();
		req.timeStamp = pb.getTimeStamp();
		req.packageValue = pb.getPackageValue();
		req.sign = pb.getSign();

		// payType 1 marks a deposit, so WXPayEntryActivity queries the deposit status URL for this
		// order id.
		WXPayEntryActivity.payType = 1;
		WXPayEntryActivity.payOrderid = pb.getOrderId();

		api.sendReq(req);
		// The screen closes right after handing off to WeChat; the payment result arrives in
		// WXPayEntryActivity instead.
		setResult(RESULT_OK);
		finish();
	}
}
