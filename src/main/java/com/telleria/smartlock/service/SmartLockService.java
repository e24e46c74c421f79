/*
 * Receives every scan result, marks a listed return-point beacon as found, and hands listed lock
 * devices to SmartLockManager and to an optional extra listener. Callers set the lock and beacon
 * lists; SetListFindBeacon starts a scan and the rescan timer, which keeps restarting scans until
 * every listed lock is marked handled through addListFindMac_end and a listed beacon has been
 * seen. Addresses from callers and from devices all pass through normalise so they compare equal.
 */
package com.telleria.smartlock.service;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.IBinder;

import com.telleria.smartlock.SmartLockManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.zff.ble.ScanDevicesManager;
import org.zff.ble.ScanDevicesManager.OnLeDeviceDiscoverListener;

/**
 * Scans for the locks and return-point beacons asked for, and owns the SmartLockManager.
 * MACs are kept as 12 lower-case hex digits without colons.
 */
public class SmartLockService extends Service implements OnLeDeviceDiscoverListener {
	// Android allows five scan starts in 30 s, so the rescan waits 6 s.
	private static final long RESCAN_PERIOD = 6000;
	public int REQUEST_LOCK_OP = 0;
	private final List<String> mListFindMac = new CopyOnWriteArrayList<String>();     //要找的锁
	private final List<String> mListFindMacEnd = new CopyOnWriteArrayList<String>();  //已处理的锁
	private final List<String> mListFindBeacon = new CopyOnWriteArrayList<String>();  //要找的信标
	private volatile boolean mIsFindBeacon = false;
	private volatile OnLeDeviceDiscoverListener mMyOnLeDeviceDiscoverListener = null;
	private ScanDevicesManager mScanDevicesManager;
	private SmartLockManager mSmartLockManager;
	private Timer mTimer = null;

	@Override
	public void onCreate() {
		super.onCreate();
		mScanDevicesManager = new ScanDevicesManager(this, this);
		mSmartLockManager = new SmartLockManager(this, mScanDevicesManager);
		SmartLockServiceHolder.getInstance().setService(this);
	}

	@Override
	public void onDestroy() {
		ClearAllList();
		SmartLockServiceHolder.getInstance().setService(null);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public SmartLockManager getSmartLockMamager() {
		return mSmartLockManager;
	}

	public void setMyOnLeDeviceDiscoverListener(OnLeDeviceDiscoverListener listener) {
		mMyOnLeDeviceDiscoverListener = listener;
	}

	/** A new list of locks to find: the locks of the last list are disconnected and forgotten. */
	public void setListFindMacStr(ArrayList<String> list) {
		// Clearing the manager's locks disconnects them, and the handled list is reset so the
		// timer treats every new lock as pending.
		mSmartLockManager.clearLocks();
		mListFindMacEnd.clear();
		mListFindMac.clear();
		for (String mac : list) {
			mListFindMac.add(normalise(mac));
		}
	}

	public void addListFindMac_end(String mac) {
		mListFindMacEnd.add(normalise(mac));
	}

	public void SetListFindBeacon(ArrayList<String> list) {
		// Reset before the scan starts, so a beacon seen for an earlier list does not count for
		// the new one.
		mIsFindBeacon = false;
		mListFindBeacon.clear();
		for (String mac : list) {
			mListFindBeacon.add(normalise(mac));
		}
		mScanDevicesManager.startScan();
		startConnectionTimer();
	}

	public boolean IsFindBeacon() {
		return mIsFindBeacon;
	}

	/**
	 * Scans again every RESCAN_PERIOD while a lock on the list is not handled or no listed
	 * beacon is found, then stops scanning.
	 */
	public synchronized void startConnectionTimer() {
		if (mTimer != null) {
			// Only one rescan timer runs at a time; a new call cancels the previous one.
			mTimer.cancel();
		}
		final Timer timer = new Timer(true);
		mTimer = timer;
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// containsAll is true for an empty lock list and an empty beacon list needs no
				// beacon, so with both empty the first tick stops scanning. Locks [a, b] with only
				// a handled keep the scan going.
				if (!mListFindMacEnd.containsAll(mListFindMac) || (!mListFindBeacon.isEmpty() && !mIsFindBeacon)) {
					mScanDevicesManager.startScan();
				} else {
					// Cancels this task's own timer rather than mTimer, which may already point to
					// a newer one.
					timer.cancel();
					mScanDevicesManager.stopScan();
				}
			}
		}, RESCAN_PERIOD, RESCAN_PERIOD);
	}

	public synchronized void ClearAllList() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		mScanDevicesManager.stopScan();
		mListFindMac.clear();
		mListFindMacEnd.clear();
		mListFindBeacon.clear();
		mIsFindBeacon = false;
		mMyOnLeDeviceDiscoverListener = null;
		mSmartLockManager.clearLocks();
	}

	@Override
	public void onDeviceFound(BluetoothDevice device) {
		String mac = normalise(device.getAddress());
		if (mListFindBeacon.contains(mac)) {
			mIsFindBeacon = true;
		}
		if (mListFindMac.contains(mac)) {
			// Read once into a local because ClearAllList can null the field between the check and
			// the call.
			OnLeDeviceDiscoverListener listener = mMyOnLeDeviceDiscoverListener;
			if (listener != null) {
				listener.onDeviceFound(device);
			}
			mSmartLockManager.onDeviceFound(device);
		}
	}

	private static String normalise(String mac) {
		// Example: "AA:BB:CC:00:00:01" becomes "aabbcc000001". A null address throws a
		// NullPointerException.
		return mac.replaceAll(":", "").trim().toLowerCase();
	}
}
