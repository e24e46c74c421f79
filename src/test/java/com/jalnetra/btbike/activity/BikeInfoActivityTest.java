/*
 * Exercises BikeInfoActivity for renting, riding, paying and returning, with a lock service
 * created for each test and lock and beacon devices registered through Devices. Helpers fetch bike
 * and order data from the server with ApiClient and open the detail as MainActivity would. They
 * also run the lock screen the activity starts for a result and pass that result back. The return
 * tests check that the activity goes on to the lock screen only while a listed beacon is near and
 * the lock service runs.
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
import com.jalnetra.btbike.R;
import com.jalnetra.btbike.adapter.ApiClient;
import com.jalnetra.btbike.bean.BikeMap;
import com.jalnetra.btbike.bean.MyArray;
import com.jalnetra.btbike.bean.SendKVMapData;
import com.jalnetra.btbike.config.ApiUrls;
import com.jalnetra.btbike.util.JsonResponseParser;
import com.telleria.smartlock.service.SmartLockService;
import com.telleria.smartlock.ui.ScanDeviceActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.kymjs.kjframe.http.HttpCallBack;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import stub.devices.Devices;

public class BikeInfoActivityTest extends JobTestBase {
	private ServiceController<SmartLockService> locks;

	@Before
	public void startLockService() {
		// Bluetooth is enabled before the service is created, so code that reads the adapter state
		// sees it on.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		locks = Robolectric.buildService(SmartLockService.class).create();
	}

	@After
	public void stopLockService() {
		// Destroying the service clears its lists and the holder, so the next test starts without
		// a running service.
		locks.destroy();
	}

	static String post(String url, String json) {
		// A one-element array lets the anonymous callback hand the body out; waitUntil idles the
		// looper until onSuccess has stored it.
		String[] body = new String[1];
		ApiClient.getHttp().post(url, ApiClient.buildParams(json), new HttpCallBack() {
			@Override
			public void onSuccess(String t) {
				body[0] = t;
			}
		});
		waitUntil(() -> body[0] != null);
		return body[0];
	}

	private static Map<?, ?> detail(String num) {
		return JsonResponseParser.parseAppShow(post(ApiUrls.bikeDetailUrl, "{\"bike_num\":\"" + num + "\"}"));
	}

	/** The running order's detail, opened with the bike detail's runorder rows as MainActivity opens it. */
	private static BikeInfoActivity riding(String num) {
		Map<?, ?> d = detail(num);
		return order((String[][]) d.get("runorder"), (String) d.get("runorderid"), num);
	}

	private static BikeInfoActivity order(String[][] rows, String id, String num) {
		MyArray a = new MyArray();
		a.setTable(rows);
		BikeInfoActivity b = start(BikeInfoActivity.class, new Intent(app(), BikeInfoActivity.class)
				.putExtra("orderBean", a).putExtra("orderid", id).putExtra("bikenum", num).setFlags(1));
		waitUntil(() -> !text(b, R.id.order_status).isEmpty());
		return b;
	}

	/** Runs the lock screen the activity started for a result and hands its result back. */
	static ScanDeviceActivity lockScreen(Activity a, int op) {
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		// The requested operation must equal op before the lock screen is run.
		assertEquals(op, r.intent.getIntExtra("REQUEST_LOCK_OP", 0));
		ScanDeviceActivity s = start(ScanDeviceActivity.class, r.intent);
		// The lock screen finishes by itself when its operation ends, and its result is handed
		// back so the activity's onActivityResult runs.
		waitUntil(s::isFinishing);
		shadowOf(a).receiveResult(r.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		return s;
	}

	@Test
	public void rentUnlocksTheLockAndOpensOrderCenter() throws Exception {
		loggedInAs("1001");
		// The lock at this address answers to password 123456; the result list below shows that
		// A1001's detail points at it.
		Devices.lock("c0ffee000001", "123456");
		BikeMap bike = new BikeMap();
		bike.setData(detail("A1001"));
		BikeInfoActivity a = start(BikeInfoActivity.class,
				new Intent(app(), BikeInfoActivity.class).putExtra("bike", bike).setFlags(0));
		assertEquals("A1001", text(a, R.id.textView11));
		click(a, R.id.lease_bt);
		Intent r = shadowOf(lockScreen(a, 110)).getResultIntent();
		assertTrue(r.getBooleanExtra("IS_UNLOCK", false));
		assertEquals(Arrays.asList("c0ffee000001"), r.getStringArrayListExtra("RESULT_LOCK_LIST"));
		waitUntil(a::isFinishing);
		assertEquals(OrderCenterActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Renting leaves the bike at status 2 and a new order at status 0 on the server.
		assertEquals("2", server.bike("A1001").getString("status"));
		assertEquals("0", server.lastOrder("A1001").getString("order_status"));
	}

	@Test
	public void ridingOrderTicksUnlocksAndReturns() throws Exception {
		loggedInAs("1004");
		Devices.lock("c0ffee000004", "456789");
		BikeInfoActivity a = riding("A1004");
		assertEquals("骑行中", text(a, R.id.order_status));
		// One second of looper time fires the ride clock; the seeded order has already run 25
		// minutes, so the clock reads 00:25 and some seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(text(a, R.id.time_use).startsWith("00:25:"));
		click(a, R.id.lock_bt);
		IntentForResult unlock = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(110, unlock.intent.getIntExtra("REQUEST_LOCK_OP", 0));
		// The unlock request carries the lock's password keyed by its address, as registered with
		// Devices above.
		assertEquals("456789", ((SendKVMapData) unlock.intent.getSerializableExtra("SEND_DATA")).getParams().get("c0ffee000004"));
		// The unlock start was taken above without running it, so the next start for a result is
		// the return one that lockScreen consumes.
		click(a, R.id.rebike_bt);
		assertTrue(shadowOf(lockScreen(a, 111)).getResultIntent().getBooleanExtra("IS_LOCK", false));
		waitForToast("还车成功，请查阅订单");
		assertEquals("1", server.order("3004").getString("order_status"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void unpaidOrderGoesToPay() throws Exception {
		loggedInAs("1001");
		Map<?, ?> list = JsonResponseParser.parseDataList(post(ApiUrls.orderUserListUrl, "{\"uid\":\"1001\"}"));
		String[][] rows = null;
		// Picks order 3002 out of the user's list by the id in row 0, column 1.
		for (String[][] r : (List<String[][]>) list.get("data"))
			if (r[0][1].equals("3002"))
				rows = r;
		BikeInfoActivity a = order(rows, "3002", "A1002");
		assertEquals("未付款", text(a, R.id.order_status));
		assertEquals("00:40:00", text(a, R.id.time_use));
		click(a, R.id.money_tv);
		Intent pay = shadowOf(a).getNextStartedActivity();
		assertEquals(PaySelectActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("1001", pay.getStringExtra("uid"));
		assertEquals("3002", pay.getStringExtra("orderid"));
	}

	private BikeInfoActivity returnA1002() throws Exception {
		loggedInAs("1001");
		// Opens an order for bike id 2002 so that A1002's detail shows a running order to return.
		post(ApiUrls.addOrderUrl, "{\"uid\":\"1001\",\"bikeid\":\"2002\"}");
		BikeInfoActivity a = riding("A1002");
		click(a, R.id.rebike_bt);
		// The return first shows the findSeacon dialog; once it closes, the activity has either
		// started the lock screen or refused.
		waitUntil(() -> !BikeInfoActivity.findSeacon.isShowing());
		return a;
	}

	@Test
	public void returnGoesOnWithABeaconNear() throws Exception {
		// A beacon at this address is registered before the return so that the scan can find it.
		Devices.beacon("f0a1b2c3d402");
		IntentForResult r = shadowOf(returnA1002()).getNextStartedActivityForResult();
		assertEquals(111, r.intent.getIntExtra("REQUEST_LOCK_OP", 0));
	}

	@Test
	public void returnRefusedWithNoBeaconNear() throws Exception {
		assertNull(shadowOf(returnA1002()).getNextStartedActivityForResult());
		// With no beacon registered the refusal toast is the same one as when the lock service is
		// missing.
		assertEquals("请到指定还车点附近，重试还车！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void returnRefusedWithNoLockService() throws Exception {
		// With the service destroyed the holder returns null, and the return is refused just as
		// when no beacon is near.
		locks.destroy();
		assertNull(shadowOf(returnA1002()).getNextStartedActivityForResult());
		assertEquals("请到指定还车点附近，重试还车！", ShadowToast.getTextOfLatestToast());
	}
}
