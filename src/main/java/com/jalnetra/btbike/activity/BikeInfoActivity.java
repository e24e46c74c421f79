/*
 * Shows one bike or one rental order and drives unlocking, timing and returning the bike. Intent
 * flags pick the mode: 0 shows bike rows from a BikeMap extra, 1 shows an order from an extra
 * table and then fetches its details. Network callbacks and button results post message codes to
 * the handler, which runs the next step on the main thread. Lock and unlock work is handed to
 * ScanDeviceActivity, and its IS_UNLOCK or IS_LOCK result decides whether an order is created or
 * ended. The fields bfmap, orderMap, ask and askv are shared by all these steps.
 */
package com.jalnetra.btbike.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telleria.smartlock.service.SmartLockService;
import com.telleria.smartlock.service.SmartLockServiceHolder;
import com.telleria.smartlock.ui.ScanDeviceActivity;
import com.jalnetra.btbike.R;
import com.jalnetra.btbike.adapter.ApiClient;
import com.jalnetra.btbike.bean.BikeKeys;
import com.jalnetra.btbike.bean.BikeMap;
import com.jalnetra.btbike.bean.MyArray;
import com.jalnetra.btbike.bean.OrderKeys;
import com.jalnetra.btbike.bean.ResultInfo;
import com.jalnetra.btbike.bean.SendKVMapData;
import com.jalnetra.btbike.config.ApiUrls;
import com.jalnetra.btbike.config.PrefsHelper;
import com.jalnetra.btbike.util.DateUtil;
import com.jalnetra.btbike.util.JsonRequestBuilder;
import com.jalnetra.btbike.util.JsonResponseParser;
import com.jalnetra.btbike.util.MenuLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

/**
 * 自行车订单信息界面，全局
 */
public class BikeInfoActivity extends BaseActivity{
    public String TAG = "btbike";
    //自行车信息
    private String bike_num;        //自行车车牌
    /**
     * Set from the "bikeid" entry when the bike detail response is parsed.
     */
    private String bike_id;         //自行车ID
    /**
     * Starts as "" so that returnBike can trim it and treat it as "no beacon" before any response
     * sets it; a comma-separated value lists beacons.
     */
    private String bike_beacon = "";    //自行车蓝牙信标
    /**
     * Holds the bike extra in bike mode; the detail fetches replace its data with the parsed
     * response map.
     */
    public BikeMap bm;
    /**
     * Key-value data for the bike, keyed by BikeKeys constants. In order mode it also gets the
     * order rows, so the lock id and password can be read the same way in both modes.
     */
    private Map<String, Object> bfmap;//自行车数据
    /**
     * Filled only from the order detail response's askv rows; it is the source of bike_beacon in
     * order mode.
     */
    private Map<String, Object> oMap;//订单详情
    /**
     * Label table: each row's columns 1 and 2 become the two texts of one list item in bsl.
     */
    private String[][] ask;
    /**
     * Key-value table: column 0 is the key and column 1 the value.
     */
    private String[][] askv;
    /**
     * Order table from the "orderBean" extra, with the same [key, value] row shape as askv.
     */
    private String[][] olib;
    private String orderId;
    /**
     * Created only in order mode, so the pay and return paths that read it assume flag 1.
     */
    private Map<String, Object> orderMap;
    private ResultInfo orderBean;
    //用户信息
    private String uid;

