/*
 * Lists the merchant's bikes fetched from the server for the stored uid and lets the user pick
 * locks to open or to lock in bulk. getdata fills mJsonBikeList, the handler's INITWIGET message
 * binds it to the pull-to-refresh list, and each row's checkbox adds or removes its lock id and
 * password in mFindMacPwdMap. The four buttons fill or check that map and pass it to
 * ScanDeviceActivity with an operation code. onActivityResult takes the lock ids that activity
 * reports, doMoreOrder maps them to bike ids and posts them to the add-order or end-order
 * endpoint. A successful post sends GETDATA, which clears all selection state before reloading the
 * list.
 */
package com.jalnetra.btbike.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telleria.smartlock.ui.ScanDeviceActivity;
import com.jalnetra.btbike.R;
import com.jalnetra.btbike.adapter.ApiClient;
import com.jalnetra.btbike.bean.BikeKeys;
import com.jalnetra.btbike.bean.SendKVMapData;
import com.jalnetra.btbike.config.ApiUrls;
import com.jalnetra.btbike.config.PrefsHelper;
import com.jalnetra.btbike.pullfresh.adapter.PullToRefreshBase;
import com.jalnetra.btbike.pullfresh.adapter.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

/**
 * 批量智能锁管理
 */
@SuppressLint("ViewHolder")
public class CareLockMoreActivity extends BaseActivity {

	private String TAG = CareLockMoreActivity.class.getSimpleName();

	@BindView(id = R.id.year_tv)
	TextView year_tv;

	@BindView(id = R.id.month_tv)
	TextView month_tv;

	@BindView(id = R.id.ti_num)
	TextView bike_tv;

	@BindView(id = R.id.ti_count)
	TextView count_tv;

	@BindView(id = R.id.ti_km)
	TextView km_tv;

	@BindView(id = R.id.ti_fee)
	TextView fee_tv;

	@BindView(id = R.id.textView100)
	TextView title_tv;

	@BindView(click = true, id = R.id.bn_select_open)
	Button bn_select_open;

	@BindView(click = true, id = R.id.bn_all_open)
	Button bn_all_open;

	@BindView(click = true, id = R.id.bn_select_return)
	Button bn_select_return;

	@BindView(click = true, id = R.id.bn_all_return)
	Button bn_all_return;

	// 退出
	@BindView(click = true, id = R.id.linearLayout100)
	LinearLayout back_lay;

	/**
	 * Built anew by initListAdapter each time a bike list arrives; its rows come straight from
	 * mJsonBikeList.
	 */
	private BaseAdapter adapter;
	private LayoutInflater inflater;

	public Map<String, Object> statMap;
	public Map<String, Object> resultMap;

	/**
	 * Holds the last parsed response of whichever of the three requests answered most recently;
	 * each onSuccess overwrites it.
	 */
	public JSONObject jsonBikeResult;

	/**
	 * Handler message codes: GETDATA clears the selection state and then requests the list,
	 * INITWIGET shows the count and binds the freshly loaded list.
	 */
	private final int GETDATA = 1;
	private final int INITWIGET = 2;

	private String uid = "";
	/**
	 * The "count" string from page_info, shown in bike_tv.
	 */
	public String mBikeCount = "";

	/**
	 * The "data" array from page_info; it stays null until the first successful load and is set
	 * before INITWIGET is sent.
	 */
	public JSONArray mJsonBikeList;

	/**
	 * Operation codes sent to ScanDeviceActivity under "REQUEST_LOCK_OP": 111 for locking, 110 for
	 * opening.
	 */
	private final int TODO_LOCKBIKE = 111;
	private final int TODO_OPENLOCK = 110;

	// 是否处理完毕
	private Boolean mReturnIsAllOk = false;
	// 返回时扫描到的车锁号
	private ArrayList<String> mResultReturnLockList = new ArrayList<String>();

	/**
	 * Lock id to lock password for every lock chosen for the next batch; keys are unique, so
	 * choosing a lock twice keeps one entry. The whole map is sent to ScanDeviceActivity.
	 */
	public Map<String, String> mFindMacPwdMap = new HashMap<String, String>();
	private ArrayList<String> mAddOrderFailureLockIdList = new ArrayList<String>();

	public List<Map<String, Object>> mapList;

