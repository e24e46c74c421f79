/*
 * Runs one batch lock or unlock session over Bluetooth LE for the bike locks whose addresses and
 * six-character passwords arrive in the starting intent, then returns the list of handled
 * addresses to the caller. onCreate reads the extras and hands the address list, the request mode
 * and a discovery listener to the shared SmartLockService, then starts its SmartLockManager scan.
 * Found locks are connected and given their password from the map, and in unlock mode a repeating
 * timer keeps sending unlock events. Unlock confirmations (or, in lock mode, discovered devices)
 * fill mOpenLockResultList. Once that list is as long as the requested list, the timer stops the
 * scan, sets RESULT_OK and finishes.
 */
package com.telleria.smartlock.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telleria.smartlock.SmartLock;
import com.telleria.smartlock.SmartLockEvent.EventType;
import com.telleria.smartlock.SmartLockManager;
import com.telleria.smartlock.service.SmartLockService;
import com.telleria.smartlock.service.SmartLockServiceHolder;
import com.jalnetra.btbike.R;
import com.jalnetra.btbike.bean.BikeMap;
import com.jalnetra.btbike.bean.SendKVMapData;

import hr.android.ble.smartlocck.widget.CustomPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Timer;
import java.util.TimerTask;

import org.zff.ble.ScanDevicesManager;

public class ScanDeviceActivity extends Activity implements OnClickListener {
    private LinearLayout back_lay;
    private TextView title_tv;
    private Button mBtnBack = null;
    private MyOnClickListener mOnClickListener = null;
    private Timer mTimer = null;
    private WriteDataTimerTask mWriteDataTimerTask = null;
    private SmartLockManager mSmartLockManager = null;
    private SmartLockListener mOnSmartLockManagerListener = null;
    private SmartLock mSmartLock = null;
    private boolean isLowPerformancePhone = false;
    private SmartLockService mSmLockService = null;
    private String TAG = "ScanDeviceActivity";
    public final int OPENLOCK = 0x01;
    public final int CLOSE = 0x01;
    public final int START = 0x02;
    /**
     * Request modes read from the REQUEST_LOCK_OP extra. They choose the discovery branch, the
     * timer branch and the result extra key (IS_LOCK or IS_UNLOCK).
     */
    private final int TODO_LOCKBIKE = 111;
    private final int TODO_OPENLOCK = 110;
    /**
     * Stays 0 when the extra is absent, because Bundle.getInt defaults to 0, and 0 matches neither
     * mode.
     */
    private int REQUEST_LOCK_OP = 0;    //请求的开启锁或者关锁操作

    public static String mac_address;
    private RelativeLayout rlDialog;
    private EditText edPasswd;
    private LinearLayout llRoot;
    private CustomPopupWindow myPopuWindow;
    private TextView tvPopuCancer;
    private TextView tvPopuEnter;

    public static final int REQUEST_ENABLE_BT = 0x001;

    /**
     * Lowercased keys of mFindMacPwdMap. Its size is the target count the timer task compares
     * against.
     */
    public ArrayList<String> mFindMacStr = new ArrayList<String>(); //发送过来的MAC地址集合
    /**
     * Holds colon-free lowercase addresses, each added at most once. Reaching the size of
     * mFindMacStr ends the session.
     */
    public ArrayList<String> mOpenLockResultList = new ArrayList<String>();    //开或者锁结果记录集合，从lock返回的结果
    public Map<String, String> mFindMacPwdMap = new HashMap<String, String>();   //发送过来的 MAC和开锁密码集合
    public BikeMap bm;
    /**
     * 开锁或者锁车操作是否全部成功
     */
    public boolean mIsOPAllOK = false;

    /**
     * Only acts in lock-bike mode, where seeing a device in the scan counts as a result for it.
     */
    public class DeviceScanListener implements ScanDevicesManager.OnLeDeviceDiscoverListener {
        @Override
        public void onDeviceFound(final BluetoothDevice device) {
            // 判断是什么请求操作类型
            if (REQUEST_LOCK_OP == TODO_LOCKBIKE) {
                // For example "AA:BB:CC:DD:EE:FF" becomes "aabbccddeeff", the same form
                // onLockEvent records.
                String macString = device.getAddress().replaceAll(":", "").trim().toLowerCase();
                if (!mOpenLockResultList.contains(macString)) {
                    mOpenLockResultList.add(macString);
                }
            }

        }
    }

    public DeviceScanListener mOnLeDeviceDiscoverListener = new DeviceScanListener();


    /**
     * 获取辅导到发现MAC 和对应MAC的密码
     */
    private void getFindBikeMac() {
        // Must run before the service setup in onCreate, because mFindMacStr and REQUEST_LOCK_OP
        // are handed to the service there.
        Bundle bundle = getIntent().getExtras();
        REQUEST_LOCK_OP = bundle.getInt("REQUEST_LOCK_OP");
        SendKVMapData mapData = (SendKVMapData) bundle.get("SEND_DATA");
        mFindMacPwdMap = mapData.getParams();
        mFindMacStr.clear();
        for (Entry<String, String> entry : mFindMacPwdMap.entrySet()) {
            if (entry != null) {
                // Only keys are lowercased. The password lookup in onLockFound uses a colon-free
                // lowercase address, so it finds a password only when the sender already keyed the
                // map that way.
                mFindMacStr.add(entry.getKey().toString().toLowerCase());
            }
        }

        Log.e(TAG, mFindMacPwdMap.size() + mFindMacPwdMap.toString());
    }

