/*
 * Tests the splash screen. With Bluetooth on, it starts SmartLockService and, after a delay, opens
 * MainActivity with the stored uid, or LoginActivity when nobody is logged in. With Bluetooth off,
 * it asks to enable it, starts the welcome flow again if the request is accepted, and closes if it
 * is refused.
 */
package com.jalnetra.btbike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import com.jalnetra.btbike.JobTestBase;
import com.jalnetra.btbike.MainActivity;
import com.telleria.smartlock.service.SmartLockService;

import java.time.Duration;

import org.junit.Test;

public class WelcomeActivityTest extends JobTestBase {

	private static void bluetooth(boolean on) {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
	}

	/**
	 * Runs the main looper ms milliseconds forward and returns the next activity started, or null
	 * when none was.
	 */
	private static Intent after(Activity a, long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void loggedInOpensMainWithUidAfterDelay() throws Exception {
		loggedInAs("1001");
		bluetooth(true);
		WelcomeActivity w = start(WelcomeActivity.class);
		assertEquals(SmartLockService.class.getName(), shadowOf(w).getNextStartedService().getComponent().getClassName());
		// Nothing has started at 2400 ms, and 100 ms more (2500 in all) brings MainActivity, so
		// the delay ends within that last step.
		assertNull(after(w, 2400));
		Intent next = after(w, 100);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1001", next.getStringExtra("uid"));
		assertTrue(w.isFinishing());
	}

	@Test
	public void notLoggedInOpensLogin() {
		bluetooth(true);
		WelcomeActivity w = start(WelcomeActivity.class);
		assertEquals(LoginActivity.class.getName(), after(w, 2500).getComponent().getClassName());
	}

	@Test
	public void bluetoothOffAsksAndRestartsWhenAccepted() throws Exception {
		bluetooth(false);
		WelcomeActivity w = start(WelcomeActivity.class);
		Intent ask = shadowOf(w).getNextStartedActivity();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
		// The lock service is not started while Bluetooth is off.
		assertNull(shadowOf(w).getNextStartedService());
		bluetooth(true);
		// An accepted request finishes this screen and starts a new one, and that one does start
		// the service.
		shadowOf(w).receiveResult(ask, Activity.RESULT_OK, null);
		assertTrue(w.isFinishing());
		Activity again = follow(w);
		assertEquals(SmartLockService.class.getName(), shadowOf(again).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void bluetoothRefusedCloses() {
		bluetooth(false);
		WelcomeActivity w = start(WelcomeActivity.class);
		Intent ask = shadowOf(w).getNextStartedActivity();
		shadowOf(w).receiveResult(ask, Activity.RESULT_CANCELED, null);
		assertTrue(w.isFinishing());
		// A refusal only finishes the screen; no further activity is started.
		assertNull(shadowOf(w).getNextStartedActivity());
	}
}
