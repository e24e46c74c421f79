/*
 * Shows the current user's bike orders in a pull-to-refresh list and lets them open an order's
 * bike details or pay for it. Every reload goes through the main-thread handler. A GETORDERLIST
 * message calls getOrderList, whose response callback stores the parsed rows in orderData and
 * count and then sends INITLISTVIEW, which rebuilds the adapter over orderData. The
 * IS_OTHER_RETURN extra, read in setRootView, picks the title and whether orders are queried by
 * end_uid or by uid. Coming back from bike info or payment, the refresh button and a successful
 * bike return all send GETORDERLIST again.
 */
package com.jalnetra.btbike.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnetra.btbike.R;
import com.jalnetra.btbike.adapter.ApiClient;
import com.jalnetra.btbike.adapter.OrderListView;
import com.jalnetra.btbike.bean.BikeKeys;
import com.jalnetra.btbike.bean.BikeMap;
import com.jalnetra.btbike.bean.MyArray;
import com.jalnetra.btbike.bean.OrderKeys;
import com.jalnetra.btbike.config.ApiUrls;
import com.jalnetra.btbike.util.DateUtil;
import com.jalnetra.btbike.util.JsonRequestBuilder;
import com.jalnetra.btbike.util.JsonResponseParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

/**
 * 订单信息
 */

public class OrderCenterActivity extends BaseActivity {

	/**
	 * Handler message codes: GETORDERLIST starts a network fetch, and INITLISTVIEW rebuilds the
	 * adapter once a fetch has returned.
	 */
	private final int GETORDERLIST = 1;
	private final int INITLISTVIEW = 2;
	/**
	 * Request code for PaySelectActivity; onActivityResult reloads the list when that screen
	 * returns.
	 */
	private static final int REQUEST_PAY_CODE = 10;
	/**
	 * Request code for BikeInfoActivity; onActivityResult also accepts it as a result code and
	 * reloads the list.
	 */
	public final static int REQUEST_RETURNBIKE = 2;
	public String TAG = "btbike";
	private KJHttp kjh;
	@BindView(id = R.id.listView)public OrderListView oListView;

	@BindView(id = R.id.imageView20)private ImageView add_iv;
	
	// 列表数据
	private List<String> data;
	/**
	 * One entry per order, each a table of [key, value] rows that getView turns into a map; each
	 * successful fetch replaces the whole list.
	 */
	private List<String[][]> orderData;
	// 用于自动刷新的判断
	private int count = 0;
	/**
	 * page stays 1. The handler asks for page_size rows until a fetch has set count, then asks for
	 * count rows so that every order fits on one page.
	 */
	private int page = 1;
	private int page_size = 10;
	/**
	 * Tables read from the ask and askv extras in initData; they stay null when those extras are
	 * absent.
	 */
	private String[][] ask;
	private String[][] askv;

	/**
	 * Receives the whole parsed response map on each successful fetch.
	 */
	public BikeMap bm = new BikeMap();
	/**
	 * Set from shared preferences at the start of each fetch and passed on to PaySelectActivity;
	 * it is an empty string when no uid is stored.
	 */
	private String uid;
	
	
	// 自定义列表适配器
	private BaseAdapter adapter;
	// 通过标志位确定是  我的订单 还是其他订单
	private boolean IS_OTHER_RETURN = false;
	