    //控件
    @BindView(id = R.id.textView100)
    TextView title_tv;
    @BindView(id = R.id.foot1)
    LinearLayout foot_comm;
    @BindView(id = R.id.foot2)
    LinearLayout foot_buy;
    @BindView(id = R.id.foot3)
    LinearLayout foot_run;
    @BindView(id = R.id.textView11)
    TextView bike_num_title;
    @BindView(id = R.id.layout10)
    LinearLayout title_comm;
    @BindView(id = R.id.layout11)
    LinearLayout title_buy;
    @BindView(id = R.id.bike_show_lay)
    LinearLayout bsl;
    LayoutInflater inflater;
    @BindView(id = R.id.brand_name)
    TextView bike_attach;
    @BindView(id = R.id.price_time)
    TextView bike_price_time;
    @BindView(id = R.id.bike_no)
    TextView obike_num_tv;
    @BindView(id = R.id.start_tv)
    TextView obike_time_start;
    @BindView(id = R.id.end_tv)
    TextView obike_time_end;
    @BindView(id = R.id.count_value_tv)
    TextView obike_payvalue;
    @BindView(id = R.id.order_status)
    TextView obike_status;
    @BindView(id = R.id.time_use)
    TextView obike_time_use;
    @BindView(id = R.id.money_tv, click = true)
    Button pay_bt;
    @BindView(id = R.id.lock_bt, click = true)
    Button lock_bt;
    @BindView(id = R.id.rebike_bt, click = true)
    Button rebike_bt;
    @BindView(id = R.id.lease_bt, click = true)
    Button sure_bt;
    @BindView(id = R.id.warning_txt)
    LinearLayout txt_ly;
    /**
     * Static so the progress shown in returnBike can be cancelled from
     * AsyncBeaconTask.onPostExecute.
     */
    public static ProgressDialog findSeacon = null;

    //返回按钮
    @BindView(id = R.id.linearLayout100, click = true)
    LinearLayout back_lay;


    //Activity打开标识
    private int flag = 0;   //0为自行车试骑界面  1为订单详情界面
    /**
     * Compared with Intent.getFlags(), which the caller uses to carry the screen mode.
     */
    private final int FLAG_MAIN = 0;
    private final int FLAG_BUY = 1;

    //Handler类型
    private final int GOTOCENTER = 1;
    private final int GETDATA = 2;
    private final int INITWIGIT = 3;
    private final int RETURNBIKE = 4;
    private final int GETORDERDATA = 5;
    private final int OPENLOCKADD = 6;
    private final int ADDORDER = 7;
    private final int LOCKBIKE = 8;
    private final int UPDATEUI = 9;
    private final int UPDATEUICLOSE = 10;
    private final int OPENLOCK = 11;
    private final int RETURNBIKEOK = 12;
    private final int GETLOCATION = 13;
    /**
     * Sent to ScanDeviceActivity as REQUEST_LOCK_OP to pick the lock operation.
     */
    private final int TODO_LOCKBIKE = 111;
    private final int TODO_OPENLOCK = 110;


    //activity 调取请求 （差是否调用结果返回 ）
    public static final int REQUEST_OPENLOCK_ADDORDER = 1;    //开锁添加订单


    /**
     * Request codes for startActivityForResult; onActivityResult branches on them.
     */
    public static final int REQUEST_RETURN_GETLOCK = 2;    //还锁北京开默认锁
    public static final int REQUEST_GETLOCK = 3;    //开锁背景
    public static final int REQUEST_OPENLOCK = 4;    //开锁北京开默认锁

