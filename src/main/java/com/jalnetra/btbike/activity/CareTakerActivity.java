/*
 * Shows a dealer's per-bike rental statistics for a chosen year and month, fetched from the server
 * and rendered as summary totals plus a pull-to-refresh list. initData fills uid, year and month,
 * then initWidget binds the views and posts GETDATA to the handler. The handler calls getdata,
 * whose success callback stores mapList and statMap and posts INITWIGET. The handler then fills
 * the total fields and calls businessMethod to attach a fresh list adapter. Changing the year or
 * month in a dialog posts GETDATA again, so the whole chain reruns with the new period.
 */
package com.jalnetra.btbike.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnetra.btbike.R;
import com.jalnetra.btbike.adapter.DateTimePickDialogUtil;
import com.jalnetra.btbike.adapter.ApiClient;
import com.jalnetra.btbike.bean.SummaryKeys;
import com.jalnetra.btbike.config.ApiUrls;
import com.jalnetra.btbike.config.PrefsHelper;
import com.jalnetra.btbike.util.DateUtil;
import com.jalnetra.btbike.util.JsonRequestBuilder;
import com.jalnetra.btbike.util.JsonResponseParser;
import com.jalnetra.btbike.pullfresh.adapter.PullToRefreshBase;
import com.jalnetra.btbike.pullfresh.adapter.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

public class CareTakerActivity extends BaseActivity{
	private LayoutInflater inflater;
	private PullToRefreshListView mPullRefreshListView;
	private ArrayAdapter<String> mAdapter;
	private LinkedList<String> mListItems = new LinkedList<String>();
	private ListView mListView;
	@BindView(id = R.id.date_all, click = true)
	LinearLayout date_all;
	public List<Map<String, Object>> mapList;
	/**
	 * Message codes for the handler: GETDATA starts the request, INITWIGET renders the rows and
	 * totals that the request stored.
	 */
	private final int GETDATA = 1;
	private final int INITWIGET = 2;
	private String uid = "";
	public String TAG = "btbike";
	/**
	 * Set only by a successful getdata call; mapList holds one map per bike and statMap holds the
	 * dealer-wide totals.
	 */
	public Map<String, Object> resultMap;
	public Map<String, Object> statMap;
	private KJHttp kjh;
	/**
	 * Replaced by the current date-time in initData and passed to the date-time picker as its
	 * starting value.
	 */
	private String initStartDateTime = "2013年9月3日 14:44";
	private String year = "2016";
	private String month = "8";
	private BaseAdapter adapter;
	@BindView(id = R.id.ti_num)
	TextView bike_tv;
	@BindView(id = R.id.ti_count)
	TextView count_tv;
	@BindView(id = R.id.ti_km)
	TextView km_tv;
	@BindView(id = R.id.ti_fee)
	TextView fee_tv;
	@BindView(id = R.id.year_tv)
	TextView year_tv;
	@BindView(id = R.id.month_tv)
	TextView month_tv;
	@BindView(id = R.id.year_lay,click = true)
	LinearLayout year_lay;
	@BindView(id = R.id.textView100)
	TextView title_tv;
	private int toMap = 100;
	@BindView(id = R.id.month_lay,click = true)
	LinearLayout month_lay;

	/**
	 * Runs only from INITWIGET, after getdata has stored mapList; it resets mListItems to a copy
	 * of mStrings and installs a new adapter.
	 */
	private void businessMethod() {
		mListView = mPullRefreshListView.getRefreshableView();

		mListItems = new LinkedList<String>();
		mListItems.addAll(Arrays.asList(mStrings));

		initListAdapter(mListView);
		

	}

