/*
 * Keeps the list of found locks, opens one GATT connection per lock and sends the unlock command
 * once that lock's characteristic is ready. Control runs from onDeviceFound, which creates a
 * SmartLock and reports it, to connect, whose LockCallback discovers services, enables
 * notifications and stores the characteristic on the lock. Only after that does sendEvent write
 * anything. Answers return through onCharacteristicChanged and reach every listener as
 * onLockEvent, while disconnect and clearLocks undo the per-lock state.
 */
package com.telleria.smartlock;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.telleria.smartlock.SmartLockEvent.EventType;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.zff.ble.ScanDevicesManager;

/**
 * Finds, connects and commands the locks over Bluetooth LE. Unlocking writes the ASCII text
 * UNLOCK_COMMAND + password to CHARACTERISTIC_UUID; the lock answers on the same characteristic
 * with a notification, ANSWER_OK or ANSWER_FAIL.
 */
public class SmartLockManager implements ScanDevicesManager.OnLeDeviceDiscoverListener {
	public static final UUID SERVICE_UUID = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb");
	public static final UUID CHARACTERISTIC_UUID = UUID.fromString("0000fec6-0000-1000-8000-00805f9b34fb");
	public static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	public static final String UNLOCK_COMMAND = "UNLOCK:";
	public static final String ANSWER_OK = "OK";
	public static final String ANSWER_FAIL = "FAIL";

	public interface Listener {
		void onManagerReady();

		void onLockFound(SmartLock smartLock);

		void onLockStatusChanged(SmartLock smartLock, EventType status);

		void onLockEvent(SmartLock smartLock, EventType status);

		void onLockLost(SmartLock smartLock);

		void onManagerStopped();
	}

	private final Context mContext;
	private final ScanDevicesManager mScanDevicesManager;
	/**
	 * Copy-on-write lists let listeners and locks be iterated while scan and GATT callbacks on
	 * other threads add or remove entries, without a ConcurrentModificationException.
	 */
	private final List<Listener> mListeners = new CopyOnWriteArrayList<Listener>();
	private final List<SmartLock> mLocks = new CopyOnWriteArrayList<SmartLock>();

	public SmartLockManager(Context context, ScanDevicesManager scanDevicesManager) {
		mContext = context;
		mScanDevicesManager = scanDevicesManager;
	}

	public void addListener(Listener listener) {
		mListeners.add(listener);
	}

	public void removeListener(Listener listener) {
		mListeners.remove(listener);
	}

	public void startScan() {
		mScanDevicesManager.startScan();
	}

	public void stopScan() {
		mScanDevicesManager.stopScan();
	}

	public int getLockCount() {
		return mLocks.size();
	}

	public SmartLock getLock(int i) {
		return mLocks.get(i);
	}

	/**
	 * A device on the service's find list: a new one becomes a SmartLock and is reported once.
	 */
	@Override
	public synchronized void onDeviceFound(BluetoothDevice device) {
		// Locks are matched by device address, so a device reported again by repeated scans yields
		// no second SmartLock and no second onLockFound.
		for (SmartLock lock : mLocks) {
			if (lock.getMacAddress().equals(device.getAddress())) {
				return;
			}
		}
		SmartLock lock = new SmartLock(device);
		mLocks.add(lock);
		for (Listener listener : mListeners) {
			listener.onLockFound(lock);
		}
	}

	public void connect(SmartLock lock) {
		// A lock that already has a link is left alone, so calling connect twice opens no second
		// connection; only disconnect clears gatt so that a later connect can open a fresh one.
		if (lock.gatt == null) {
			lock.gatt = lock.device.connectGatt(mContext, false, new LockCallback(lock));
		}
	}

	public void disconnect(SmartLock lock) {
		BluetoothGatt gatt = lock.gatt;
		lock.gatt = null;
		lock.characteristic = null;
		lock.connected = false;
		if (gatt != null) {
			gatt.disconnect();
			gatt.close();
		}
	}

	/**
	 * Writes the unlock command with the lock's password; does nothing before the lock is ready.
	 */
	public void sendEvent(SmartLock lock, EventType type) {
		// Copied into locals so the null checks and the write use the same objects even if
		// disconnect clears the fields meanwhile.
		BluetoothGatt gatt = lock.gatt;
		BluetoothGattCharacteristic c = lock.characteristic;
		// Only SM_UNLOCK is sent; other types, a lock not yet through service discovery, or a lock
		// with no password all return without writing.
		if (type != EventType.SM_UNLOCK || gatt == null || c == null || lock.password == null) {
			return;
		}
		// With password 123456 the value written is the ASCII string UNLOCK:123456.
		c.setValue(UNLOCK_COMMAND + lock.password);
		gatt.writeCharacteristic(c);
	}

	/** Disconnects and forgets every lock. */
	public void clearLocks() {
		for (SmartLock lock : mLocks) {
			disconnect(lock);
		}
		// Cleared only after every link is closed; a device found again later becomes a new
		// SmartLock.
		mLocks.clear();
	}

	private class LockCallback extends BluetoothGattCallback {
		private final SmartLock mLock;

		LockCallback(SmartLock lock) {
			mLock = lock;
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// Any state other than connected marks the lock disconnected, but gatt is kept, so
			// connect will not reconnect until disconnect clears it.
			mLock.connected = newState == BluetoothProfile.STATE_CONNECTED;
			if (mLock.connected) {
				gatt.discoverServices();
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			BluetoothGattService service = gatt.getService(SERVICE_UUID);
			BluetoothGattCharacteristic c = service == null ? null : service.getCharacteristic(CHARACTERISTIC_UUID);
			// A device lacking the service or characteristic never gets a characteristic, so
			// sendEvent keeps refusing to write to it.
			if (c == null) {
				return;
			}
			// Notifications need both the local switch and the client configuration descriptor
			// written on the device; the descriptor write is skipped if the device has none.
			gatt.setCharacteristicNotification(c, true);
			BluetoothGattDescriptor d = c.getDescriptor(CLIENT_CONFIG_UUID);
			if (d != null) {
				d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				gatt.writeDescriptor(d);
			}
			// Stored last, so sendEvent can write only after notifications for the answer have
			// been requested.
			mLock.characteristic = c;
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic c) {
			// Anything but the exact text OK, including FAIL or a null value, is reported as
			// SET_EVENT_FAIL.
			EventType status = ANSWER_OK.equals(c.getStringValue(0)) ? EventType.SM_UNLOCK : EventType.SET_EVENT_FAIL;
			for (Listener listener : mListeners) {
				listener.onLockEvent(mLock, status);
			}
		}
	}
}
