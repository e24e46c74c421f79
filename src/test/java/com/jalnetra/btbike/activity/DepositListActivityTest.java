/*
 * Tests the deposit list screen, whose content layout holds one row per deposit with a status text
 * that is also the row's action. open() waits until the expected number of rows is drawn. A paid
 * row asks for a refund, and an unpaid row opens the charge screen and reloads once its result
 * comes back. statusTexts feeds five records straight into the activity to check the label shown
 * for each status value.
 */
package com.jalnetra.btbike.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnetra.btbike.JobTestBase;
import com.jalnetra.btbike.R;
import com.jalnetra.btbike.config.PrefsHelper;
import com.jalnetra.btbike.util.JsonResponseParser;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class DepositListActivityTest extends JobTestBase {

	private static TextView status(DepositListActivity a, int row) {
		return (TextView) ((LinearLayout) a.findViewById(R.id.content_lay)).getChildAt(row).findViewById(R.id.textView5);
	}

	private static DepositListActivity open(int rows) {
		DepositListActivity a = start(DepositListActivity.class);
		waitUntil(() -> ((LinearLayout) a.findViewById(R.id.content_lay)).getChildCount() == rows);
		return a;
	}

	@Test
	public void paidRowRefundsAndReloads() throws Exception {
		loggedInAs("1001");
		DepositListActivity a = open(2);
		assertEquals("已退还", status(a, 1).getText().toString());
		status(a, 0).performClick();
		waitForToast("申请退还押金成功！");
		// The refund both relabels the row and sets the stored deposit to 0.00, and the server
		// marks record 4001 with status 5.
		waitUntil(() -> "已退还".equals(status(a, 0).getText().toString()) && "0.00".equals(PrefsHelper.getDeposit(a)));
		assertEquals("5", server.deposit("4001").getString("status"));
	}

	@Test
	public void unpaidRowOpensChargeAndReloadsAfterIt() throws Exception {
		loggedInAs("1002");
		DepositListActivity a = open(1);
		assertEquals("未付款", status(a, 0).getText().toString());
		status(a, 0).performClick();
		IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
		// The charge screen is started for a result, with the deposit record itself passed as the
		// bike extra: a map whose _id is 4003.
		assertEquals("4003", ((Map<?, ?>) next.intent.getSerializableExtra("bike")).get("_id"));
		Activity charge = start(DepositChargeActivity.class, next.intent);
		com.tencent.mm.opensdk.openapi.WXAPIFactory.answerNextPaid();
		click(charge, R.id.deposit_pay_bt);
		follow(charge);
		waitForToast("支付成功");
		// The result has to be delivered by hand. With RESULT_OK the list reloads, and the row now
		// offers a refund.
		shadowOf(a).receiveResult(next.intent, Activity.RESULT_OK, null);
		waitUntil(() -> "退押金".equals(status(a, 0).getText().toString()));
		assertEquals("299.00", server.user("1002").getString("deposit"));
	}

	@Test
	public void statusTexts() throws Exception {
		loggedInAs("1002");
		DepositListActivity a = open(1);
		StringBuilder rows = new StringBuilder();
		for (int s = 1; s <= 5; s++)
			rows.append(",{\"_id\":\"").append(s).append("\",\"price\":\"1\",\"addon\":\"\",\"status\":\"").append(s).append("\"}");
		// Five records with statuses 1 to 5 are parsed into drList, and message 2 on the
		// activity's handler redraws the rows from it. The always-true wait gives the posted
		// message its turn before the rows are read.
		a.drList = JsonResponseParser.parseItemList("{\"status\":true,\"info\":{\"page_info\":{\"count\":5,\"data\":["
				+ rows.substring(1) + "]}}}");
		a.handler.sendEmptyMessage(2);
		waitUntil(() -> true);
		String[] texts = { "未付款", "退押金", "已关闭", "退款中", "已退还" };
		for (int i = 0; i < 5; i++)
			assertEquals(texts[i], status(a, i).getText().toString());
	}
}
