/*
 * Tests the dealer's batch lock screen, where each list row is a checkbox whose text shows the
 * bike's state. dealer() logs in as 1003 and waits until four rows are drawn, and list() and row()
 * dig the checkbox out of the pull-to-refresh list. The unlock test registers three lock devices,
 * enables Bluetooth and creates the lock service. It then unlocks the selected rows and afterwards
 * returns all bikes, each time confirming through a lock screen and polling the server's bike
 * status until the change lands.
 */
package com.jalnetra.btbike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import com.jalnetra.btbike.JobTestBase;
import com.jalnetra.btbike.R;
import com.jalnetra.btbike.bean.SendKVMapData;
import com.jalnetra.btbike.pullfresh.adapter.PullToRefreshListView;
import com.telleria.smartlock.service.SmartLockService;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import stub.devices.Devices;

public class CareLockMoreActivityTest extends JobTestBase {

	private CareLockMoreActivity dealer() throws Exception {
		loggedInAs("1003");
		CareLockMoreActivity a = start(CareLockMoreActivity.class);
		waitUntil(() -> list(a).getChildCount() == 4);
		return a;
	}

	private static ListView list(CareLockMoreActivity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.pullrefresh)).getRefreshableView();
	}

	private static CheckBox row(CareLockMoreActivity a, int i) {
		return (CheckBox) list(a).getChildAt(i).findViewById(R.id.cbx_isopenlock);
	}

	private String status(String num) {
		return server.bike(num).optString("status");
	}

	@Test
	public void selectedUnlockThenAllReturn() throws Exception {
		// Bluetooth is switched on and the lock service is created before any screen starts; the
		// service is destroyed at the end of the test.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		ServiceController<SmartLockService> c = Robolectric.buildService(SmartLockService.class).create();
		Devices.lock("c0ffee000001", "123456");
		Devices.lock("c0ffee000002", "234567");
		Devices.lock("c0ffee000004", "456789");
		CareLockMoreActivity a = dealer();
		assertEquals("等待租", row(a, 1).getText().toString());
		assertEquals("骑行中", row(a, 3).getText().toString());
		row(a, 0).performClick();
		row(a, 1).performClick();
		click(a, R.id.bn_select_open);
		// The confirmation step is handed to BikeInfoActivityTest.lockScreen, with 110 for the
		// selected unlock and 111 for return-all below.
		BikeInfoActivityTest.lockScreen(a, 110);
		// All three conditions are polled together because the server update and the row relabel
		// finish at different times; status "2" on both bikes means they were rented.
		waitUntil(() -> status("A1001").equals("2") && status("A1002").equals("2")
				&& row(a, 1).getText().toString().equals("骑行中"));
		assertEquals("1003", server.lastOrder("A1001").getString("uid"));
		assertEquals("1003", server.lastOrder("A1002").getString("uid"));
		assertEquals("处理完成！！", ShadowToast.getTextOfLatestToast());
		click(a, R.id.bn_all_return);
		BikeInfoActivityTest.lockScreen(a, 111);
		// Return-all also takes back the bike that was already riding, so all three go back to
		// status "1" and order 3004 is closed.
		waitUntil(() -> status("A1001").equals("1") && status("A1002").equals("1") && status("A1004").equals("1"));
		assertEquals("1", server.order("3004").getString("order_status"));
		assertEquals("处理完成！！", ShadowToast.getTextOfLatestToast());
		c.destroy();
	}

	@Test
	public void allUnlockTakesTheWaitingBikes() throws Exception {
		CareLockMoreActivity a = dealer();
		click(a, R.id.bn_all_open);
		// Unlock-all starts another screen for a result instead of acting at once. The
		// SendKVMapData in its SEND_DATA extra is keyed by lock address, one key per waiting row,
		// so the riding fourth row is left out.
		SendKVMapData d = (SendKVMapData) shadowOf(a).getNextStartedActivityForResult().intent.getSerializableExtra("SEND_DATA");
		assertEquals(new HashSet<>(Arrays.asList("c0ffee000001", "c0ffee000002", "c0ffee000003")), d.getParams().keySet());
	}

	@Test
	public void nothingSelectedAsksToSelect() throws Exception {
		CareLockMoreActivity a = dealer();
		row(a, 0).performClick();
		ListView list = list(a);
		// A tap toggles the row's checked state, and a freshly built adapter view reports it too;
		// the second tap clears it, so nothing is selected when return is pressed.
		assertTrue(((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.cbx_isopenlock)).isChecked());
		row(a, 0).performClick();
		click(a, R.id.bn_select_return);
		waitForToast("请先选择车辆！");
	}
}