    //全局Handler
    Handler handler = new Handler() {
        // Runs on the main thread, so network callbacks post codes here before touching views or
        // starting activities.
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Sent after an order is created: it reloads the menu, opens the order center with
                // the current ask and askv tables, and closes this screen.
                case GOTOCENTER:
                    //重新加载menu数据
                    new MenuLoader().loadMenu(BikeInfoActivity.this, PrefsHelper.getUid(BikeInfoActivity.this));
                    Intent it = new Intent(BikeInfoActivity.this, OrderCenterActivity.class);
                    Bundle bd = new Bundle();
                    // The String[][] tables are wrapped in MyArray before they go into the Bundle
                    // with putSerializable.
                    MyArray ma = new MyArray();
                    ma.setTable(ask);
                    MyArray ma1 = new MyArray();
                    ma1.setTable(askv);
                    bd.putSerializable("ask", ma);
                    bd.putSerializable("askv", ma1);
                    it.putExtras(bd);
                    startActivity(it);
                    BikeInfoActivity.this.finish();
                    break;

                // Fetches bike details for bike_num; the response ends in INITWIGIT.
                case GETDATA:
                    //获取自行车信息
                    getBikeInfo(bike_num);
                    break;
                case GETORDERDATA:
                    //获取订单详情
                    getOrderInfo(orderId);
                    break;
                case INITWIGIT:
                    initWigit_pay();
                    break;
                // Reached after the unlock result reports IS_UNLOCK true for
                // REQUEST_OPENLOCK_ADDORDER; the order is created only after the lock has opened.
                case ADDORDER:
                    ViewInject.toast("解锁信号发送成功");
                    // Throws if bfmap has no bike id entry, because toString is called on the
                    // value.
                    addOrder(uid, bfmap.get(BikeKeys.idKey).toString());
                    break;
                // Ends the order on the server without going through the lock screen.
                case RETURNBIKEOK:
                    returnBikeOk();
                    break;
                // The server confirmed the return, so the screen closes.
                case RETURNBIKE:
                    ViewInject.toast("还车成功，请查阅订单");
                    BikeInfoActivity.this.finish();
                    break;
                // UPDATEUI and UPDATEUICLOSE only switch the lock button's label.
                case UPDATEUI:
                    lock_bt.setText("开锁");
                    break;
                case UPDATEUICLOSE:
                    lock_bt.setText("临时锁车");
                    break;
            }
        }
    };

    //=====================加个定时任务=================
    Runnable runnable = new Runnable() {
        // Ticks once a second while an order is being ridden and shows the time from the order
        // start to now.
        @Override
        public void run() {
            try {
                // The next tick is scheduled first, so an exception from the text update below
                // does not stop the timer; onDestroy removes it.
                handlerTime.postDelayed(this, TIME);
                //刷新骑行用时
                obike_time_use.setText(DateUtil.getTimeUsed(orderMap.get(OrderKeys.timeStartKey).toString(), DateUtil.getCurrentTime()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Tick period in milliseconds for the ride timer.
     */
    private int TIME = 1000;
    Handler handlerTime = new Handler();

    //===========================================

    //--------------------------------------------------------------
    private final int AMAP_LOCA_CODE = 0XCA;
    Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case AMAP_LOCA_CODE:
                    break;
            }
        }
    };

    //还车
    private void returnBike() {
        //判断是否启用信标
        if (bike_beacon.trim().isEmpty() || bike_beacon.trim().toString().equals("0")) {
            // With no beacon configured ("" or "0"), the lock screen opens straight away;
            // otherwise the beacon check has to pass first.
            gotoScanDeviceActivity(REQUEST_RETURN_GETLOCK, TODO_LOCKBIKE);
        } else {
            // The progress dialog cannot be cancelled by the user and stays up until
            // AsyncBeaconTask finishes.
            findSeacon = ViewInject.getprogress(aty, "正在确认还车点", false);
            //绑定异步线程；
            AsyncBeaconTask task = new AsyncBeaconTask();
            // For example "a, 0 ,b" becomes the three params "a", " 0 ", "b"; the task then trims
            // them and drops the "0".
            task.execute(bike_beacon.split(","));
        }
    }

    /**
     * Warns that the bike is taken. Tapping the dialog's frame dismisses it and also closes the
     * activity, so the user cannot go on renting it.
     */
    public void initDialog() {
        //弹出提示框
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.layout_alert);
        TextView tv = (TextView) window.findViewById(R.id.font_alert);
        tv.setText("这辆车已经被小伙伴占座，请自行寻找下一个");
        FrameLayout fy = (FrameLayout) window.findViewById(R.id.lay_alert);
        fy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                BikeInfoActivity.this.finish();
            }
        });

    }

    //init初始化数据
    @Override
    public void initData() {
        // In bike mode the "bike" extra must be a BikeMap whose data has "ask" and "askv" tables,
        // or the casts and loops below fail.
        super.initData();
        uid = PrefsHelper.getUid(this);
        bm = new BikeMap();
        bfmap = new HashMap<>();
        oMap = new HashMap<>();
        Intent it = getIntent();
        // The launching intent's flags carry the mode: 0 for bike details, 1 for an order.
        this.flag = it.getFlags();
        Bundle bd = getIntent().getExtras();

        if (this.flag == FLAG_MAIN) {
            //获取自行车数据  //再保存这些数据成为Map
            this.bm = (BikeMap) bd.get("bike");
            ask = (String[][]) bm.getData().get("ask");
            askv = (String[][]) bm.getData().get("askv");
            // Each askv row [key, value] becomes one bfmap entry; a repeated key keeps the later
            // row's value.
            for (int i = 0; i < askv.length; i++) {
                bfmap.put(askv[i][0], askv[i][1]);
            }
        } else if (this.flag == FLAG_BUY) {
            //获取订单数据信息
            orderMap = new HashMap<>();
            // The order extra is a serialized MyArray whose table rows are [key, value].
            MyArray ma = (MyArray) it.getSerializableExtra("orderBean");
            olib = ma.getTable();
            // Each row goes into both orderMap and bfmap, so order fields can be looked up through
            // bfmap as well.
            for (int i = 0; i < olib.length; i++) {
                orderMap.put(olib[i][0], olib[i][1]);
                bfmap.put(olib[i][0], olib[i][1]);
            }
            orderId = it.getStringExtra("orderid");
            bike_num = it.getStringExtra("bikenum");
            bike_num_title.setText(bike_num);
            obike_num_tv.setText(bike_num);
            // Posting the message instead of calling directly queues the order detail request
            // until the current main-thread work is done.
            handler.sendEmptyMessage(GETORDERDATA);
        }
    }

    //初始化控件
    @Override
    public void initWidget() {
        // Kept in a field because initWigit_pay inflates list rows with it later.
        inflater = LayoutInflater.from(this);
        if (flag == FLAG_MAIN) {
            title_tv.setText("车辆详情");
            //加载iterm
            for (int i = 0; i < ask.length; i++) {
                // One list item is added to bsl for every row of ask, in table order.
                View mView = inflater.inflate(R.layout.bikeinfo_list_item, null);
                LinearLayout lay = (LinearLayout) mView.findViewById(R.id.blayout);
                TextView tv1 = (TextView) mView.findViewById(R.id.btv1);
                TextView tv2 = (TextView) mView.findViewById(R.id.btv2);
                tv1.setText(ask[i][1]);
                tv2.setText(ask[i][2]);
                bsl.addView(mView);
            }
            //加载内容
            for (int i = 0; i < askv.length; i++) {
                // Each askv key can fill one view, so the loop order does not matter, except that
                // a repeated key leaves its last value shown.
                if (BikeKeys.numKey.equals(askv[i][0])) {
                    bike_num_title.setText(askv[i][1]);
                    obike_num_tv.setText(askv[i][1]);
                }
                if (BikeKeys.attachKey.equals(askv[i][0])) {
                    bike_attach.setText(askv[i][1]);
                }
                if (BikeKeys.priceTimeKey.equals(askv[i][0])) {
                    bike_price_time.setText(askv[i][1]);
                }
                //车辆已被占用
                if (BikeKeys.statusKey.equals(askv[i][0]) && askv[i][1].equals("2")) {
                    // A status value of "2" means the bike is already taken; the dialog then
                    // closes the screen.
                    initDialog();
                }
            }
        }
        // Order mode hides the bike footer and shows the pay footer, unless the status says the
        // ride is still going.
        if (flag == FLAG_BUY) {
            title_tv.setText("订单详情");
            foot_comm.setVisibility(View.GONE);
            foot_buy.setVisibility(View.VISIBLE);
            // Status "0" or "0.0" (riding) swaps the pay footer for the running footer that holds
            // the lock and return buttons.
            if (orderMap.get(OrderKeys.orderStatusKey).equals("0") || orderMap.get(OrderKeys.orderStatusKey).equals("0.0")) {
                foot_run.setVisibility(View.VISIBLE);
                foot_buy.setVisibility(View.GONE);
            }
            title_comm.setVisibility(View.GONE);
            title_buy.setVisibility(View.VISIBLE);
            // In order mode the lock button always starts as "开锁".
            lock_bt.setText("开锁");
        } else {
            // Bike mode shows the common footer and title and hides both order footers.
            title_tv.setText("车辆详情");
            foot_comm.setVisibility(View.VISIBLE);
            foot_buy.setVisibility(View.GONE);
            foot_run.setVisibility(View.GONE);
            title_comm.setVisibility(View.VISIBLE);
            title_buy.setVisibility(View.GONE);
        }
    }

    //初始化自行车信息
    private void initWigit_pay() {
        // Called from INITWIGIT after a detail fetch; it does nothing in bike mode, so a bike
        // detail response there does not change the views.
        if (flag == FLAG_BUY) {
            //加载iterm
            for (int i = 0; i < ask.length; i++) {
                // Rows come from the ask table that getOrderInfo set from the server response.
                View mView = inflater.inflate(R.layout.bikeinfo_list_item, null);
                LinearLayout lay = (LinearLayout) mView.findViewById(R.id.blayout);
                TextView tv1 = (TextView) mView.findViewById(R.id.btv1);
                TextView tv2 = (TextView) mView.findViewById(R.id.btv2);
                tv1.setText(ask[i][1]);
                tv2.setText(ask[i][2]);
                bsl.addView(mView);
            }
            //加载内容
            for (int i = 0; i < olib.length; i++) {
                // Fields come from olib, the order extra, not from the fetched askv.
                if (OrderKeys.bikeNumKey.equals(olib[i][0])) {
                    obike_num_tv.setText(olib[i][1]);
                }
                if (OrderKeys.timeStartKey.equals(olib[i][0])) {
                    obike_time_start.setText(olib[i][1]);
                }
                if (OrderKeys.timeEndKey.equals(olib[i][0])) {
                    obike_time_end.setText(olib[i][1]);
                }
                if (OrderKeys.pricePayKey.equals(olib[i][0])) {
                    obike_payvalue.setText(olib[i][1]);
                    // Any price row sets the button to "去支付"; a status "3" row later in olib
                    // changes it again, so the last matching row decides the closed-order text.
                    pay_bt.setText("去支付");
                }
                // Status "0"/"0.0" means riding, "1" unpaid, "2" paid and "3" closed; other values
                // leave the status text as it was.
                if (OrderKeys.orderStatusKey.equals(olib[i][0])) {
                    if (olib[i][1].equals("0") || olib[i][1].equals("0.0")) {
                        obike_status.setText("骑行中");
                        // Riding shows the warning text and starts the once-a-second timer.
                        txt_ly.setVisibility(View.VISIBLE);
                        //开始计时
                        handlerTime.postDelayed(runnable, TIME);
                    } else if (olib[i][1].equals("1")) {
                        obike_status.setText("未付款");
                    } else if (olib[i][1].equals("2")) {
                        obike_status.setText("已付款");
                    } else if (olib[i][1].equals("3")) {
                        obike_status.setText("已关闭");
                        // A closed order greys out the button and disables it.
                        pay_bt.setBackgroundColor(getResources().getColor(R.color.gray_c2));
                        pay_bt.setText("删除订单");
                        pay_bt.setTextColor(getResources().getColor(R.color.black_c5));
                        pay_bt.setEnabled(false);
                    }
                }
            }
            // When the ride has ended, the time used is fixed from the start and end times instead
            // of counted by the timer.
            if (!orderMap.get(OrderKeys.orderStatusKey).toString().equals("0") && !orderMap.get(OrderKeys.orderStatusKey).toString().equals("0.0")) {
                obike_time_use.setText(DateUtil.getTimeUsed(orderMap.get(OrderKeys.timeStartKey).toString(), orderMap.get(OrderKeys.timeEndKey).toString()));
            }
        }
    }

    //还车操作
    private void returnBike(String bikeid, String orderId) {
        // If a put fails, the exception is only printed and the body is sent without that field.
        JSONObject json = new JSONObject();
        try {
            json.put("orderid", orderId);
            json.put("uid", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request body holds only the order id and the user id.
        HttpParams params = ApiClient.buildParams(json.toString());
        ApiClient.getInstance().post(ApiUrls.endOrderUrl, params, new HttpCallBack() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                Log.i(TAG, "还车失败：" + strMsg);
            }

            @Override
            public void onPreStart() {
                super.onPreStart();
                Log.i(TAG, "联网了...");
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                // A null or blank response body is logged and ignored, so the screen stays open.
                String jsonString = ApiClient.parseResponse(t);
                if (jsonString == null || jsonString.trim().length() <= 0) {
                    //不做处理
                    Log.i(TAG, "还车回调为空！");
                    return;
                }

                // A true "status" posts RETURNBIKE; otherwise the "error" text from the server is
                // shown as a toast.
                returnBikeMap = JsonResponseParser.parseOrderDetail(jsonString);
                if ((Boolean) returnBikeMap.get("status")) {
                    handler.sendEmptyMessage(RETURNBIKE);
                } else {
                    ViewInject.toast(returnBikeMap.get("error").toString());
                }
            }
        });
    }

    /**
     * Holds the last end-order response so that onSuccess can read status and error from it.
     */
    private Map<String, Object> returnBikeMap;


    private void returnBikeOk() {
        //发送信号锁车
        String bike_mad = bfmap.get(BikeKeys.lockIdKey).toString().replaceAll(":", "").trim().toLowerCase();
        // The lock id has its colons removed and is lowercased, e.g. "AA:BB" becomes "aabb", and
        // is passed on together with the order id.
        returnBike(bike_mad, orderMap.get(OrderKeys.idKey).toString());
    }


    //使用Async进行异步搜索蓝牙信标任务
    private final class AsyncBeaconTask extends AsyncTask<String, Void, String> {

        /**
         * Runs on a worker thread: it gives the smart lock service the beacon ids to look for and
         * then waits 5 seconds for a match.
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                // With no service, nothing is searched and "OK" comes back at once, so
                // onPostExecute shows the retry toast.
                SmartLockService smartLockService = SmartLockServiceHolder.getInstance().getService();
                if (smartLockService != null) {
                    ArrayList<String> beaconList = new ArrayList<String>();
                    // Blank entries and "0" are left out; the rest are kept trimmed.
                    for (int i = 0; i < params.length; i++) {
                        if (!params[i].trim().isEmpty() && !params[i].trim().toString().equals("0")) {
                            beaconList.add(params[i].trim());
                        }
                    }
                    smartLockService.SetListFindBeacon(beaconList);

                    // Fixed wait so the service has time to see a beacon before IsFindBeacon is
                    // checked on the main thread.
                    Thread.sleep(5000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The result string is not read; onPostExecute asks the service for the outcome.
            return "OK";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Cancels the dialog from returnBike on every outcome.
            findSeacon.cancel();
            SmartLockService s = SmartLockServiceHolder.getInstance().getService();
            // The lock screen opens only after a listed beacon has been found; otherwise the user
            // is told to move to a return point.
            if (s != null && s.IsFindBeacon()) {
                //还车；
                gotoScanDeviceActivity(REQUEST_RETURN_GETLOCK, TODO_LOCKBIKE);
            } else {
                ViewInject.toast("请到指定还车点附近，重试还车！");
            }
        }
    }

    //调起锁车、开车界面
    private void gotoScanDeviceActivity(int requestCode, int lockOp) {
        //发送自行车信号

        String bike_mad = bfmap.get(BikeKeys.lockIdKey).toString().trim().toLowerCase();
        // Here the lock id keeps its colons and is only trimmed and lowercased; the map sent to
        // the lock screen has exactly one entry, lock id to password.
        String bike_pass = bfmap.get(BikeKeys.lockPasswordKey).toString().trim();

        Map<String, String> dataMap = new HashMap<String, String>();
        dataMap.put(bike_mad, bike_pass);
        SendKVMapData sendData = new SendKVMapData();
        sendData.setParams(dataMap);

        // SEND_DATA carries the lock credentials and REQUEST_LOCK_OP the operation; the outcome
        // comes back through onActivityResult with requestCode.
        Intent i = new Intent(BikeInfoActivity.this, ScanDeviceActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("SEND_DATA", sendData);

        bundle.putInt("REQUEST_LOCK_OP", lockOp); //110 开锁； 111 锁车；
        i.putExtras(bundle);
        // Clears the flags, so the lock screen is not launched with the mode value this activity
        // got.
        i.setFlags(0);
        startActivityForResult(i, requestCode);
    }

    /**
     * Creates an order for the user and bike after the unlock has succeeded.
     */
    private void addOrder(String uid, String bikeid) {
        // The body has two pairs, uid and bikeid.
        HttpParams params = ApiClient.buildParams(JsonRequestBuilder.buildTwoPairs("uid", uid, "bikeid", bikeid));
        ApiClient.getInstance().post(ApiUrls.addOrderUrl, params, new HttpCallBack() {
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
                // A null or blank response body is logged and dropped; no retry follows.
                String jsonString = ApiClient.parseResponse(t);
                if (jsonString == null || jsonString.trim().length() <= 0) {
                    //不做处理
                    Log.i(TAG, "添加订单回调为空！");
                    return;
                }
                // Only a non-null parsed order moves on to GOTOCENTER; any other result leaves the
                // screen as it is, with no message.
                if (JsonResponseParser.parseOrder(jsonString) != null) {
                    //成功
                    handler.sendEmptyMessage(GOTOCENTER);
                }
            }
        });
    }

    //上传开锁地理位置
    private void addPosition(String bikeId,  String loc, String locaddon) {
        HttpParams params = ApiClient.buildParams(JsonRequestBuilder.buildThreePairs("bikeid", bikeId, "loc", loc, "locaddon", locaddon));
        ApiClient.getInstance().post(ApiUrls.traceBikeAddUrl, params, new HttpCallBack() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                Log.i(TAG, "添加订单地理位置失败：" + strMsg);
            }

            @Override
            public void onPreStart() {
                super.onPreStart();
                Log.i(TAG, "联网了...");
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                String jsonString = ApiClient.parseResponse(t);
                if (jsonString == null || jsonString.trim().length() <= 0) {
                    //不做处理
                    Log.i(TAG, "添加订单地理位置回调为空！");
                    return;
                }
                if (JsonResponseParser.parseOrder(jsonString) != null) {
                }
            }
        });
    }

    //获取自行车信息
    private void getBikeInfo(String bikenum) {
        // Sends bike_num as "bike_num" to the bike detail endpoint.
        HttpParams params = ApiClient.buildParams(JsonRequestBuilder.buildStringPair("bike_num", bikenum));
        ApiClient.getInstance().post(ApiUrls.bikeDetailUrl, params, new HttpCallBack() {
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
            public void onSuccess(String t) {
                super.onSuccess(t);
                String jsonString = ApiClient.parseResponse(t);
                if (jsonString == null || jsonString.trim().length() <= 0) {
                    //不做处理
                    Log.i(TAG, "获取自行车信息回调为空！");
                    return;
                }
                Log.i(TAG, "获取信息回调：" + jsonString);
                // A null parse skips the update but still posts INITWIGIT.
                Map<String, Object> authMap = JsonResponseParser.parseAppShow(jsonString);
                if (authMap != null) {
                    // The response replaces the BikeMap data and adds its askv rows to bfmap,
                    // overwriting entries that share a key.
                    bm.setData(authMap);
                    askv = (String[][]) authMap.get("askv");
                    for (int i = 0; i < askv.length; i++) {
                        bfmap.put(askv[i][0], askv[i][1]);
                    }
                    // A missing key sets the field to null.
                    bike_id = (String) bfmap.get("bikeid");
                    bike_beacon = (String) bfmap.get("bike_beacon");
                }
                handler.sendEmptyMessage(INITWIGIT);
            }
        });
    }

    //获取订单数据
    private void getOrderInfo(String orderId) {
        // Sends the order id as "orderid" to the order detail endpoint.
        HttpParams params = ApiClient.buildParams(JsonRequestBuilder.buildStringPair("orderid", orderId));
        ApiClient.getInstance().post(ApiUrls.orderDetailUrl, params, new HttpCallBack() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                Log.i(TAG, "获取订单失败：" + strMsg);
            }

            @Override
            public void onPreStart() {
                super.onPreStart();
                Log.i(TAG, "联网了...");
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                String jsonString = ApiClient.parseResponse(t);
                if (jsonString == null || jsonString.trim().length() <= 0) {
                    //不做处理
                    Log.i(TAG, "获取订单信息回调为空！");
                    return;
                }
                // A null parse or a blank body leaves the screen without list rows, because
                // INITWIGIT is posted only after a parsed response.
                Map<String, Object> oDataMap = JsonResponseParser.parseAppShowWithValues(jsonString);
                if (oDataMap != null) {
                    bm.setData(oDataMap);
                    // Replaces ask and askv, which initWigit_pay then reads.
                    ask = (String[][]) oDataMap.get("ask");
                    askv = (String[][]) oDataMap.get("askv");
                    for (int i = 0; i < askv.length; i++) {
                        oMap.put(askv[i][0], askv[i][1]);
                    }
                    // The beacon list in order mode comes from the order detail response.
                    bike_beacon = (String) oMap.get("bike_beacon");
                    handler.sendEmptyMessage(INITWIGIT);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Removes the pending timer tick so it no longer updates the view after the activity is
        // destroyed.
        handlerTime.removeCallbacks(runnable);
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    //=============================================================
    @Override
    public void widgetClick(View v) {
        // Click handling covers the back bar, the two unlock buttons, the return button and the
        // pay button.
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.linearLayout100:
                finish();
                break;
            case R.id.lock_bt://开锁
                // Plain unlock: a success creates no order and only a failure is logged.
                gotoScanDeviceActivity(REQUEST_OPENLOCK, TODO_OPENLOCK);
                break;
            case R.id.rebike_bt://还车
                // Starts a return: an optional beacon check, then the lock screen, then the
                // end-order request.
                returnBike();
                break;
            case R.id.lease_bt://开锁
                // Unlock to rent: the IS_UNLOCK result leads to ADDORDER and creates the order.
                gotoScanDeviceActivity(REQUEST_OPENLOCK_ADDORDER, TODO_OPENLOCK);
                break;
            // Opens payment for the current order; it reads orderMap, which exists only in order
            // mode.
            case R.id.money_tv:
                //去支付页面
                Intent it = new Intent(BikeInfoActivity.this, PaySelectActivity.class);
                //获取uid,与orderid
                it.putExtra("uid", PrefsHelper.getUid(BikeInfoActivity.this));
                it.putExtra("orderid", orderMap.get(OrderKeys.idKey).toString());
                startActivity(it);
                break;
        }
    }

    //回调处理
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with IS_UNLOCK true creates an order; a missing intent or a false flag is
        // only logged.
        if (requestCode == REQUEST_OPENLOCK_ADDORDER && resultCode == RESULT_OK) {
            if (data != null && data.getBooleanExtra("IS_UNLOCK", false)) {
                handler.sendEmptyMessage(ADDORDER);   //添加订单
            } else {
                //验证失败
                Log.i(TAG, "请求开锁添加订单失败， 请重试！");
            }
        } else if (requestCode == REQUEST_OPENLOCK && resultCode == RESULT_OK) {
            // A failed plain unlock is only logged; a success needs no further step.
            if (data == null || !data.getBooleanExtra("IS_UNLOCK", false)) {
                //验证失败
                Log.i(TAG, "请求开锁添加订单失败， 请重试！");
            }
        } else if (requestCode == REQUEST_RETURN_GETLOCK || resultCode == REQUEST_RETURN_GETLOCK) {
            // The branch also runs when resultCode equals 2, whatever the request was. IS_LOCK
            // true ends the order on the server with the lock id stripped of colons; a false or
            // missing flag is only logged.
            if (data != null && data.getBooleanExtra("IS_LOCK", false)) {
                //发送信号锁车
                String bike_mad = bfmap.get(BikeKeys.lockIdKey).toString().replaceAll(":", "").trim().toLowerCase();
                returnBike(bike_mad, orderMap.get(OrderKeys.idKey).toString());
            } else {
                //重试
                Log.i(TAG, "请求开锁失败， 请重试！");
            }
        } else if (requestCode == REQUEST_GETLOCK || resultCode == REQUEST_GETLOCK) {
            // A failed lock is only logged.
            if (data == null || !data.getBooleanExtra("IS_LOCK", false)) {
                //验证失败
                Log.i(TAG, "请求开锁失败， 请重试！");

            }
        }
    }

    @Override
    public void setRootView() {
        super.setRootView();
        // Sets the layout whose ids the @BindView fields refer to.
        setContentView(R.layout.activity_bike_info);
    }

    //弹出提示界面
    protected void dialog() {
        // Shows the unlock-sent message; tapping the frame or the OK button only dismisses the
        // dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog dialog = builder.create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.layout_alert_openlock);
        TextView tv = (TextView) window.findViewById(R.id.font_alert);
        tv.setText("解锁指令发送成功");
        FrameLayout fy = (FrameLayout) window.findViewById(R.id.lay_alert);
        fy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button btt = (Button) window.findViewById(R.id.ok_btt);
        btt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }
}