	/**
	 * Both loading stages go through this handler, so every reload runs in the order clear, fetch,
	 * then bind.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			// Clearing first stops checkbox choices from the previous list from reappearing on the
			// reloaded rows.
			case GETDATA:
				initAllListCache();
				getdata();
				break;
			case INITWIGET:
				bike_tv.setText(mBikeCount);
				count_tv.setText("");
				km_tv.setText("");
				fee_tv.setText("");

				// Rebuilds the adapter so getCount reads the length of the array just received.
				businessMethod();
				break;
			}
		}
	};

	private List<String> data = new ArrayList<String>();
	/**
	 * Filled in initWidget with the strings "1" to "150"; neither array feeds the bike rows.
	 */
	private String[] dataArry = new String[150];

	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;
	private LinkedList<String> mListItems;

	/**
	 * REQUEST_GETLOCK_RETURNBIKE and REQUEST_OPENLOCK_ADDORDER go to startActivityForResult and
	 * decide, in onActivityResult, which endpoint receives the result.
	 */
	public static final int ADD_MORE_ORDER = 5;
	public static final int RETURN_MORE_BIKE = 6;
	public static final int REQUEST_GETLOCK_RETURNBIKE = 33;
	public static final int REQUEST_OPENLOCK_ADDORDER = 44;

	// Data for the list
	private ArrayAdapter<String> mAdapter;
	/**
	 * Returned by GetDataTask and copied into mListItems; the visible rows come from mJsonBikeList
	 * instead.
	 */
	private String[] mStrings = { "Abbaye de Belloc"

	};

	private KJHttp kjh;

	/**
	 * A pull gesture starts GetDataTask with the list's current refresh type.
	 */
	PullToRefreshBase.OnRefreshListener mOnrefreshListener = new PullToRefreshBase.OnRefreshListener() {
		@Override
		public void onRefresh() {
			new GetDataTask(mPullRefreshListView.getRefreshType())
					.execute(new Void[] {});
		}
	};

	/**
	 * Waits about one second off the main thread and hands back mStrings; onPostExecute only calls
	 * super, so a pull does not fetch bikes from the server.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		int pullState;

		public GetDataTask(int pullState) {
			this.pullState = pullState;
		}

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return mStrings;
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
		}
	}

	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.activity_care_lockmore);
	}

	@Override
	public void initData() {
		super.initData();

		// Read once here; doMoreOrder refuses to post when it is empty.
		uid = PrefsHelper.getUid(this);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		title_tv.setText("商户车辆管理");

		initPage();
		setClickListener();

		for (int i = 0; i < dataArry.length; i++) {
			dataArry[i] = (i + 1) + "";
			data.add(dataArry[i]);
		}

		inflater = LayoutInflater.from(this);
		// Sent last, because getView needs inflater and the list view from initPage before the
		// first load binds rows.
		handler.sendEmptyMessage(GETDATA);

	}

	private void initPage() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pullrefresh);
	}

	private void setClickListener() {

	}

	private void businessMethod() {
		// The inner ListView that the pull-to-refresh wrapper manages.
		mListView = mPullRefreshListView.getRefreshableView();

		// 设置数据源
		mListItems = new LinkedList<String>();
		mListItems.addAll(Arrays.asList(mStrings));
		// 设置Adapter
		initListAdapter(mListView);
	}

	public void initListAdapter(ListView listView) {

		// 绑定数据到LsitView
		// 1.准备适配器
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				// initListAdapter runs only from INITWIGET, after getdata has stored the array.
				return mJsonBikeList.length();
			}

			@Override
			public Object getItem(int position) {
				// Rows are looked up by position directly in getView, so item and id lookups are
				// not used.
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View view, ViewGroup parent) {

				// A new row is inflated on every call instead of reusing the passed view, so each
				// checkbox shows whether its lock is selected and gets a listener bound to its own
				// row's JSON.
				View v = inflater.inflate(R.layout.carelockmorelistitem, null);
				// 绑定界面与代码中的控件
				TextView BikeNumView = (TextView) v
						.findViewById(R.id.textView1);

				JSONObject bikeJson;
				try {
					bikeJson = mJsonBikeList.getJSONObject(position);

					BikeNumView.setText(bikeJson.getString(BikeKeys.bikeNumKey));

					CheckBox cbb = (CheckBox) v
							.findViewById(R.id.cbx_isopenlock);
					// Recomputed on every bind, so rows added by the "all" buttons or recreated
					// while scrolling match the map.
					cbb.setChecked(mFindMacPwdMap.containsKey(bikeJson.optString(BikeKeys.lockIdKey)));
					int GREEN_COLOR = getResources().getColor(
							R.color.green_font);
					int GRAY_COLOR = getResources().getColor(R.color.gray_c3);
					// Status 2 is labelled riding with a green background and gray text, status 1
					// waiting-to-rent with the colours reversed; any other status keeps the
					// layout's defaults.
					if (bikeJson.getInt(BikeKeys.bikeStatusKey) == 2) {
						cbb.setText("骑行中");
						cbb.setBackgroundColor(GREEN_COLOR);
						cbb.setTextColor(GRAY_COLOR);
					} else if (bikeJson.getInt(BikeKeys.bikeStatusKey) == 1) {
						cbb.setText("等待租");
						cbb.setBackgroundColor(GRAY_COLOR);
						cbb.setTextColor(GREEN_COLOR);
					}
					// Checking puts the row's lock id and password into the map, unchecking
					// removes that lock id; the return keeps a just-added entry from being
					// removed.
					cbb.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							try {
								if (((CheckBox) view).isChecked()) {
									mFindMacPwdMap.put(bikeJson.get(
											BikeKeys.lockIdKey).toString(),
											bikeJson.get(
													BikeKeys.lockPasswordKey)
													.toString());
									return;
								}
								mFindMacPwdMap.remove(bikeJson.get(
										BikeKeys.lockIdKey).toString());
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});

				} catch (JSONException e) {
					e.printStackTrace();
				}

				return v;
			}
		};
		listView.setAdapter(adapter);
	}

	// 获取车辆
	private void getdata() {
		JSONObject task = new JSONObject();
		try {
			task.put("uid", uid);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// ApiClient.buildParams wraps the JSON text into the request parameters.
		HttpParams params = ApiClient.buildParams(task.toString());

		ApiClient.getHttp().post(ApiUrls.bikeUListUrl, params, new HttpCallBack() {
			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				Log.i(TAG, "查询失败：" + strMsg);
			}

			@Override
			public void onPreStart() {
				super.onPreStart();

			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);

				String rstr = ApiClient.decodeResponse(t);
				// A null or blank decoded body gives a toast asking the user to reopen the page;
				// the list is left unchanged.
				if (rstr != null && rstr.trim().length() > 0) {
					try {
						jsonBikeResult = new JSONObject(rstr);
						Boolean rstb = jsonBikeResult.getBoolean("status");
						// A false status leaves the list unchanged without any message.
						if (rstb.booleanValue()) {
							// Expects info.page_info with "count" and "data"; a missing key throws
							// JSONException, which is printed and leaves the list as it was.
							JSONObject infoJo = jsonBikeResult.getJSONObject(
									"info").getJSONObject("page_info");
							mBikeCount = infoJo.getString("count");
							mJsonBikeList = infoJo.getJSONArray("data");
							handler.sendEmptyMessage(INITWIGET);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					ViewInject.toast("查询失败，请重新进入页面查询");
				}
			}
		});
	}

	/**
	 * Resets the per-batch state that onActivityResult and doMoreOrder fill in.
	 */
	private void initAllListCache() {
		mResultReturnLockList.clear();
		mFindMacPwdMap.clear();
		mAddOrderFailureLockIdList.clear();
		mReturnIsAllOk = false;
	}

