/*
 * Holds the state of one lock device; SmartLockManager fills in the GATT link and characteristic
 * as the connection proceeds, and reads the password when it writes an unlock command.
 */
package com.telleria.smartlock;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * One found lock: its device and, while connected, its GATT link.
 */
public class SmartLock {
	public String password;
	final BluetoothDevice device;
	BluetoothGatt gatt;
	BluetoothGattCharacteristic characteristic;
	/**
	 * Written from the GATT callback thread and read by callers, hence volatile.
	 */
	volatile boolean connected = false;

	SmartLock(BluetoothDevice device) {
		this.device = device;
	}

	/** The MAC in the colon form the device reports. */
	public String getMacAddress() {
		return device.getAddress();
	}

	public String getMac() {
		return getMacAddress();
	}

	public String getName() {
		return device.getName();
	}

	public boolean isConnected() {
		return connected;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