	@BindView(id = R.id.textView100)private TextView title_bar;
	@BindView( click = true,id = R.id.linearLayout100)LinearLayout back_lay;
	@BindView( click =true ,id = R.id.refresh_tv)private TextView refresh_tv;
	private void getOrderList(int page,int page_size) {
		uid = loadUidData(OrderCenterActivity.this);
		String data;
		// In other-return mode the query filters by end_uid instead of uid; page_index and
		// page_size are sent as integers.
		data = IS_OTHER_RETURN ?JsonRequestBuilder.buildMixedIntPairs("end_uid",uid, "page_index", page, "page_size", page_size):
				JsonRequestBuilder.buildMixedIntPairs("uid",uid, "page_index", page, "page_size", page_size);
		 HttpParams params = ApiClient.buildParams(data);
		ApiClient.getClient().post(
				ApiUrls.orderUserListUrl, 
				params, 
				new HttpCallBack() {

					@Override
					public void onFailure(int errorNo, String strMsg) {
						super.onFailure(errorNo, strMsg);
						ViewInject.toast("查询订单列表失败,请重新进入获取");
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

						// Only a parsed response with non-whitespace text goes on; failures show a
						// toast, and empty responses are only logged.
						if (data != null
								&& data.trim().length() > 0) {
							Map<String,Object> orderMap = JsonResponseParser.parseDataList(data);
							// A null map leaves orderData and count as they were, but INITLISTVIEW
							// is still sent below, so the list is rebuilt over the previous rows.
							if (orderMap != null) {
								bm.setData(orderMap);
								// The casts expect the parser to put a List of row tables under
								// data and an Integer under count; count sets the page size of the
								// next fetch.
								orderData = (List<String[][]>) orderMap.get("data");
								count = (Integer) orderMap.get("count");
							}
							// 向主线程发消息,刷新列表
							handler.sendEmptyMessage(INITLISTVIEW);
						} else {
							// 回调为空
							Log.i(TAG, "查询订单列表回调为空！");
						}
					}
				});
	}
	
	
	/**
	 * Created on the main thread, so its messages run there; network callbacks and the refresh
	 * task's background thread use it to hand work to the UI.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case GETORDERLIST:
				// Example: on the first fetch count is 0, so page 1 with size 10 is requested. If
				// the server then reports count 23, later fetches request page 1 with size 23 and
				// get all orders at once.
				if (count == 0) {
					getOrderList(page, page_size);
				} else {
					getOrderList(page, count);
				}
				break;
			case INITLISTVIEW:
				initListAdapter(oListView);
				break;
			default:
				break;
			}
		}
	};
	
	
	
	/**
	 * 前往车辆信息界面
	 */
	private void gotoBikeInfo(String[][] orderAttr,HashMap<String, String> orderAttrMap) {
		// Opens bike details for one order. The raw row table travels as a serializable MyArray,
		// along with the order id and bike number from the row map, and the result returns under
		// REQUEST_RETURNBIKE.
		Intent intent = new Intent(OrderCenterActivity.this, BikeInfoActivity.class);
		Bundle bundle = new Bundle();
		MyArray orderBean = new MyArray();
		orderBean.setTable(orderAttr);
		bundle.putSerializable("orderBean", orderBean);
		bundle.putString("orderid", orderAttrMap.get(OrderKeys.idKey));
		bundle.putString("bikenum", orderAttrMap.get(BikeKeys.bikeNumKey));
		intent.setFlags(0x1);
		intent.putExtras(bundle);
		startActivityForResult(intent,REQUEST_RETURNBIKE);
	}
	
	/**
	 * 下拉刷新时调用
	 */
	private void handleList() {
		// 模拟刷新后,往列表中添加内容
		List<String> list = new ArrayList<String>();
		// Builds a new list with this fixed entry first and the existing entries after it, then
		// swaps it in for data; the adapter reads orderData, not data.
		list.add("刷新后添加的内容");
		for (int i = 0; i < data.size(); i++) {
			list.add(data.get(i));
		}
		//刷新
		data.clear();
		data = list;

	}
	 
		
		/**
		 * Reads the uid saved in the app's private preferences, falling back to an empty string
		 * when none is stored.
		 */
		private String loadUidData(Context context) {
			SharedPreferences preferences = context.getSharedPreferences(
					ApiUrls.preferencesName, Context.MODE_PRIVATE);
			return preferences.getString("uid", "").toString();
		}
		
		
		
