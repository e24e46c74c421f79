package com.telleria.smartlock.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.jalnetra.btbike.JobTestBase;
import com.jalnetra.btbike.bean.SendKVMapData;
import com.telleria.smartlock.service.SmartLockService;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import stub.devices.Devices;

public class ScanDeviceActivityTest extends JobTestBase {

	@Test
	public void wrongPasswordShowsEventFailedAndDoesNotUnlock() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		ServiceController<SmartLockService> service = Robolectric.buildService(SmartLockService.class).create();
		Devices.lock("c0ffee000001", "123456");
		SendKVMapData data = new SendKVMapData();
		data.setParams(Collections.singletonMap("c0ffee000001", "654321"));
		ActivityController<ScanDeviceActivity> c = Robolectric.buildActivity(ScanDeviceActivity.class,
				new Intent().putExtra("SEND_DATA", data).putExtra("REQUEST_LOCK_OP", 110)).setup();
		waitForToast("event failed");
		assertFalse(c.get().isFinishing());
		assertNull(shadowOf(c.get()).getResultIntent());
		c.destroy();
		service.destroy();
	}
}
