/*
 * Shows the signed-in user's deposit orders and lets the user pay an unpaid one or ask for a paid
 * one to be refunded. Start-up reads the uid from shared preferences, then a GETDATA message posts
 * it to the deposit list URL; the parsed orders go into drList, and a SETWIGIT message rebuilds
 * one inflated row per order. Tapping a refundable row posts a refund request. When that call
 * succeeds, the order id is stored in queryOrderid and RETURQUERY runs the refund query, which
 * either reports success and reloads the profile or shows the server's label. Both outcomes reload
 * the list, and so does coming back from the payment screen.
 */
package com.jalnetra.btbike.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnetra.btbike.R;
import com.jalnetra.btbike.adapter.ApiClient;
import com.jalnetra.btbike.bean.AccountKeys;
import com.jalnetra.btbike.bean.ConnectInfo;
import com.jalnetra.btbike.bean.OrderResponse;
import com.jalnetra.btbike.config.ApiUrls;
import com.jalnetra.btbike.config.PrefsHelper;
import com.jalnetra.btbike.util.JsonRequestBuilder;
import com.jalnetra.btbike.util.JsonResponseParser;
import com.jalnetra.btbike.util.MenuLoader;

import java.util.HashMap;
import java.util.List;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

/**
 * 押金列表
 */
public class DepositListActivity extends BaseActivity {
	
	
	/**
	 * 通过获取的ＪＳＯＮ串来刷新
	 */
	private final int GETDATA = 1;
	/**
	 * 设置控件
	 */
	private final int SETWIGIT = 2;
	/**
	 * 退回押金
	 */
	private final int RETUR = 3;
	/**
	 * 退回押金订单查询
	 */
	private final int RETURQUERY = 4;
	

	public String uid;
	@BindView(id = R.id.content_lay)
	LinearLayout content_lay;
	@BindView(id = R.id.textView100)
	TextView title_tv;
	@BindView(click = true, id = R.id.linearLayout100)
	LinearLayout back_lay;
	private LayoutInflater inflater;
	/**
	 * 押金列表
	 */
	public List<OrderResponse> drList;
	public String TAG = "btbike";
	private KJHttp kjh;
	
	public static int notPayNum = 0;
	
