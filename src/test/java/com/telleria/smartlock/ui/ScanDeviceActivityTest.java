package com.telleria.smartlock.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.jalnetra.btbike.JobTestBase;
import com.jalnetra.btbike.bean.SendKVMapData;
import com.telleria.smartlock.service.SmartLockService;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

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

	@Test
	public void twoLocksAreBothUnlockedAndRecorded() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		ServiceController<SmartLockService> service = Robolectric.buildService(SmartLockService.class).create();
		Devices.lock("c0ffee000001", "123456");
		Devices.lock("c0ffee000002", "234567");
		Map<String, String> locks = new HashMap<>();
		locks.put("c0ffee000001", "123456");
		locks.put("c0ffee000002", "234567");
		SendKVMapData data = new SendKVMapData();
		data.setParams(locks);
		ScanDeviceActivity s = start(ScanDeviceActivity.class,
				new Intent().putExtra("SEND_DATA", data).putExtra("REQUEST_LOCK_OP", 110));
		waitUntil(s::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		Intent r = shadowOf(s).getResultIntent();
		assertTrue(r.getBooleanExtra("IS_UNLOCK", false));
		assertEquals(locks.keySet(), new HashSet<>(r.getStringArrayListExtra("RESULT_LOCK_LIST")));
		service.destroy();
	}
}