		 /**
		  * 还车
		  * @param bikeNum
		  * @param orderId
		  */
		private void returnBike(String bikeNum, String orderId) {
				// Ends the given order on the server by its order id; bikeNum is not sent. A
				// non-empty parsed response shows a toast and triggers a reload through
				// GETORDERLIST, while failures and empty responses are only logged.
				String data;
			data = JsonRequestBuilder.buildStringPair("orderid",orderId);
			 HttpParams params = ApiClient.buildParams(data);
			ApiClient.getClient().post(
					ApiUrls.endOrderUrl, 
					params, 
					new HttpCallBack() {

						@Override
						public void onFailure(int errorNo, String strMsg) {
							super.onFailure(errorNo, strMsg);
							Log.i(TAG, "还车失败："+strMsg);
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
								ViewInject.toast("还车成功，请刷新列表");
								handler.sendEmptyMessage(GETORDERLIST);
								
								
							} else {
								// 回调为空
								Log.i(TAG, "还车回调为空！");
							}
						}
					});
		}
	
	
	@Override
	public void initData() {
		super.initData();
		// Starts empty so that orderData is never null before the first fetch replaces it.
		orderData = new ArrayList<String[][]>();
		try {
			
			// getSerializableExtra returns null when an extra is absent, so getTable then throws
			// and the catch runs; both paths send the same first fetch.
			ask = ((MyArray)getIntent().getSerializableExtra("ask")).getTable();
			askv = ((MyArray)getIntent().getSerializableExtra("askv")).getTable();
			
			handler.sendEmptyMessage(GETORDERLIST);
			
		} catch (Exception e) {
			handler.sendEmptyMessage(GETORDERLIST);
		}
	
	}

	/**
	 * Builds a new adapter over orderData on every call and installs it together with the refresh
	 * listener; rows are read live from orderData at draw time.
	 */
	public void initListAdapter(final OrderListView listView) {
		
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return orderData.size();
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				 LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				 // Turns the row table into a map; a key that appears twice keeps its last value.
				 final String[][] orderAttr = orderData.get(position);
				 HashMap<String,String> orderMap = new HashMap<String, String>();
				 for (int i = 0; i < orderAttr.length; i++) {
					 orderMap.put(orderAttr[i][0], orderAttr[i][1]);
				 }
				 // A fresh row view is inflated on every call, so no visibility or text from
				 // another order's view carries over.
				 convertView = inflater.inflate(R.layout.orderlistitem, null);
				
				 RelativeLayout item_layout;
				item_layout = (RelativeLayout) convertView
							.findViewById(R.id.layout_item);
				
			 // 设置条目监听
				item_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						gotoBikeInfo(orderAttr,orderMap);
					}
				});

				 // 车号
				 TextView bikenum = (TextView) convertView
							.findViewById(R.id.textView3);
				 bikenum.setText(orderMap.get(OrderKeys.bikeNumKey));
				 
					TextView begin = (TextView) convertView
							.findViewById(R.id.textView4);
					// 开始时间
					if (orderMap.get(OrderKeys.timeStartKey)!= null) {
						// The start time is shown only when present; the end time and total appear
						// only for statuses 1 to 3 below.
						begin.setText("开始:"+ DateUtil.formatDate(orderMap.get(OrderKeys.timeStartKey)));
					}

					// 结束时间
					TextView end = (TextView) convertView
							.findViewById(R.id.textView5);

					TextView total = (TextView) convertView
							.findViewById(R.id.textView6);
					
					
					LinearLayout lock_layout = (LinearLayout) convertView
							.findViewById(R.id.layout_lock);
					
					
					
					/*
					 * 订单状态0：骑行中，1：已还车，2：已完成，3：已取消
					 */
					
					RelativeLayout pay_lay = (RelativeLayout) convertView
							.findViewById(R.id.layout_pay);
					
					TextView status_tip = (TextView) convertView
							.findViewById(R.id.textView1);
					Button return_bt = (Button) convertView
							.findViewById(R.id.button2);
					// This return button is always hidden; payment goes through return_bt2.
					return_bt.setVisibility(View.GONE);
				
					Button return_bt2 = (Button) convertView
							.findViewById(R.id.button3);
					
					CheckBox ck = (CheckBox) convertView
							.findViewById(R.id.radioButton);
					if(orderMap.get("order_status")!=null)
					{
			
						// Status 0, 1, 2 and 3 match as "n" or "n.0". Any other value keeps the
						// layout defaults.
						if(orderMap.get(OrderKeys.orderStatusKey).equals("0")||orderMap.get(OrderKeys.orderStatusKey).equals("0.0"))
						{
		
								// Riding: the pay area is hidden, while the lock area and the pay
								// button keep their layout defaults.
								status_tip.setText("骑行中");
								pay_lay.setVisibility(View.GONE);
		
						}
						else if (orderMap.get(OrderKeys.orderStatusKey).equals("1")||orderMap.get(OrderKeys.orderStatusKey).equals("1.0")) {
							// Returned and awaiting payment: the end time and total are shown, the
							// lock area is hidden, and return_bt2 stays enabled so the user can
							// pay.
							status_tip.setText("已还车，待付款");
							end.setVisibility(View.VISIBLE);
							total.setVisibility(View.VISIBLE);
							end.setText("结束:"+ DateUtil.formatDate(orderMap.get(OrderKeys.timeEndKey)));
							total.setText("总计:"+orderMap.get(OrderKeys.pricePayKey)+"元");
							lock_layout.setVisibility(View.GONE);
						}
						else if (orderMap.get(OrderKeys.orderStatusKey).equals("2")||orderMap.get(OrderKeys.orderStatusKey).equals("2.0")) {
							//已完成
							status_tip.setText("已完成");
							end.setVisibility(View.VISIBLE);
							total.setVisibility(View.VISIBLE);
							end.setText("结束:"+ DateUtil.formatDate(orderMap.get(OrderKeys.timeEndKey)));
							total.setText("总计:"+orderMap.get(OrderKeys.pricePayKey)+"元");
							lock_layout.setVisibility(View.GONE);
							// Completed and cancelled orders get a grey, relabelled, disabled
							// button, and the checkbox is hidden but still takes its space.
							return_bt2.setBackgroundColor(getResources().getColor(R.color.gray_c2));
							return_bt2.setText("删除订单");
							return_bt2.setTextColor(getResources().getColor(R.color.black_c5));
							return_bt2.setEnabled(false);
							ck.setVisibility(View.INVISIBLE);
						}
						else if (orderMap.get(OrderKeys.orderStatusKey).equals("3")||orderMap.get(OrderKeys.orderStatusKey).equals("3.0")) {
							status_tip.setText("已取消");
							end.setVisibility(View.VISIBLE);
							total.setVisibility(View.VISIBLE);
							end.setText("结束:"+ DateUtil.formatDate(orderMap.get(OrderKeys.timeEndKey)));
							total.setText("总计:"+orderMap.get(OrderKeys.pricePayKey)+"元");
							lock_layout.setVisibility(View.GONE);
							return_bt2.setBackgroundColor(getResources().getColor(R.color.gray_c2));
							return_bt2.setText("删除订单");
							return_bt2.setTextColor(getResources().getColor(R.color.black_c5));
							return_bt2.setEnabled(false);
							ck.setVisibility(View.INVISIBLE);
						}
						
					}

				 Button more_bt = (Button) convertView
					.findViewById(R.id.button111);
				 	
				 	more_bt.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							gotoBikeInfo(orderAttr, orderMap);
							
						}
					});
				 	
				 	// Opens the payment screen for this order with the uid set by the last fetch;
				 	// the disabled buttons of statuses 2 and 3 do not fire this.
				 	return_bt2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent myIntent = new Intent(OrderCenterActivity.this, 
									PaySelectActivity.class);
							myIntent.putExtra("uid", uid);
							myIntent.putExtra("orderid", orderMap.get(OrderKeys.idKey));
							startActivityForResult(myIntent, REQUEST_PAY_CODE);
						}
					});

				 return convertView;
			}
		};
		listView.setAdapter(adapter);
		listView.setonRefreshListener(new OrderListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new AsyncTask<Void, Void, Void>() {
					
					@Override
					protected Void doInBackground(Void... params) {
						
						try {
							// Queues a fetch on the main thread and then sleeps one second. The
							// refresh is marked complete after that delay whenever the response
							// arrives, and the response itself rebuilds the adapter through
							// INITLISTVIEW.
							handler.sendEmptyMessage(GETORDERLIST);
							Thread.sleep(1000);	
						} catch (Exception e) {
							e.printStackTrace();
						}
						//刷新
						handleList();
						return null;
					}
					
					@Override
					protected void onPostExecute(Void result) {
						// Runs on the main thread after the delay: redraws the current adapter and
						// closes the pull-to-refresh header.
						adapter.notifyDataSetChanged();
						listView.onRefreshComplete();
					}

				}.execute();
			}
		});
	}
	

	@Override
	public void initWidget() {
		super.initWidget();
		
		 // The title depends on the flag read in setRootView.
		 if(!IS_OTHER_RETURN)
		 {
			 title_bar.setText("订单中心");
		 }
		 else{
			 title_bar.setText("代还车订单");
		 }
		 refresh_tv.setVisibility(View.VISIBLE);
		 
		// 初始化
		 data = new ArrayList<String>();
				
		 // data starts with one entry, and handleList puts one more in front of it on each
		 // pull-to-refresh.
		 data.add("a");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	    // A match on either the request code or the result code reloads the list, so a child that
	    // returns REQUEST_RETURNBIKE or REQUEST_PAY_CODE as its result also refreshes it; any
	    // other result leaves the list unchanged.
	    if (requestCode == REQUEST_RETURNBIKE || resultCode == REQUEST_RETURNBIKE)
	    {
	    	handler.sendEmptyMessage(GETORDERLIST);
	     }
	    else if (requestCode == REQUEST_PAY_CODE || resultCode == REQUEST_PAY_CODE)
	    {
	    	handler.sendEmptyMessage(GETORDERLIST);
	     }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.activity_order_center);
		
		// Read here because initWidget's title and getOrderList's query key both depend on it.
		IS_OTHER_RETURN = getIntent().getBooleanExtra("IS_OTHER_RETURN", false);
	}
	
	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.linearLayout100:
			 finish();
			break;
		case R.id.refresh_tv:
			// A manual refresh takes the same fetch path as every other trigger.
			handler.sendEmptyMessage(GETORDERLIST);
			break;
		default:
			break;
		}
	}
}