	/**
	 * The adapter reads mapList directly, so each new fetch must be followed by a new adapter or a
	 * change notification before the rows change.
	 */
	public void initListAdapter(ListView mListView) {
		 adapter = new BaseAdapter() {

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
				// Rows are looked up by position in mapList; getItem and getItemId are not used to
				// reach them.
				final Map<String, Object> item = mapList.get(position);
				
				// inflater is assigned in initWidget before GETDATA is posted, so it is set before
				// any row is built.
				View v = inflater.inflate(R.layout.caretakerlistitem, null);
				RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.layout_item);
				layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						System.out.println("info");
						// The rental count must be an integer string, because parseInt reads its
						// toString(). For example "0" shows a toast saying the bike has never been
						// rented, while "3" opens the bike detail screen for the selected period.
						int num = Integer.parseInt(item.get(SummaryKeys.totalCountKey).toString());
						if (num < 1) {
							ViewInject.toast("此车尚未出租过");
						}else{
							Intent intent = new Intent(CareTakerActivity.this, CareTakerBikeActivity.class);
							intent.putExtra("bikenum", item.get(SummaryKeys.bikeNumKey).toString());
							intent.putExtra("bikeid", item.get(SummaryKeys.idKey).toString());
							intent.putExtra("year", year);
							intent.putExtra("month", month);
							startActivity(intent);
						}
					}
				});
				ImageView mapimg =(ImageView)v.findViewById(R.id.map_img);
				
				if (item.get("loc") != null) {
					mapimg.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							
						}
					});
				} 
				TextView bikenum = (TextView)v.findViewById(R.id.textView1);
				TextView info = (TextView)v.findViewById(R.id.textView2);
				TextView count = (TextView)v.findViewById(R.id.textView3);
				TextView km = (TextView)v.findViewById(R.id.textView4);
				// textView2 shows the total count, textView3 the total km and textView4 the total
				// money, each read from its summary key.
				bikenum.setText(item.get(SummaryKeys.bikeNumKey).toString());
				info.setText(item.get(SummaryKeys.totalCountKey).toString());
				count.setText(item.get(SummaryKeys.totalKmKey).toString());
				km.setText(item.get(SummaryKeys.totalMoneyKey).toString());
				// Tapping the bike number opens the edit screen with uid, bike number and id,
				// whatever the rental count is.
				bikenum.setOnClickListener(new View.OnClickListener()	 {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(CareTakerActivity.this, BikeModifyActivity.class);
						i.putExtra("uid", uid);
						i.putExtra("bikenum", item.get(SummaryKeys.bikeNumKey).toString());
						i.putExtra("bikeid", item.get(SummaryKeys.idKey).toString());
						startActivity(i);
					}
				});
				
				return v;
			}
			 
			
		};
		
		mListView.setAdapter(adapter);
	}
	//获取数据
    private void getdata() {
        //添加请求参数
    	HttpParams params = ApiClient.toHttpParams(JsonRequestBuilder.buildThreePairs("uid", uid,"year",year,"month",month));
        // 开始请求
        ApiClient.getKJHttp().post(ApiUrls.dealerBikeStatListUrl, params,
                        new HttpCallBack() {
                                @Override
                                public void onFailure(
                                                int errorNo, String strMsg) {
                                        super.onFailure(errorNo, strMsg);
                                        Log.i(TAG,"查询失败：" + strMsg);
                                }

                                @Override
                                public void onPreStart() {
                                        super.onPreStart();
                                        Log.i(TAG, "联网了...");
                                        
                                }

                                // The decoded text is parsed only when it is non-blank; a parsed
                                // map with no entries posts nothing, so the screen keeps its
                                // previous rows and totals.
                                @Override
                                public void onSuccess(String t) {
                                        super.onSuccess(t);
                                        //解析返回json数据
                                        String jsonstr = ApiClient.decodeResponse(t);
                                        if (jsonstr != null && jsonstr.trim().length()>0) {
                                        	
                                        	//解析统计返回
                                        	resultMap = JsonResponseParser.parseStatList(jsonstr);
                                        	if (resultMap.size()>0) {
                                        		mapList = (List<Map<String, Object>>) resultMap.get("list");
                                            	statMap = (Map<String, Object>) resultMap.get("statMap");
                                            	// Views are not touched here; the totals and rows
                                            	// are drawn when the handler processes INITWIGET.
                                            	handler.sendEmptyMessage(INITWIGET);
                                             }
                                        	
                                        }else {
                                        	// A null or blank decoded response shows a retry
                                        	// toast, while a network failure (onFailure) is only
                                        	// logged.
                                        	Log.i(TAG,"查询回调为空！");
                                        	ViewInject.toast("查询失败，请重新进入页面查询");
    									}
                                          
                                }
        });
    }
    //页面监控
    Handler handler = new Handler() {
		// The handler has no explicit Looper, so it uses the one of the thread that creates the
		// activity, which is the main thread.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GETDATA:
				getdata();
				break;
			case INITWIGET:
				// statMap is only read here, after getdata has set it, and every total key must be
				// present because toString() is called on each value.
				bike_tv.setText(statMap.get(SummaryKeys.bikeCountKey).toString());
				count_tv.setText(statMap.get(SummaryKeys.totalCountKey).toString());
				km_tv.setText(statMap.get(SummaryKeys.totalKmKey).toString());
				fee_tv.setText(statMap.get(SummaryKeys.totalMoneyKey).toString());
				businessMethod();
				break;

			default:
				break;
			}
		};
	};
	//切换activity
	private void goActivity(Class<?> clz) {
		Intent intent = new Intent(this, clz);
		startActivity(intent);
	}
	//初始化页面数据
	private void initPage() {
		mPullRefreshListView = (PullToRefreshListView) this.findViewById(R.id.pullrefresh);
	}
	/**
	 * 21 selectable years; index 1 of the list, for example, selects "2016".
	 */
	String[] year_arry = new String[]{"2015","2016","2017","2018","2019","2020","2021","2022","2023","2024","2025","2026","2027","2028","2029","2030","2031","2032","2033","2034","2035"};
	//年份选择
	public void year_alert() {
		LayoutInflater factory = LayoutInflater.from(this);
		final View DialogView = factory.inflate(R.layout.choic_year_title, null);
		 AlertDialog alertDialog = new AlertDialog.Builder(this)
        .setCustomTitle(DialogView).setItems(year_arry,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				System.out.println("year = "+year_arry[which]);
				// The new year is stored before GETDATA is posted, so the request is sent with it.
				year = year_arry[which];
				year_tv.setText(year_arry[which]);
				handler.sendEmptyMessage(GETDATA);
				dialog.dismiss();
			}
		}).setNegativeButton("确定", null).create();
			alertDialog.show();
			// The dialog window is resized to a fixed 800 by 1200 pixels through its layout
			// parameters after it is shown.
			WindowManager.LayoutParams p = alertDialog.getWindow().getAttributes();  //获取对话框当前的参数值
			p.width = 800;
			p.height = 1200; 
			alertDialog.getWindow().setAttributes(p);     //设置生效
	}
	//月份选择
	String[] month_arry = new String[]{"01","02","03","04","05","06","07","08","09","10","11","12"};
	/**
	 * Same flow as the year dialog, but it reuses the year title layout and relabels it; index 0
	 * selects "01".
	 */
	public void month_alert() {
		LayoutInflater factory = LayoutInflater.from(this);
		final View DialogView = factory.inflate(R.layout.choic_year_title, null);
		TextView title_tv = (TextView) DialogView.findViewById(R.id.txttitle);
		title_tv.setText("选择月份");
		 AlertDialog alertDialog = new AlertDialog.Builder(this)
        .setCustomTitle(DialogView).setItems(month_arry,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Storing the month before posting GETDATA makes the queued request send the new
				// value.
				month = month_arry[which];
				handler.sendEmptyMessage(GETDATA);
				month_tv.setText(month_arry[which]);
				dialog.dismiss();
			}
		}).setNegativeButton("确定", null).create();
			alertDialog.show();
			WindowManager.LayoutParams p = alertDialog.getWindow().getAttributes();  //获取对话框当前的参数值
			p.width = 800;
			p.height = 1200; 
			alertDialog.getWindow().setAttributes(p);     //设置生效
	}
	//初始化数据
	@Override
	public void initData() {
		super.initData();
		
		initStartDateTime = DateUtil.getCurrentDateTime();
		year = DateUtil.getCurrentYear();
		month = DateUtil.getCurrentMonth();
		// uid comes from saved preferences and is sent with every request and passed on to the
		// bike edit screen.
		uid = PrefsHelper.getUid(this);	
	}
	//初始化控件
	@Override
	public void initWidget() {
		super.initWidget();
		title_tv.setText("商户查询");
		year_tv.setText(year);
		
		month_tv.setText(month);
		// initPage must run before setClickListener, because the refresh listener is attached to
		// the list view that initPage looks up.
		initPage();
		setClickListener();
		// Adds "1" through "5" to data each time initWidget runs.
		for (int i = 0; i < dataArry.length; i++) {
			dataArry[i] = ""+(i+1);
			data.add(dataArry[i]);
		}
		inflater = LayoutInflater.from(this);
		// Posted last, so the views and inflater are ready before any response is rendered.
		handler.sendEmptyMessage(GETDATA);
	}
	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.activity_care_taker);
	}
	@BindView(id = R.id.linearLayout100,click = true)
	LinearLayout back_lay;
	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		
		switch (v.getId()) {
		case R.id.date_all:
			// The picker opens at initStartDateTime and writes its result into the year label
			// only; year itself stays unchanged.
			DateTimePickDialogUtil dialogUtil = new DateTimePickDialogUtil(CareTakerActivity.this,initStartDateTime);
			dialogUtil.dateTimePicKDialog(year_tv);
			break;
		case R.id.year_lay:
			year_alert();
			break;
		case R.id.month_lay:
			month_alert();
			break;
		case R.id.linearLayout100:
			finish();
			break;

		default:
			break;
		}
	}
	//监听事件
    private void setClickListener() {
		mPullRefreshListView.setOnRefreshListener(mOnrefreshListener);
    }
	private List<String> data = new ArrayList<String>();
	private String [] dataArry = new String[5];
	//刷新回调
	PullToRefreshBase.OnRefreshListener mOnrefreshListener = new PullToRefreshBase.OnRefreshListener() {
		@Override
		public void onRefresh() {
			new GetDataTask(mPullRefreshListView.getRefreshType()).execute();
		}
	};
	/**
	 * Runs after a pull gesture; pullState records the direction reported by the list when the
	 * pull started.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		int pullState;
		public GetDataTask(int pullState){
			super();
			this.pullState = pullState;
		}
		@Override
		protected String[] doInBackground(Void... params) {
			// Simulates a background job.
			try {
				// Waits one second off the main thread; if interrupted it returns at once.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return mStrings;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// 1: pulled down, 2: pulled up
			if (pullState == 1) {
				// A pull down (1) adds a line at the head of mListItems and a pull up (2) adds one
				// at the tail.
				mListItems.addFirst("Added after refresh by first...");
			}
			
			if (pullState == 2) {
				mListItems.addLast("Added after refresh by last...");
			}
			// data is replaced by a copy with one extra line instead of being changed in place.
			List<String> da2 = new ArrayList<String>();
			for (int i = 0; i < data.size(); i++) {
				da2.add(data.get(i));
			}
			da2.add("刷新后添加的内容");
			data.clear();
			data = da2;
			// adapter is null until the first successful fetch; the notification redraws the rows
			// from mapList.
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			// Call onRefreshComplete when the list has been refreshed.
			mPullRefreshListView.onRefreshComplete();
			// onRefreshComplete is called just before this to end the pull indicator, whether or
			// not an adapter exists.
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Seed values copied into mListItems by businessMethod and returned by GetDataTask.
	 */
	private String[] mStrings = {"Abbaye de Belloc", };
}
