/*
 * Tests the payment choice screen for order 3002 of user 1001, where pay() ticks a radio button
 * and submits. With WeChat the screen closes, and the test follows the result screen until its
 * text leaves the in-progress state. Alipay only raises a toast.
 */
package com.jalnetra.btbike.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.jalnetra.btbike.JobTestBase;
import com.jalnetra.btbike.R;

import org.junit.Test;

public class PaySelectActivityTest extends JobTestBase {

	private PaySelectActivity pay(int radio) throws Exception {
		loggedInAs("1001");
		PaySelectActivity p = start(PaySelectActivity.class,
				new Intent(app(), PaySelectActivity.class).putExtra("uid", "1001").putExtra("orderid", "3002"));
		click(p, radio);
		click(p, R.id.sub_bt);
		return p;
	}

	private String weChatOutcome() throws Exception {
		PaySelectActivity p = pay(R.id.radioButton1);
		waitUntil(p::isFinishing);
		Activity wx = follow(p);
		// Waits until the result text no longer starts with the in-progress prefix before reading
		// the outcome.
		waitUntil(() -> !text(wx, R.id.wxpay_result_tv).startsWith("正在"));
		return text(wx, R.id.wxpay_result_tv);
	}

	@Test
	public void weChatPaidMarksOrderPaid() throws Exception {
		// Must be set before paying; without it the answer is unpaid and order 3002 stays at
		// status 1.
		com.tencent.mm.opensdk.openapi.WXAPIFactory.answerNextPaid();
		assertEquals("支付成功", weChatOutcome());
		assertEquals("2", server.order("3002").getString("order_status"));
	}

	@Test
	public void weChatUnpaidLeavesOrderUnpaid() throws Exception {
		assertEquals("支付未完成", weChatOutcome());
		assertEquals("1", server.order("3002").getString("order_status"));
	}

	@Test
	public void alipayNotOpen() throws Exception {
		pay(R.id.radioButton2);
		waitForToast("尚未开通，请稍后再试");
	}
}