	/**
	 * 全部开锁添加订单
	 */
	private void allOpenLock() {
		// Adds every bike that is not riding to the map on top of any manual choices; if nothing
		// ends up in the map, a "no vehicle info" toast is shown and no scan starts.
		setAllOPenBikeData();
		if (mFindMacPwdMap.size() > 0) {
			gotoScanDeviceActivity(REQUEST_OPENLOCK_ADDORDER, TODO_OPENLOCK);
		} else {
			ViewInject.toast("无车辆信息！");
		}
	}

	/**
	 * 选择开锁添加订单
	 */
	private void selectOpenLock() {
		// Requires at least one lock chosen through the row checkboxes.
		if (mFindMacPwdMap.size() > 0) {
			gotoScanDeviceActivity(REQUEST_OPENLOCK_ADDORDER, TODO_OPENLOCK);
		} else {
			ViewInject.toast("请先选择车辆！");
		}
	}

	/**
	 * Scratch holder for the lock id inside both collecting loops.
	 */
	private String temp_lock_id = "";

	// 查询非正在骑行的车辆
	@SuppressLint("NewApi")
	private void setAllOPenBikeData() {
		// 车辆列表尚未加载
		if (mJsonBikeList == null) {
			return;
		}

		// For example, rows with statuses 1, 2 and 1 add the locks of rows 0 and 2, and the riding
		// row is skipped.
		for (int i = 0; i < mJsonBikeList.length(); ++i) {
			try {
				JSONObject json = mJsonBikeList.getJSONObject(i);
				if (json.getInt(BikeKeys.bikeStatusKey) == 2) { // 骑行
					continue;
				}
				temp_lock_id = json.get(BikeKeys.lockIdKey).toString();
				// Empty lock ids are skipped so the map never gets an empty key; existing keys
				// keep their password.
				if (!temp_lock_id.isEmpty()) {
					if (!mFindMacPwdMap.containsKey(temp_lock_id)) {
						mFindMacPwdMap.put(temp_lock_id,
								json.get(BikeKeys.lockPasswordKey).toString());
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 全部车锁停用
	 */
	@SuppressLint("NewApi")
	private void allReturnLock() {
		// Adds every bike not waiting to rent to the map; if the map stays empty, a toast is shown
		// and no scan starts.
		setAllReturnBikeData();
		if (mFindMacPwdMap.size() > 0) {
			gotoScanDeviceActivity(REQUEST_GETLOCK_RETURNBIKE, TODO_LOCKBIKE);
		} else {
			ViewInject.toast("无车辆信息！");
		}
	}

	/**
	 * 选择车锁停用
	 */
	private void selectLockBike() {
		// Requires at least one lock chosen through the row checkboxes.
		if (mFindMacPwdMap.size() > 0) {
			gotoScanDeviceActivity(REQUEST_GETLOCK_RETURNBIKE, TODO_LOCKBIKE);
		} else {
			ViewInject.toast("请先选择车辆！");
		}
	}

	// 查询所有非等待租的车辆
	@SuppressLint("NewApi")
	private void setAllReturnBikeData() {
		// 车辆列表尚未加载
		if (mJsonBikeList == null) {
			return;
		}

		// Skips only status 1, so riding bikes and any other status are included.
		for (int i = 0; i < mJsonBikeList.length(); ++i) {
			try {
				JSONObject json = mJsonBikeList.getJSONObject(i);
				if (json.getInt(BikeKeys.bikeStatusKey) == 1) { // 等待租
					continue;
				}
				temp_lock_id = json.get(BikeKeys.lockIdKey).toString();
				if (!temp_lock_id.isEmpty()) {
					if (!mFindMacPwdMap.containsKey(temp_lock_id)) {
						mFindMacPwdMap.put(temp_lock_id, mJsonBikeList
								.getJSONObject(i)
								.get(BikeKeys.lockPasswordKey).toString());
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 跳转到连接界面
	 */
	private void gotoScanDeviceActivity(int RESULT, int TODO) {

		// The map travels as SEND_DATA and the operation code as REQUEST_LOCK_OP; RESULT comes
		// back as requestCode to pick the endpoint.
		SendKVMapData mape = new SendKVMapData();
		mape.setParams(mFindMacPwdMap);
		Intent it = new Intent(this, ScanDeviceActivity.class);
		Bundle bd = new Bundle();
		bd.putSerializable("SEND_DATA", mape);
		bd.putInt("REQUEST_LOCK_OP", TODO);
		it.putExtras(bd);
		// Clears all intent flags so the scan screen opens with default launch behaviour.
		it.setFlags(0);
		startActivityForResult(it, RESULT);
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		// Each of the four buttons leads to gotoScanDeviceActivity or to a toast; the back layout
		// closes the screen.
		switch (v.getId()) {
		case R.id.bn_select_open:
			selectOpenLock();
			break;
		case R.id.bn_all_open:
			allOpenLock();
			break;
		case R.id.bn_select_return:
			selectLockBike();
			break;
		case R.id.bn_all_return:
			allReturnLock();
			break;
		case R.id.linearLayout100:
			this.finish();
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// With no result intent, initWidget runs again, which ends by sending GETDATA, clearing
		// the selection and reloading.
		if (data == null) {
			ViewInject.toast("未获取到返回信息！");
			initWidget();
		} else {

			// RESULT_LOCK_LIST holds the lock ids ScanDeviceActivity reports as handled; an empty
			// list gives the same toast and reload as a missing intent.
			mResultReturnLockList = data
					.getStringArrayListExtra("RESULT_LOCK_LIST");
			if (mResultReturnLockList.size() <= 0) {
				ViewInject.toast("未获取到返回信息！");
				initWidget();
			} else if (requestCode == REQUEST_OPENLOCK_ADDORDER) {
				// IS_UNLOCK, or IS_LOCK below, only decides whether the success toast says
				// finished or partly done.
				mReturnIsAllOk = data.getBooleanExtra("IS_UNLOCK", false);

				doMoreOrder(REQUEST_OPENLOCK_ADDORDER);

			} else if (requestCode == REQUEST_GETLOCK_RETURNBIKE) {
				mReturnIsAllOk = data.getBooleanExtra("IS_LOCK", false);
				doMoreOrder(REQUEST_GETLOCK_RETURNBIKE);
			}

		}
	}

	/**
	 * 执行批量事务
	 */
	@SuppressLint("NewApi")
	private void doMoreOrder(int type) {

		// With no uid nothing is posted and the returned lock ids stay in mResultReturnLockList.
		if (uid.isEmpty()) {
			ViewInject.toast("未取到用户信息！");
		} else {
			JSONArray bikeIdList = new JSONArray();
			// For each returned lock id, scans the whole bike list and collects the id of every
			// bike with that lock id; returned ["L1","L3"] against bikes locked by L1, L2, L3
			// yields the first and third bike ids.
			for (int index = 0; index < mResultReturnLockList.size(); ++index) {
				for (int jIndex = 0; jIndex < mJsonBikeList.length(); ++jIndex) {
					try {
						JSONObject bikeJson = mJsonBikeList.getJSONObject(jIndex);
						if (mResultReturnLockList.get(index).equals(
								bikeJson.getString(BikeKeys.lockIdKey))) {
							bikeIdList.put(bikeJson.getString(BikeKeys.idKey));
							continue;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			// When no returned lock matches a listed bike, nothing is posted and no message is
			// shown.
			if (bikeIdList.length() > 0) {
				switch (type) {
				// 停车
				case REQUEST_GETLOCK_RETURNBIKE:
					toEndMoreOrder(uid, bikeIdList);
					break;

				// 开锁添加车辆
				case REQUEST_OPENLOCK_ADDORDER:
					toAddMoreOrder(uid, bikeIdList);
					break;
				}
			}
		}
	}

	/**
	 * 多车订单收车
	 */
	private void toEndMoreOrder(String uidStr, JSONArray bikeIds) {
		// Request body holds the collected "bikeids" array and the "uid".
		JSONObject task = new JSONObject();
		try {
			task.put("bikeids", bikeIds);
			task.put("uid", uidStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		HttpParams params = ApiClient.buildParams(task.toString());

		// Posts the batch to the end-order endpoint; failures are only logged.
		ApiClient.getHttp().post(ApiUrls.endMoreOrderUrl, params, new HttpCallBack() {
			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				Log.i(TAG, "添加订单失败：" + strMsg);
			}

			@Override
			public void onPreStart() {
				super.onPreStart();
				Log.i(TAG, "联网了...");

			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);

				String rstr = ApiClient.decodeResponse(t);
				if (rstr != null && rstr.trim().length() > 0) {
					try {
						jsonBikeResult = new JSONObject(rstr);
						Boolean rstb = jsonBikeResult.getBoolean("status");
						// On success GETDATA clears the selection and reloads, and the toast
						// reports finished or partly done from mReturnIsAllOk.
						if (rstb.booleanValue()) {
							handler.sendEmptyMessage(GETDATA);
							if (mReturnIsAllOk) {
								ViewInject.toast("处理完成！！");
							} else {
								ViewInject.toast("处理一部分， 请继续......");
							}
						} else {
							// A false status asks the user to retry and leaves the list and
							// selection untouched.
							ViewInject.toast("请重试......");
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					Log.i(TAG, "添加订单回调为空！");
				}
			}
		});
	}

	/**
	 * 多车订单开锁添加
	 */
	private void toAddMoreOrder(String uidStr, JSONArray bikeIds) {
		// Same body and response handling as toEndMoreOrder, sent to the add-order endpoint.
		JSONObject task = new JSONObject();
		try {
			task.put("bikeids", bikeIds);
			task.put("uid", uidStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		HttpParams params = ApiClient.buildParams(task.toString());

		ApiClient.getHttp().post(ApiUrls.addMoreOrderUrl, params, new HttpCallBack() {
			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				Log.i(TAG, "添加订单失败：" + strMsg);
			}

			@Override
			public void onPreStart() {
				super.onPreStart();
				Log.i(TAG, "联网了...");

			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);

				String rstr = ApiClient.decodeResponse(t);
				if (rstr != null && rstr.trim().length() > 0) {
					try {
						jsonBikeResult = new JSONObject(rstr);
						Boolean rstb = jsonBikeResult.getBoolean("status");
						// On success GETDATA clears the selection and reloads, so the next batch
						// starts from an empty map.
						if (rstb.booleanValue()) {
							handler.sendEmptyMessage(GETDATA);
							if (mReturnIsAllOk) {
								ViewInject.toast("处理完成！！");
							} else {
								ViewInject.toast("处理一部分， 请继续......");
							}
						} else {
							ViewInject.toast("请重试......");
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					Log.i(TAG, "添加订单回调为空！");
				}
			}
		});
	}

}
