/*
 * Lets the user pay for one order, given by the uid and orderid extras, through WeChat. Submitting
 * with the WeChat option posts the order to the pay endpoint. The success callback stores the
 * parsed prepay details in payBean and sends PAY to the handler, which builds a PayReq, hands it
 * to the WeChat API and then closes this screen through CLOSE. Choosing the other option only
 * shows a not-yet-available toast.
 */
package com.jalnetra.btbike.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.jalnetra.btbike.R;
import com.jalnetra.btbike.adapter.ApiClient;
import com.jalnetra.btbike.bean.OrderDetail;
import com.jalnetra.btbike.config.ApiUrls;
import com.jalnetra.btbike.util.JsonRequestBuilder;
import com.jalnetra.btbike.util.JsonResponseParser;
import com.jalnetra.btbike.wxapi.WXPayEntryActivity;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

public class PaySelectActivity extends BaseActivity {
	public String TAG = "btbike";
	
	private KJHttp kjh;
	/**
	 * Prepay details from the last successful response; null until then, or when the parser
	 * returns null.
	 */
	private OrderDetail payBean;
	public IWXAPI api;
	private Intent myIntent ;
	@BindView(id=R.id.textView100) TextView title_tv;
	@BindView(id=R.id.sub_bt, click = true) private Button sub_st;
	@BindView(id=R.id.radioButton1, click = true) private RadioButton wx_rb;
	@BindView(id=R.id.radioButton2, click = true) private RadioButton ali_rb;
	private String uid;
	private String orderid;
	private String ismerge_pay;
	/**
	 * Handler message codes: PAY sends the WeChat request, and CLOSE finishes the activity.
	 */
	private final int PAY = 1;
	private final int CLOSE = 3;
	@BindView( click = true,id = R.id.linearLayout100)LinearLayout back_lay;
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case PAY:
				if (payBean != null) {
					dowxPay(payBean);
				}
				else {
					ViewInject.toast("订单信息有误");
				}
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
	public void initData() {
		super.initData();
		myIntent = getIntent();
		uid = myIntent.getStringExtra("uid");
		orderid = myIntent.getStringExtra("orderid");
		ismerge_pay = myIntent.getStringExtra("ismerge_pay");
		System.out.println("uid = "+uid+"~~~orderid = "+orderid);
		// The WeChat API object is created and registered here, before any payment can be
		// submitted.
		api = WXAPIFactory.createWXAPI(this, null);
		api.registerApp("YOUR_WECHAT_APP_ID");
	}
	
	@Override
	public void initWidget() {
		super.initWidget();
		title_tv.setText("选择支付");

	}
	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.activity_pay_select);
	}
	
	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		
				switch (v.getId()) {
				case R.id.sub_bt:
					// Nothing happens when neither option is checked.
					if (wx_rb.isChecked()) {
						orderPay(uid, orderid);	
					}
					else if (ali_rb.isChecked()) {
						ViewInject.toast("尚未开通，请稍后再试");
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
	 * Copies each prepay field into a PayReq unchanged, then sends it.
	 */
	private void dowxPay(OrderDetail pb) {
		PayReq req = new PayReq();
		System.out.println("app id = "+pb.getAppId());

		req.appId = pb.getAppId();
		req.partnerId = pb.getPartnerId();
		req.prepayId = pb.getPrepayId();
		req.nonceStr = pb.getNonceStr();
		req.timeStamp = pb.getTimeStamp();
		req.packageValue = pb.getPackageValue();
		req.sign = pb.getSign();

		// These static fields are set before sendReq, so they already hold this payment's type and
		// order id when the request goes out.
		WXPayEntryActivity.payType = 2;
		WXPayEntryActivity.payOrderid = orderid;

		api.sendReq(req);
		// The screen closes right after sending, without waiting for the payment result.
		handler.sendEmptyMessage(CLOSE);//关闭支付页面
	}

	private void orderPay(String uid,String orderid) {
		// ismerge_pay is sent as 1 here, whatever the ismerge_pay extra holds.
		String data = JsonRequestBuilder.buildMixedStringPairs("uid",uid, "ismerge_pay", 1,"orderid",orderid);
		 HttpParams params = ApiClient.buildParams(data);
		ApiClient.getClient().post(ApiUrls.orderWeixinPayUrl, params, new HttpCallBack() {

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				Log.i(TAG, "登录失败："+strMsg);
			}

			@Override
			public void onPreStart() {
				super.onPreStart();
				Log.i(TAG, "联网了...");
			}

			@Override
			public void onSuccess(String responseBody) {
				super.onSuccess(responseBody);
				String data = ApiClient.parseResponse(responseBody);

				if (data != null
						&& data.trim().length() > 0) {
					// PAY is sent even when parsing yields null; the handler then shows an error
					// toast instead of paying.
					payBean = JsonResponseParser.parsePrePayChecked(data);
					handler.sendEmptyMessage(PAY);
					
				} else {
					// 回调为空
					Log.i(TAG, "订单pay回调为空！");
				}
			}
		});
	}
	
	
}
