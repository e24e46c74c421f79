/*
 * Stands in for the devices: the Bluetooth smart locks on the bikes and the return-point beacons,
 * played under Robolectric. Both advertise through ShadowBluetoothLeScanner (a scan started after
 * that finds them); a lock also accepts the GATT connection (ShadowBluetoothDevice,
 * ShadowBluetoothGatt) and answers the unlock command of SmartLockManager with a notification:
 * ANSWER_OK when the password matches, ANSWER_FAIL otherwise. Bluetooth must be on first
 * (shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)).
 */
package stub.devices;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;

import com.telleria.smartlock.SmartLockManager;

import org.robolectric.shadows.ShadowBluetoothGatt;

public final class Devices {

	private Devices() {
	}

	/** A return-point beacon with this id (12 hex digits, colons optional): it only advertises. */
	public static BluetoothDevice beacon(String id) {
		return advertise(id);
	}

	/** A lock with this id (12 hex digits, colons optional) and six-digit password. */
	public static BluetoothDevice lock(String id, final String password) {
		BluetoothDevice device = advertise(id);
		shadowOf(device).setName("SmartLock");
		shadowOf(device).setGattConnectionInterceptor(gatt -> accept(gatt, password));
		return device;
	}

	/** The colon form the device reports: "AABBCCDDEEFF" -> "AA:BB:CC:DD:EE:FF". */
	public static String mac(String id) {
		return id.replace(":", "").toUpperCase().replaceAll("(..)(?!$)", "$1:");
	}

	private static BluetoothDevice advertise(String id) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice device = adapter.getRemoteDevice(mac(id));
		shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -60, 0));
		return device;
	}

	private static void accept(BluetoothGatt gatt, String password) {
		BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(SmartLockManager.CHARACTERISTIC_UUID,
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
		c.addDescriptor(new BluetoothGattDescriptor(SmartLockManager.CLIENT_CONFIG_UUID,
				BluetoothGattDescriptor.PERMISSION_WRITE));
		BluetoothGattService service = new BluetoothGattService(SmartLockManager.SERVICE_UUID,
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		service.addCharacteristic(c);
		ShadowBluetoothGatt shadow = shadowOf(gatt);
		shadow.addDiscoverableService(service);
		shadow.allowCharacteristicNotification(c);
		final BluetoothGattCallback app = shadow.getGattCallback();
		// The lock sees the app's GATT traffic through this callback and answers each write.
		shadow.setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
				app.onConnectionStateChange(g, status, newState);
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt g, int status) {
				app.onServicesDiscovered(g, status);
			}

			@Override
			public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
				app.onDescriptorWrite(g, d, status);
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
				app.onCharacteristicWrite(g, ch, status);
				String answer = (SmartLockManager.UNLOCK_COMMAND + password).equals(ch.getStringValue(0))
						? SmartLockManager.ANSWER_OK : SmartLockManager.ANSWER_FAIL;
				ch.setValue(answer);
				app.onCharacteristicChanged(g, ch, ch.getValue());
			}
		});
		gatt.connect();
	}
}
