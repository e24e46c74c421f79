package com.telleria.smartlock.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.widget.TextView;

import com.jalnetra.btbike.JobTestBase;
import com.jalnetra.btbike.R;
import com.telleria.smartlock.SmartLockManager;
import com.telleria.smartlock.service.SmartLockService;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import stub.devices.Devices;

public class DeviceListAdapterTest extends JobTestBase {

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void rowPerLockWithItsState() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		ServiceController<SmartLockService> c = Robolectric.buildService(SmartLockService.class).create();
		Devices.lock("c0ffee000001", "123456");
		SmartLockManager m = c.get().getSmartLockMamager();
		c.get().setListFindMacStr(new ArrayList<>(Arrays.asList("c0ffee000001")));
		m.startScan();
		DeviceListAdapter adapter = new DeviceListAdapter(app(), m);
		assertEquals(1, adapter.getCount());
		View row = adapter.getView(0, null, null);
		assertEquals("SmartLock", text(row, R.id.device_item_lockname));
		assertEquals("C0:FF:EE:00:00:01", text(row, R.id.device_item_mac));
		assertEquals("未连接", text(row, R.id.device_item_status));
		m.connect(m.getLock(0));
		assertEquals("已连接", text(adapter.getView(0, row, null), R.id.device_item_status));
		c.destroy();
	}
}
