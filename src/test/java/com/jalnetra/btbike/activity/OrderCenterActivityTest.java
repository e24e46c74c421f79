/*
 * Tests the order list, both for a user's own orders and for orders returned on a customer's
 * behalf. open() logs in, starts the screen with IS_OTHER_RETURN and waits for oListView to get an
 * adapter. row() builds a row view from that adapter, and status() reads the row's status label.
 * Row taps open the bike detail or the payment screen. Two tests end a ride through the API and
 * check that both the refresh label and a pull-down reload the list.
 */
package com.jalnetra.btbike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalnetra.btbike.JobTestBase;
import com.jalnetra.btbike.R;
import com.jalnetra.btbike.adapter.ApiClient;
import com.jalnetra.btbike.config.ApiUrls;

import java.util.function.Consumer;

import org.junit.Test;
import org.kymjs.kjframe.http.HttpCallBack;

public class OrderCenterActivityTest extends JobTestBase {

	private OrderCenterActivity open(String uid, boolean other) throws Exception {
		loggedInAs(uid);
		OrderCenterActivity a = start(OrderCenterActivity.class,
				new Intent(app(), OrderCenterActivity.class).putExtra("IS_OTHER_RETURN", other));
		waitUntil(() -> a.oListView.getAdapter() != null);
		return a;
	}

	private static View row(OrderCenterActivity a, int i) {
		return a.oListView.getAdapter().getView(i, null, a.oListView);
	}

	private static String status(OrderCenterActivity a, int i) {
		return ((TextView) row(a, i).findViewById(R.id.textView1)).getText().toString();
	}

	@Test
	public void ownOrdersListedTapOpensDetailPayOpensPay() throws Exception {
		OrderCenterActivity a = open("1001", false);
		assertEquals(3, a.oListView.getAdapter().getCount());
		assertEquals("已还车，待付款", status(a, 0));
		assertEquals("已完成", status(a, 2));
		// A finished order's pay button is disabled.
		assertFalse(row(a, 2).findViewById(R.id.button3).isEnabled());
		row(a, 0).findViewById(R.id.layout_item).performClick();
		Intent d = shadowOf(a).getNextStartedActivity();
		assertEquals(BikeInfoActivity.class.getName(), d.getComponent().getClassName());
		// The detail intent carries flags value 1, the order id and bike number as strings, and
		// the whole order bean.
		assertEquals(1, d.getFlags());
		assertEquals("3003", d.getStringExtra("orderid"));
		assertEquals("A1003", d.getStringExtra("bikenum"));
		assertNotNull(d.getSerializableExtra("orderBean"));
		// Row 1's pay button opens payment for order 3002 with the user's uid.
		row(a, 1).findViewById(R.id.button3).performClick();
		Intent p = shadowOf(a).getNextStartedActivity();
		assertEquals(PaySelectActivity.class.getName(), p.getComponent().getClassName());
		assertEquals("1001", p.getStringExtra("uid"));
		assertEquals("3002", p.getStringExtra("orderid"));
	}

	@Test
	public void otherReturnListsOrdersEndedByUser() throws Exception {
		OrderCenterActivity a = open("1003", true);
		// With the flag set the title changes, and 1003 sees only the single order for bike A1003.
		assertEquals("代还车订单", text(a, R.id.textView100));
		assertEquals(1, a.oListView.getAdapter().getCount());
		assertEquals("A1003", ((TextView) row(a, 0).findViewById(R.id.textView3)).getText().toString());
	}

	@Test
	public void closedOrderShowsCancelled() throws Exception {
		assertEquals("已取消", status(open("1002", false), 0));
	}

	private void endRideThenReload(Consumer<OrderCenterActivity> reload) throws Exception {
		OrderCenterActivity a = open("1004", false);
		assertEquals("骑行中", status(a, 0));
		// While the ride is running the pay block is hidden.
		assertEquals(View.GONE, row(a, 0).findViewById(R.id.layout_pay).getVisibility());
		// Ends order 3004 straight through ApiClient with an empty callback, bypassing the screen,
		// then waits until the server shows status 1.
		ApiClient.getHttp().post(ApiUrls.endOrderUrl, ApiClient.buildParams("{\"orderid\":\"3004\"}"), new HttpCallBack() {
		});
		waitUntil(() -> "1".equals(server.order("3004").optString("order_status")));
		reload.accept(a);
		// The row only changes once reload is applied, so the reload path itself is what gets
		// checked.
		waitUntil(() -> "已还车，待付款".equals(status(a, 0)));
	}

	@Test
	public void refreshTextReloads() throws Exception {
		endRideThenReload(a -> click(a, R.id.refresh_tv));
	}

	@Test
	public void pullDownReloads() throws Exception {
		endRideThenReload(a -> {
			// A drag from y 10 down to 400 on the list is the pull gesture.
			a.oListView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
			a.oListView.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 10, 200, 0));
			a.oListView.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 10, 400, 0));
		});
	}
}
