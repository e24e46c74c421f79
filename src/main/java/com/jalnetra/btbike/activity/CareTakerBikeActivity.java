/*
 * Shows a dealer one bike's rentals for one month. initData reads bikenum, bikeid, year and month
 * from the intent, and initWidget fills the header and posts GETDATA. The handler then calls
 * getdata, which posts bikeid, year and month to the stat-detail URL. A successful reply is
 * decoded and parsed, its "list" entry becomes mapList, and INITWIGET is sent so the empty label
 * and the list adapter are set on the handler's thread. Failures and empty replies only log and
 * toast, leaving any earlier list as it was.
 */
package com.jalnetra.btbike.activity;

import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnetra.btbike.R;
import com.jalnetra.btbike.adapter.ApiClient;
import com.jalnetra.btbike.bean.OrderKeys;
import com.jalnetra.btbike.config.ApiUrls;
import com.jalnetra.btbike.util.JsonRequestBuilder;
import com.jalnetra.btbike.util.JsonResponseParser;

import java.util.List;
import java.util.Map;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

/**
 * 商户查询：一辆车某年某月的出租明细（extra bikenum、bikeid、year、month）
 */
public class CareTakerBikeActivity extends BaseActivity {
	/**
	 * Message codes for the handler: GETDATA starts the request and INITWIGET binds the fetched
	 * rows.
	 */
	private final int GETDATA = 1;
	private final int INITWIGET = 2;
	public String TAG = "btbike";
	private LayoutInflater inflater;
	/**
	 * Rows of the last successful query, each keyed by OrderKeys names; replaced as a whole by
	 * each reply and read by both the INITWIGET branch and the adapter.
	 */
	public List<Map<String, Object>> mapList;
	private String bikenum;
	private String bikeid;
	private String year;
	private String month;
	@BindView(id = R.id.textView100)
	TextView title_tv;
	@BindView(id = R.id.linearLayout100, click = true)
	LinearLayout back_lay;
	@BindView(id = R.id.rent_month_tv)
	TextView month_tv;
	@BindView(id = R.id.rent_empty_tv)
	TextView empty_tv;
	@BindView(id = R.id.rent_list)
	ListView rent_list;

	/**
	 * Bound to the thread that created the activity, so the network callback hands work to it
	 * instead of touching views itself.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GETDATA:
				getdata();
				break;
			case INITWIGET:
				// An empty result shows the empty label but still installs an adapter, so the list
				// then shows no rows.
				empty_tv.setVisibility(mapList.isEmpty() ? View.VISIBLE : View.GONE);
				initListAdapter();
				break;
			default:
				break;
			}
		}
	};

	// 获取数据
	private void getdata() {
		// The body is a JSON object of three string pairs; bikenum is only shown in the header and
		// is not sent.
		HttpParams params = ApiClient.toHttpParams(JsonRequestBuilder.buildThreePairs(
				"bikeid", bikeid, "year", year, "month", month));
		ApiClient.getKJHttp().post(ApiUrls.dealerBikeStatDetailUrl, params,
				new HttpCallBack() {
					@Override
					public void onFailure(int errorNo, String strMsg) {
						super.onFailure(errorNo, strMsg);
						Log.i(TAG, "查询失败：" + strMsg);
						ViewInject.toast("查询失败，请重新进入页面查询");
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						String jsonstr = ApiClient.decodeResponse(t);
						Map<String, Object> resultMap = jsonstr == null ? null
								: JsonResponseParser.parseStatList(jsonstr);
						// A blank body (decoded to null) and an empty parsed map both take the
						// failure branch.
						if (resultMap != null && resultMap.size() > 0) {
							mapList = (List<Map<String, Object>>) resultMap.get("list");
							handler.sendEmptyMessage(INITWIGET);
						} else {
							Log.i(TAG, "查询回调为空！");
							ViewInject.toast("查询失败，请重新进入页面查询");
						}
					}
				});
	}

	// 每行一次出租：开始、结束时间和金额
	private void initListAdapter() {
		// A new adapter is installed on every INITWIGET instead of notifying the old one, so the
		// list always reads the current mapList.
		rent_list.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return mapList.size();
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
				// Each row inflates a fresh view and ignores convertView; absent fields print as
				// empty text, e.g. an item without price_pay shows "金额:元".
				Map<String, Object> item = mapList.get(position);
				View v = inflater.inflate(R.layout.care_taker_bike_item, null);
				((TextView) v.findViewById(R.id.rent_start_tv)).setText("开始:"
						+ valueOf(item, OrderKeys.timeStartKey));
				((TextView) v.findViewById(R.id.rent_end_tv)).setText("结束:"
						+ valueOf(item, OrderKeys.timeEndKey));
				((TextView) v.findViewById(R.id.rent_money_tv)).setText("金额:"
						+ valueOf(item, OrderKeys.pricePayKey) + "元");
				return v;
			}
		});
	}

	/**
	 * Turns a missing map value into empty text so rows never show "null".
	 */
	private String valueOf(Map<String, Object> item, String key) {
		Object value = item.get(key);
		return value == null ? "" : value.toString();
	}

	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.activity_care_taker_bike);
	}

	@Override
	public void initData() {
		super.initData();
		bikenum = getIntent().getStringExtra("bikenum");
		bikeid = getIntent().getStringExtra("bikeid");
		year = getIntent().getStringExtra("year");
		month = getIntent().getStringExtra("month");
		inflater = LayoutInflater.from(this);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		title_tv.setText("出租明细");
		month_tv.setText("车编号 " + bikenum + "    " + year + "年" + month + "月");
		// The request starts through the handler only after the header text is set.
		handler.sendEmptyMessage(GETDATA);
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		// Only the back layout is registered for clicks here, and it closes the screen.
		if (v.getId() == R.id.linearLayout100) {
			finish();
		}
	}
}
