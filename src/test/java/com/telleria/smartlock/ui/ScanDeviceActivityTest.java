package com.telleria.smartlock.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import com.jalnetra.btbike.JobTestBase;
import com.jalnetra.btbike.R;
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
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import stub.devices.Devices;

public class ScanDeviceActivityTest extends JobTestBase {

	@Test
	public void wrongPasswordShowsEventFailedAndDoesNotUnlock() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		ServiceController<SmartLockService> service = Robolectric.buildService(SmartLockService.class).create();
		Devices.lock("c0ffee000001", "123456");
		ActivityController<ScanDeviceActivity> c = unlock("c0ffee000001", "654321");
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

	private static ActivityController<ScanDeviceActivity> unlock(String id, String password) {
		SendKVMapData data = new SendKVMapData();
		data.setParams(Collections.singletonMap(id, password));
		return Robolectric.buildActivity(ScanDeviceActivity.class,
				new Intent().putExtra("SEND_DATA", data).putExtra("REQUEST_LOCK_OP", 110)).setup();
	}

	@Test
	public void bluetoothTurnedOnStartsTheScan() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		ServiceController<SmartLockService> service = Robolectric.buildService(SmartLockService.class).create();
		Devices.lock("c0ffee000001", "123456");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		ScanDeviceActivity s = unlock("c0ffee000001", "123456").get();
		IntentForResult ask = shadowOf(s).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.intent.getAction());
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(s).receiveResult(ask.intent, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, service.get().getSmartLockMamager().getLockCount());
		waitUntil(s::isFinishing);
		assertTrue(shadowOf(s).getResultIntent().getBooleanExtra("IS_UNLOCK", false));
		service.destroy();
	}

	@Test
	public void leavingAndComingBackStillUnlocks() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		ServiceController<SmartLockService> service = Robolectric.buildService(SmartLockService.class).create();
		Devices.lock("c0ffee000001", "123456");
		ActivityController<ScanDeviceActivity> c = unlock("c0ffee000001", "123456").pause().stop();
		c.restart().start().resume();
		waitUntil(c.get()::isFinishing);
		assertTrue(shadowOf(c.get()).getResultIntent().getBooleanExtra("IS_UNLOCK", false));
		service.destroy();
	}

	@Test
	public void closingWithNoLockServiceDoesNotCrash() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		ActivityController<ScanDeviceActivity> c = unlock("c0ffee000001", "123456");
		c.get().findViewById(R.id.linearLayout100).performClick();
		assertTrue(c.get().isFinishing());
		c.pause().stop().destroy();
	}
}