    /**
     * Check whether bluetooth enabled in the device.
     */
    @SuppressLint("NewApi")
    private boolean isBLEEnabled() {
        final BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        final BluetoothAdapter adapter = bluetoothManager.getAdapter();
        // A null adapter means the device has no Bluetooth, which is reported the same as
        // Bluetooth being off.
        return adapter != null && adapter.isEnabled();
    }

    /**
     * 设置返回结果操作
     */
    private void setReturnResult(Boolean isSetSuccess) {
        Intent intent = new Intent();
        // The mode picks the extra's key. The result list is attached in both modes, and each call
        // replaces the previous result until the activity finishes.
        if (REQUEST_LOCK_OP == TODO_LOCKBIKE) {
            intent.putExtra("IS_LOCK", isSetSuccess);
        } else if (REQUEST_LOCK_OP == TODO_OPENLOCK) {
            intent.putExtra("IS_UNLOCK", isSetSuccess);
        }
        intent.putStringArrayListExtra("RESULT_LOCK_LIST", mOpenLockResultList);
        if (isSetSuccess) {
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED, intent);
        }
    }

    /**
     * Ask the user to enable bluetooth.
     */
    private void showBLEDialog() {
        final Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
    }

    /**
     * Start a timer, to periodically  write data to smartlock.
     */
    private void startWriteDataTask() {
        // Cancelling first keeps repeated calls, for example from onRestart, from stacking several
        // timers. A cancelled Timer cannot be reused, so new instances follow.
        stopWritDataTask();

        mTimer = new Timer();
        mWriteDataTimerTask = new WriteDataTimerTask();
        // Runs on the Timer's own thread, first after 600 ms and then every 650 ms.
        mTimer.schedule(mWriteDataTimerTask, 600, 650);
    }

    private void stopWritDataTask() {
        if (mWriteDataTimerTask != null)
            mWriteDataTimerTask.cancel();
        if (mTimer != null)
            mTimer.cancel();
    }

    /**
     * 发起一次请求
     */
    private void submit() {

        // validate
        hideSoftKeyboard(edPasswd);
        String pwd = edPasswd.getText().toString();
        // Exactly six characters are required, so "12345" or "1234567" only shows the hint toast.
        if (TextUtils.isEmpty(pwd) || pwd.length() != 6) {
            Toast.makeText(this, getResources().getString(R.string.scan_pwd), Toast.LENGTH_LONG).show();
            return;
        }
        // Applies to the lock most recently reported by onLockFound, then swaps the popup for the
        // progress dialog.
        mSmartLock.setPassword(pwd);
        mSmartLock.password = pwd;
        myPopuWindow.dismiss();
        rlDialog.setVisibility(View.VISIBLE);
        startWriteDataTask();

    }

    private void submitpwd(SmartLock smartLock, String pwd) {

        // validate
        if (TextUtils.isEmpty(pwd) || pwd.length() != 6) {
            Toast.makeText(this, getResources().getString(R.string.scan_pwd), Toast.LENGTH_LONG).show();
            return;
        }
        smartLock.setPassword(pwd);
        smartLock.password = pwd;

        startWriteDataTask();
    }

    public void hideSoftKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (v != null)
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only an accepted enable-Bluetooth request continues, by posting START so the scan
        // restarts. Any other outcome closes the screen.
        if (requestCode == REQUEST_ENABLE_BT && Activity.RESULT_OK == resultCode) {
            handler.sendEmptyMessage(START);
        } else {
            this.finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linearLayout100:
                this.finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.scandevice_activity);
        title_tv = (TextView) findViewById(R.id.textView100);
        title_tv.setText("启动智能锁");
        back_lay = (LinearLayout) findViewById(R.id.linearLayout100);
        back_lay.setOnClickListener(this);

        llRoot = (LinearLayout) findViewById(R.id.scandevice_layout);
        rlDialog = (RelativeLayout) findViewById(R.id.dialog);
        mBtnBack = (Button) findViewById(R.id.btn_scan_device_back);
        mOnClickListener = new MyOnClickListener();
        mBtnBack.setOnClickListener(mOnClickListener);

        getFindBikeMac();
        // 判断 获取的内容为空，直接关闭
        if (mFindMacPwdMap == null) {
            this.finish();
        }
        // Without a service, mSmartLockManager stays null and every timer tick returns early.
        SmartLockService sLockService = SmartLockServiceHolder.getInstance().getService();
        if (sLockService != null) {
            sLockService.setListFindMacStr(mFindMacStr);
            mSmLockService = sLockService;
            mSmLockService.setMyOnLeDeviceDiscoverListener(mOnLeDeviceDiscoverListener);
            // The service also needs the mode and the address list given just above before it
            // starts its connection timer.
            mSmLockService.REQUEST_LOCK_OP = REQUEST_LOCK_OP;
            mSmLockService.startConnectionTimer();
            mSmartLockManager = mSmLockService.getSmartLockMamager();
            mOnSmartLockManagerListener = new SmartLockListener();
            // 添加监听条件
            mSmartLockManager.addListener(mOnSmartLockManagerListener);
            mSmartLockManager.startScan();
        }

        // Check bluetooth state.
        if (!isBLEEnabled()) {
            showBLEDialog();
        }


        // Started even when Bluetooth is off. Ticks just keep checking the counts until results
        // arrive.
        startWriteDataTask();
    }

    @Override
    protected void onDestroy() {
        if (mSmLockService != null) {
            // Detaches the listener before the service lists are cleared, so no callback touches
            // this activity after it is destroyed.
            mSmartLockManager.removeListener(mOnSmartLockManagerListener);
            mSmLockService.ClearAllList();
        }
        stopWritDataTask();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        startWriteDataTask();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStop() {
        // The timer is stopped whenever the screen leaves view, and onRestart starts it again.
        stopWritDataTask();
        super.onStop();
    }

    /**
     * Bound to the main thread. START re-runs the scan after Bluetooth has been enabled.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CLOSE:
                    ScanDeviceActivity.this.finish();
                    break;
                case START:
                    if (mSmartLockManager != null) {
                        mSmartLockManager.startScan();
                    }
                    break;
            }
        }

        ;
    };

    /**
     * Each tick checks whether the session is complete. If it is not and the mode is unlock, it
     * sends SM_UNLOCK to every lock the manager currently holds. In lock mode a tick only waits
     * for discovery results.
     */
    private class WriteDataTimerTask extends TimerTask {
        @Override
        public void run() {
            // Ensure smartlockmanager instance is not null
            if (mSmartLockManager == null) {
                return;
            }

            //判断处理的记录 是否等于接收到的记录
            if (mFindMacStr.size() <= mOpenLockResultList.size()) {
                mSmartLockManager.stopScan();
                stopWritDataTask();
                mIsOPAllOK = true;
                setReturnResult(mIsOPAllOK);
                ScanDeviceActivity.this.finish();

            } else {

                if (REQUEST_LOCK_OP == TODO_OPENLOCK) {
                    for (int i = 0; i < mSmartLockManager.getLockCount(); i++) {
                        mSmartLockManager.sendEvent(mSmartLockManager.getLock(i), EventType.SM_UNLOCK);
                    }
                }


            }


        }
    }

    private class SmartLockListener implements SmartLockManager.Listener {

        @Override
        public void onManagerReady() {

        }

        /**
         * Gives the raw address to the service, connects, and then sends the password on the UI
         * thread. Fields shared with submit() are updated first, so a later submit() targets this
         * lock.
         */
        @Override
        @SuppressLint("DefaultLocale")
        public void onLockFound(final SmartLock smartLock) {

            mac_address = smartLock.getMacAddress();
            mSmLockService.addListFindMac_end(mac_address);
            mac_address = mac_address.replaceAll(":", "").trim().toLowerCase();
            final String mac = mac_address;
            mSmartLock = smartLock;
            mSmartLockManager.connect(smartLock);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Uses the colon-free lowercase address as the map key.
                    submitpwd(smartLock, mFindMacPwdMap.get(mac));
                }
            });
        }

        @Override
        public void onLockStatusChanged(final SmartLock smartLock, EventType status) {
        }

        @Override
        public void onLockEvent(final SmartLock smartLock, final EventType status) {
            //这里获取到的MAC是带有分号的12位字符串，需要处理
            mac_address = smartLock.getMacAddress().replaceAll(":", "").trim().toLowerCase();
            final String mac = mac_address;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (status == EventType.SM_UNLOCK) {
                        mSmartLockManager.disconnect(smartLock);
                        // A repeated unlock event from the same lock adds nothing. The cancelled
                        // result set here stays until the timer task sees the list complete and
                        // sets RESULT_OK.
                        if (!mOpenLockResultList.contains(mac)) {
                            mOpenLockResultList.add(mac);
                            setReturnResult(false);
                        }

                    }
                    if (status == EventType.SET_EVENT_FAIL) {
                        Toast.makeText(ScanDeviceActivity.this, "event failed", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        }

        @Override
        public void onLockLost(SmartLock smartLock) {
        }

        @Override
        public void onManagerStopped() {

        }

    }

    /**
     * Handles the popup buttons and the back button. Cancel and back both close the screen, while
     * enter validates and submits the typed password.
     */
    private class MyOnClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            if (tvPopuCancer == v) {
                myPopuWindow.dismiss();
                rlDialog.setVisibility(View.VISIBLE);
                ScanDeviceActivity.this.finish();
            } else if (tvPopuEnter == v) {
                submit();
            } else if (mBtnBack == v) {
                ScanDeviceActivity.this.finish();
            }

        }

    }


}
