/*
 * Stand-in for the WeChat pay SDK's API factory (billing cannot be had). A pay request is answered by
 * opening the app's wxapi.WXPayEntryActivity with the outcome in the extra EXTRA_PAID: unpaid, unless a
 * test has called answerNextPaid() and the request carries a prepay id.
 */
package com.tencent.mm.opensdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelpay.PayReq;

public class WXAPIFactory {

	public static final String EXTRA_PAID = "com.tencent.mm.opensdk.paid";
	private static boolean nextPaid;

	/** Test hook: the next pay request handed over answers paid; later ones answer unpaid again. */
	public static void answerNextPaid() {
		nextPaid = true;
	}

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean sendReq(PayReq req) {
				Intent intent = new Intent();
				intent.setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
				intent.putExtra(EXTRA_PAID, nextPaid && req.prepayId != null);
				nextPaid = false;
				if (!(context instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
				return true;
			}
		};
	}
}
