/*
 * Tests the deposit payment screen, opened with a BikeMap whose askv pairs carry a bike number and
 * a 299.00 deposit. pay() starts it as user 1002 and can make the WeChat factory answer the next
 * payment as paid. It then taps pay, waits for the screen to close and returns the result screen
 * it leads to.
 */
package com.jalnetra.btbike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.content.Intent;

import com.jalnetra.btbike.JobTestBase;
import com.jalnetra.btbike.R;
import com.jalnetra.btbike.bean.BikeMap;
import com.jalnetra.btbike.config.PrefsHelper;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class DepositChargeActivityTest extends JobTestBase {

	private Activity pay(boolean paid) throws Exception {
		loggedInAs("1002");
		Map<String, Object> data = new HashMap<>();
		data.put("askv", new String[][] { { "bike_num", "A1001" }, { "price_deposit", "299.00" } });
		BikeMap bm = new BikeMap();
		bm.setData(data);
		Activity a = start(DepositChargeActivity.class, new Intent(app(), DepositChargeActivity.class).putExtra("bike", bm));
		assertEquals("299.00元", text(a, R.id.deposit_price_tv));
		// Without this call the payment is answered as not paid, which unpaidByDefault relies on.
		if (paid)
			com.tencent.mm.opensdk.openapi.WXAPIFactory.answerNextPaid();
		click(a, R.id.deposit_pay_bt);
		waitUntil(a::isFinishing);
		// Paying creates a new deposit record for the user rather than reusing record 4003.
		assertNotEquals("4003", server.lastDeposit("1002").getString("_id"));
		return follow(a);
	}

	@Test
	public void paidChargeRaisesDeposit() throws Exception {
		Activity result = pay(true);
		waitForToast("支付成功");
		assertEquals("2", server.lastDeposit("1002").getString("status"));
		assertEquals("299.00", server.user("1002").getString("deposit"));
		waitUntil(() -> "299.00".equals(PrefsHelper.getDeposit(result)));
	}

	@Test
	public void unpaidByDefault() throws Exception {
		Activity result = pay(false);
		waitForToast("支付未完成");
		assertEquals("支付未完成", text(result, R.id.wxpay_result_tv));
		assertEquals("1", server.lastDeposit("1002").getString("status"));
		assertEquals("0.00", server.user("1002").getString("deposit"));
	}
}
