/*
 * Stand-in for the WeChat pay SDK's API (com.tencent.mm.sdk.g.a; billing cannot be had). A pay request is
 * answered by opening the app's wxapi.WXPayEntryActivity with the outcome in the extra EXTRA_PAID: unpaid,
 * unless a test has called answerNextPaid() and the request carries a prepay id.
 */
package com.tencent.mm.sdk.g;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class a {

	public static final String EXTRA_PAID = "com.tencent.mm.sdk.paid";
	private static boolean nextPaid;
	private final Context context;

	a(Context context) {
		this.context = context;
	}

	/** Test hook: the next pay request handed over answers paid; later ones answer unpaid again. */
	public static void answerNextPaid() {
		nextPaid = true;
	}

	/** Registers the app id. */
	public boolean a(String appId) {
		return true;
	}

	/** Takes the pay request and opens the app's payment result screen. */
	public boolean a(com.tencent.mm.sdk.f.a req) {
		Intent intent = new Intent();
		intent.setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
		intent.putExtra(EXTRA_PAID, nextPaid && req.e != null);
		nextPaid = false;
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
		return true;
	}
}
