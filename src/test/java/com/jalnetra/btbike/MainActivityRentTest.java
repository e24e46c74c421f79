/*
 * Checks where MainActivity sends the user once a bike number is given, either taken from a
 * scanned code or typed into the number dialog. The seeded user and bike choose each route: a free
 * bike opens its detail, and the user's own running order opens the order detail. Another user's
 * order shows a dialog, a dealer bike asks for a dealer, and a short deposit opens the charge
 * screen. Unknown or malformed numbers open nothing.
 */
package com.jalnetra.btbike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnetra.btbike.activity.BikeInfoActivity;
import com.jalnetra.btbike.activity.DepositChargeActivity;
import com.jalnetra.btbike.bean.MyArray;
import com.zbar.lib.CaptureActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The routes of checkGoWhere, by scan and by typed number. */
public class MainActivityRentTest extends JobTestBase {

	private MainActivity main;

	private MainActivity scan(String uid, String code) throws Exception {
		loggedInAs(uid);
		main = start(MainActivity.class);
		// imageView1 starts the capture screen for a result; the test runs that screen itself,
		// types the code into its edit box and presses its OK button.
		click(main, R.id.imageView1);
		Intent req = shadowOf(main).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), req.getComponent().getClassName());
		CaptureActivity cap = start(CaptureActivity.class, req);
		((EditText) cap.findViewById(R.id.capture_edit)).setText(code);
		click(cap, R.id.capture_ok);
		// receiveResult calls MainActivity's onActivityResult with the capture screen's result
		// code and intent, as the host would after that screen finishes.
		shadowOf(main).receiveResult(req, shadowOf(cap).getResultCode(), shadowOf(cap).getResultIntent());
		return main;
	}

	private Intent next(Class<?> cls) {
		// Waits with peek, which leaves the intent in place, then takes it with get so a later
		// call sees the following start.
		waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void freeBikeOpensBikeDetail() throws Exception {
		// Only the value after n= counts: the full link yields A1001 and a bare n=A1004 works in
		// the next test, while hello yields no number.
		scan("1001", "https://e.bikeshare.example/b?n=A1001");
		assertEquals("A1001", text(main, R.id.textView1));
		Intent next = next(BikeInfoActivity.class);
		// Flags 0 open the bike view, against flags 1 for the order view in the next test.
		assertEquals(0, next.getFlags());
		Activity info = start(BikeInfoActivity.class, next);
		assertEquals("A1001", text(info, R.id.textView11));
		assertEquals("捷安特", text(info, R.id.brand_name));
	}

	@Test
	public void ownRunningOrderOpensOrderDetail() throws Exception {
		scan("1004", "n=A1004");
		Intent next = next(BikeInfoActivity.class);
		assertEquals(1, next.getFlags());
		// Bike A1004 carries order 3004, which user 1004 is riding, so the order id, bike number
		// and rows travel as extras.
		assertEquals("3004", next.getStringExtra("orderid"));
		assertEquals("A1004", next.getStringExtra("bikenum"));
		assertNotNull(((MyArray) next.getSerializableExtra("orderBean")).getTable());
	}

	@Test
	public void bikeTakenByAnotherShowsDialog() throws Exception {
		// A1004 carries user 1004's running order, so user 1001 scanning it gets the dialog rather
		// than a new screen.
		scan("1001", "n=A1004");
		waitUntil(() -> ShadowDialog.getLatestDialog() != null);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("这辆车已经被小伙伴占座，请自行寻找下一个", ((TextView) d.findViewById(R.id.font_alert)).getText().toString());
	}

	@Test
	public void dealerBikeForUserAsksDealer() throws Exception {
		scan("1001", "n=A1003");
		waitForToast("请找经销商帮忙开锁！");
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void shortDepositOpensCharge() throws Exception {
		scan("1001", "n=A1005");
		assertNotNull(next(DepositChargeActivity.class).getSerializableExtra("bike"));
		waitForToast("亲，押金不足，请先充值!");
	}

	@Test
	public void codeWithoutNumberDoesNothing() throws Exception {
		scan("1001", "hello");
		// One round of idling lets anything the code posted run before the assertions.
		waitUntil(() -> true);
		assertEquals("", text(main, R.id.textView1));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	private void typeNumber(String num) throws Exception {
		main = start(MainActivity.class);
		click(main, R.id.enter_num);
		// enter_num opens the number dialog; OK is clicked without idling, so each test waits for
		// the outcome through next or waitForToast.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.dialog_edit)).setText(num);
		d.findViewById(R.id.dialog_ok).performClick();
	}

	@Test
	public void typedNumberRefreshesDepositThenRoutes() throws Exception {
		loggedInAs("1001");
		// A stale deposit of 0 is stored first, so the test proves the typed route fetches the
		// deposit again (299.00) before it opens the detail.
		app().getSharedPreferences("bike_info", 0).edit().putString("deposit", "0").commit();
		typeNumber("A1001");
		assertEquals(0, next(BikeInfoActivity.class).getFlags());
		assertEquals("299.00", app().getSharedPreferences("bike_info", 0).getString("deposit", null));
	}

	@Test
	public void unknownNumberShowsNoticeAndOpensNothing() throws Exception {
		loggedInAs("1001");
		typeNumber("Z9999");
		waitForToast("没有相应的车信息，请联系管理人员添加自行车资料！");
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void shortNumberIsRefused() throws Exception {
		loggedInAs("1001");
		typeNumber("A");
		waitForToast("请输入正确的车编号");
	}
}
