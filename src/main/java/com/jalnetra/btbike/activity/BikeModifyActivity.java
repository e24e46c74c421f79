/*
 * Edits one bike's details: it loads the bike's fields from bikeDetailUrl, builds an editable row
 * for each field, and posts the edited values to bikeModifyUrl. Control runs through initData,
 * which reads the Intent extras, then initWidget, which posts GETDATA. The handler fetches the
 * data, and the success callback fills askm and sub_kv and posts INITLAYOUT, after which the
 * handler inflates the rows. Pressing button1 copies each row's text into sub_kv and submits it; a
 * flagged success posts RESULT, which toasts and closes the screen. The rows in lay_all and the
 * entries of askm and sub_kv share one index.
 */
package com.jalnetra.btbike.activity;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnetra.btbike.R;
import com.jalnetra.btbike.adapter.ApiClient;
import com.jalnetra.btbike.bean.BikeMap;
import com.jalnetra.btbike.config.ApiUrls;
import com.jalnetra.btbike.util.JsonRequestBuilder;
import com.jalnetra.btbike.util.JsonResponseParser;

import java.util.HashMap;
import java.util.Map;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

public class BikeModifyActivity extends BaseActivity {
    public BikeMap bm;
    private String uid,bikeid;
    private final int GETDATA = 1;
    private final int INITLAYOUT = 2;
    private final int RESULT=3;
    
    private String bikenum;
    @BindView(id = R.id.textView100)
    TextView title_tv;
    
    @BindView(id = R.id.bike_num)
    TextView bikenum_tv;
    
    @BindView(id = R.id.button1,click = true)
    Button sub_bt;
    
    public String TAG = "BikeModifyActivity";
	

	private Map<String, Object> mfmap;
	/**
	 * askm rows are read as {key, label, value} and sub_kv rows as {key, submitted value}; sub_kv
	 * is sized to match askm.
	 */
	private String[][] ask, askv, askm,sub_kv;
	LayoutInflater inflater;
	
	@BindView(id = R.id.lay_all)
	LinearLayout lay_all;
    @BindView(id = R.id.linearLayout100,click = true)
    LinearLayout back_lay;

    /**
     * Any of the three extras is null if the caller did not supply it. bikenum feeds both the
     * title text and the detail request.
     */
    @Override
	public void initData() {
		super.initData();
		uid = getIntent().getStringExtra("uid");
	    bikenum = getIntent().getStringExtra("bikenum");
	    bikeid = getIntent().getStringExtra("bikeid");
		mfmap = new HashMap<String, Object>();
	}

    @Override
    public void initWidget() {
      super.initWidget();
      title_tv.setText("信息修改");
      bikenum_tv.setText("NO:"+bikenum);
     
      inflater=LayoutInflater.from(BikeModifyActivity.this);
      handler.sendEmptyMessage(GETDATA);
    }

    /**
     * Runs on the activity's thread, so view work triggered from the HTTP callbacks goes through
     * these messages.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
          switch (msg.what) {
            case GETDATA:
            	getBikeInfo(bikenum);
              break;
            case INITLAYOUT:
            	initLayout();
            	break;
            case RESULT:
                ViewInject.toast("修改成功");
                finish();
                break;
            default:
              break;
          }
        }
    };
    
	/**
	 * Inflates one row per askm entry, in order. Example: a row {k, L, v} shows label L with v
	 * prefilled in the EditText.
	 */
	public void initLayout() {
		for (int i = 0; i < askm.length; i++) {
			View view = inflater.inflate(R.layout.bikeinfo_modify_item, null);
			LinearLayout layout = (LinearLayout) view.findViewById(R.id.blayout);
			TextView tv1 = (TextView) view.findViewById(R.id.btv1);
			EditText tv2 = (EditText) view.findViewById(R.id.btv2);
			tv1.setText(askm[i][1]);
			tv2.setText(askm[i][2]);
			lay_all.addView(view);
		}
	}
	
	private void getBikeInfo(String bikenum) {
		HttpParams params = ApiClient.buildParams(JsonRequestBuilder.buildStringPair("bike_num", bikenum));
		ApiClient.getClient().post(ApiUrls.bikeDetailUrl, params, new HttpCallBack() {
			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				Log.i(TAG, "登录失败：" + strMsg);
			}

			@Override
			public void onPreStart() {
				super.onPreStart();
				Log.i(TAG, "联网了...");
			}

			@Override
			public void onSuccess(String data) {
				super.onSuccess(data);
				String customerData = ApiClient.getResult(data);
				if (customerData != null && customerData.trim().length() > 0) {
					Log.i(TAG, "获取信息回调：" + customerData);
					Map map = JsonResponseParser.parseAppShow(customerData);
					if(map!=null){
						ask = (String[][]) map.get("ask");
						askv = (String[][]) map.get("askv");
						askm = (String[][]) map.get("askm");
						// Allocated here with only the key column filled. The value column is
						// written when button1 is pressed.
						sub_kv=new String[askm.length][2];
						for(int i=0;i<askm.length;i++){
							// mfmap maps each field's key to its label; if a key repeats, the last
							// label wins.
							mfmap.put(askm[i][0], askm[i][1]);
							sub_kv[i][0]=askm[i][0];
						}
						handler.sendEmptyMessage(INITLAYOUT);
					}
				} else {
					Log.i(TAG, "获取自行车信息回调为空！");
				}
			}
		});
	}

	/**
	 * @Description:提交修改后的车辆信息
	 */
	private void subInfo() {
		// Sends uid and bikeid together with the key/value pairs in sub_kv.
		HttpParams params = ApiClient
				.buildParams(JsonRequestBuilder.buildPairsWithArray("uid", uid,"bikeid",bikeid,sub_kv));
        
		ApiClient.getClient().post(ApiUrls.bikeModifyUrl, params, new HttpCallBack() {
			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				ViewInject.toast("修改失败");
			}

			@Override
			public void onPreStart() {
				super.onPreStart();
				Log.i(TAG, "联网了...");
			}

			@Override
			public void onSuccess(String data) {
				super.onSuccess(data);
				String customerData = ApiClient.getResult(data);
				// Success needs a non-empty result and a true flag from parseResult. Anything else
				// shows the failure toast.
				if (customerData != null && customerData.trim().length() > 0
						&& JsonResponseParser.parseResult(customerData).getFlag()) {
					handler.sendEmptyMessage(RESULT);
				} else {
					Log.i(TAG, "获取自行车信息回调为空！");
					ViewInject.toast("修改失败");
				}
			}
		});
	}
	
    @Override
    public void setRootView() {
      super.setRootView();
      setContentView(R.layout.activity_bike_modify);
    }

    @Override
    public void widgetClick(View v) {
      super.widgetClick(v);
      switch (v.getId()) {
        case R.id.linearLayout100:
          finish();
          break;
        case R.id.button1:
          // Child i is taken to be the row built from askm[i], so lay_all must hold only the rows
          // initLayout added, in the same order.
          for (int i = 0; i < lay_all.getChildCount(); i++) {
  			EditText tv2 = (EditText) lay_all.getChildAt(i).findViewById(
  					R.id.btv2);
  			System.out.println(tv2.getText().toString());
  			sub_kv[i][0] = askm[i][0];
  			sub_kv[i][1] = tv2.getText().toString();
  		}
          subInfo();
        default:
          break;


      }
    }
}
