/*
 * Tests the dealer's monthly statistics screen. Picking a year and a month from dialogs reloads
 * both the list and the totals. Rows open either the bike edit screen or that bike's rental
 * history. A pull made before the first reply arrives still ends with the full list.
 */
package com.jalnetra.btbike.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnetra.btbike.JobTestBase;
import com.jalnetra.btbike.R;
import com.jalnetra.btbike.pullfresh.adapter.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class CareTakerActivityTest extends JobTestBase {

	/**
	 * Opens the dialog behind lay and picks entry item. The wait compares adapter identity, so it
	 * depends on each reload installing a new adapter object.
	 */
	private static void pick(Activity a, ListView list, int lay, int item) {
		ListAdapter before = list.getAdapter();
		click(a, lay);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		waitUntil(() -> list.getAdapter() != before);
	}

	@Test
	public void monthTotalsRowsAndDetail() throws Exception {
		loggedInAs("1003");
		CareTakerActivity a = start(CareTakerActivity.class);
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.pullrefresh)).getRefreshableView();
		waitUntil(() -> list.getAdapter() != null);
		pick(a, list, R.id.year_lay, 9);
		pick(a, list, R.id.month_lay, 4);
		// The totals are read as one space-joined string: year, month, then the four summary
		// fields in order.
		assertEquals("2024 05 4 3 17.7 10.50", text(a, R.id.year_tv) + " " + text(a, R.id.month_tv) + " "
				+ text(a, R.id.ti_num) + " " + text(a, R.id.ti_count) + " " + text(a, R.id.ti_km) + " " + text(a, R.id.ti_fee));

		// Row 3 is a bike with no rentals, so tapping it only raises a toast and opens nothing.
		list.getAdapter().getView(3, null, list).findViewById(R.id.layout_item).performClick();
		waitForToast("此车尚未出租过");
		// getView builds a detached row, yet clicks on its children still reach the activity's
		// listeners, as the intents checked below show.
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.textView1).performClick();
		Intent modify = shadowOf(a).getNextStartedActivity();
		assertEquals(BikeModifyActivity.class.getName(), modify.getComponent().getClassName());
		assertEquals("1003 A1001 2001", modify.getStringExtra("uid") + " " + modify.getStringExtra("bikenum") + " "
				+ modify.getStringExtra("bikeid"));

		// Tapping the row body opens that bike's rental history, and the test waits for its
		// rent_list to load its single rental.
		row.findViewById(R.id.layout_item).performClick();
		Activity bike = follow(a);
		ListView rents = bike.findViewById(R.id.rent_list);
		waitUntil(() -> rents.getAdapter() != null);
		assertEquals(1, rents.getAdapter().getCount());
		View rent = rents.getAdapter().getView(0, null, rents);
		assertEquals("开始:2024-05-10 08:00:00", ((TextView) rent.findViewById(R.id.rent_start_tv)).getText().toString());
	}

	@Test
	public void pullBeforeTheFirstReplyKeepsTheScreen() throws Exception {
		loggedInAs("1003");
		PullToRefreshListView pull;
		synchronized (server) { // the server answers only after this block: a slow network
			// The touch pair drags from y 10 to 400 to start a pull, and the main looper is idled
			// after a 1.5 s sleep while the replies are still held back.
			pull = start(CareTakerActivity.class).findViewById(R.id.pullrefresh);
			pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
			pull.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 10, 400, 0));
			Thread.sleep(1500);
			shadowOf(Looper.getMainLooper()).idle();
		}
		ListView list = pull.getRefreshableView();
		waitUntil(() -> list.getAdapter() != null);
		// Once replies flow, the list holds the same four rows that a normal first load gives.
		assertEquals(4, list.getAdapter().getCount());
	}
}
