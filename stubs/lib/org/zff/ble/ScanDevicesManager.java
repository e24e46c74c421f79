/*
 * Stands in for the outside BLE scanning library (org.zff.ble): a small replacement that scans
 * through the adapter's BluetoothLeScanner and hands on each found device.
 */
package org.zff.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;

public class ScanDevicesManager {

	public interface OnLeDeviceDiscoverListener {
		void onDeviceFound(BluetoothDevice device);
	}

	private final BluetoothAdapter mAdapter;
	private final OnLeDeviceDiscoverListener mListener;
	private BluetoothLeScanner mScanner = null;

	private final ScanCallback mScanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			mListener.onDeviceFound(result.getDevice());
		}
	};

	public ScanDevicesManager(Context context, OnLeDeviceDiscoverListener listener) {
		mAdapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		mListener = listener;
	}

	/** Starts a new scan (stopping a running one); nothing when Bluetooth is off. */
	public synchronized void startScan() {
		stopScan();
		if (mAdapter != null && mAdapter.isEnabled()) {
			mScanner = mAdapter.getBluetoothLeScanner();
		}
		if (mScanner != null) {
			mScanner.startScan(mScanCallback);
		}
	}

	public synchronized void stopScan() {
		if (mScanner != null && mAdapter.isEnabled()) {
			mScanner.stopScan(mScanCallback);
		}
		mScanner = null;
	}
}