	/**
	 * Dispatches the four message codes. RETUR shows the success toast and then chains GETDATA, so
	 * the refunded row's new status is loaded. RETURQUERY reads the queryOrderid field rather than
	 * the message, and it skips the query while that field is still the initial empty string.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETDATA:
				getList();
				break;
			case SETWIGIT:
				initConentWidget();
				break;
			case RETUR:
				ViewInject.toast("申请退还押金成功！");
				handler.sendEmptyMessage(GETDATA);
				break;
			case RETURQUERY:
				if(queryOrderid.length() > 0)
					depositReturnQuery(queryOrderid);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.activity_deposit_list);
	}

	@Override
	public void initData() {
		super.initData();
		// loadData must run before GETDATA because getList sends the uid field. If no uid is
		// stored, an empty string is sent.
		loadData(this);
		handler.sendEmptyMessage(GETDATA);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		title_tv.setText("退押金");
		// initConentWidget uses this inflater, so rows can only be built after initWidget has run.
		inflater = LayoutInflater.from(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.linearLayout100:
			finish();
			break;
		default:
			break;
		}
	}

	// 获取网络数据
	private void getList() {
		// Posts the uid as a single string pair to the deposit list URL. A blank extracted result
		// only logs and shows a toast, and the rows already shown stay. A non-blank result
		// replaces drList and sends SETWIGIT to rebuild the rows.
		HttpParams params = ApiClient.buildParams(JsonRequestBuilder
				.buildStringPair("uid", uid));
		ApiClient.getHttp().post(ApiUrls.depositListUrl, params,
				new HttpCallBack() {

					@Override
					public void onFailure(int errorNo, String strMsg) {
						super.onFailure(errorNo, strMsg);
						Log.i(TAG, "获取押金列表失败：" + strMsg);
						ViewInject.toast("获取押金列表失败，请重新进入获取!");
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
							Log.i(TAG, "获取押金列表回调：" + rep);
							if(drList!=null)
								drList.clear();
							drList = JsonResponseParser.parseItemList(rep);
							System.out.println("drList.size = " + drList.size());
							handler.sendEmptyMessage(SETWIGIT);
						} else {

							Log.i(TAG, "获取押金列表回调为空！");
							ViewInject.toast("获取押金列表回调为空!");
						}
					}
				});
	}

	/**
	 * Clears content_lay first so repeated refreshes don't stack duplicate rows. It also resets
	 * notPayNum, a static count of status "1" orders that other code can read. Each order's table
	 * pairs fill map, which supplies the shown values and what gets passed on. Its grid pairs fill
	 * map2, which is only printed.
	 */
	private void initConentWidget() {
		notPayNum = 0;
		content_lay.removeAllViews();
		for (int i = 0; i < drList.size(); i++) {
			OrderResponse or = drList.get(i);
			// final because the click listeners below capture this row's map.
			final HashMap<String, String> map = new HashMap<String, String>();
			HashMap<String, String> map2 = new HashMap<String, String>();
			String s[][] = or.getTable();
			String s2[][] = or.getGrid();
			if (s != null) {
				for (int j = 0; j < s.length; j++) {
					// Each pair holds the key at index 0 and the value at index 1. A repeated key
					// keeps its last value.
					map.put(s[j][0], s[j][1]);
				}
			}
			if (s2 != null) {
				for (int j = 0; j < s2.length; j++) {
					System.out.println(s2[j][0] + "~" + s2[j][1]);
					map2.put(s2[j][0], s2[j][1]);
				}
			}
			View deposit_item_lay = inflater.inflate(
					R.layout.deposit_return_item, null);
			TextView no_tv = (TextView) deposit_item_lay
					.findViewById(R.id.textView2);
			TextView price_tv = (TextView) deposit_item_lay
					.findViewById(R.id.textView3);
			TextView status_tv = (TextView) deposit_item_lay
					.findViewById(R.id.textView5);
			TextView des_tv = (TextView) deposit_item_lay
					.findViewById(R.id.textView4);
			no_tv.setText(map.get(AccountKeys.idKey));
			// Example: a price value of "99" is shown as "99元".
			price_tv.setText(map.get(AccountKeys.priceKey) + "元");
			des_tv.setText(map.get(AccountKeys.addonKey));

			// Status "1" means unpaid: it is counted, shown in green, and tapping it opens
			// DepositChargeActivity with the whole row map.
			if (map.get("status").toString().equals("1")) {
				notPayNum ++;
				status_tv.setText("未付款");
				status_tv.setBackgroundColor(getResources().getColor(
						R.color.green_c15));
				status_tv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						goActivity(DepositChargeActivity.class, map);
					}
				});
			} else if (map.get("status").equals("2")) {
				// Status "2" keeps the label text from the row layout, and tapping it requests a
				// refund for this row's order id.
				status_tv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						depositReturn(map.get(AccountKeys.idKey));
					}
				});
			} else if (map.get("status").equals("3")) {
				// Statuses "3", "4" and "5" (closed, refunding, returned) are grey and get no
				// click listener. Any other status keeps the layout's default label and is not
				// clickable.
				status_tv.setText("已关闭");
				status_tv.setBackgroundColor(getResources().getColor(
						R.color.gray_c4));
			}
			else if (map.get("status").equals("4")) {
				status_tv.setText("退款中");
				status_tv.setBackgroundColor(getResources().getColor(
						R.color.gray_c4));
			}else if (map.get("status").equals("5")) {
				status_tv.setText("已退还");
				status_tv.setBackgroundColor(getResources().getColor(
						R.color.gray_c4));
			}

			content_lay.addView(deposit_item_lay);
		}
	}

	/**
	 * Posts the order id to the refund URL. If the reply parses to exactly one item whose flag is
	 * false, its label is shown as a toast. In every other case, a true flag or a list of any
	 * other size, the id is stored and RETURQUERY is sent. A network failure or a blank reply is
	 * only logged.
	 */
	private void depositReturn(String orderid) {
		HttpParams params = ApiClient.buildParams(JsonRequestBuilder
				.buildStringPair("orderid", orderid));
		ApiClient.getHttp().post(ApiUrls.depositWeixinRefundUrl, params,
				new HttpCallBack() {

					@Override
					public void onFailure(int errorNo, String strMsg) {
						super.onFailure(errorNo, strMsg);
						Log.i(TAG, "获取押金赎回失败：" + strMsg);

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
							Log.i(TAG, "获取押金赎回回调：" + rep);
							// drList holds this refund reply until the next list load replaces it.
							// The rows already on screen are not rebuilt from it.
							drList = JsonResponseParser.parseItemSingle(rep);
							if(drList.size()==1){
								for (OrderResponse orderResponse : drList) {
									if(!orderResponse.getFlag()){
										ViewInject.toast(orderResponse.getLabel());
									}else{
										// The field is set before the message is sent because the
										// handler reads queryOrderid, not the message.
										queryOrderid = orderid;
										handler.sendEmptyMessage(RETURQUERY);
									}
								}
							}else{
								queryOrderid = orderid;
								handler.sendEmptyMessage(RETURQUERY);	
							}
						} else {

							Log.i(TAG, "获取押金赎回回调为空！");
						}
					}
				});
	}
	
	/**
	 * Shared between depositReturn and the RETURQUERY handler case. An empty value means there is
	 * nothing to query.
	 */
	private String queryOrderid = "";
	/**
	 * Posts the order id to the refund query URL. A network failure reloads the list. On a reply
	 * with a true flag, it sends RETUR (toast plus reload) and refreshes the profile through
	 * MenuLoader. A false flag shows the server's label and reloads the list.
	 */
	private void depositReturnQuery(String orderid) {
		HttpParams params = ApiClient.buildParams(JsonRequestBuilder
				.buildStringPair("orderid", orderid));
		ApiClient.getHttp().post(ApiUrls.depositWeixinRefundQueryUrl, params,
				new HttpCallBack() {

					@Override
					public void onFailure(int errorNo, String strMsg) {
						super.onFailure(errorNo, strMsg);
						Log.i(TAG, "获取押金赎回失败：" + strMsg);
						handler.sendEmptyMessage(GETDATA);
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
						ConnectInfo result = JsonResponseParser.parseResult(rep);
						if(result.getFlag()){
							handler.sendEmptyMessage(RETUR);
							//重新获取个人信息
							getMyInfoFromServer();
						}
						else
						{
							ViewInject.toast(result.getLabel());
							handler.sendEmptyMessage(GETDATA);
						}
					}
				});
	}

	/**
	 * Puts the row map in the bundle as a Serializable under the key "bike". It starts the screen
	 * with REQUEST_PAY_CODE so that onActivityResult reloads the list when the charge screen
	 * closes.
	 */
	private void goActivity(Class<?> cls,
			HashMap<String, String> map) {
		Intent intent = new Intent(this, cls);
		Bundle bundle = new Bundle();
		bundle.putSerializable("bike", map);
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		startActivityForResult(intent, REQUEST_PAY_CODE);
	}
	
	
	private void loadData(Context con) {
		SharedPreferences sp = con.getSharedPreferences(ApiUrls.preferencesName,
				MODE_PRIVATE);
		// Falls back to an empty string when no uid has been saved.
		uid = sp.getString("uid", "").toString();
		System.out.println("uid = " + uid);
	}
	
	/*
	 * 刷新个人信息（申请退款之后）
	 */
	private void getMyInfoFromServer() {
		MenuLoader myInfoLoader = new MenuLoader();
		// Reads the uid through PrefsHelper rather than using the uid field loaded in loadData.
		myInfoLoader.load(this, PrefsHelper.getUid(this));
	}

	
	private final int REQUEST_PAY_CODE = 10;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads whenever the request code is 10, which is true of every return from goActivity,
		// or whenever a result code equals 10. The result code is not otherwise checked.
		if(requestCode == REQUEST_PAY_CODE || resultCode == REQUEST_PAY_CODE){
			handler.sendEmptyMessage(GETDATA);
		}
	}
}
